/*
 * Sends the sign-in form: the trimmed email and the password go to POST /login, and LoginCallback
 * kind 0 handles the reply. An empty field sends nothing, and the button stays disabled while the
 * request runs.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

public final class LoginClickListener implements View.OnClickListener {
    public final TabPage page;
    public final EditText email;
    public final EditText password;
    public final Button button;

    public LoginClickListener(TabPage page, EditText email, EditText password, Button button) {
        this.page = page;
        this.email = email;
        this.password = password;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        String address = email.getText().toString().trim();
        String secret = password.getText().toString();
        if (address.isEmpty() || secret.isEmpty()) return;
        button.setEnabled(false);
        JSONObject body = new JSONObject();
        try {
            body.put("email", address).put("password", secret);
        } catch (Exception ignored) {
            return;
        }
        Api.request(page.activity, "POST", "/login", body, new LoginCallback(page, button, password, 0));
    }
}
