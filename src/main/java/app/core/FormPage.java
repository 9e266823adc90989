/*
 * A screen with three forms chosen by constructor: the no-argument one is a land-area calculator
 * (kind 0), the three-string one asks for a login verification code (kind 1), and the two-string
 * one shows one listing (kind 2). The untyped fields container, input and option change meaning
 * with kind, so every read casts them to what that kind stored. createView must run before
 * calculate or loadListing, because it creates the views those methods fill. Calculator replies go
 * to PageRenderer kind 4, ClickHandler and ButtonListener handle the code form, and
 * ListingDetailCallback draws the listing.
 */
package app.core;

import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.R;

import app.pages.PageRenderer;

public final class FormPage extends TabScreen {
    // Unit codes sent to the calculator, indexed by the spinner position
    public static final String[] UNIT_CODES = {"katha", "chatak", "sqft", "bigha", "sqm", "sqyd", "decimal", "acre", "hectare"};
    /**
     * 0 calculator, 1 code entry, 2 listing; set once by whichever constructor is used.
     */
    public final int kind;
    /**
     * Kind 0: the results column; kind 1: the server's message string; kind 2: the scroll column
     * the listing is drawn into.
     */
    public Object container;
    /**
     * Kind 0: the value EditText; kind 1: the challenge string sent with verify and resend; kind
     * 2: the listing id used in the request path.
     */
    public Object input;
    /**
     * Kind 0: the unit Spinner; kind 1: the verification method; kind 2: the title shown by
     * getTitle.
     */
    public Object option;

    public FormPage() {
        this.kind = 0;
    }

    public FormPage(String id, String title) {
        this.kind = 2;
        this.input = id;
        this.option = title;
    }

    public FormPage(String challenge, String method, String message) {
        this.kind = 1;
        this.input = challenge;
        this.option = method;
        this.container = message;
    }

    @Override // app.core.TabScreen
    public ViewGroup createView() {
        switch (this.kind) {
            case 0:
                ViewGroup[] viewGroupArr = new ViewGroup[1];
                LinearLayout linearLayoutCreateScrollColumn = UiHelper.createScrollColumn(this.activity, viewGroupArr);
                MainActivity mainActivity = this.activity;
                linearLayoutCreateScrollColumn.addView(UiHelper.createCaption(mainActivity, mainActivity.getString(R.string.calculator_lead)));
                LinearLayout linearLayoutCreateCard = UiHelper.createCard(this.activity);
                MainActivity mainActivity2 = this.activity;
                linearLayoutCreateCard.addView(UiHelper.createTitle(mainActivity2, mainActivity2.getString(R.string.calculator_value)));
                LinearLayout linearLayoutCreateRow = UiHelper.createRow(this.activity);
                // Input type 8194 is a number that allows decimals, so values like 2.5 can be
                // typed; IME action 6 is Done, which fires SubmitListener.
                this.input = new EditText(this.activity);
                ((EditText) this.input).setInputType(8194);
                ((EditText) this.input).setHint("0");
                ((EditText) this.input).setImeOptions(6);
                ((EditText) this.input).setOnEditorActionListener(new SubmitListener(this));
                linearLayoutCreateRow.addView((EditText) this.input, new LinearLayout.LayoutParams(0, -2, 1.0f));
                this.option = new Spinner(this.activity);
                // The order of unit names must match UNIT_CODES, because calculate maps the
                // spinner position straight to a code.
                String[] stringArray = this.activity.getResources().getStringArray(R.array.unit_names);
                ((Spinner) this.option).setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, stringArray));
                linearLayoutCreateRow.addView((Spinner) this.option, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayoutCreateCard.addView(linearLayoutCreateRow, UiHelper.createTopMarginParams(this.activity, 6));
                MainActivity mainActivity3 = this.activity;
                Button buttonCreateButton = UiHelper.createButton(mainActivity3, mainActivity3.getString(R.string.calculate), true);
                buttonCreateButton.setOnClickListener(new ClickHandler(this, 0));
                linearLayoutCreateCard.addView(buttonCreateButton, UiHelper.createTopMarginParams(this.activity, 12));
                linearLayoutCreateScrollColumn.addView(linearLayoutCreateCard, UiHelper.createTopMarginParams(this.activity, 12));
                // Results from PageRenderer kind 4 land in this column, between the form card and
                // the units note.
                this.container = UiHelper.createColumn(this.activity);
                linearLayoutCreateScrollColumn.addView((LinearLayout) this.container, UiHelper.createTopMarginParams(this.activity, 12));
                linearLayoutCreateScrollColumn.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.calculator_units_note)), UiHelper.createTopMarginParams(this.activity, 12));
                return viewGroupArr[0];
            case 1:
                ViewGroup[] viewGroupArr2 = new ViewGroup[1];
                LinearLayout linearLayoutCreateScrollColumn2 = UiHelper.createScrollColumn(this.activity, viewGroupArr2);
                // Any method other than "authenticator", including null, is treated as an emailed
                // code.
                boolean isAuthenticator = "authenticator".equals((String) this.option);
                LinearLayout linearLayoutCreateCard2 = UiHelper.createCard(this.activity);
                MainActivity mainActivity4 = this.activity;
                linearLayoutCreateCard2.addView(UiHelper.createTextView(mainActivity4, mainActivity4.getString(isAuthenticator ? R.string.code_app_title : R.string.code_email_title), 20.0f, -16768684, true));
                MainActivity mainActivity5 = this.activity;
                String str = (String) this.container;
                // An empty server message falls back to the lead text for the method.
                linearLayoutCreateCard2.addView(UiHelper.createTextView(mainActivity5, str.isEmpty() ? this.activity.getString(isAuthenticator ? R.string.code_app_lead : R.string.code_email_lead) : str, 15.0f, -15788246, false), UiHelper.createTopMarginParams(this.activity, 6));
                EditText editText = new EditText(this.activity);
                editText.setHint(R.string.code_hint);
                editText.setTextSize(24.0f);
                editText.setLetterSpacing(0.3f);
                // An authenticator code allows letters with all characters capitalized (4097); an
                // emailed code allows digits only (2).
                editText.setInputType(isAuthenticator ? 4097 : 2);
                if (Build.VERSION.SDK_INT >= 26) {
                    editText.setAutofillHints("smsOTPCode");
                }
                linearLayoutCreateCard2.addView(editText, UiHelper.createTopMarginParams(this.activity, 12));
                MainActivity mainActivity6 = this.activity;
                Button buttonCreateButton2 = UiHelper.createButton(mainActivity6, mainActivity6.getString(R.string.code_verify), true);
                linearLayoutCreateCard2.addView(buttonCreateButton2, UiHelper.createTopMarginParams(this.activity, 12));
                // ButtonListener kind 0 sends the entered code together with the challenge.
                buttonCreateButton2.setOnClickListener(new ButtonListener(this, editText, buttonCreateButton2, 0));
                if (isAuthenticator) {
                    linearLayoutCreateScrollColumn2.addView(linearLayoutCreateCard2);
                } else {
                    MainActivity mainActivity7 = this.activity;
                    Button buttonCreateButton3 = UiHelper.createButton(mainActivity7, mainActivity7.getString(R.string.code_resend), false);
                    // Only emailed codes can be resent, through ClickHandler kind 2, and only they
                    // get the spam-folder note.
                    buttonCreateButton3.setOnClickListener(new ClickHandler(this, 2));
                    linearLayoutCreateCard2.addView(buttonCreateButton3, UiHelper.createTopMarginParams(this.activity, 8));
                    linearLayoutCreateScrollColumn2.addView(linearLayoutCreateCard2);
                    linearLayoutCreateScrollColumn2.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.code_spam_note)), UiHelper.createTopMarginParams(this.activity, 12));
                }
                return viewGroupArr2[0];
            default:
                ViewGroup[] viewGroupArr3 = new ViewGroup[1];
                // Unlike the other kinds, container is the scroll column itself, so loadListing
                // draws straight into the page.
                this.container = UiHelper.createScrollColumn(this.activity, viewGroupArr3);
                loadListing();
                return viewGroupArr3[0];
        }
    }

    @Override // app.core.TabScreen
    public String getTitle() {
        switch (this.kind) {
            case 0:
                return this.activity.getString(R.string.calculator_title);
            case 1:
                return this.activity.getString(R.string.code_title);
            default:
                String str = (String) this.option;
                // A null or empty title, such as an empty headline passed from the listings
                // screen, shows the generic listing title.
                return (str == null || str.isEmpty()) ? this.activity.getString(R.string.listing_title) : str;
        }
    }

    public void calculate() {
        // A blank value shows an error on the field and sends nothing.
        String strTrim = ((EditText) this.input).getText().toString().trim();
        if (strTrim.isEmpty()) {
            ((EditText) this.input).setError(this.activity.getString(R.string.calculator_enter));
            return;
        }
        // Math.max guards against the -1 position a Spinner reports when nothing is selected.
        // Example: value "2.5" at position 2 requests "/calculator?value=2.5&unit=sqft";
        // Uri.encode escapes the typed value, while the unit code is used as it is.
        String str = UNIT_CODES[Math.max(0, ((Spinner) this.option).getSelectedItemPosition())];
        ((LinearLayout) this.container).removeAllViews();
        ((LinearLayout) this.container).addView(UiHelper.createProgressBar(this.activity));
        Api.get(this.activity, "/calculator?value=" + Uri.encode(strTrim) + "&unit=" + str, new PageRenderer(this, 4));
    }

    /**
     * Clears the column and shows a spinner; ListingDetailCallback kind 0 replaces it, and
     * ClickHandler kind 3 calls this again to retry.
     */
    public void loadListing() {
        ((LinearLayout) this.container).removeAllViews();
        ((LinearLayout) this.container).addView(UiHelper.createProgressBar(this.activity), UiHelper.createTopMarginParams(this.activity, 32));
        // The id is appended without encoding, so it must already be valid in a URL path.
        Api.get(this.activity, "/listings/" + ((String) this.input), new ListingDetailCallback(this, 0));
    }
}
