/*
 * Shows the user's messages in a scrolling column that is rebuilt on every resume. Without a token
 * it shows a sign-in prompt; otherwise it shows a spinner and sends a /messages request whose
 * PageRenderer callback fills the column.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsarix.app.R;

import app.pages.PageRenderer;

public final class MessagesTab extends TabScreen {

    public boolean loading;
    public LinearLayout container;

    @Override
    public final String getTitle() {
        return activity.getString(R.string.messages_title);
    }

    @Override
    public final ViewGroup createView() {
        ViewGroup[] holder = new ViewGroup[1];
        // The helper returns the inner column for content and stores the outer scrolling view in
        // holder[0], which becomes the root.
        container = UiHelper.createScrollColumn(activity, holder);
        loading = false;
        return holder[0];
    }

    @Override
    public final void onResume() {
        refreshMessages();
    }

    public final void refreshMessages() {
        // Clearing first keeps repeated resumes from stacking duplicate panels.
        container.removeAllViews();
        if (UiHelper.getToken(activity) == null) {
            container.addView(UiHelper.createActionPanel(activity, activity.getString(R.string.messages_sign_in), activity.getString(R.string.sign_in), new ClickHandler(this, 6)));
            return;
        }
        if (!loading) {
            container.addView(UiHelper.createProgressBar(activity), UiHelper.createTopMarginParams(activity, 32));
        }
        Api.get(activity, "/messages", new PageRenderer(this, 6));
    }
}
