/*
 * The WebView features the page bridge needs: the EbApp message listener and the document-start
 * script. Each registers itself in Feature.instances when this class loads.
 */
package app.pages;

public abstract class Features {
    public static final Feature webMessageListener = new ExperimentalFeatureFlag("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_LISTENER", 0);
    public static final Feature documentStartScript = new ExperimentalFeatureFlag("DOCUMENT_START_SCRIPT", "DOCUMENT_START_SCRIPT", 1);
}
