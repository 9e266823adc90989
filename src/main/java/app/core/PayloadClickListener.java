/*
 * One click listener class serves several screens, and the action code decides how target and
 * payload are cast and used. Code 0 shares a listing's headline with its link, and code 1 applies
 * a listings filter. Codes 2 to 5 open a web path on the owning activity. Each case casts target
 * to the screen type that created the listener.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.R;

import org.json.JSONObject;

public final class PayloadClickListener implements View.OnClickListener {
    public final int action;
    public final TabScreen target;
    public final Object payload;
    public PayloadClickListener(TabScreen target, Object payload, int action) { this.target = target; this.payload = payload; this.action = action; }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Case 0 expects a FormPage target whose input holds the listing id, and a
                // JSONObject payload.
                FormPage form = (FormPage) target;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, Api.getJsonString((JSONObject) payload, "headline") + " — https://portal.example/listings/" + (String) form.input);
                form.activity.startActivity(Intent.createChooser(intent, form.activity.getString(R.string.share)));
                break;
            case 1:
                ListingsScreen screen = (ListingsScreen) target;
                // The filter must be set first, because resetFilter reads it to style the buttons
                // and build the request.
                screen.filter = (String) payload;
                screen.resetFilter();
                break;
            case 2:
                MainActivity act = ((MessagesTab) target).activity;
                String path = (String) payload;
                // An empty path falls back to the messages page here, while the default case
                // simply ignores an empty path.
                act.openWebUrl(path.isEmpty() ? "/messages" : path);
                break;
            case 3:
                ((MoreTab) target).activity.openWebUrl((String) payload);
                break;
            case 4:
                ((TabPage) target).activity.openWebUrl((String) payload);
                break;
            default:
                TabPage page = (TabPage) target;
                String url = (String) payload;
                if (!url.isEmpty()) page.activity.openWebUrl(url);
                break;
        }
    }
}
