/*
 * Turns API results and errors into views, answers page messages from a WebView, forwards WebView
 * provider calls and logs profile-install results, all in one class. For the result callbacks, the
 * int mode fixed at construction picks both the branch taken and the type that target must hold.
 * The WebView methods forward to a boundary interface or an ActivityHolder held in target, and act
 * on "print" and "open:" messages. Every method casts target to the type its role needs, so each
 * instance must be built with a matching target and mode.
 */
package app.pages;

import android.content.Context;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.R;
import com.ralsarix.app.WebActivity;

import profile.ResultCallback;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.text.DecimalFormat;

import app.core.ActionClickListener;
import app.core.ActivityHolder;
import app.core.Api;
import app.core.ApiCallback;
import app.core.ClickHandler;
import app.core.FormPage;
import app.core.MessagesClickListener;
import app.core.MessagesTab;
import app.core.PayloadClickListener;
import app.core.TabPage;
import app.core.UiHelper;

import web.message.MessagePayload;

import boundary.InterfaceAdapter;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The switches use these modes: 4 and 5 expect a FormPage target, 6 a MessagesTab, and 7 or any
 * other value a TabPage. Mode 2 from the no-arg constructor therefore falls into the default
 * branch.
 */
public final class PageRenderer implements WebMessageListenerBoundaryInterface, ResultCallback, WebViewProviderFactory, ApiCallback {
    /**
     * Set once per instance; it decides both how target is cast and which rendering branch
     * onSuccess and onError take.
     */
    public final int mode;
    /**
     * Left untyped and mutable so it can hold a screen, a boundary interface, an ActivityHolder or
     * a ProfileInstallReceiver. A wrong type only shows up as a ClassCastException when a method
     * casts it.
     */
    public Object target;

    /**
     * Builds a mode-2 instance with a null target. onPostMessage uses it to wrap each message port
     * and sets target right afterwards.
     */
    public PageRenderer() {
        mode = 2;
    }

    @Override
    public final String[] getWebViewFeatures() {
        // Requires target to be a WebViewProviderFactoryBoundaryInterface, and returns the
        // provider's array as given.
        return ((WebViewProviderFactoryBoundaryInterface) target).getSupportedFeatures();
    }

    @Override
    public final void onError(int code, String message) {
        // Each branch except mode 5 clears the container before adding anything, so a retry panel
        // replaces stale content instead of stacking on top of it.
        switch (mode) {
            case 4: {
                FormPage fp = (FormPage) target;
                ((LinearLayout) fp.container).removeAllViews();
                LinearLayout linearLayout = (LinearLayout) fp.container;
                Context context = fp.activity;
                // The retry listener receives this object and a branch number, so a retry can
                // reach the same FormPage again through target.
                linearLayout.addView(UiHelper.createActionPanel(context, message, context.getString(R.string.retry), new ClickHandler(this, 1)));
                return;
            }
            case 5: {
                FormPage dialog = (FormPage) target;
                // Mode 5 leaves the page content untouched and reports the message only as a
                // toast.
                dialog.activity.showToast(message);
                return;
            }
            case 6: {
                MessagesTab messagesTab = (MessagesTab) target;
                ViewGroup messages = messagesTab.container;
                messages.removeAllViews();
                // With code 401 no retry panel is built. refreshTabs is called instead, and the
                // container stays empty.
                if (code == 401) {
                    messagesTab.activity.refreshTabs();
                    return;
                }
                ViewGroup c = messagesTab.container;
                c.addView(UiHelper.createActionPanel(messagesTab.activity, message, messagesTab.activity.getString(R.string.retry), new MessagesClickListener(this, 0)));
                return;
            }
            case 7: {
                TabPage m = (TabPage) target;
                m.content.removeAllViews();
                // Same 401 handling as mode 6: the content is cleared and the tabs are refreshed
                // instead of showing a retry panel.
                if (code == 401) {
                    m.activity.refreshTabs();
                    return;
                }
                ViewGroup c = m.content;
                c.addView(UiHelper.createActionPanel(m.activity, message, m.activity.getString(R.string.retry), new ActionClickListener(this, 0)));
                return;
            }
            default: {
                TabPage m = (TabPage) target;
                m.content.removeAllViews();
                if (code == 401) {
                    m.activity.refreshTabs();
                    return;
                }
                ViewGroup c2 = m.content;
                // ClickHandler gets branch 7 here and branch 1 in mode 4; the number is passed
                // through unchanged to select the handler's action.
                c2.addView(UiHelper.createActionPanel(m.activity, message, m.activity.getString(R.string.retry), new ClickHandler(this, 7)));
                return;
            }
        }
    }

    @Override
    public final void logCompressedDiagnostic() {
        // Only logs at debug level; nothing else is recorded.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The provider's raw WebView object is wrapped by InterfaceAdapter so it can be called
        // through WebViewProviderBoundaryInterface. Target must be the provider factory.
        return (WebViewProviderBoundaryInterface) InterfaceAdapter.toInterface(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) target).createWebView(webView));
    }

    @Override
    public final void onSuccess(JSONObject result) {
        // A shared loop index, reused by the loops in modes 4 and 6.
        int i;
        switch (mode) {
            case 4: {
                FormPage fp = (FormPage) target;
                ((LinearLayout) fp.container).removeAllViews();
                // Mode 4 fills a single card: a headline from cottah_text, then one row for each
                // unit present in the each object.
                LinearLayout card = UiHelper.createCard(fp.activity);
                card.addView(UiHelper.createTextView(fp.activity, Api.getJsonString(result, "cottah_text"), 18.0f, 0xFF015662, true));
                JSONObject each = result.optJSONObject("each");
                String[] labels = fp.activity.getResources().getStringArray(R.array.unit_names);
                // The pattern keeps up to four fraction digits and drops trailing zeros, and Java
                // groups digits by the last interval, which is three. So 1234567.5 prints as
                // 1,234,567.5 and 2.0 prints as 2.
                DecimalFormat dec = new DecimalFormat("#,##,##0.####");
                // Only the first nine unit codes are checked, so UNIT_CODES and the unit_names
                // array must each hold at least nine entries in matching order, because index i
                // picks both the key and its label. A missing each object skips the loop and
                // leaves only the headline.
                for (i = 0; each != null && i < 9; i++) {
                    // Units the server left out get no row, so the card lists only keys that are
                    // actually present.
                    if (each.has(FormPage.UNIT_CODES[i])) {
                        ViewGroup row = UiHelper.createRow(fp.activity);
                        row.addView(UiHelper.createCaption(fp.activity, labels[i]), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        // Formatted with dec, so 0.0625 shows as 0.0625 and 1.23456 is rounded to
                        // 1.2346.
                        row.addView(UiHelper.createTextView(fp.activity, dec.format(each.optDouble(FormPage.UNIT_CODES[i])), 15.0f, 0xFF0F172A, true));
                        card.addView(row, UiHelper.createTopMarginParams(fp.activity, 10));
                    }
                }
                ((LinearLayout) fp.container).addView(card);
                return;
            }
            case 5: {
                FormPage dialog = (FormPage) target;
                // Shows only the server's message field from the result.
                dialog.activity.showToast(Api.getJsonString(result, "message"));
                return;
            }
            case 6: {
                MessagesTab messagesTab = (MessagesTab) target;
                messagesTab.loading = true;
                ViewGroup messages = messagesTab.container;
                messages.removeAllViews();
                JSONArray conversations = result.optJSONArray("conversations");
                // A missing conversations array and an empty one are treated the same: a single
                // panel pointing to listings, and the early return also skips the all-messages
                // button.
                if (conversations == null || conversations.length() == 0) {
                    ViewGroup c = messagesTab.container;
                    c.addView(UiHelper.createActionPanel(messagesTab.activity, messagesTab.activity.getString(R.string.messages_empty), messagesTab.activity.getString(R.string.browse_listings), new MessagesClickListener(this, 1)));
                    return;
                }
                for (i = 0; i < conversations.length(); i++) {
                    JSONObject conversation = conversations.optJSONObject(i);
                    if (conversation != null) {
                        MainActivity mainActivity = messagesTab.activity;
                        LinearLayout row = UiHelper.createCard(mainActivity);
                        // The text column and the unread chip sit side by side.
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setClickable(true);

                        ViewGroup col = UiHelper.createColumn(mainActivity);
                        String about = Api.getJsonString(conversation, "about");
                        // An empty about field falls back to the generic conversation label.
                        col.addView(UiHelper.createTextView(mainActivity, about.isEmpty() ? mainActivity.getString(R.string.conversation) : about, 15.0f, 0xFF0F172A, true));
                        String preview = Api.getJsonString(conversation, "last_message_at");
                        String formatted = UiHelper.formatDate(preview);
                        // The date caption is added only when formatDate produces text, so a
                        // missing timestamp leaves no blank caption.
                        if (!formatted.isEmpty()) {
                            col.addView(UiHelper.createCaption(mainActivity, formatted));
                        }
                        // A zero width with weight 1 lets the column take all the space left over
                        // after the chip.
                        row.addView(col, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        int unread = conversation.optInt("unread", 0);
                        // The chip appears only for a positive count. The plural resource chooses
                        // its wording from unread, so 1 and 3 can read differently.
                        if (unread > 0) {
                            row.addView(UiHelper.createChip(mainActivity, mainActivity.getResources().getQuantityString(R.plurals.unread, unread, unread), 0xFF015662, 0xFFFFFFFF));
                        }
                        String url = Api.getJsonString(conversation, "web_url");
                        // Tapping a row passes the conversation's web_url to PayloadClickListener
                        // with branch 2.
                        row.setOnClickListener(new PayloadClickListener(messagesTab, url, 2));
                        ViewGroup content = messagesTab.container;
                        // The first row gets no top margin and later rows get 10. Non-object
                        // entries are skipped, but the margin uses i rather than a count of drawn
                        // rows, so if entry 0 is skipped the next row still gets a margin of 10.
                        content.addView(row, UiHelper.createTopMarginParams(messagesTab.activity, i == 0 ? 0 : 10));
                    }
                }
                Context context = messagesTab.activity;
                View all = UiHelper.createButton(context, context.getString(R.string.messages_all), false);
                // The all-messages button uses MessagesClickListener branch 2, the empty-state panel
                // uses branch 1, and the retry panel uses branch 0.
                all.setOnClickListener(new MessagesClickListener(this, 2));
                ViewGroup c2 = messagesTab.container;
                c2.addView(all, UiHelper.createTopMarginParams(messagesTab.activity, 16));
                return;
            }
            case 7: {
                TabPage m = (TabPage) target;
                m.content.removeAllViews();
                JSONArray orders = result.optJSONArray("orders");
                // With no orders, a panel whose button uses the my_papers label replaces the list,
                // and the orders note caption is not shown.
                if (orders == null || orders.length() == 0) {
                    ViewGroup c = m.content;
                    c.addView(UiHelper.createActionPanel(m.activity, m.activity.getString(R.string.orders_empty), m.activity.getString(R.string.my_papers), new ActionClickListener(this, 1)));
                    return;
                }
                ViewGroup c2 = m.content;
                c2.addView(UiHelper.createCaption(m.activity, m.activity.getString(R.string.orders_note)));
                for (int i2 = 0; i2 < orders.length(); i2++) {
                    JSONObject order = orders.optJSONObject(i2);
                    if (order != null) {
                        MainActivity mainActivity2 = m.activity;
                        ViewGroup row2 = UiHelper.createCard(mainActivity2);
                        ViewGroup head = UiHelper.createRow(mainActivity2);
                        // A missing total_minor defaults to 0 before formatRupees turns it into
                        // text.
                        String total = UiHelper.formatRupees(order.optLong("total_minor", 0));
                        head.addView(UiHelper.createTextView(mainActivity2, total, 18.0f, 0xFF015662, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        String statusValue = Api.getJsonString(order, "status");
                        // Only these four status strings count as needing action. They switch the
                        // chip's two style values, change the button label to order_pay and set
                        // the button's flag to true. Any other status, including an empty one,
                        // gets the view variant.
                        boolean needsAction = statusValue.equals("pending") || statusValue.equals("awaiting_payment") || statusValue.equals("payment_pending") || statusValue.equals("created");
                        head.addView(UiHelper.createChip(mainActivity2, TabPage.capitalize(statusValue), needsAction ? 0xFFFEF3C7 : 0xFFE6F4EF, needsAction ? 0xFF92400E : 0xFF015662));
                        row2.addView(head);
                        String number = Api.getJsonString(order, "id");
                        // Long ids are cut to their last ten characters, so the 14-character id
                        // ab12cd34ef56gh shows as cd34ef56gh. The created_at date follows after a
                        // dot separator.
                        row2.addView(UiHelper.createCaption(mainActivity2, mainActivity2.getString(R.string.order_ref, number.length() > 10 ? number.substring(number.length() - 10) : number) + "  ·  " + UiHelper.formatDate(Api.getJsonString(order, "created_at"))), UiHelper.createTopMarginParams(mainActivity2, 4));
                        int buttonText = needsAction ? R.string.order_pay : R.string.order_view;
                        View button = UiHelper.createButton(mainActivity2, mainActivity2.getString(buttonText), needsAction);
                        String checkoutUrl = Api.getJsonString(order, "checkout_url");
                        // Both the pay button and the view button open checkout_url through
                        // PayloadClickListener branch 4, so only the label differs, not the
                        // destination.
                        button.setOnClickListener(new PayloadClickListener(m, checkoutUrl, 4));
                        row2.addView(button, UiHelper.createTopMarginParams(mainActivity2, 10));
                        ViewGroup c3 = m.content;
                        c3.addView(row2, UiHelper.createTopMarginParams(m.activity, 10));
                    }
                }
                return;
            }
            default: {
                JSONObject paper;
                int i2;
                TabPage m = (TabPage) target;
                m.content.removeAllViews();
                JSONArray mine = result.optJSONArray("mine");
                ViewGroup c = m.content;
                c.addView(UiHelper.createTitle(m.activity, m.activity.getString(R.string.papers_mine)));
                // An empty or missing mine list shows a caption under the title, but the method
                // still goes on to render the formats section.
                if (mine == null || mine.length() == 0) {
                    ViewGroup c2 = m.content;
                    c2.addView(UiHelper.createCaption(m.activity, m.activity.getString(R.string.papers_mine_empty)), UiHelper.createTopMarginParams(m.activity, 4));
                }
                // The null check sits in the loop condition, so a missing array simply skips
                // rendering.
                for (i2 = 0; mine != null && i2 < mine.length(); i2++) {
                    paper = mine.optJSONObject(i2);
                    if (paper != null) {
                        String stage = Api.getJsonString(paper, "stage");
                        // The subtitle uses stage, or status when stage is empty, then appends the
                        // formatted updated_at after a dot separator.
                        View row = TabPage.createNavRow(m, Api.getJsonString(paper, "title"), TabPage.capitalize(stage.isEmpty() ? Api.getJsonString(paper, "status") : stage) + "  ·  " + UiHelper.formatDate(Api.getJsonString(paper, "updated_at")), Api.getJsonString(paper, "web_url"));
                        ViewGroup c3 = m.content;
                        c3.addView(row, UiHelper.createTopMarginParams(m.activity, 8));
                    }
                }
                ViewGroup c4 = m.content;
                c4.addView(UiHelper.createTitle(m.activity, m.activity.getString(R.string.papers_all)), UiHelper.createTopMarginParams(m.activity, 20));
                ViewGroup c5 = m.content;
                c5.addView(UiHelper.createCaption(m.activity, m.activity.getString(R.string.papers_all_lead)), UiHelper.createTopMarginParams(m.activity, 2));
                JSONArray formats = result.optJSONArray("formats");
                for (int i4 = 0; formats != null && i4 < formats.length(); i4++) {
                    JSONObject format = formats.optJSONObject(i4);
                    if (format != null) {
                        String sub;
                        // A format shows a price only when orderable is true and amount_minor is
                        // present and not null. So orderable true with a null amount still shows
                        // the not-orderable text.
                        if (!format.optBoolean("orderable", false) || format.isNull("amount_minor")) {
                            sub = m.activity.getString(R.string.paper_not_orderable);
                        } else {
                            sub = UiHelper.formatRupees(format.optLong("amount_minor", 0));
                        }
                        View row3 = TabPage.createNavRow(m, Api.getJsonString(format, "title"), sub, Api.getJsonString(format, "web_url"));
                        ViewGroup c6 = m.content;
                        c6.addView(row3, UiHelper.createTopMarginParams(m.activity, 8));
                    }
                }
                ViewGroup c7 = m.content;
                // The fees note always closes the page, even when both lists are empty.
                c7.addView(UiHelper.createCaption(m.activity, m.activity.getString(R.string.fees_note)), UiHelper.createTopMarginParams(m.activity, 16));
                return;
            }
        }
    }

    @Override
    public final void onInstallResult(int resultCode, Serializable data) {
        String code;
        // Maps the result code to a log label. Code 9 and any unknown code share the default
        // branch and log an empty label.
        switch (resultCode) {
            case 1:
                code = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                code = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                code = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                code = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                code = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                code = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                code = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                code = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                code = "";
                break;
            case 10:
                code = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                code = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 log at error level with data cast to Throwable, so for these codes data
        // must be a Throwable or the cast throws. For other codes data is ignored. Afterwards the
        // code is always handed to target, which must be a ProfileInstallReceiver.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", code, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", code);
        }
        ((ProfileInstallReceiver) target).setResultCode(resultCode);
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        // Uses the same wrapping as createWebView, applied to the factory's statics object.
        return (StaticsBoundaryInterface) InterfaceAdapter.toInterface(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) target).getStatics());
    }

    @Override
    public final String[] getSupportedFeatures() {
        // Returns a new array on every call, naming the message-listener and array-buffer
        // features; target is not consulted.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    // Handles "print" and "open:<url>" messages posted by the page's main frame.
    @Override
    public final void onPostMessage(WebView webView, final InvocationHandler handler, Uri sourceOrigin, final boolean isMainFrame, final InvocationHandler replyProxy) {
        MessagePayload payload;
        // The raw handler is wrapped so the message's ports and payload can be read through
        // boundary interfaces.
        WebMessageBoundaryInterface message = (WebMessageBoundaryInterface) InterfaceAdapter.toInterface(WebMessageBoundaryInterface.class, handler);
        InvocationHandler[] ports = message.getPorts();
        final PageRenderer[] messagePorts = new PageRenderer[ports.length];
        // Each port is wrapped in a mode-2 PageRenderer whose target is the port's boundary
        // interface.
        for (int i = 0; i < ports.length; i++) {
            PageRenderer port = new PageRenderer();
            port.target = (WebMessagePortBoundaryInterface) InterfaceAdapter.toInterface(WebMessagePortBoundaryInterface.class, ports[i]);
            messagePorts[i] = port;
        }
        // When the feature is enabled, the payload is read by its type: 0 gives a string payload,
        // 1 an array-buffer payload, and any other type leaves payload null so the message is
        // dropped. Otherwise the older getData string is used.
        if (FeatureSupportChecker.feature.isEnabled()) {
            WebMessagePayloadBoundaryInterface messagePayload = (WebMessagePayloadBoundaryInterface) InterfaceAdapter.toInterface(WebMessagePayloadBoundaryInterface.class, message.getMessagePayload());
            int type = messagePayload.getType();
            switch (type) {
                case 0:
                    payload = new MessagePayload(messagePayload.getAsString());
                    break;
                case 1:
                    payload = new MessagePayload(messagePayload.getAsArrayBuffer());
                    break;
                default:
                    payload = null;
                    break;
            }
        } else {
            payload = new MessagePayload(message.getData());
        }
        if (payload != null) {
            final JsReplyProxyBoundaryInterface replyProxySdk = (JsReplyProxyBoundaryInterface) InterfaceAdapter.toInterface(JsReplyProxyBoundaryInterface.class, replyProxy);
            // getOrCreatePeer runs the supplier only when no peer is attached yet, so each reply
            // proxy keeps a single ReplyProxyPeer.
            final ReplyProxyPeer jsReplyProxy = (ReplyProxyPeer) replyProxySdk.getOrCreatePeer(() -> new ReplyProxyPeer(replyProxySdk));
            // Here target must be an ActivityHolder. Its activity supplies the WebView, the print
            // service and the link handling.
            ActivityHolder activityHolder = (ActivityHolder) target;
            final WebActivity activity = activityHolder.activity;

            int kind = payload.kind;
            // Only string payloads get past this check. A kind-1 array-buffer payload reaches it
            // and throws IllegalStateException rather than being ignored.
            if (kind != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Wrong data accessor type detected. ");
                sb.append(kind != 0 ? kind != 1 ? "Unknown" : "ArrayBuffer" : "String");
                sb.append(" expected, but got ");
                sb.append("String");
                throw new IllegalStateException(sb.toString());
            }
            String text = payload.string;
            // Null strings and messages from subframes are ignored, so only the top-level page can
            // print or open links.
            if (text != null && isMainFrame) {
                if (text.equals("print")) {
                    // If the print service is unavailable nothing is printed, and the method falls
                    // through to its end.
                    PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                    if (printManager != null) {
                        String jobName = activity.getString(R.string.print_job);
                        // Prints the activity's WebView content with A4 as the preset media size.
                        printManager.print(jobName, activity.webView.createPrintDocumentAdapter(jobName),
                                new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
                        return;
                    }
                } else if (text.startsWith("open:")) {
                    // Everything after the five-character prefix is the link, so the message
                    // open:/papers yields /papers.
                    Uri link = Uri.parse(text.substring(5));
                    // Internal links load in the app's own WebView. Other links that have a scheme
                    // go to shouldOverrideUrl, and the WebView loads those it does not take over;
                    // scheme-less links such as /papers, if not internal, are dropped.
                    if (WebActivity.isAllowedUrl(link)) {
                        activity.webView.loadUrl(link.toString());
                        return;
                    }
                    if (link.getScheme() != null) {
                        if (!activity.shouldOverrideUrl(activity.webView, link, true, true)) activity.webView.loadUrl(link.toString());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Pairs target with mode. Callers must pass the target type that the mode expects, as listed
     * on the class.
     */
    public PageRenderer(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
