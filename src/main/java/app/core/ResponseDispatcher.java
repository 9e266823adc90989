/*
 * Turns a finished request's status and body into exactly one call on the ApiCallback, on the main
 * thread. A 2xx status with a body that parses as a JSON object counts as success. Everything
 * else, including a 2xx with an empty or non-JSON body, becomes onError with a message chosen from
 * the status and the server's JSON.
 */
package app.core;

import android.content.Context;

import com.ralsarix.app.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseDispatcher implements Runnable {
    public final ApiCallback callback;
    public final Context context;
    public final String responseBody;
    public final int statusCode;
    public final String token;

    public ResponseDispatcher(Context context, int statusCode, String responseBody, String token, ApiCallback apiCallback) {
        this.context = context;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.token = token;
        this.callback = apiCallback;
    }

    @Override
    public void run() {
        Iterator<String> fields;
        JSONArray fieldMessages;
        // True only when the request carried a token, so a 401 on a call made without one leaves
        // storage alone.
        boolean hasToken = this.token != null;
        JSONObject json = null;
        if (responseBody != null) {
            try {
                // A null or empty body leaves the object null, and a body that is not a JSON
                // object is swallowed; both end in onError.
                if (!responseBody.isEmpty()) {
                    json = new JSONObject(responseBody);
                }
            } catch (Exception unused) {
                json = null;
            }
        }
        int code = this.statusCode;
        if (code >= 200 && code < 300 && json != null) {
            callback.onSuccess(json);
            return;
        }
        // Clearing the token here lets screens that check getToken show the signed-out state after
        // a refresh.
        if (code == 401 && hasToken) {
            UiHelper.clearToken(context);
        }
        // Code 0 comes from ApiRequest on any exception, and its offline text is never replaced by
        // server text.
        String message = code == 0 ? context.getString(R.string.error_offline) : code == 401 ? context.getString(R.string.error_signed_out) : context.getString(R.string.error_general);
        if (code != 0 && code != 401 && json != null) {
            // Prefer the first message of the first field error, then the top-level message
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null && (fields = errors.keys()).hasNext()
                    && (fieldMessages = errors.optJSONArray(fields.next())) != null
                    && fieldMessages.length() > 0) {
                // Example: status 422 with {"errors": {"email": ["Taken"]}, "message": "Invalid"}
                // gives "Taken"; without errors it gives "Invalid"; with neither, the general
                // error text stays.
                message = fieldMessages.optString(0, message);
            } else {
                String topMessage = json.optString("message", "");
                if (!topMessage.isEmpty()) {
                    message = topMessage;
                }
            }
        }
        callback.onError(code, message);
    }
}
