/*
 * Renders a listing's detail page from the API reply, or reports the result of posting an enquiry,
 * depending on kind. Kind 0 clears host.container and rebuilds it from the top: a photo strip, a
 * summary card, optional description and spec cards, a hidden-contacts note, and the ask, offer
 * and share buttons, each wired to listeners that act on this host. Any other kind only shows a
 * toast on success; on failure it shows the message as a toast and refreshes tabs after a 401.
 * host.container must be a LinearLayout, since every kind-0 branch casts it.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarix.app.MainActivity;
import com.ralsarix.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListingDetailCallback implements ApiCallback {
    /**
     * 0 is the detail load; any other value is the enquiry post.
     */
    public final int kind;
    public final FormPage host;
    public ListingDetailCallback(FormPage host, int kind) { this.host = host; this.kind = kind; }
    @Override
    public final void onSuccess(JSONObject reply) {
        switch (kind) {
            case 0:
                FormPage form = host;
                JSONObject listing = reply;
                ((LinearLayout) form.container).removeAllViews();
                JSONArray photos = listing.optJSONArray("media");
                // If the media array is missing or empty, the photo strip is left out entirely.
                if (photos != null && photos.length() > 0) {
                    HorizontalScrollView strip = new HorizontalScrollView(form.activity);
                    strip.setHorizontalScrollBarEnabled(false);
                    LinearLayout row = UiHelper.createRow(form.activity);
                    // Each photo is a fixed 280 by 200 dp tile in a row that scrolls sideways,
                    // loaded with a 1200 size hint. Entries that are not objects are skipped, and
                    // a URL that ImageLoader rejects leaves the tile showing only its background.
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photo = photos.optJSONObject(i);
                        if (photo == null) continue;
                        ImageView image = new ImageView(form.activity);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setBackground(UiHelper.createRoundedDrawable(form.activity, 0xFFE2E8F0, 0, 12));
                        image.setClipToOutline(true);
                        ImageLoader.load(image, Api.getJsonString(photo, "url"), 1200);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiHelper.dpToPx(form.activity, 280), UiHelper.dpToPx(form.activity, 200));
                        if (i > 0) params.leftMargin = UiHelper.dpToPx(form.activity, 8);
                        row.addView(image, params);
                    }
                    strip.addView(row);
                    ((LinearLayout) form.container).addView(strip);
                }
                LinearLayout card = UiHelper.createCard(form.activity);
                String price = Api.getJsonString(listing, "price_label");
                // An empty price label shows the price-on-request string instead.
                card.addView(UiHelper.createTextView(form.activity, price.isEmpty() ? form.activity.getString(R.string.price_on_request) : price, 24, 0xFF015662, true));
                card.addView(UiHelper.createTextView(form.activity, Api.getJsonString(listing, "headline"), 17, 0xFF0F172A, true), UiHelper.createTopMarginParams(form.activity, 4));
                card.addView(UiHelper.createTextView(form.activity, Api.getJsonString(listing, "title"), 15, 0xFF0F172A, false), UiHelper.createTopMarginParams(form.activity, 4));
                String area = Api.getJsonString(listing, "general_area");
                if (!area.isEmpty()) card.addView(UiHelper.createCaption(form.activity, area), UiHelper.createTopMarginParams(form.activity, 6));
                String milestone = Api.getJsonString(listing, "area_text");
                // area_text fills the area_label format string, and the line appears only when
                // area_text is not empty.
                if (!milestone.isEmpty()) card.addView(UiHelper.createTextView(form.activity, form.activity.getString(R.string.area_label, milestone), 15, 0xFF002154, true), UiHelper.createTopMarginParams(form.activity, 6));
                // The verified chip appears only when owner_verified reads as true; a missing key
                // counts as false.
                if (listing.optBoolean("owner_verified", false)) {
                    LinearLayout chips = UiHelper.createRow(form.activity);
                    chips.addView(UiHelper.createChip(form.activity, form.activity.getString(R.string.owner_verified), 0xFFE6F4EF, 0xFF015662));
                    card.addView(chips, UiHelper.createTopMarginParams(form.activity, 8));
                }
                ((LinearLayout) form.container).addView(card, UiHelper.createTopMarginParams(form.activity, 12));
                String description = Api.getJsonString(listing, "public_description");
                if (!description.isEmpty()) {
                    LinearLayout descCard = UiHelper.createCard(form.activity);
                    descCard.addView(UiHelper.createTitle(form.activity, form.activity.getString(R.string.about_property)));
                    descCard.addView(UiHelper.createTextView(form.activity, description, 15, 0xFF0F172A, false), UiHelper.createTopMarginParams(form.activity, 8));
                    ((LinearLayout) form.container).addView(descCard, UiHelper.createTopMarginParams(form.activity, 12));
                }
                // spec_rows holds label and value pairs. A row is dropped if it has fewer than two
                // items, an empty value, or the value Not supplied in any letter case.
                JSONArray specs = listing.optJSONArray("spec_rows");
                if (specs != null && specs.length() > 0) {
                    LinearLayout specCard = UiHelper.createCard(form.activity);
                    specCard.addView(UiHelper.createTitle(form.activity, form.activity.getString(R.string.details)));
                    // shown counts the rows kept, so a card holding only its title is never added.
                    // For example, three pairs all marked Not supplied leave shown at 0, and no
                    // card is added.
                    int shown = 0;
                    for (int i = 0; i < specs.length(); i++) {
                        JSONArray pair = specs.optJSONArray(i);
                        if (pair == null || pair.length() < 2) continue;
                        String value = pair.optString(1, "");
                        if (value.isEmpty() || value.equalsIgnoreCase("Not supplied")) continue;
                        LinearLayout rowItem = UiHelper.createRow(form.activity);
                        // Label and value each take half the row width, using zero-width params
                        // with equal weights of 1.
                        rowItem.addView(UiHelper.createCaption(form.activity, pair.optString(0, "")), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        rowItem.addView(UiHelper.createTextView(form.activity, value, 14, 0xFF0F172A, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        specCard.addView(rowItem, UiHelper.createTopMarginParams(form.activity, 8));
                        ++shown;
                    }
                    if (shown > 0) ((LinearLayout) form.container).addView(specCard, UiHelper.createTopMarginParams(form.activity, 12));
                }
                ((LinearLayout) form.container).addView(UiHelper.createCaption(form.activity, form.activity.getString(R.string.contacts_hidden)), UiHelper.createTopMarginParams(form.activity, 12));
                Button ask = UiHelper.createButton(form.activity, form.activity.getString(R.string.ask_question), true);
                // Ask and offer use the same listener class, told apart by action code 0 or 1.
                ask.setOnClickListener(new ListingActionListener(form, 0));
                ((LinearLayout) form.container).addView(ask, UiHelper.createTopMarginParams(form.activity, 12));
                Button offer = UiHelper.createButton(form.activity, form.activity.getString(R.string.make_offer), false);
                offer.setOnClickListener(new ListingActionListener(form, 1));
                ((LinearLayout) form.container).addView(offer, UiHelper.createTopMarginParams(form.activity, 8));
                Button share = UiHelper.createButton(form.activity, form.activity.getString(R.string.share), false);
                // The whole listing object is passed to the share action so the action can read
                // the headline there.
                share.setOnClickListener(new PayloadClickListener(form, listing, 0));
                ((LinearLayout) form.container).addView(share, UiHelper.createTopMarginParams(form.activity, 8));
                break;
            default:
                // Reached only when the enquiry post succeeds; nothing on the page changes.
                MainActivity activity = host.activity;
                activity.showToast(activity.getString(R.string.question_sent));
                break;
        }
    }

    @Override
    public final void onError(int status, String message) {
        switch (kind) {
            case 0:
                // On failure the container is cleared and replaced by a single panel. A 404 gets
                // the fixed listing-gone message with no button. Any other status shows the server
                // message with a retry button wired to ClickHandler code 3.
                FormPage error = host;
                ((LinearLayout) error.container).removeAllViews();
                ((LinearLayout) error.container).addView(status == 404 ? UiHelper.createActionPanel(error.activity, error.activity.getString(R.string.listing_gone), null, null) : UiHelper.createActionPanel(error.activity, message, error.activity.getString(R.string.retry), new ClickHandler(this, 3)));
                break;
            default:
                TabScreen fail = host;
                fail.activity.showToast(message);
                // Only a 401 triggers refreshTabs; any other failure ends with the toast.
                if (status == 401) fail.activity.refreshTabs();
                break;
        }
    }
}
