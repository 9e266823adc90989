/*
 * Receives API replies for two unrelated callers, chosen by kind. Kind 0 appends one page of
 * listing cards to a ListingsScreen, where target is the progress bar that loadPage inserted. It
 * removes that bar, shows an empty panel when the first page is empty, and advances page and
 * reveals load-more when more results remain. Any other kind serves a WebActivity with a Uri
 * target. The web view loads the reply's url only if it starts with the portal's own https prefix,
 * and otherwise, or on any error, loads the original Uri.
 */
package app.core;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsarix.app.R;
import com.ralsarix.app.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListingsCallback implements ApiCallback {
    public final int kind;
    /**
     * owner and target are typed by kind: a ListingsScreen and a ProgressBar for 0, and a
     * WebActivity and a Uri otherwise.
     */
    public final Object owner;
    public final Object target;
    public ListingsCallback(Object owner, Object target, int kind) { this.owner = owner; this.target = target; this.kind = kind; }
    @Override
    public final void onError(int status, String message) {
        switch (kind) {
            case 0:
                ListingsScreen screen = (ListingsScreen) owner;
                // resetFilter cleared the bar's list, so this reply is for an earlier filter.
                if (((ProgressBar) target).getParent() != screen.listContainer) break;
                screen.listContainer.removeView((ProgressBar) target);
                // The error panel is added below any cards already shown, so a failed later page
                // keeps the earlier results. Retry goes through ClickHandler code 4.
                screen.listContainer.addView(UiHelper.createActionPanel(screen.activity, message, screen.activity.getString(R.string.retry), new ClickHandler(this, 4)));
                break;
            default:
                WebActivity fallback = (WebActivity) owner;
                fallback.webView.loadUrl(((Uri) target).toString());
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject reply) {
        switch (kind) {
            case 0:
                ListingsScreen screen = (ListingsScreen) owner;
                if (((ProgressBar) target).getParent() != screen.listContainer) break;
                screen.listContainer.removeView((ProgressBar) target);
                JSONArray items = reply.optJSONArray("items");
                int count = items == null ? 0 : items.length();
                // The empty-state panel appears only for page 1, so a later page with no items
                // adds nothing.
                if (count == 0 && screen.page == 1) screen.listContainer.addView(UiHelper.createActionPanel(screen.activity, screen.activity.getString(R.string.listings_empty), null, null));
                int i = 0;
                // i advances in both branches, and null entries are skipped without building a
                // card.
                while (i < count) {
                    JSONObject listing = items.optJSONObject(i);
                    if (listing == null) {
                        i++;
                    } else {
                        LinearLayout card = UiHelper.createCard(screen.activity);
                        card.setOrientation(LinearLayout.HORIZONTAL);
                        card.setClickable(true);
                        card.setFocusable(true);
                        ImageView image = new ImageView(screen.activity);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setBackground(UiHelper.createRoundedDrawable(screen.activity, 0xFFE6F4EF, 0, 10));
                        // By default the card shows a tinted, padded home icon. A non-empty cover
                        // URL removes the padding and tint and loads the photo over it with a 400
                        // size hint.
                        image.setImageResource(R.drawable.ic_home);
                        image.setColorFilter(0xFF015662);
                        int inset = UiHelper.dpToPx(screen.activity, 22);
                        image.setPadding(inset, inset, inset, inset);
                        String cover = Api.getJsonString(listing, "cover_photo_url");
                        if (!cover.isEmpty()) {
                            image.setPadding(0, 0, 0, 0);
                            image.clearColorFilter();
                            image.setClipToOutline(true);
                            ImageLoader.load(image, cover, 400);
                        }
                        card.addView(image, new LinearLayout.LayoutParams(UiHelper.dpToPx(screen.activity, 88), UiHelper.dpToPx(screen.activity, 88)));

                        LinearLayout meta = UiHelper.createColumn(screen.activity);
                        meta.setPadding(UiHelper.dpToPx(screen.activity, 14), 0, 0, 0);
                        String price = Api.getJsonString(listing, "price_label");
                        meta.addView(UiHelper.createTextView(screen.activity, price.isEmpty() ? screen.activity.getString(R.string.price_on_request) : price, 17, 0xFF015662, true));
                        meta.addView(UiHelper.createTextView(screen.activity, Api.getJsonString(listing, "headline"), 14, 0xFF0F172A, true));
                        String area = Api.getJsonString(listing, "general_area");
                        String milestone = Api.getJsonString(listing, "area_text");
                        // Area and milestone are joined with a middle dot only when both are set.
                        // For example, area A with milestone 2 km gives A · 2 km, an empty area
                        // gives just 2 km, and if both are empty the caption is left out.
                        String subtitle = area + (milestone.isEmpty() ? "" : (area.isEmpty() ? "" : " · ") + milestone);
                        if (!subtitle.isEmpty()) meta.addView(UiHelper.createCaption(screen.activity, subtitle));
                        if (listing.optBoolean("owner_verified", false)) {
                            LinearLayout chips = UiHelper.createRow(screen.activity);
                            chips.addView(UiHelper.createChip(screen.activity, screen.activity.getString(R.string.owner_verified), 0xFFE6F4EF, 0xFF015662));
                            meta.addView(chips, UiHelper.createTopMarginParams(screen.activity, 6));
                        }
                        card.addView(meta, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        card.setGravity(Gravity.CENTER_VERTICAL);
                        String identifier = Api.getJsonString(listing, "public_id");
                        // Tapping a card goes to ButtonListener code 1 with the listing's public
                        // id and the full listing object.
                        card.setOnClickListener(new ButtonListener(screen, identifier, listing, 1));
                        screen.listContainer.addView(card, UiHelper.createTopMarginParams(screen.activity, 12));
                        ++i;
                    }
                }
                int total = reply.optInt("total", 0);
                // per_page defaults to 20 and is never below 1. For example, with total 45 and
                // per_page 20: on page 1, 20 < 45, so page becomes 2; on page 2, 40 < 45, so page
                // becomes 3; on page 3, 60 is not below 45, so the button stays hidden.
                int perPage = Math.max(1, reply.optInt("per_page", 20));
                if (perPage * screen.page < total) {
                    screen.page++;
                    screen.loadMoreButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                WebActivity web = (WebActivity) owner;
                String target = reply.optString("url", "");
                web.webView.loadUrl(target.startsWith("https://portal.example/") ? target : ((Uri) this.target).toString());
                break;
        }
    }
}
