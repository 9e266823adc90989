/*
 * Handles the replies to the sign-in form (kind 0) and to a verification code (kind 1) alike. A
 * token is stored and the tabs are rebuilt, which shows the account and drops the code screen; a
 * challenge opens the code screen for its method with the server's message; an error shows the
 * message, enables the button again and puts the cursor back in the field.
 */
package app.core;

import android.widget.Button;
import android.widget.EditText;

import com.ralsarix.app.R;

import org.json.JSONObject;

public final class LoginCallback implements ApiCallback {
    /**
     * 0 for the /login reply, 1 for the /login/code reply.
     */
    public final int kind;
    public final TabScreen page;
    public final Button button;
    /**
     * The password field for kind 0, the code field for kind 1.
     */
    public final EditText field;

    public LoginCallback(TabScreen page, Button button, EditText field, int kind) {
        this.page = page;
        this.button = button;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject reply) {
        String token = Api.getJsonString(reply, "token");
        if (!token.isEmpty()) {
            UiHelper.setToken(page.activity, token);
            page.activity.refreshTabs();
            return;
        }
        String challenge = Api.getJsonString(reply, "challenge");
        button.setEnabled(true);
        if (challenge.isEmpty()) {
            page.activity.showToast(page.activity.getString(R.string.error_general));
            return;
        }
        page.activity.pushScreen(new FormPage(challenge, Api.getJsonString(reply, "method"), Api.getJsonString(reply, "message")));
    }

    @Override
    public final void onError(int code, String message) {
        page.activity.showToast(message);
        button.setEnabled(true);
        field.requestFocus();
    }
}
