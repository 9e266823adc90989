/*
 * Handles order-screen actions on the owner's TabPage target: kind 0 reloads the orders, and any
 * other kind pushes a new TabPage(2) onto the activity.
 */
package app.core;

import android.view.View;

import app.pages.PageRenderer;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final PageRenderer owner;

    public ActionClickListener(PageRenderer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A target that is not a TabPage makes the cast fail.
        switch (kind) {
            case 0:
                ((TabPage) owner.target).loadOrders();
                return;

            default:
                ((TabPage) owner.target).activity.pushScreen(new TabPage(2));
        }
    }
}
