/*
 * Routes clicks on the messages screen by kind: 0 reloads the list, 1 switches to the listings tab,
 * and any other kind opens the /messages web page.
 */
package app.core;

import android.view.View;

import com.ralsarix.app.MainActivity;

import app.pages.PageRenderer;

public final class MessagesClickListener implements View.OnClickListener {

    public final int kind;
    public final PageRenderer owner;

    public MessagesClickListener(PageRenderer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The owner's target must be a MessagesTab, or the cast throws.
        switch (kind) {
            case 0:
                ((MessagesTab) owner.target).refreshMessages();
                return;

            case 1:
                ((MessagesTab) owner.target).activity.selectTab(MainActivity.LISTINGS_TAB);
                return;

            default:
                ((MessagesTab) owner.target).activity.openWebUrl("/messages");
        }
    }
}
