/*
 * Holds the WebActivity whose page posts to the EbApp listener, so the listener can reach its
 * WebView, its print service and its link policy.
 */
package app.core;

import com.ralsarix.app.WebActivity;

public final class ActivityHolder {
    public final WebActivity activity;

    public ActivityHolder(WebActivity activity) {
        this.activity = activity;
    }
}
