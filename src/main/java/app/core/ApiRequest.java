/*
 * Makes one HTTP call to the app API off the main thread and passes the raw outcome to
 * ResponseDispatcher on the main thread. Api.request builds it with the token read at call time
 * and submits it to the shared executor. run connects, writes an optional JSON body and reads the
 * reply as text; it never throws, so the callback is always reached.
 */
package app.core;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ApiRequest implements Runnable {
    public final ApiCallback callback;
    public final Context context;
    public final JSONObject body;
    public final String method;
    public final String path;
    /**
     * Captured when the request was created, not when it runs; it is passed on so the dispatcher
     * can tell whether a 401 should clear a stored token.
     */
    public final String token;

    public ApiRequest(String path, String method, String token, JSONObject body, Context context, ApiCallback apiCallback) {
        this.path = path;
        this.method = method;
        this.token = token;
        this.body = body;
        this.context = context;
        this.callback = apiCallback;
    }

    @Override
    public void run() {
        String responseBody = null;
        int responseCode;
        try {
            // The path is appended to a fixed API base, so it must start with a slash and carry
            // its own query string.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example/api/v1/app" + path).openConnection();
            // Up to 15 seconds to connect and 30 to read; a timeout throws and is reported as
            // status 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "PortalApp/1.0.0 (Android)");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // The JSON is encoded as UTF-8 before the output stream is opened, and setDoOutput
                // is what lets HttpURLConnection send a body.
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(bytes);
                }
            }
            responseCode = connection.getResponseCode();
            InputStream stream;
            // Statuses of 400 and above keep their body in the error stream, which may be null; an
            // empty string is used then, so the dispatcher falls back to its default message.
            if (responseCode >= 400) {
                stream = connection.getErrorStream();
            } else {
                stream = connection.getInputStream();
            }
            responseBody = stream == null ? "" : Api.readStream(stream);
            connection.disconnect();
        } catch (Exception e) {
            // A failed request is reported to the callback as status 0
            responseCode = 0;
        }
        // On failure responseBody stays null. Posting to the main handler means both callbacks run
        // on the UI thread and may touch views.
        Api.mainHandler.post(new ResponseDispatcher(this.context, responseCode, responseBody, token, this.callback));
    }
}
