/*
 * Opens the site pages offered beside the sign-in form: kind 0 registration, any other kind the
 * forgotten-password page.
 */
package app.core;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final TabPage page;

    public NavigationClickListener(TabPage page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        page.activity.openWebUrl(kind == 0 ? "/register" : "/forgot-password");
    }
}
