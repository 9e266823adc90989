/*
 * Stands for a WebView without the support-library glue: it lists no features, so nothing asks it
 * for a provider, and such a request fails as unsupported.
 */
package app.pages;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class NoOpProviderFactory implements WebViewProviderFactory {
    @Override
    public final String[] getWebViewFeatures() {
        return new String[0];
    }

    @Override
    public final String[] getSupportedFeatures() {
        return new String[0];
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
