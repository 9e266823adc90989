/*
 * Pads a root view by the system-bar insets, so its content stays clear of the status and
 * navigation bars. Kind 0 is the main shell; kind 1, the web page, also keeps clear of the
 * keyboard so page fields stay in view.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import compat.InsetsConfig;

public final class RootInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public RootInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets bars = insets.getInsets(InsetsConfig.flags | (kind == 1 ? WindowInsets.Type.ime() : 0));
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
