/*
 * The WebActivity's WebViewClient: every navigation goes through the activity's link policy,
 * the progress bar shows while a page loads, and a main-frame load error shows the offline panel.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarix.app.WebActivity;

public final class WebViewHandler extends WebViewClient {
    public final WebActivity activity;

    public WebViewHandler(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return activity.shouldOverrideUrl(view, request.getUrl(), request.hasGesture(), request.isForMainFrame());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }

    // Errors of images, scripts and frames leave the page as it is.
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        activity.progressBar.setVisibility(View.GONE);
        activity.offlineView.setVisibility(View.VISIBLE);
    }
}
