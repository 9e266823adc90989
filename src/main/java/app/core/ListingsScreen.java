/*
 * Builds the listings tab: a hero block with a map button, three filter buttons, a list column
 * that ListingsCallback fills page by page, and a hidden load-more button. filter and page are
 * shared state. resetFilter starts over at page 1 with a cleared list and restyled buttons,
 * loadPage requests the current page behind a progress bar, and ListingsCallback advances page
 * when more results exist.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsarix.app.R;

public final class ListingsScreen extends TabScreen {
    /**
     * An empty value means all listings; otherwise the value is sale or rent, sent as the type
     * query parameter.
     */
    public String filter = "";
    public int page = 1;
    public final Button[] filterButtons = new Button[3];
    public LinearLayout listContainer;
    public Button loadMoreButton;

    @Override
    public final String getTitle() { return activity.getString(R.string.listings_title); }

    @Override
    public final ViewGroup createView() {
        // Content is added to root, while column[0], filled in by createScrollColumn, is the view
        // returned to the caller.
        ViewGroup[] column = new ViewGroup[1];
        LinearLayout root = UiHelper.createScrollColumn(activity, column);

        LinearLayout hero = UiHelper.createColumn(activity);
        hero.setBackground(UiHelper.createRoundedDrawable(activity, 0xFF002154, 0, 16));
        int pad = UiHelper.dpToPx(activity, 18);
        hero.setPadding(pad, pad, pad, pad);
        hero.addView(UiHelper.createTextView(activity, activity.getString(R.string.listings_hero_title), 20, 0xFFFFFFFF, true));
        hero.addView(UiHelper.createTextView(activity, activity.getString(R.string.listings_hero_lead), 14, 0xFFD6E4F0, false), UiHelper.createTopMarginParams(activity, 6));
        Button mapButton = UiHelper.createButton(activity, activity.getString(R.string.open_map), false);
        mapButton.setOnClickListener(new ListingsNavListener(this, 0));
        hero.addView(mapButton, UiHelper.createTopMarginParams(activity, 14));
        root.addView(hero);

        LinearLayout filterRow = UiHelper.createRow(activity);
        String[] labels = {activity.getString(R.string.filter_all), activity.getString(R.string.filter_sale), activity.getString(R.string.filter_rent)};
        // values must follow the order of labels and of the matching array in resetFilter, because
        // index i links a button to its filter.
        String[] values = {"", "sale", "rent"};
        for (int i = 0; i < 3; i++) {
            String value = values[i];
            Button button = UiHelper.createButton(activity, labels[i], false);
            // Each button passes its value to PayloadClickListener code 1, which sets filter and
            // calls resetFilter.
            button.setOnClickListener(new PayloadClickListener(this, value, 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (i > 0) params.leftMargin = UiHelper.dpToPx(activity, 8);
            filterRow.addView(button, params);
            filterButtons[i] = button;
        }
        root.addView(filterRow, UiHelper.createTopMarginParams(activity, 16));

        listContainer = UiHelper.createColumn(activity);
        root.addView(listContainer, UiHelper.createTopMarginParams(activity, 8));
        loadMoreButton = UiHelper.createButton(activity, activity.getString(R.string.load_more), false);
        loadMoreButton.setVisibility(View.GONE);
        loadMoreButton.setOnClickListener(new ListingsNavListener(this, 1));
        root.addView(loadMoreButton, UiHelper.createTopMarginParams(activity, 12));

        root.addView(UiHelper.createCaption(activity, activity.getString(R.string.listings_note)), UiHelper.createTopMarginParams(activity, 16));
        // resetFilter needs listContainer, loadMoreButton and filterButtons to be assigned, so it
        // runs last and starts the first page load.
        resetFilter();
        return column[0];
    }

    public final void resetFilter() {
        page = 1;
        // Clearing removes old cards and any leftover progress bar or error panel before page 1
        // loads.
        listContainer.removeAllViews();
        String[] values = {"", "sale", "rent"};
        for (int i = 0; i < 3; i++) {
            boolean active = values[i].equals(filter);
            // The button matching filter gets the filled style with contrasting text, and the
            // others get the outlined style.
            filterButtons[i].setBackground(UiHelper.createRoundedDrawable(activity, active ? 0xFF002154 : 0xFFFFFFFF, active ? 0 : 0xFFCBD5E1, 12));
            filterButtons[i].setTextColor(active ? 0xFFFFFFFF : 0xFF002154);
        }
        loadPage();
    }

    public final void loadPage() {
        // The button stays hidden while a request is in flight, and ListingsCallback shows it
        // again only when more pages remain.
        loadMoreButton.setVisibility(View.GONE);
        ProgressBar progress = UiHelper.createProgressBar(activity);
        listContainer.addView(progress, UiHelper.createTopMarginParams(activity, 16));
        // For example, page 2 with filter rent requests /listings?page=2&type=rent.
        String path = "/listings?page=" + page + (filter.isEmpty() ? "" : "&type=" + filter);
        Api.get(activity, path, new ListingsCallback(this, progress, 0));
    }
}
