/*
 * Shows site pages in a WebView, starting only on allowed site hosts and routing signed-in users
 * through /web-login before the page loads. shouldOverrideUrl decides per navigation whether a URL
 * stays in the WebView, is passed to another app, or is blocked, with listed payment hosts allowed
 * inline. Where the installed WebView supports it, pages from ALLOWED_ORIGINS can post to a native
 * EbApp listener, and a document-start script reroutes window.print and window.open to that
 * listener. File-chooser results are answered in onActivityResult, and WebView history is kept
 * across recreation.
 */
package com.ralsarix.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.Api;
import app.core.ClickHandler;
import app.core.DownloadHandler;
import app.core.ActivityHolder;
import app.core.ListingsCallback;
import app.core.RootInsetsListener;
import app.core.UiHelper;
import app.core.WebChromeHandler;
import app.core.WebViewHandler;

import app.pages.Features;
import app.pages.PageRenderer;
import app.pages.WebViewProviderFactory;
import app.pages.WebViewProviderHolder;

import boundary.InterfaceAdapter;

import compat.ViewSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class WebActivity extends Activity {
    // Routes window.print and window.open to the native EbApp listener.
    private static final String INJECTED_SCRIPT = "(function(){"
            + "window.print=function(){if(window.EbApp){EbApp.postMessage('print');}};"
            + "window.open=function(u){if(!u||!window.EbApp){return null;}try{EbApp.postMessage('open:'+new URL(u,location.href).href);}catch(e){}return null;};"
            + "})();";
    /**
     * Site root. Its scheme is the only one isAllowedUrl accepts, and its host seeds
     * ALLOWED_HOSTS.
     */
    public static final Uri HOME_URI = Uri.parse("https://portal.example");
    public static final HashSet<String> ALLOWED_HOSTS = new HashSet<>(Arrays.asList(new String[]{HOME_URI.getHost(),
            "www." + HOME_URI.getHost()}));
    public static final HashSet<String> ALLOWED_ORIGINS = Character.isDigit(HOME_URI.getHost().charAt(0))
            ? new HashSet<>(Arrays.asList(new String[]{"https://portal.example"}))
            : new HashSet<>(Arrays.asList(new String[]{"https://portal.example",
            "https://portal.example".replace("://", "://www.")}));
    // Payment providers that are allowed to load inside the web view.
    public static final String[] PAYMENT_HOSTS = {
            "razorpay.com", "rzp.io", "cashfree.com", "cashfree.in",
            "payu.in", "payumoney.com", "stripe.com"
    };

    public WebView webView;
    public ProgressBar progressBar;
    public LinearLayout offlineView;
    /**
     * Pending file-chooser callback. onActivityResult answers it once and clears it, and ignores
     * results while it is null.
     */
    public ValueCallback filePathCallback;
    /**
     * Content URI a camera capture is written to. It is used only when the chooser returns no
     * picked files.
     */
    public Uri pendingCaptureUri;
    public boolean documentStartScriptAdded;

    public static boolean isAllowedUrl(Uri uri) {
        return uri != null
                && HOME_URI.getScheme().equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null
                && ALLOWED_HOSTS.contains(uri.getHost().toLowerCase(Locale.ROOT));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children stack in add order: the WebView fills the frame, the 4dp progress bar sits over
        // its top edge, and the offline view covers both when visible.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getColor(R.color.brand_900));

        webView = new WebView(this);
        webView.setBackgroundColor(android.graphics.Color.WHITE);
        root.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.mint)));
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(-1, dpToPx(4), Gravity.TOP));

        offlineView = new LinearLayout(this);
        offlineView.setOrientation(LinearLayout.VERTICAL);
        offlineView.setGravity(Gravity.CENTER);
        offlineView.setBackgroundColor(android.graphics.Color.WHITE);
        offlineView.setPadding(dpToPx(32), dpToPx(32), dpToPx(32), dpToPx(32));
        offlineView.setClickable(true);
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.mipmap.ic_launcher);
        offlineView.addView(icon, new LinearLayout.LayoutParams(dpToPx(96), dpToPx(96)));
        TextView title = new TextView(this);
        title.setText(R.string.offline_title);
        title.setTextColor(getColor(R.color.brand_900));
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dpToPx(20), 0, dpToPx(8));
        offlineView.addView(title);
        TextView body = new TextView(this);
        body.setText(R.string.offline_body);
        body.setTextColor(0xFF334155);
        body.setTextSize(16);
        body.setGravity(Gravity.CENTER);
        offlineView.addView(body);
        Button retry = new Button(this);
        retry.setText(R.string.retry);
        retry.setTextColor(android.graphics.Color.WHITE);
        retry.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.accent_800)));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-2, -2);
        retryParams.topMargin = dpToPx(24);
        retry.setOnClickListener(new ClickHandler(this, 8));
        offlineView.addView(retry, retryParams);
        offlineView.setVisibility(View.GONE);
        root.addView(offlineView, new FrameLayout.LayoutParams(-1, -1));

        RootInsetsListener insetsListener = new RootInsetsListener(1);
        ViewSupport.setInsetsListener(root, insetsListener);
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // File and content URLs are refused, http resources never load into https pages, and pages
        // cannot open new windows themselves. window.open is left to the injected script where
        // that is registered.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setUserAgentString(settings.getUserAgentString() + " PortalApp/1.0.0");
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(webView, true);
        // The listener is registered under the name EbApp, the same object the injected script
        // checks for. Only frames from ALLOWED_ORIGINS get it, and their messages go to the
        // PageRenderer built around an ActivityHolder.
        if (UiHelper.isFeatureEnabled("WEB_MESSAGE_LISTENER")) {
            ActivityHolder bridge = new ActivityHolder(this);
            // With the flag on but no listener support in the installed WebView, onCreate throws
            // here rather than continuing without the bridge.
            if (!Features.webMessageListener.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewProviderFactory factory = WebViewProviderHolder.factory;
            WebViewProviderBoundaryInterface provider = factory.createWebView(webView);
            Set<String> origins = ALLOWED_ORIGINS;
            String[] originArray = origins.toArray(new String[0]);
            PageRenderer listenerAdapter = new PageRenderer(bridge, 0);
            provider.addWebMessageListener("EbApp", originArray, new InterfaceAdapter(listenerAdapter));
            // Nested so the script that calls EbApp is injected only when the listener exists. It
            // runs before page scripts on allowed origins, so page code sees the replaced print
            // and open functions.
            if (UiHelper.isFeatureEnabled("DOCUMENT_START_SCRIPT")) {
                if (!Features.documentStartScript.isSupported()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                factory.createWebView(webView).addDocumentStartJavaScript(INJECTED_SCRIPT, originArray);
                documentStartScriptAdded = true;
            }
        }

        webView.setWebViewClient(new WebViewHandler(this));
        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.setDownloadListener(new DownloadHandler(this));

        // A fresh start, or a restore that returns null, loads a new page. Otherwise the restored
        // history is shown and the intent is not read again.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            Uri intentUri = getIntent() == null ? null : getIntent().getData();
            String extra = getIntent() == null ? null : getIntent().getStringExtra("url");
            // The intent's data URI wins over the url extra. The extra, as sent by
            // MainActivity.openWebUrl, is used only when there is no data URI.
            Uri target = intentUri == null && extra != null ? Uri.parse(extra) : intentUri;
            // Anything off-site, non-https or missing falls back to the site root, so the first
            // page loaded is always on an allowed host.
            if (!isAllowedUrl(target)) target = Uri.parse("https://portal.example/");
            loadAuthenticated(target);
        }
    }

    // Signed-in users first get a web session through /web-login.
    public final void loadAuthenticated(Uri uri) {
        // Without a stored token the page loads directly, with no sign-in step.
        if (UiHelper.getToken(this) == null) { webView.loadUrl(uri.toString()); return; }
        String next = (uri.getEncodedPath() == null ? "/" : uri.getEncodedPath())
                + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery())
                + (uri.getEncodedFragment() == null ? "" : "#" + uri.getEncodedFragment());
        progressBar.setVisibility(View.VISIBLE);
        Api.request(this, "GET", "/web-login?next=" + Uri.encode(next), null, new ListingsCallback(this, uri, 1));
    }

    public final boolean shouldOverrideUrl(WebView view, Uri uri, boolean gesture, boolean mainFrame) {
        // Returning false lets the WebView load the URL itself; returning true means this method
        // handled it. A missing scheme counts as empty and ends up opened externally.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https")) {
            // Only user-initiated navigations to off-site hosts are examined. Site URLs and loads
            // without a gesture stay in the WebView.
            if (gesture && !isAllowedUrl(uri)) {
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
                for (String paymentHost : PAYMENT_HOSTS) {
                    // Matches a listed host exactly or any subdomain of it. Because the test adds
                    // a dot, a host that merely ends in the same letters does not match.
                    if (host.equals(paymentHost) || host.endsWith("." + paymentHost)) {
                        return false;
                    }
                }
                // Off-site links opened from an own page go to the browser.
                Uri currentUri = view.getUrl() == null ? null : Uri.parse(view.getUrl());
                // Off-site links in a subframe, or followed from a page that is itself off-site,
                // still load in the WebView.
                if (mainFrame && isAllowedUrl(currentUri)) {
                    openExternally(uri);
                    return true;
                }
            }
            return false;
        }
        // intent: links are never loaded by the WebView. They are parsed into an Intent, limited
        // to browsable activities with component and selector cleared so the link cannot name a
        // specific target, and started.
        if (scheme.equals("intent")) {
            String intentUrl = uri.toString();
            try {
                Intent intentHandler = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
                intentHandler.addCategory(Intent.CATEGORY_BROWSABLE);
                intentHandler.setComponent(null);
                intentHandler.setSelector(null);
                try {
                    startActivity(intentHandler);
                } catch (ActivityNotFoundException ignored) {
                    String fallback = intentHandler.getStringExtra("browser_fallback_url");
                    // When no app handles the intent, only an https browser_fallback_url is loaded
                    // in place; any other fallback shows the no-app message.
                    if (fallback != null && fallback.startsWith("https://")) webView.loadUrl(fallback);
                    else Toast.makeText(this, R.string.no_app, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
                Toast.makeText(this, R.string.no_app, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // These schemes stay in the WebView. Every other scheme, such as mailto or tel, is handed
        // to another app.
        if (scheme.equals("about") || scheme.equals("data") || scheme.equals("blob")
                || scheme.equals("javascript")) return false;
        openExternally(uri);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only allowed site links reload here, through the sign-in path, after hiding the offline
        // panel. Other links are ignored.
        if (isAllowedUrl(uri)) { offlineView.setVisibility(View.GONE); loadAuthenticated(uri); }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history so onCreate can restore it instead of loading the start page
        // again.
        webView.saveState(outState);
    }

    @Override
    public final void onBackPressed() {
        // One press both hides the offline panel and navigates: back in history if there is any,
        // otherwise the activity finishes.
        if (offlineView.getVisibility() == View.VISIBLE) offlineView.setVisibility(View.GONE);
        if (webView.canGoBack()) webView.goBack(); else super.onBackPressed();
    }

    @Override
    public final void onResume() { super.onResume(); webView.onResume(); }

    @Override
    public final void onPause() { webView.onPause(); CookieManager.getInstance().flush(); super.onPause(); }

    @Override
    public final void onDestroy() { if (webView != null) webView.destroy(); super.onDestroy(); }

    // Hands the picked files, or a non-empty captured photo, to the pending file chooser.
    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Ignores other request codes and any result arriving when no chooser is waiting.
        if (request != 41 || filePathCallback == null) return;
        Uri[] output = null;
        if (result == RESULT_OK) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (data != null) {
                // Multiple selections arrive as clip data and take precedence over a single data
                // URI.
                if (data.getClipData() != null) {
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) uris.add(data.getClipData().getItemAt(index).getUri());
                } else if (data.getData() != null) uris.add(data.getData());
            }
            // The capture URI is used only when nothing was picked and its file holds at least one
            // byte. A missing or unreadable file counts as empty.
            if (uris.isEmpty() && pendingCaptureUri != null) {
                boolean hasBytes = false;
                try (ParcelFileDescriptor file =
                             getContentResolver().openFileDescriptor(pendingCaptureUri, "r")) {
                    hasBytes = file != null && file.getStatSize() > 0;
                } catch (Exception ignored) { hasBytes = false; }
                if (hasBytes) uris.add(pendingCaptureUri);
            }
            if (!uris.isEmpty()) output = uris.toArray(new Uri[0]);
        }
        // The callback is answered on every path, with null for a cancelled or empty result, and
        // then cleared so a later chooser can set a new one.
        filePathCallback.onReceiveValue(output);
        filePathCallback = null;
    }

    public final void openExternally(Uri uri) {
        // Opens the URI with any browsable app; with none installed, a message is shown instead.
        try { Intent intent = new Intent(Intent.ACTION_VIEW, uri); intent.addCategory(Intent.CATEGORY_BROWSABLE); startActivity(intent); }
        catch (ActivityNotFoundException error) { Toast.makeText(this, R.string.no_app, Toast.LENGTH_LONG).show(); }
    }

    /**
     * Rounds to the nearest pixel, e.g. 4 dp at density 2.75 gives 11 px.
     */
    public final int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
}
