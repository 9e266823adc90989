/*
 * Installs an insets listener on a root view and asks for the insets to be dispatched again, so a
 * root set up after the first layout pass still gets them.
 */
package compat;

import android.view.View;

public abstract class ViewSupport {
    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
        view.requestApplyInsets();
    }
}
