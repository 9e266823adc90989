/*
 * Base for tab screens: subclasses supply their view and title, share the activity and root view
 * fields, and get an onResume that does nothing unless overridden.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import com.ralsarix.app.MainActivity;

public abstract class TabScreen {

    public MainActivity activity;
    public View rootView;

    public abstract ViewGroup createView();
    public abstract String getTitle();

    public void onResume() {
    }
}
