/*
 * Runs the calculator whenever the value field's keyboard action fires, whatever the action id,
 * and returns true so the action counts as handled.
 */
package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SubmitListener implements TextView.OnEditorActionListener {
    public final FormPage page;

    public SubmitListener(FormPage page) {
        this.page = page;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        page.calculate();
        return true;
    }
}
