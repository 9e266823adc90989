/*
 * Receives the result of one API call; code 0 means no HTTP response.
 */
package app.core;

import org.json.JSONObject;

public interface ApiCallback {
    void onError(int code, String message);

    void onSuccess(JSONObject response);
}
