/*
 * Loads remote images into image views using a shared memory cache bounded by bytes, a download
 * pool of three threads and a handler on the main looper. load tags the view with the requested
 * URL, shows a cache hit at once, and otherwise queues an ImageDownloadTask. fetchBytes is the
 * blocking HTTP read, and it returns null instead of data when the status is not 200 or the body
 * is too large.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.tasks.ImageDownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageLoader {
    /**
     * Capacity is 16 MiB of bitmap bytes, counted through BitmapCache.sizeOf.
     */
    public static final BitmapCache memoryCache = new BitmapCache(16777216);
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This is a blocking network read, so call it off the main thread. A null result means either
     * a non-200 status or a body that hit the size cap.
     */
    public static byte[] fetchBytes(String urlString) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "PropertyPortalApp/1.0.0 (Android)");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    // Images larger than 12 MB are dropped
                    if (out.size() > 12582912) return null;
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void load(ImageView view, String rawUrl, int targetSize) {
        // The tag is set before any early return, so the tag check in BitmapSetTask sees the
        // newest request even when this one is rejected.
        view.setTag(rawUrl);
        // Only https URLs are fetched, and paths ending in .svg are skipped; in both cases the
        // view keeps whatever it already showed.
        String url = rawUrl != null && rawUrl.startsWith("https://") ? rawUrl : null;
        if (url == null) return;
        if (url.endsWith(".svg")) return;
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new ImageDownloadTask(url, targetSize, view, 1));
    }
}
