/*
 * The WebActivity's WebChromeClient: it moves the progress bar and opens the file chooser for a
 * page's file input. The chooser offers the page's accepted types and, when a camera can be asked,
 * a photo written to a fresh file in the app's cache; WebActivity.onActivityResult answers request
 * 41 with the picked files or that photo.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.ralsarix.app.R;
import com.ralsarix.app.WebActivity;

import java.io.File;

public final class WebChromeHandler extends WebChromeClient {
    public final WebActivity activity;

    public WebChromeHandler(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        activity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still waiting is answered with nothing before the new one takes its place.
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;
        activity.pendingCaptureUri = null;
        Intent pick = params.createIntent();
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent chooser = Intent.createChooser(pick, activity.getString(R.string.choose_file));
        try {
            File folder = new File(activity.getCacheDir(), "captures");
            folder.mkdirs();
            File capture = File.createTempFile("capture", ".jpg", folder);
            activity.pendingCaptureUri = FileProvider.getUriForFile(activity, "com.ralsarix.app.files", capture);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingCaptureUri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        } catch (Exception ignored) {
            // Without a capture file the chooser offers picked files only.
            activity.pendingCaptureUri = null;
        }
        try {
            activity.startActivityForResult(chooser, 41);
        } catch (ActivityNotFoundException error) {
            activity.filePathCallback = null;
            return false;
        }
        return true;
    }
}
