/*
 * Features that change how the bridge talks to the WebView: feature is typed message payloads
 * (string or array buffer), flag is the multi-process query.
 */
package app.pages;

public abstract class FeatureSupportChecker {
    public static final Feature feature = new ExperimentalFeatureFlag("WEB_MESSAGE_ARRAY_BUFFER", "WEB_MESSAGE_ARRAY_BUFFER", 2);
    public static final Feature flag = new ExperimentalFeatureFlag("MULTI_PROCESS", "MULTI_PROCESS_QUERY", 3);
}
