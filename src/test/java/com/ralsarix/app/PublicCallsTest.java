package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.core.ApiCallback;
import app.core.ApiRequest;
import app.core.ImageLoader;
import app.core.UiHelper;
import app.pages.AlgorithmicDarkeningFeature;
import app.pages.Features;
import app.pages.PageRenderer;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import portal.Device;
import portal.PortalServer;

// The public calls: ImageLoader, ApiRequest, PageRenderer.onInstallResult and the feature checks.
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Before
    public void start() throws Exception {
        PortalServer.start();
    }

    @Test
    public void imageLoaderFetchesHttpsImagesOnceAndSkipsOthers() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String url = "https://portal.example/photos/flat.png";
        // memoryCache is static and outlives a single test, so the URL is removed first to force a
        // real fetch.
        ImageLoader.memoryCache.remove(url);
        ImageLoader.load(view, url, 400);
        Device.settle();
        Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The shown bitmap is the very instance kept in the cache.
        assertSame(loaded, ImageLoader.memoryCache.get(url));
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        // This second load runs no settle and still shows the same bitmap, so a cached URL is
        // served at once.
        ImageLoader.load(again, url, 400);
        assertSame(loaded, ((BitmapDrawable) again.getDrawable()).getBitmap());
        // A plain http URL, an SVG and a missing image each leave the view empty, with the URL
        // kept as the view's tag.
        for (String other : new String[]{"http://portal.example/photos/flat.png", "https://portal.example/logo.svg", "https://portal.example/photos/none.png"}) {
            ImageView skipped = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.load(skipped, other, 400);
            Device.settle();
            assertNull(other, skipped.getDrawable());
            assertEquals(other, skipped.getTag());
        }
    }

    @Test
    public void imageLoaderDropsNon200Bodies() throws IOException {
        // A reply that is not 200 gives null rather than the body.
        assertNull(ImageLoader.fetchBytes("https://portal.example/photos/none.png"));
        // A 200 reply gives the whole body: the plot image is 124 bytes.
        assertEquals(124, ImageLoader.fetchBytes("https://portal.example/photos/plot.png").length);
    }

    @Test
    public void apiRequestCarriesTheServersMessage() {
        String[] got = new String[1];
        ApiCallback callback = new ApiCallback() {
            @Override public void onError(int code, String message) { got[0] = code + " " + message; }
            @Override public void onSuccess(JSONObject response) { got[0] = "ok " + response.optInt("total"); }
        };
        new ApiRequest("/listings/NOPE", "GET", null, null, RuntimeEnvironment.getApplication(), callback).run();
        // Device.settle lets the reply reach the callback before got is read.
        Device.settle();
        // A 404 passes the server's own message on to onError.
        assertEquals("404 This listing is no longer available.", got[0]);
        new ApiRequest("/listings?type=rent", "GET", null, null, RuntimeEnvironment.getApplication(), callback).run();
        Device.settle();
        // Success hands over the parsed body, where the rent listings total 5.
        assertEquals("ok 5", got[0]);
        // An unknown token is refused with 401 and the app's session-ended text.
        new ApiRequest("/me", "GET", "unknown", null, RuntimeEnvironment.getApplication(), callback).run();
        Device.settle();
        assertEquals("401 Your session has ended. Please sign in again.", got[0]);
    }

    @Test
    public void installResultsAreLoggedAndHandedToTheReceiver() {
        // The installer reports while an ordered broadcast to the receiver is pending.
        ProfileInstallReceiver receiver = new ProfileInstallReceiver();
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        // Result code 1 reaches the receiver's result code as is.
        new PageRenderer(receiver, 0).onInstallResult(1, null);
        assertEquals(1, receiver.getResultCode());
        // The log is cleared so that the first ProfileInstaller entry read below is the one for
        // code 7.
        ShadowLog.clear();
        new PageRenderer(receiver, 0).onInstallResult(7, new IOException("disk"));
        assertEquals(7, receiver.getResultCode());
        // Code 7 is logged at error level under its RESULT_IO_EXCEPTION name, with the passed data
        // as the throwable.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("ProfileInstaller").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("RESULT_IO_EXCEPTION", item.msg);
        assertEquals("disk", item.throwable.getMessage());
    }

    @Test
    public void featureChecksFollowWhatTheWebViewLists() {
        assertTrue(UiHelper.isFeatureEnabled("WEB_MESSAGE_LISTENER"));
        assertTrue(Features.documentStartScript.isSupported());
        // A feature missing from the WebView's list, or a name that is no feature at all, reads as
        // not enabled.
        assertFalse(UiHelper.isFeatureEnabled("MULTI_PROCESS"));
        assertFalse(UiHelper.isFeatureEnabled("NO_SUCH_FEATURE"));
        AlgorithmicDarkeningFeature darkening = new AlgorithmicDarkeningFeature();
        assertTrue(darkening.isSupported());
        // Darkening can be supported and still be off.
        assertFalse(darkening.isEnabled());
    }
}
