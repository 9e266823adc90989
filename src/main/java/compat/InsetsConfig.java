/*
 * The window insets the app's roots keep clear of: the system bars and a display cutout. The mask
 * uses WindowInsets.Type, so it is 0 below API 30, where the older system-window insets serve.
 */
package compat;

import android.os.Build;
import android.view.WindowInsets;

public abstract class InsetsConfig {
    public static final int flags = Build.VERSION.SDK_INT >= 30 ? WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() : 0;
}
