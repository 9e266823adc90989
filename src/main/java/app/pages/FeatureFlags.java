/*
 * Copies the provider's supported feature names into a set once, when the class first loads.
 */
package app.pages;

import java.util.Arrays;
import java.util.HashSet;

public abstract class FeatureFlags {
    public static final HashSet knownFlags = new HashSet<>(Arrays.asList(WebViewProviderHolder.factory.getWebViewFeatures()));
}
