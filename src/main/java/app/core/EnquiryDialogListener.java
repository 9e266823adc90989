/*
 * Handles the send button of the question dialog. It trims the typed text and posts it as the
 * message of a listing enquiry, and a ListingDetailCallback of kind 1 reports the result.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

public final class EnquiryDialogListener implements DialogInterface.OnClickListener {
    public final FormPage host;
    public final EditText messageField;
    public EnquiryDialogListener(FormPage host, EditText messageField) { this.host = host; this.messageField = messageField; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String question = messageField.getText().toString().trim();
        // Blank or whitespace-only input sends nothing, and the dialog still closes.
        if (question.isEmpty()) return;
        JSONObject body = new JSONObject();
        try { body.put("message", question); } catch (Exception ignored) { return; }
        Api.request(host.activity, "POST", "/listings/" + (String) host.input + "/enquiry", body, new ListingDetailCallback(host, 1));
    }
}
