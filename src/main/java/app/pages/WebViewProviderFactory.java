/*
 * Abstracts the WebView provider: it lists supported feature names, creates a provider for each
 * WebView and exposes the static settings object.
 */
package app.pages;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {

    // The feature names the installed WebView's support-library glue lists.
    String[] getWebViewFeatures();

    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    StaticsBoundaryInterface getStatics();
}
