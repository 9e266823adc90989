/*
 * Builds three list-style tabs chosen by kind: 0 is the account tab, 1 the orders list, and any
 * other value the papers list. createView must run first, because it creates the scroll column
 * stored in content, which every later method clears and refills. With no stored token the account
 * tab shows a sign-in form; otherwise it shows a progress bar while /me loads, and PageCallback
 * kind 0 draws the result. Orders and papers hand their replies to PageRenderer kinds 7 and 8, and
 * the static row builders make the clickable cards other code adds into content.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsarix.app.R;

import java.util.Locale;

import app.pages.PageRenderer;

public final class TabPage extends TabScreen {
    /**
     * Fixed at construction; createView, getTitle and onResume all branch on it.
     */
    public final int kind;
    /**
     * Inner column filled by createView and the load methods; it stays null until createView runs,
     * so loadPapers and loadOrders must not be called before then.
     */
    public LinearLayout content;

    public TabPage(int kind) {
        this.kind = kind;
    }

    /**
     * Builds a clickable card with a bold title and a caption; the click goes to
     * PayloadClickListener with the given path and kind 5.
     */
    public static LinearLayout createNavRow(TabPage tabPage, String title, String subtitle, String path) {
        LinearLayout linearLayoutCreateCard = UiHelper.createCard(tabPage.activity);
        linearLayoutCreateCard.setClickable(true);
        linearLayoutCreateCard.addView(UiHelper.createTextView(tabPage.activity, title, 15.0f, 0xFF0F172A, true));
        linearLayoutCreateCard.addView(UiHelper.createCaption(tabPage.activity, subtitle), UiHelper.createTopMarginParams(tabPage.activity, 2));
        linearLayoutCreateCard.setOnClickListener(new PayloadClickListener(tabPage, path, 5));
        return linearLayoutCreateCard;
    }

    /**
     * Like createNavRow, but takes string resource ids and a caller-chosen listener, and is also
     * focusable so it can be reached without touch.
     */
    public static LinearLayout createMenuRow(TabPage tabPage, int titleRes, int leadRes, View.OnClickListener onClickListener) {
        LinearLayout linearLayoutCreateCard = UiHelper.createCard(tabPage.activity);
        linearLayoutCreateCard.setClickable(true);
        linearLayoutCreateCard.setFocusable(true);
        linearLayoutCreateCard.addView(UiHelper.createTitle(tabPage.activity, tabPage.activity.getString(titleRes)));
        linearLayoutCreateCard.addView(UiHelper.createCaption(tabPage.activity, tabPage.activity.getString(leadRes)), UiHelper.createTopMarginParams(tabPage.activity, 2));
        linearLayoutCreateCard.setOnClickListener(onClickListener);
        return linearLayoutCreateCard;
    }

    /**
     * Turns a snake_case key into a label: "office_pages" becomes "Office pages". Only the first
     * character is upper-cased, using Locale.ROOT so the result does not change with the device
     * language; null or empty input returns an empty string.
     */
    public static String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        String spaced = value.replace('_', ' ');
        return spaced.substring(0, 1).toUpperCase(Locale.ROOT) + spaced.substring(1);
    }

    /**
     * Replaces whatever is shown with a spinner before the request, so a reload never shows stale
     * rows beside new ones; PageRenderer kind 8 handles the reply.
     */
    public void loadPapers() {
        this.content.removeAllViews();
        this.content.addView(UiHelper.createProgressBar(this.activity), UiHelper.createTopMarginParams(this.activity, 32));
        Api.get(this.activity, "/papers", new PageRenderer(this, 8));
    }

    @Override
    public ViewGroup createView() {
        switch (this.kind) {
            case 0:
                // createScrollColumn puts the outer scrolling view into slot 0, which is returned
                // as the root, and returns the inner column, which becomes content.
                ViewGroup[] accountRoot = new ViewGroup[1];
                this.content = UiHelper.createScrollColumn(this.activity, accountRoot);
                // The token is checked only when the view is built, so after sign-in or sign-out
                // the tab must be rebuilt to switch between the form and the account view.
                if (UiHelper.getToken(this.activity) == null) {
                    LinearLayout linearLayoutCreateCard = UiHelper.createCard(this.activity);
                    linearLayoutCreateCard.addView(UiHelper.createTextView(this.activity, this.activity.getString(R.string.sign_in_title), 20.0f, 0xFF002154, true));
                    linearLayoutCreateCard.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.sign_in_lead)), UiHelper.createTopMarginParams(this.activity, 4));
                    EditText editText = new EditText(this.activity);
                    editText.setHint(R.string.email);
                    // 33 is the text class with the email-address variation, which gives an email
                    // keyboard.
                    editText.setInputType(33);
                    // Autofill hints exist only from API 26, so older devices skip them.
                    if (Build.VERSION.SDK_INT >= 26) {
                        editText.setAutofillHints("emailAddress");
                    }
                    linearLayoutCreateCard.addView(editText, UiHelper.createTopMarginParams(this.activity, 12));
                    EditText editText2 = new EditText(this.activity);
                    editText2.setHint(R.string.password);
                    // 129 is text with the password variation, which masks the characters.
                    editText2.setInputType(129);
                    if (Build.VERSION.SDK_INT >= 26) {
                        editText2.setAutofillHints("password");
                    }
                    linearLayoutCreateCard.addView(editText2, UiHelper.createTopMarginParams(this.activity, 4));
                    Button buttonCreateButton = UiHelper.createButton(this.activity, this.activity.getString(R.string.sign_in), true);
                    linearLayoutCreateCard.addView(buttonCreateButton, UiHelper.createTopMarginParams(this.activity, 16));
                    // The listener receives both fields and the button itself, all created just
                    // above.
                    buttonCreateButton.setOnClickListener(new LoginClickListener(this, editText, editText2, buttonCreateButton));
                    this.content.addView(linearLayoutCreateCard);
                    LinearLayout linearLayoutCreateCard2 = UiHelper.createCard(this.activity);
                    linearLayoutCreateCard2.addView(UiHelper.createTitle(this.activity, this.activity.getString(R.string.new_here)));
                    linearLayoutCreateCard2.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.register_lead)), UiHelper.createTopMarginParams(this.activity, 4));
                    Button buttonCreateButton2 = UiHelper.createButton(this.activity, this.activity.getString(R.string.register), false);
                    // NavigationClickListener kind 0 backs register and kind 1 backs forgot
                    // password.
                    buttonCreateButton2.setOnClickListener(new NavigationClickListener(this, 0));
                    linearLayoutCreateCard2.addView(buttonCreateButton2, UiHelper.createTopMarginParams(this.activity, 12));
                    Button buttonCreateButton3 = UiHelper.createButton(this.activity, this.activity.getString(R.string.forgot_password), false);
                    buttonCreateButton3.setOnClickListener(new NavigationClickListener(this, 1));
                    linearLayoutCreateCard2.addView(buttonCreateButton3, UiHelper.createTopMarginParams(this.activity, 8));
                    this.content.addView(linearLayoutCreateCard2, UiHelper.createTopMarginParams(this.activity, 12));
                } else {
                    this.content.addView(UiHelper.createProgressBar(this.activity), UiHelper.createTopMarginParams(this.activity, 32));
                    // PageCallback kind 0 later clears this progress bar and draws the account
                    // card or an error panel.
                    Api.get(this.activity, "/me", new PageCallback(this, 0));
                }
                return accountRoot[0];
            case 1:
                // The orders tab starts empty; its list loads in onResume, so it is fetched again
                // each time the screen resumes.
                ViewGroup[] ordersRoot = new ViewGroup[1];
                this.content = UiHelper.createScrollColumn(this.activity, ordersRoot);
                return ordersRoot[0];
            default:
                ViewGroup[] papersRoot = new ViewGroup[1];
                this.content = UiHelper.createScrollColumn(this.activity, papersRoot);
                // Papers load once, when the view is built, unlike orders.
                loadPapers();
                return papersRoot[0];
        }
    }

    @Override
    public String getTitle() {
        switch (this.kind) {
            case 0:
                // The title follows the stored token, so it shows the sign-in label until a token
                // exists.
                return this.activity.getString(UiHelper.getToken(this.activity) == null ? R.string.sign_in : R.string.account_title);
            case 1:
                return this.activity.getString(R.string.my_orders);
            default:
                return this.activity.getString(R.string.my_papers);
        }
    }

    @Override
    public void onResume() {
        // Only the orders tab reacts to resume; the account and papers tabs keep what they last
        // loaded.
        switch (this.kind) {
            case 1:
                loadOrders();
                break;
        }
    }

    /**
     * Same pattern as loadPapers, with the reply going to PageRenderer kind 7.
     */
    public void loadOrders() {
        this.content.removeAllViews();
        this.content.addView(UiHelper.createProgressBar(this.activity), UiHelper.createTopMarginParams(this.activity, 32));
        Api.get(this.activity, "/orders", new PageRenderer(this, 7));
    }
}
