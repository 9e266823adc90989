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
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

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

    @Override
    public ViewGroup createView() {
        switch (this.kind) {
            case 0:
                ViewGroup[] calculatorRoot = new ViewGroup[1];
                LinearLayout calculatorColumn = UiHelper.createScrollColumn(this.activity, calculatorRoot);
                calculatorColumn.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.calculator_lead)));
                LinearLayout valueCard = UiHelper.createCard(this.activity);
                valueCard.addView(UiHelper.createTitle(this.activity, this.activity.getString(R.string.calculator_value)));
                LinearLayout valueRow = UiHelper.createRow(this.activity);
                // A number that allows decimals, so values like 2.5 can be typed; the Done action
                // fires SubmitListener.
                this.input = new EditText(this.activity);
                ((EditText) this.input).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((EditText) this.input).setHint("0");
                ((EditText) this.input).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) this.input).setOnEditorActionListener(new SubmitListener(this));
                valueRow.addView((EditText) this.input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                this.option = new Spinner(this.activity);
                // The order of unit names must match UNIT_CODES, because calculate maps the
                // spinner position straight to a code.
                String[] unitNames = this.activity.getResources().getStringArray(R.array.unit_names);
                ((Spinner) this.option).setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, unitNames));
                valueRow.addView((Spinner) this.option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                valueCard.addView(valueRow, UiHelper.createTopMarginParams(this.activity, 6));
                Button calculateButton = UiHelper.createButton(this.activity, this.activity.getString(R.string.calculate), true);
                calculateButton.setOnClickListener(new ClickHandler(this, 0));
                valueCard.addView(calculateButton, UiHelper.createTopMarginParams(this.activity, 12));
                calculatorColumn.addView(valueCard, UiHelper.createTopMarginParams(this.activity, 12));
                // Results from PageRenderer kind 4 land in this column, between the form card and
                // the units note.
                this.container = UiHelper.createColumn(this.activity);
                calculatorColumn.addView((LinearLayout) this.container, UiHelper.createTopMarginParams(this.activity, 12));
                calculatorColumn.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.calculator_units_note)), UiHelper.createTopMarginParams(this.activity, 12));
                return calculatorRoot[0];
            case 1:
                ViewGroup[] codeRoot = new ViewGroup[1];
                LinearLayout codeColumn = UiHelper.createScrollColumn(this.activity, codeRoot);
                // Any method other than "authenticator", including null, is treated as an emailed
                // code.
                boolean isAuthenticator = "authenticator".equals((String) this.option);
                LinearLayout codeCard = UiHelper.createCard(this.activity);
                codeCard.addView(UiHelper.createTextView(this.activity, this.activity.getString(isAuthenticator ? R.string.code_app_title : R.string.code_email_title), 20.0f, 0xFF002154, true));
                String message = (String) this.container;
                // An empty server message falls back to the lead text for the method.
                codeCard.addView(UiHelper.createTextView(this.activity, message.isEmpty() ? this.activity.getString(isAuthenticator ? R.string.code_app_lead : R.string.code_email_lead) : message, 15.0f, 0xFF0F172A, false), UiHelper.createTopMarginParams(this.activity, 6));
                EditText codeField = new EditText(this.activity);
                codeField.setHint(R.string.code_hint);
                codeField.setTextSize(24.0f);
                codeField.setLetterSpacing(0.3f);
                // An authenticator code allows letters, all capitalized; an emailed code allows
                // digits only.
                codeField.setInputType(isAuthenticator ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : InputType.TYPE_CLASS_NUMBER);
                if (Build.VERSION.SDK_INT >= 26) {
                    codeField.setAutofillHints("smsOTPCode");
                }
                codeCard.addView(codeField, UiHelper.createTopMarginParams(this.activity, 12));
                Button verifyButton = UiHelper.createButton(this.activity, this.activity.getString(R.string.code_verify), true);
                codeCard.addView(verifyButton, UiHelper.createTopMarginParams(this.activity, 12));
                // ButtonListener kind 0 sends the entered code together with the challenge.
                verifyButton.setOnClickListener(new ButtonListener(this, codeField, verifyButton, 0));
                if (isAuthenticator) {
                    codeColumn.addView(codeCard);
                } else {
                    Button resendButton = UiHelper.createButton(this.activity, this.activity.getString(R.string.code_resend), false);
                    // Only emailed codes can be resent, through ClickHandler kind 2, and only they
                    // get the spam-folder note.
                    resendButton.setOnClickListener(new ClickHandler(this, 2));
                    codeCard.addView(resendButton, UiHelper.createTopMarginParams(this.activity, 8));
                    codeColumn.addView(codeCard);
                    codeColumn.addView(UiHelper.createCaption(this.activity, this.activity.getString(R.string.code_spam_note)), UiHelper.createTopMarginParams(this.activity, 12));
                }
                return codeRoot[0];
            default:
                ViewGroup[] listingRoot = new ViewGroup[1];
                // Unlike the other kinds, container is the scroll column itself, so loadListing
                // draws straight into the page.
                this.container = UiHelper.createScrollColumn(this.activity, listingRoot);
                loadListing();
                return listingRoot[0];
        }
    }

    @Override
    public String getTitle() {
        switch (this.kind) {
            case 0:
                return this.activity.getString(R.string.calculator_title);
            case 1:
                return this.activity.getString(R.string.code_title);
            default:
                String title = (String) this.option;
                // A null or empty title, such as an empty headline passed from the listings
                // screen, shows the generic listing title.
                return (title == null || title.isEmpty()) ? this.activity.getString(R.string.listing_title) : title;
        }
    }

    public void calculate() {
        // A blank value shows an error on the field and sends nothing.
        String value = ((EditText) this.input).getText().toString().trim();
        if (value.isEmpty()) {
            ((EditText) this.input).setError(this.activity.getString(R.string.calculator_enter));
            return;
        }
        // Math.max guards against the -1 position a Spinner reports when nothing is selected.
        // Example: value "2.5" at position 2 requests "/calculator?value=2.5&unit=sqft";
        // Uri.encode escapes the typed value, while the unit code is used as it is.
        String unit = UNIT_CODES[Math.max(0, ((Spinner) this.option).getSelectedItemPosition())];
        ((LinearLayout) this.container).removeAllViews();
        ((LinearLayout) this.container).addView(UiHelper.createProgressBar(this.activity));
        Api.get(this.activity, "/calculator?value=" + Uri.encode(value) + "&unit=" + unit, new PageRenderer(this, 4));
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
