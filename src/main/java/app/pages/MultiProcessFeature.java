/*
 * Reports multi-process mode only when the base flag and the MULTI_PROCESS feature are both on,
 * then asks the shared provider factory's statics for the live setting.
 */
package app.pages;

import app.core.UiHelper;

public final class MultiProcessFeature extends ExperimentalFeatureFlag {

    public MultiProcessFeature(String name, String devName, int devIndex) {
        super(name, devName, devIndex);
    }

    @Override
    public final boolean isEnabled() {
        if (!super.isEnabled() || !UiHelper.isFeatureEnabled("MULTI_PROCESS")) {
            return false;
        }
        // Once the first checks pass, a disabled support flag throws instead of returning false.
        if (!FeatureSupportChecker.flag.isEnabled()) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }
        return WebViewProviderHolder.factory.getStatics().isMultiProcessEnabled();
    }
}
