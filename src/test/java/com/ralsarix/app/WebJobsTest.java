/*
 * Drives WebActivity under Robolectric against the local portal server, which every test resets,
 * starting each time from an activity opened on /papers. The tests check how the activity picks
 * its first URL, its link policy, the progress bar, the offline panel and history, file chooser
 * results, downloads, and the page-message bridge. The open and token helpers wait with
 * Device.settle, so API callbacks have already run when the tests assert. Tests share the web
 * field and the static PrintRecorder.lastJob, which the two bridge tests null before they read it.
 */
package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import app.core.Api;
import app.core.ApiCallback;
import app.core.UiHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import portal.Device;
import portal.PortalServer;
import portal.Start;

/**
 * The print recorder is installed as a shadow, so print requests from the bridge are kept as text
 * in its static lastJob for the bridge tests to compare.
 */
@RunWith(RobolectricTestRunner.class)
// Jobs 14 to 19, through WebActivity with the API stand-in and the WebView glue stand-in.
@Config(shadows = Start.PrintRecorder.class)
public class WebJobsTest {
    /**
     * The activity under test; open() builds extra activities without replacing it, but the
     * recreation step in the history test does replace it.
     */
    WebActivity web;

    @Before
    public void start() throws Exception {
        // Restarting reloads the data and forgets every token and web-login session, so a token
        // signed in by one test is unknown in the next.
        PortalServer.start();
        web = open(new Intent().putExtra("url", "https://portal.example/papers"));
    }

    WebActivity open(Intent intent) {
        // Gives every intent, including the ACTION_VIEW ones built in the tests, an explicit
        // component for WebActivity.
        intent.setClassName("com.ralsarix.app", WebActivity.class.getName());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Lets a web-login API call made while starting finish and reach the main thread before
        // callers read getUrl().
        Device.settle();
        return activity;
    }

    int post(Object payload, boolean mainFrame) {
        // Returns how many bridge listeners received the message, which is 0 when the activity
        // registered none for this origin on its WebView.
        return SupportLibReflectionUtil.post(web.webView, payload, "https://portal.example", mainFrame);
    }

    String token(String email, String password) throws Exception {
        // A one-slot array lets the anonymous callback hand the token out; it stays null if the
        // call fails, because onError does nothing.
        String[] token = new String[1];
        Api.request(web, "POST", "/login", new JSONObject().put("email", email).put("password", password), new ApiCallback() {
            @Override public void onError(int code, String message) { }
            @Override public void onSuccess(JSONObject response) { token[0] = response.optString("token"); }
        });
        // The callback runs on the main thread only after settling, so reading token[0] any
        // earlier would see null.
        Device.settle();
        return token[0];
    }

    // Job 14: the data URI wins, off-site falls back to the root, and signed in goes through /web-login.
    @Test
    public void opensSitePagesAndSignedInThroughWebLogin() throws Exception {
        assertEquals("https://portal.example/papers", web.webView.getUrl());
        // When the intent has both a data URI and a url extra, the data URI wins.
        assertEquals("https://portal.example/blog", open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/blog"))
                .putExtra("url", "https://portal.example/help")).webView.getUrl());
        // An off-site extra falls back to the site root.
        assertEquals("https://portal.example/", open(new Intent().putExtra("url", "https://example.org/help")).webView.getUrl());
        UiHelper.setToken(web, token("asha@portal.example", "asha-pass-1"));
        String url = open(new Intent().putExtra("url", "https://portal.example/papers?tab=mine")).webView.getUrl();
        // The session id is random, so only the prefix and the encoded next path with its query
        // are checked.
        assertTrue(url, url.startsWith("https://portal.example/session/") && url.endsWith("?next=%2Fpapers%3Ftab%3Dmine"));
        // An unknown session makes /web-login fail: the page itself loads.
        UiHelper.setToken(web, "expired");
        assertEquals("https://portal.example/help", open(new Intent().putExtra("url", "https://portal.example/help")).webView.getUrl());
    }

    // Job 15: off-site links from a site page go to another app, payment pages stay inline.
    @Test
    public void linkPolicyThroughTheWebViewClient() {
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // Returning true means the WebView does not load the link, and the activity instead starts
        // another activity with the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, Start.request(Uri.parse("https://example.org/"), true)));
        assertEquals(Uri.parse("https://example.org/"), shadowOf(web).getNextStartedActivity().getData());
        // Returning false for the payment host keeps it inside the WebView, and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, Start.request(Uri.parse("https://api.razorpay.com/pay"), true)));
    }

    // Job 16: progress, the offline panel with Retry, back through history kept across recreation, a new link.
    @Test
    public void progressOfflinePanelHistoryAndNewLinks() {
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, "https://portal.example/papers", null);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());
        // A null error object is enough to show the offline panel.
        client.onReceivedError(web.webView, Start.request(Uri.parse("https://portal.example/papers"), false), null);
        assertEquals(View.VISIBLE, web.offlineView.getVisibility());
        // Device.tap clicks the clickable view that shows "Retry" and waits for the app to settle.
        Device.tap(web.offlineView, "Retry");
        assertEquals(View.GONE, web.offlineView.getVisibility());
        // Two history entries, so that after recreation there is one step to go back.
        shadowOf(web.webView).pushEntryToHistory("https://portal.example/papers");
        shadowOf(web.webView).pushEntryToHistory("https://portal.example/papers/101");
        Bundle state = new Bundle();
        web.onSaveInstanceState(state);
        // Recreating from the saved bundle must restore the last history entry as the current URL.
        web = Robolectric.buildActivity(WebActivity.class, web.getIntent()).setup(state).get();
        assertEquals("https://portal.example/papers/101", web.webView.getUrl());
        web.onBackPressed();
        assertEquals("https://portal.example/papers", web.webView.getUrl());
        // Going back with history left stays in the activity instead of finishing it.
        assertFalse(web.isFinishing());
        // Forces the panel on, so the next step can prove that a new link hides it again.
        web.offlineView.setVisibility(View.VISIBLE);
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/help")));
        assertEquals(View.GONE, web.offlineView.getVisibility());
        assertEquals("https://portal.example/help", web.webView.getUrl());
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/help")));
        // An off-site VIEW intent is ignored, and the page stays where it was.
        assertEquals("https://portal.example/help", web.webView.getUrl());
    }

    Uri[][] chooser() {
        // Starts as {{EMPTY}} so tests can tell an untouched callback (still EMPTY) from one
        // handed null (got[0] == null).
        Uri[][] got = {{Uri.EMPTY}};
        // The parameters ask for several images; the activity wraps createIntent's GET_CONTENT in
        // a chooser.
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, value -> got[0] = value, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        return got;
    }

    // Job 17: picked files go back to the page.
    @Test
    public void fileChooserHandsPickedFilesToThePage() {
        Uri[][] got = chooser();
        Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // Result code 41 reaches the callback; fileChooserResults shows that 40 leaves it
        // untouched.
        web.onActivityResult(41, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals(List.of(Uri.parse("content://media/7")), Arrays.asList(got[0]));
        // The callback is cleared once answered, so a later result cannot reach the page twice.
        assertNull(web.filePathCallback);
    }

    // Job 18: downloads go to the DownloadManager with the page's cookies.
    @Test
    public void downloadsGoToDownloadManager() {
        // The listener must copy this cookie into the download request's Cookie header.
        CookieManager.getInstance().setCookie("https://portal.example", "session=abc");
        // Arguments are URL, user agent, content disposition (null here), MIME type and length.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://portal.example/files/deed.pdf", "UA", null, "application/pdf", 10);
        DownloadManager manager = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://portal.example/files/deed.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    // Job 19: the EbApp bridge.
    @Test
    public void bridgePrintsAndOpensLinks() {
        // Set while the activity was being set up, before any message is posted.
        assertTrue(web.documentStartScriptAdded);
        Start.PrintRecorder.lastJob = null;
        // Exactly one listener is registered for the site origin, and a main-frame "print" records
        // a job naming the page title, the media size and the adapter.
        assertEquals(1, post("print", true));
        assertEquals("job \"Portal page\", media ISO_A4, adapter none", Start.PrintRecorder.lastJob);
        // An "open:" link on the site loads in place, a mailto link starts another app, and a
        // payment page loads in place.
        post("open:https://portal.example/papers/101", true);
        assertEquals("https://portal.example/papers/101", web.webView.getUrl());
        post("open:mailto:help@portal.example", true);
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:help@portal.example"), mail.getData());
        post("open:https://checkout.razorpay.com/v1/pay", true);
        assertEquals("https://checkout.razorpay.com/v1/pay", web.webView.getUrl());
    }

    @Test
    public void bridgeIgnoresSubframesAndRefusesArrayBuffers() {
        Start.PrintRecorder.lastJob = null;
        // Messages from subframes are dropped, so neither a print job nor a navigation happens.
        post("print", false);
        post("open:https://portal.example/blog", false);
        assertNull(Start.PrintRecorder.lastJob);
        assertEquals("https://portal.example/papers", web.webView.getUrl());
        try {
            post(new byte[]{1, 2}, true);
            fail("an array buffer got past the string check");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Wrong data accessor type detected. ArrayBuffer expected"));
        }
        // Other origins have no EbApp.
        assertEquals(0, SupportLibReflectionUtil.post(web.webView, "print", "https://example.org", true));
    }

    boolean override(String url, boolean gesture, boolean mainFrame) {
        // Calls the activity's link decision directly, with the user-gesture and main-frame flags
        // under test's control.
        return web.shouldOverrideUrl(web.webView, Uri.parse(url), gesture, mainFrame);
    }

    Uri external() {
        // getNextStartedActivity takes the intent off the queue, so each call only sees starts
        // made since the last call.
        Intent intent = shadowOf(web).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    @Test
    public void linkPolicyRules() {
        assertFalse(override("https://checkout.razorpay.com/x", true, true));
        assertFalse(override("https://stripe.com/pay", true, true));
        assertNull(external());
        // A host that merely ends with the payment host's name, without a dot before it, counts as
        // off-site and leaves the app.
        assertTrue(override("https://notrazorpay.com/x", true, true));
        assertEquals(Uri.parse("https://notrazorpay.com/x"), external());
        assertFalse(override("https://portal.example/help", true, true));
        // Off-site links stay in the WebView without a user gesture, and also when they come from
        // a subframe.
        assertFalse(override("https://example.org/", false, true));
        assertFalse(override("https://example.org/", true, false));
        assertNull(external());
        // mailto leaves the app even with neither a gesture nor the main frame.
        assertTrue(override("mailto:help@portal.example", false, false));
        assertEquals(Uri.parse("mailto:help@portal.example"), external());
        // These schemes are never handed out, and the WebView deals with them itself.
        for (String url : new String[]{"about:blank", "data:text/html,hi", "blob:https://portal.example/1", "javascript:void(0)"}) {
            assertFalse(url, override(url, true, true));
        }
        // From a page that is itself off-site, off-site links stay in the web view.
        web.webView.loadUrl("https://example.org/a");
        assertFalse(override("https://example.net/b", true, true));
        assertNull(external());
    }

    @Test
    public void intentLinksStartAnAppOrFallBackToHttps() {
        // Makes startActivity throw when no activity matches, so the scanner app counts as missing
        // and the fallback URL is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;";
        // An https fallback on the site loads in the WebView, and the call still reports the link
        // as handled.
        assertTrue(override(scan + "S.browser_fallback_url=https%3A%2F%2Fportal.example%2Fhelp;end", true, true));
        assertEquals("https://portal.example/help", web.webView.getUrl());
        // An http fallback is refused: a toast is shown and the page stays where it was.
        assertTrue(override(scan + "S.browser_fallback_url=http%3A%2F%2Fportal.example%2Fhelp;end", true, true));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        assertEquals("https://portal.example/help", web.webView.getUrl());
    }

    @Test
    public void allowedUrlsAreHttpsOnTheSiteHosts() {
        // Host matching ignores case and accepts the www form; plain http, look-alike suffix
        // hosts, relative URIs and null are all refused.
        assertTrue(WebActivity.isAllowedUrl(Uri.parse("https://WWW.Portal.Example/x")));
        assertFalse(WebActivity.isAllowedUrl(Uri.parse("http://portal.example/")));
        assertFalse(WebActivity.isAllowedUrl(Uri.parse("https://portal.example.evil.org/")));
        assertFalse(WebActivity.isAllowedUrl(Uri.parse("/papers")));
        assertFalse(WebActivity.isAllowedUrl(null));
    }

    @Test
    public void fileChooserResults() throws Exception {
        Uri[][] got = chooser();
        // This result code is not the chooser's, so the callback keeps its EMPTY start value.
        web.onActivityResult(40, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.EMPTY, got[0][0]);
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://media/2"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/3")));
        Intent picked = new Intent().setData(Uri.parse("content://media/1"));
        picked.setClipData(clip);
        // When clip data is present its items are returned in order, and the intent's data URI
        // (media/1) is ignored.
        web.onActivityResult(41, Activity.RESULT_OK, picked);
        assertEquals(List.of(Uri.parse("content://media/2"), Uri.parse("content://media/3")), Arrays.asList(got[0]));
        // An empty capture file gives nothing; one with bytes is handed back.
        got = chooser();
        // With no result intent, the activity falls back to the pending capture file, which is
        // still empty here, so the page gets null.
        web.onActivityResult(41, Activity.RESULT_OK, null);
        assertNull(got[0]);
        got = chooser();
        // The capture file lives in cacheDir/captures and is named after the last path segment of
        // the pending capture URI; one byte makes it count as a capture.
        File capture = new File(new File(web.getCacheDir(), "captures"), web.pendingCaptureUri.getLastPathSegment());
        Files.write(capture.toPath(), new byte[]{1});
        web.onActivityResult(41, Activity.RESULT_OK, null);
        assertEquals(List.of(web.pendingCaptureUri), Arrays.asList(got[0]));
        got = chooser();
        // A cancelled result gives null even when the intent carries a URI.
        web.onActivityResult(41, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://media/1")));
        assertNull(got[0]);
        assertNull(web.filePathCallback);
    }
}
