/*
 * Handles API replies for the account tab and one follow-up request, choosing behavior by kind: 0
 * draws the signed-in account screen from the /me reply, 1 opens a web page named by the server,
 * and any other kind signs out on the device. ResponseDispatcher calls both methods on the main
 * thread, and each one writes into the owning TabPage's content column, so TabPage.createView must
 * have set that column first. The account screen's rows pass this same object to MenuClickListener
 * with numbered kinds, so one callback both draws the screen and backs its buttons.
 */
package app.core;

import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsarix.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageCallback implements ApiCallback {
    /**
     * 0 for the account load and 1 for the web-link request; any other value makes both callbacks
     * sign out.
     */
    public final int kind;
    public final TabPage page;

    public PageCallback(TabPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    /**
     * Signs out on the device only. It drops the stored token and wipes every WebView cookie, so
     * web pages lose their session too. It then shows a toast and rebuilds the tabs, so getTitle
     * and createView see no token and show the sign-in form.
     */
    public void signOut() {
        UiHelper.clearToken(page.activity);
        CookieManager.getInstance().removeAllCookies(null);
        page.activity.showToast(page.activity.getString(R.string.signed_out));
        page.activity.refreshTabs();
    }

    @Override
    public void onError(int code, String message) {
        switch (this.kind) {
            case 0:
                TabPage tabPage = (TabPage) this.page;
                // The progress bar placed by createView is cleared first, so the error replaces it
                // instead of appearing below it.
                tabPage.content.removeAllViews();
                // A 401 means the session is gone; when a token was sent, ResponseDispatcher has
                // already cleared it, so refreshing the tabs brings back the sign-in form rather
                // than a retry panel.
                if (code == 401) {
                    tabPage.activity.showToast(message);
                    tabPage.activity.refreshTabs();
                    return;
                } else {
                    // Other failures, including code 0 for no connection, show the message with a
                    // retry button wired to MenuClickListener kind 0.
                    tabPage.content.addView(UiHelper.createActionPanel(tabPage.activity, message, tabPage.activity.getString(R.string.retry), new MenuClickListener(this, 0)));
                    return;
                }
            case 1:
                ((TabPage) this.page).activity.openWebUrl("/my-premises");
                return;
            default:
                // Sign-out goes ahead on the device whatever the server answered, so a failed
                // request never leaves the user signed in.
                signOut();
                return;
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        switch (this.kind) {
            case 0:
                TabPage tabPage = (TabPage) this.page;
                tabPage.content.removeAllViews();
                // A missing user object is tolerated: getJsonString gives an empty name and email,
                // the chip shows not confirmed, and no roles are read.
                JSONObject user = response.optJSONObject("user");
                LinearLayout userCard = UiHelper.createCard(tabPage.activity);
                userCard.addView(UiHelper.createTextView(tabPage.activity, Api.getJsonString(user, "name"), 20.0f, 0xFF002154, true));
                userCard.addView(UiHelper.createCaption(tabPage.activity, Api.getJsonString(user, "email")), UiHelper.createTopMarginParams(tabPage.activity, 2));
                boolean emailVerified = user != null && user.optBoolean("email_verified", false);
                LinearLayout chipRow = UiHelper.createRow(tabPage.activity);
                // The chip text and both of its colors switch together on the flag.
                chipRow.addView(UiHelper.createChip(tabPage.activity, tabPage.activity.getString(emailVerified ? R.string.email_confirmed : R.string.email_not_confirmed), emailVerified ? 0xFFE6F4EF : 0xFFFEF3C7, emailVerified ? 0xFF015662 : 0xFF92400E));
                userCard.addView(chipRow, UiHelper.createTopMarginParams(tabPage.activity, 8));
                JSONArray roles = user == null ? null : user.optJSONArray("roles");
                // Any role beyond a plain registered user unlocks the office pages entry
                boolean hasOfficeRole = false;
                // Example: ["registered_user", "clerk"] sets the flag at index 1, while
                // ["registered_user", ""] or a missing array leaves it false.
                for (int i = 0; roles != null && i < roles.length(); i++) {
                    String role = roles.optString(i, "");
                    if (!role.equals("registered_user") && !role.isEmpty()) {
                        hasOfficeRole = true;
                    }
                }
                tabPage.content.addView(userCard);
                // Menu rows pass this callback to MenuClickListener with kinds 1 to 5 in display
                // order; the office row (kind 5) appears only when an office role was found.
                tabPage.content.addView(TabPage.createMenuRow(tabPage, R.string.my_orders, R.string.my_orders_lead, new MenuClickListener(this, 1)), UiHelper.createTopMarginParams(tabPage.activity, 12));
                tabPage.content.addView(TabPage.createMenuRow(tabPage, R.string.my_papers, R.string.my_papers_lead, new MenuClickListener(this, 2)), UiHelper.createTopMarginParams(tabPage.activity, 10));
                tabPage.content.addView(TabPage.createMenuRow(tabPage, R.string.my_premises, R.string.my_premises_lead, new MenuClickListener(this, 3)), UiHelper.createTopMarginParams(tabPage.activity, 10));
                tabPage.content.addView(TabPage.createMenuRow(tabPage, R.string.dashboard, R.string.dashboard_lead, new MenuClickListener(this, 4)), UiHelper.createTopMarginParams(tabPage.activity, 10));
                if (hasOfficeRole) {
                    tabPage.content.addView(TabPage.createMenuRow(tabPage, R.string.office_pages, R.string.office_pages_lead, new MenuClickListener(this, 5)), UiHelper.createTopMarginParams(tabPage.activity, 10));
                }
                Button signOutButton = UiHelper.createButton(tabPage.activity, tabPage.activity.getString(R.string.sign_out), false);
                // Kind 6 backs the sign-out button and is separate from the row kinds.
                signOutButton.setOnClickListener(new MenuClickListener(this, 6));
                tabPage.content.addView(signOutButton, UiHelper.createTopMarginParams(tabPage.activity, 20));
                return;
            case 1:
                // Example: {"web_url": ""} or a missing key falls back to "/my-premises", the same
                // path onError uses.
                String webUrl = Api.getJsonString(response, "web_url");
                ((TabPage) this.page).activity.openWebUrl(webUrl.isEmpty() ? "/my-premises" : webUrl);
                return;
            default:
                signOut();
                return;
        }
    }
}
