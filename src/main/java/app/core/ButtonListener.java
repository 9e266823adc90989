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

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FormPage formPage = (FormPage) this.page;
                EditText editText = (EditText) this.input;
                String strTrim = editText.getText().toString().trim();
                // An empty code does nothing and leaves the button enabled.
                if (strTrim.isEmpty()) {
                    return;
                }
                Button button = (Button) this.button;
                // Disabled before the request, so repeated taps do not send the code twice;
                // LoginCallback kind 1 receives the button and the field along with the reply.
                button.setEnabled(false);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("challenge", (String) formPage.input).put("code", strTrim);
                } catch (Exception unused) {
                    return;
                }
                Api.request(formPage.activity, "POST", "/login/code", jSONObject, new LoginCallback(formPage, button, editText, 1));
                return;
            default:
                MainActivity mainActivity = ((ListingsScreen) this.page).activity;
                String strGetJsonString = Api.getJsonString((JSONObject) this.button, "headline");
                String str = (String) this.input;
                // Pushes a listing screen titled with the headline; an empty headline lets
                // FormPage fall back to its default title.
                mainActivity.pushScreen(new FormPage(str, strGetJsonString));
                return;
        }
    }
}
