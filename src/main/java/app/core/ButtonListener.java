/*
 * Click listener for two buttons, chosen by kind: 0 verifies a login code on a FormPage code
 * screen, and any other kind opens a listing from a ListingsScreen. For kind 0 the untyped input
 * and button fields hold the code field and the verify button; for the other kind they hold the
 * listing id and the listing JSON.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarix.app.MainActivity;

import org.json.JSONObject;

public final class ButtonListener implements View.OnClickListener {
    public final Object button;
    public final int kind;
    public final Object input;
    public final TabScreen page;

    public ButtonListener(TabScreen page, Object input, Object button, int kind) {
        this.kind = kind;
        this.page = page;
        this.input = input;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FormPage formPage = (FormPage) this.page;
                EditText codeField = (EditText) this.input;
                String code = codeField.getText().toString().trim();
                // An empty code does nothing and leaves the button enabled.
                if (code.isEmpty()) {
                    return;
                }
                Button button = (Button) this.button;
                // Disabled before the request, so repeated taps do not send the code twice;
                // LoginCallback kind 1 receives the button and the field along with the reply.
                button.setEnabled(false);
                JSONObject body = new JSONObject();
                try {
                    body.put("challenge", (String) formPage.input).put("code", code);
                } catch (Exception unused) {
                    return;
                }
                Api.request(formPage.activity, "POST", "/login/code", body, new LoginCallback(formPage, button, codeField, 1));
                return;
            default:
                MainActivity mainActivity = ((ListingsScreen) this.page).activity;
                String headline = Api.getJsonString((JSONObject) this.button, "headline");
                String listingId = (String) this.input;
                // Pushes a listing screen titled with the headline; an empty headline lets
                // FormPage fall back to its default title.
                mainActivity.pushScreen(new FormPage(listingId, headline));
                return;
        }
    }
}
