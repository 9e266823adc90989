/*
 * Backs the account screen that PageCallback kind 0 draws, by kind: 0 loads /me again, 1 opens
 * the orders and 2 the papers screen, 3 asks the server for the premises link (PageCallback kind
 * 1 opens it), 4 opens the dashboard and 5 the office pages on the site, and 6 signs out on the
 * server, after which PageCallback signs out on the device whatever the answer.
 */
package app.core;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final PageCallback callback;

    public MenuClickListener(PageCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        TabPage page = callback.page;
        switch (kind) {
            case 0:
                page.content.removeAllViews();
                page.content.addView(UiHelper.createProgressBar(page.activity), UiHelper.createTopMarginParams(page.activity, 32));
                Api.get(page.activity, "/me", callback);
                return;
            case 1:
                page.activity.pushScreen(new TabPage(1));
                return;
            case 2:
                page.activity.pushScreen(new TabPage(2));
                return;
            case 3:
                Api.get(page.activity, "/premises/link", new PageCallback(page, 1));
                return;
            case 4:
                page.activity.openWebUrl("/dashboard");
                return;
            case 5:
                page.activity.openWebUrl("/office");
                return;
            default:
                Api.request(page.activity, "POST", "/logout", null, new PageCallback(page, 2));
        }
    }
}
