/*
 * Static entry points for API calls: request reads the stored token and hands an ApiRequest to a
 * four-thread pool, and the result comes back through mainHandler. readStream and getJsonString
 * are helpers used by requests and callbacks.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class Api {
	/**
	 * At most four requests run at once; further ones wait in the pool's queue.
	 */
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void get(Context context, String path, ApiCallback callback) {
		request(context, "GET", path, null, callback);
	}
    
	public static void request(Context ctx, String method, String path, JSONObject body, ApiCallback cb) {
        // The application context is kept, so a request that outlives its screen does not hold on
        // to the activity.
        Context appContext = ctx.getApplicationContext();
        String token = UiHelper.getToken(appContext);
        executor.execute(new ApiRequest(path, method, token, body, appContext, cb));
	}

    public static String readStream(InputStream stream) throws IOException {
        try (InputStream in = stream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int read;
            // Reads in 8 KB chunks until the end of the stream, then decodes the whole buffer as
            // UTF-8, so multi-byte characters split across chunks stay intact.
            while ((read = in.read(chunk)) > 0) {
                out.write(chunk, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    public static String getJsonString(JSONObject json, String key) {
        // A missing object or a JSON null gives an empty string, never the text "null"; other
        // values are trimmed, so "  abc " becomes "abc".
        if (json == null || json.isNull(key)) return "";
        return json.optString(key, "").trim();
    }
}
