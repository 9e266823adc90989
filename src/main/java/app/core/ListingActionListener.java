/*
 * Handles clicks on the two action buttons of a listing detail page, chosen by the action code.
 * Code 0 opens a question dialog for signed-in users, and the dialog's send button passes the
 * typed text to EnquiryDialogListener. Any other code opens the listing's web path through
 * openWebUrl, built from the host's input id.
 */
package app.core;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsarix.app.R;

public final class ListingActionListener implements View.OnClickListener {
    public final int action;
    public final FormPage host;
    public ListingActionListener(FormPage host, int action) { this.host = host; this.action = action; }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // With no token the user gets a toast and is moved to tab index 3 instead of
                // seeing the dialog.
                if (UiHelper.getToken(host.activity) == null) {
                    host.activity.showToast(host.activity.getString(R.string.sign_in_first));
                    host.activity.selectTab(3);
                    return;
                }
                final EditText input = new EditText(host.activity);
                // The field accepts multi-line text in sentence case and shows at least three
                // lines.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input.setMinLines(3);
                input.setHint(R.string.question_hint);
                LinearLayout wrapper = UiHelper.createColumn(host.activity);
                int padding = UiHelper.dpToPx(host.activity, 20);
                wrapper.setPadding(padding, UiHelper.dpToPx(host.activity, 8), padding, 0);
                wrapper.addView(input);
                new AlertDialog.Builder(host.activity)
                        .setTitle(R.string.ask_question)
                        .setMessage(R.string.question_note)
                        .setView(wrapper)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.send, new EnquiryDialogListener(host, input)).show();
                break;
            default:
                // host.input must hold the listing's public id as a String, or the cast fails.
                host.activity.openWebUrl("/listings/" + (String) host.input);
                break;
        }
    }
}
