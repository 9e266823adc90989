/*
 * Builds a fixed menu of app pages grouped into tools, learning and legal sections. Each entry is
 * a card that opens a site path when tapped, and a version caption closes the list.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsarix.app.R;

public final class MoreTab extends TabScreen {

    @Override
    public final String getTitle() {
        return activity.getString(R.string.tab_more);
    }

    @Override
    public final ViewGroup createView() {
        ViewGroup[] holder = new ViewGroup[1];
        // The helper returns the inner column for content and stores the scrolling root in
        // holder[0], which is what this method returns.
        LinearLayout column = UiHelper.createScrollColumn(activity, holder);
        column.addView(UiHelper.createTitle(activity, activity.getString(R.string.more_tools)));
        addMenuItem(column, R.string.more_map, R.string.more_map_lead, "/salt-lake");
        addMenuItem(column, R.string.more_studio, R.string.more_studio_lead, "/documents/studio");
        addMenuItem(column, R.string.more_check, R.string.more_check_lead, "/property-check");
        addMenuItem(column, R.string.more_requirements, R.string.more_requirements_lead, "/requirements");
        addMenuItem(column, R.string.more_services, R.string.more_services_lead, "/services");
        // Section titles after the first get a top margin of 20 to set them apart from the cards
        // above.
        column.addView(UiHelper.createTitle(activity, activity.getString(R.string.more_learn)), UiHelper.createTopMarginParams(activity, 20));
        addMenuItem(column, R.string.more_guides, R.string.more_guides_lead, "/guides");
        addMenuItem(column, R.string.more_blog, R.string.more_blog_lead, "/blog");
        addMenuItem(column, R.string.more_help, R.string.more_help_lead, "/help");
        addMenuItem(column, R.string.more_contact, R.string.more_contact_lead, "/contact");
        column.addView(UiHelper.createTitle(activity, activity.getString(R.string.more_legal)), UiHelper.createTopMarginParams(activity, 20));
        // Legal entries pass 0 as the lead resource, so their cards show only a title.
        addMenuItem(column, R.string.more_terms, 0, "/terms");
        addMenuItem(column, R.string.more_privacy, 0, "/privacy");
        // The version caption is formatted from a string resource with the fixed value "1.0.0".
        column.addView(UiHelper.createCaption(activity, activity.getString(R.string.app_version, "1.0.0")), UiHelper.createTopMarginParams(activity, 20));
        return holder[0];
    }

    /**
     * Appends one card to container: a title, an optional caption, and a PayloadClickListener
     * of kind 3 that carries path. Each card gets a top margin of 8 from the item above.
     */
    public final void addMenuItem(LinearLayout container, int titleRes, int leadRes, String path) {
        LinearLayout card = UiHelper.createCard(activity);
        // Clickable and focusable let the card take taps and keyboard focus.
        card.setClickable(true);
        card.setFocusable(true);
        card.addView(UiHelper.createTextView(activity, activity.getString(titleRes), 15.0f, -15788246, true));
        // A zero lead resource means the item has no caption line.
        if (leadRes != 0) {
            card.addView(UiHelper.createCaption(activity, activity.getString(leadRes)), UiHelper.createTopMarginParams(activity, 2));
        }
        card.setOnClickListener(new PayloadClickListener(this, path, 3));
        container.addView(card, UiHelper.createTopMarginParams(activity, 8));
    }
}
