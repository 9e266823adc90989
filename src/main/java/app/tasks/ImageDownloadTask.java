/*
 * Downloads one image for ImageLoader off the main thread, scales it down close to the target size
 * while decoding, caches it under its URL and posts it to the view. A failed download or an
 * undecodable body leaves the view as it was.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.core.BitmapSetTask;
import app.core.ImageLoader;

public final class ImageDownloadTask implements Runnable {
    public final String url;
    public final int targetSize;
    public final ImageView view;
    /**
     * How many times the download is tried before giving up.
     */
    public final int attempts;

    public ImageDownloadTask(String url, int targetSize, ImageView view, int attempts) {
        this.url = url;
        this.targetSize = targetSize;
        this.view = view;
        this.attempts = attempts;
    }

    @Override
    public final void run() {
        byte[] bytes = null;
        for (int attempt = 0; bytes == null && attempt < attempts; attempt++) {
            try {
                bytes = ImageLoader.fetchBytes(url);
            } catch (Exception ignored) {
                bytes = null;
            }
        }
        if (bytes == null) return;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        // Halves the size while both sides stay at least the target, e.g. 4000 px for 1200 gives 2.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= targetSize && bounds.outHeight / (options.inSampleSize * 2) >= targetSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) return;
        ImageLoader.memoryCache.put(url, bitmap);
        ImageLoader.mainHandler.post(new BitmapSetTask(url, view, bitmap));
    }
}
