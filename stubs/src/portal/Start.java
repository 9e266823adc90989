/*
 * The start: stands in for the Android device and its user. It starts the API stand-in, launches
 * MainActivity as the launcher does (or delivers the script's first `open <link>` as a VIEW
 * intent), plays a script of user actions line by line and prints what the user would see after
 * each. A plain `mvn test` skips it; README names the command that runs it with a script:
 *   mvn -q -B test -Dtest=Start -Dscript=stubs/sample.script
 * Actions: tap <text>, type <hint> <text>, select <item>, back, rotate, open <link>; in
 * WebActivity also follow <url>, fail, choose [<uri>...], download <url>, post <message>.
 */
package portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.WebActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.PrintRecorder.class, Start.PagePlayer.class})
public class Start {
    /**
     * Robolectric has no print service and its WebView makes no print adapter, so this stand-in
     * for the print service reports what reached PrintManager.
     */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        public static String lastJob;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            lastJob = "job \"" + name + "\", media " + attributes.getMediaSize().getId() + ", adapter " + (adapter == null ? "none" : adapter.getClass().getSimpleName());
            System.out.println("print manager: " + lastJob);
            return null;
        }
    }

    /**
     * Robolectric's WebView records a loadUrl and nothing more, and the WebView, a renderer, is not
     * rebuilt: this plays its part. Each page it loads or reloads finishes as on a device
     * (onPageStarted, progress to 100, onPageFinished) where the server sends it, as the
     * web-login session sends it on to its page, and a new page goes onto its back history.
     */
    @Implements(WebView.class)
    public static class PagePlayer extends ShadowWebView {
        public PagePlayer() {
            performSuccessfulPageLoadClientCallbacks();
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            String page = landing(url);
            if (!page.equals(getUrl())) pushEntryToHistory(page);
            super.loadUrl(page);
        }

        // A page of the stand-in's site that redirects lands where it points; others stay.
        static String landing(String url) {
            if (!url.startsWith(PortalServer.SITE + "/")) return url;
            try {
                HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                page.setInstanceFollowRedirects(false);
                String next = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
                page.disconnect();
                return next == null ? url : new URL(new URL(url), next).toString();
            } catch (IOException unreachable) {
                return url;
            }
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            super.loadUrl(getUrl());
        }
    }

    // The activities on screen, the current one last.
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    boolean launched;
    Toast lastToast;
    Dialog lastDialog;

    @Test
    public void run() throws Exception {
        PortalServer.start();
        // A line at a time as it is played, so that the script can be a pipe written while the
        // output is read.
        BufferedReader script = Files.newBufferedReader(Paths.get(System.getProperty("script", "stubs/sample.script")));
        for (String raw; (raw = script.readLine()) != null; ) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            boolean link = line.startsWith("open ");
            if (stack.isEmpty() && !launched && !link) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(600));
                System.out.println("\n(the launcher starts the app)");
                launch(null);
                Device.settle();
                show();
            }
            // A user takes a moment for each action; the device has been up for a while.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(stack.isEmpty() ? 600 : 1));
            System.out.println("\n> " + line);
            try {
                if (stack.isEmpty() && !launched) launch(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(5).trim())));
                else act(line);
            } catch (IllegalArgumentException notOnScreen) {
                // The user can't do that on this screen; the script goes on.
                System.out.println("(can't: " + notOnScreen.getMessage() + ")");
            }
            launched = true;
            Device.settle();
            started();
            if (stack.isEmpty()) { System.out.println("(the app is closed)"); return; }
            show();
        }
    }

    void launch(Intent link) {
        Intent intent = link != null ? link : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.ralsarix.app", MainActivity.class.getName());
        stack.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    View root() {
        return current().findViewById(android.R.id.content);
    }

    void act(String line) throws Exception {
        String verb = line.split(" ", 2)[0];
        String rest = line.length() > verb.length() ? line.substring(verb.length()).trim() : "";
        Dialog dialog = ShadowDialog.getLatestDialog();
        View scope = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root();
        switch (verb) {
            case "tap":
                Device.tap(scope, rest);
                return;
            case "type": {
                String[] words = rest.split(" ");
                // The longest run of leading words that is a field's hint is the hint.
                for (int split = words.length - 1; split > 0; split--) {
                    String hint = String.join(" ", Arrays.copyOfRange(words, 0, split));
                    if (Device.field(scope, hint) != null) {
                        Device.type(scope, hint, String.join(" ", Arrays.copyOfRange(words, split, words.length)));
                        return;
                    }
                }
                throw new IllegalArgumentException("no field for \"" + rest + "\"");
            }
            case "select":
                select(scope, rest);
                return;
            case "back":
                back(dialog);
                return;
            case "rotate":
                stack.set(stack.size() - 1, stack.get(stack.size() - 1).recreate());
                return;
            case "open": {
                // MainActivity is singleTask: the link clears the activities above it.
                while (stack.size() > 1) close(stack.get(stack.size() - 1));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setClassName("com.ralsarix.app", MainActivity.class.getName());
                stack.get(0).newIntent(intent);
                return;
            }
            default:
                if (!(current() instanceof WebActivity)) throw new IllegalArgumentException(verb + " works in WebActivity only");
                web((WebActivity) current(), verb, rest);
        }
    }

    void select(View scope, String item) {
        for (View view : all(scope)) {
            if (!(view instanceof Spinner) || !Device.shown(view)) continue;
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.contentEquals(String.valueOf(spinner.getItemAtPosition(i)))) { spinner.setSelection(i); return; }
            }
        }
        throw new IllegalArgumentException("no list holds \"" + item + "\"");
    }

    static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) views.addAll(all(group.getChildAt(i)));
        }
        return views;
    }

    void back(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) { dialog.cancel(); return; }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.get().onBackPressed();
        if (top.get().isFinishing()) close(top);
    }

    void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
        stack.remove(controller);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
    }

    void web(WebActivity activity, String verb, String rest) throws Exception {
        WebView webView = activity.webView;
        switch (verb) {
            case "follow": {
                // The page's user taps a link: the WebViewClient decides, and the WebView loads
                // what it does not take over.
                Uri uri = Uri.parse(rest);
                if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(uri, true))) {
                    webView.loadUrl(rest);
                    System.out.println("(the web view loads " + rest + ")");
                }
                return;
            }
            case "fail": {
                WebResourceError error = new WebResourceError() {
                    @Override public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                    @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                };
                shadowOf(webView).getWebViewClient().onReceivedError(webView, request(Uri.parse(String.valueOf(webView.getUrl())), false), error);
                return;
            }
            case "choose":
                choose(activity, rest);
                return;
            case "download": {
                shadowOf(webView).getDownloadListener().onDownloadStart(rest, webView.getSettings().getUserAgentString(), null, "application/pdf", 1024);
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                int count = shadowOf(manager).getRequestCount();
                DownloadManager.Request queued = shadowOf(manager).getRequest(count - 1);
                System.out.println("download manager: " + shadowOf(queued).getUri() + " -> " + shadowOf(queued).getDestination()
                        + " \"" + shadowOf(queued).getTitle() + "\"");
                return;
            }
            case "post": {
                // A message from the page's main frame to EbApp, from the page's own origin.
                Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                String origin = page.getScheme() + "://" + page.getHost() + (page.getPort() == -1 ? "" : ":" + page.getPort());
                if (SupportLibReflectionUtil.post(webView, rest, origin, true) == 0) System.out.println("(no EbApp listener for " + origin + ")");
                return;
            }
            default:
                throw new IllegalArgumentException("unknown action " + verb);
        }
    }

    void choose(WebActivity activity, String rest) throws Exception {
        // The page's file input opens the app's chooser first.
        ValueCallback<Uri[]> page = value -> System.out.println("page got files: " + (value == null ? "none" : Arrays.toString(value)));
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"); }
        };
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, params);
        System.out.println("chooser: " + describe(shadowOf(activity).getNextStartedActivity()));
        String[] uris = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        Intent data = null;
        if (uris.length == 1) data = new Intent().setData(Uri.parse(uris[0]));
        if (uris.length > 1) {
            ClipData clip = ClipData.newRawUri("files", Uri.parse(uris[0]));
            for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(Uri.parse(uris[i])));
            data = new Intent();
            data.setClipData(clip);
        }
        if (uris.length == 0 && activity.pendingCaptureUri != null) {
            // The camera app writes its photo into the app's capture file.
            File capture = new File(new File(activity.getCacheDir(), "captures"), activity.pendingCaptureUri.getLastPathSegment());
            Files.write(capture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        activity.onActivityResult(41, Activity.RESULT_OK, data);
    }

    public static WebResourceRequest request(Uri uri, boolean gesture) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return gesture; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    // Activities the app started: its own WebActivity comes on screen, the others are reported.
    void started() {
        if (stack.isEmpty()) return;
        Intent intent;
        while ((intent = shadowOf(current()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebActivity.class.getName())) {
                stack.add(Robolectric.buildActivity(WebActivity.class, intent).setup());
                Device.settle();
            } else if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\": " + describe(inner));
            } else {
                System.out.println("started: " + describe(intent));
            }
        }
    }

    static String describe(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        return intent.getAction() + (intent.getType() == null ? "" : " " + intent.getType())
                + (intent.getData() == null ? "" : " " + intent.getData()) + (text == null ? "" : " \"" + text + "\"");
    }

    void show() {
        Activity activity = current();
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            System.out.println("== MainActivity: " + main.titleView.getText() + (main.backButton.getVisibility() == View.VISIBLE ? "  (back button)" : ""));
            for (String text : Device.texts(main.contentContainer)) System.out.println("  " + text);
            StringBuilder tabs = new StringBuilder("  tabs:");
            for (int i = 0; i < main.tabViews.size(); i++) {
                tabs.append(main.currentTab == i ? " *" : " ").append(main.tabViews.get(i).getContentDescription());
            }
            System.out.println(tabs);
        } else if (activity instanceof WebActivity) {
            WebActivity web = (WebActivity) activity;
            System.out.println("== WebActivity: " + web.webView.getUrl()
                    + (web.progressBar.getVisibility() == View.VISIBLE ? "  (loading)" : "")
                    + (web.offlineView.getVisibility() == View.VISIBLE ? "  (offline panel: " + String.join(" | ", Device.texts(web.offlineView)) + ")" : ""));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + String.join(" | ", Device.texts(dialog.getWindow().getDecorView())));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
    }
}
