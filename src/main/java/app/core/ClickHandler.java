/*
 * One click listener shared by several screens; kind decides both how target is cast and what the
 * click does, and a target of the wrong type for its kind fails with a ClassCastException. Kinds 0
 * to 7 re-run a calculation, resend a login code, reload a listing, reset a filter, go back,
 * switch tab or reload papers. Any other kind retries a web page.
 */
package app.core;

import android.view.View;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.WebActivity;

import app.pages.PageRenderer;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((FormPage) target).calculate();
                return;
            case 1:
                ((FormPage) ((PageRenderer) target).target).calculate();
                return;
            case 2:
                FormPage formPage = (FormPage) target;
                JSONObject body = new JSONObject();
                try {
                    // Resends for the same challenge held in the form's input field; PageRenderer
                    // kind 5 handles the reply.
                    body.put("challenge", (String) formPage.input);
                } catch (Exception unused) {
                    return;
                }
                Api.request(formPage.activity, "POST", "/login/code/resend", body, new PageRenderer(formPage, 5));
                return;
            case 3:
                ((ListingDetailCallback) target).host.loadListing();
                return;
            case 4:
                ((ListingsScreen) ((ListingsCallback) target).owner).resetFilter();
                return;
            case 5:
                ((MainActivity) target).onBackPressed();
                return;
            case 6:
                ((MessagesTab) target).activity.selectTab(3);
                return;
            case 7:
                ((TabPage) ((PageRenderer) target).target).loadPapers();
                return;
            default:
                WebActivity webActivity = (WebActivity) target;
                // The offline panel is hidden before loading again.
                webActivity.offlineView.setVisibility(View.GONE);
                String url = webActivity.webView.getUrl();
                // With no real page loaded, a reload would only repeat a blank or inline page, so
                // the fixed start address is loaded instead.
                if (url == null || url.startsWith("about:") || url.startsWith("data:")) {
                    webActivity.webView.loadUrl("https://portal.example/");
                    return;
                } else {
                    webActivity.webView.reload();
                    return;
                }
        }
    }
}
