/*
 * Handles clicks on two ListingsScreen buttons. Kind 0 opens a fixed web path, and any other kind
 * fetches the next page through loadPage, which depends on ListingsCallback having already
 * advanced page.
 */
package app.core;

import android.view.View;

public final class ListingsNavListener implements View.OnClickListener {
    public final int kind;
    public final ListingsScreen owner;
    public ListingsNavListener(ListingsScreen owner, int kind) { this.owner = owner; this.kind = kind; }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.activity.openWebUrl("/salt-lake");
                break;
            default:
                owner.loadPage();
                break;
        }
    }
}
