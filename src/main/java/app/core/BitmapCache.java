/*
 * In-memory bitmap cache whose capacity is measured in bytes, because each entry is weighed by its
 * bitmap's byte count.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int sizeBytes) { super(sizeBytes); }
    @Override
    public final int sizeOf(String k, Bitmap v) { return v.getByteCount(); }
}
