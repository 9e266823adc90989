/*
 * Sets a bitmap on an image view only while the view's tag still equals the request tag, so a view
 * that was re-tagged for a newer image keeps that image.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapSetTask implements Runnable {
    public final String tag;
    public final ImageView view;
    public final Bitmap bitmap;
    public BitmapSetTask(String tag, ImageView view, Bitmap bitmap) { this.tag = tag; this.view = view; this.bitmap = bitmap; }
    @Override
    public final void run() { if (tag.equals(view.getTag())) view.setImageBitmap(bitmap); }
}
