/*
 * Builds a single-activity shell: a header with back button, logo and title, a content area, and a
 * five-tab bottom bar, with one back stack of TabScreen objects per tab. Every display change goes
 * through showTopScreen, which puts the last screen of the current tab's stack into the content
 * area. pushScreen, onBackPressed, selectTab and resetTab only change the stacks or currentTab and
 * then call it. Incoming https site links either open a listing screen natively or are handed to
 * WebActivity. The selected tab survives recreation through the saved-instance bundle.
 */
package com.ralsarix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ClickHandler;
import app.core.FormPage;
import app.core.ListingsScreen;
import app.core.MessagesTab;
import app.core.MoreTab;
import app.core.RootInsetsListener;
import app.core.TabPage;
import app.core.TabScreen;
import app.core.UiHelper;

import compat.ViewSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Tab index of the listings screen. It is the default tab, the target of listing links, and
     * the tab that back presses fall back to.
     */
    public static final int LISTINGS_TAB = 0;

    /**
     * One stack per tab, indexed like tabViews. The last element is the visible screen and the
     * first is the root built by resetTab, so no stack is empty after onCreate.
     */
    public final ArrayList<List<TabScreen>> tabStacks = new ArrayList<>();
    /**
     * Tab buttons in bar order. Each holds its icon at child 0 and its label at child 1, which
     * selectTab relies on when recolouring.
     */
    public final ArrayList<LinearLayout> tabViews = new ArrayList<>();
    public FrameLayout contentContainer;
    public TextView titleView;
    public ImageButton backButton;
    public int currentTab = LISTINGS_TAB;
    /**
     * Time of the last back press that showed the exit hint, taken from
     * SystemClock.elapsedRealtime and used for the two-second double-press exit.
     */
    public long lastBackPressTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = UiHelper.createColumn(this);
        root.setBackgroundColor(0xFF002154);

        LinearLayout header = UiHelper.createRow(this);
        header.setBackgroundColor(0xFF002154);
        header.setPadding(UiHelper.dpToPx(this, 4.0F), 0, UiHelper.dpToPx(this, 16.0F), 0);
        backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        backButton.setContentDescription(getString(R.string.back));
        backButton.setOnClickListener(new ClickHandler(this, 5));
        header.addView(backButton, new LinearLayout.LayoutParams(UiHelper.dpToPx(this, 48.0F), UiHelper.dpToPx(this, 56.0F)));
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(this, 30.0F), UiHelper.dpToPx(this, 30.0F));
        logoParams.rightMargin = UiHelper.dpToPx(this, 10.0F);
        header.addView(logo, logoParams);
        titleView = UiHelper.createTextView(this, "", 18.0F, android.graphics.Color.WHITE, true);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(header, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(this, 56.0F)));

        contentContainer = new FrameLayout(this);
        contentContainer.setBackgroundColor(0xFFF5F7FA);
        // Zero height with weight 1 makes the content area fill whatever the fixed 56dp header and
        // 64dp tab bar leave.
        root.addView(contentContainer, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout nav = UiHelper.createRow(this);
        nav.setBackgroundColor(android.graphics.Color.WHITE);
        nav.setElevation(UiHelper.dpToPx(this, 8.0F));
        // The call order fixes the tab indices: 0 listings, 1 calculator, 2 messages, 3 account, 4
        // more. These match the root screens chosen in resetTab.
        addTab(nav, R.drawable.ic_home, R.string.tab_listings);
        addTab(nav, R.drawable.ic_calculator, R.string.tab_calculator);
        addTab(nav, R.drawable.ic_chat, R.string.tab_messages);
        addTab(nav, R.drawable.ic_person, R.string.tab_account);
        addTab(nav, R.drawable.ic_more, R.string.tab_more);
        root.addView(nav, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(this, 64.0F)));

        RootInsetsListener insetsListener = new RootInsetsListener(0);
        ViewSupport.setInsetsListener(root, insetsListener);
        setContentView(root);
        // The five stacks must exist before resetTab runs. While the content area is still empty,
        // resetTab only fills the stacks and draws nothing.
        for (int index = 0; index < 5; index++) tabStacks.add(new ArrayList<>());
        resetTab(0);
        resetTab(1);
        resetTab(2);
        resetTab(3);
        resetTab(4);
        // Restores the tab saved by onSaveInstanceState. This first selectTab is what draws the
        // initial screen.
        selectTab(savedInstanceState == null ? LISTINGS_TAB : savedInstanceState.getInt("tab", LISTINGS_TAB));
        // The launching intent is handled only after the UI exists, because a listing link pushes
        // onto the listings stack and redraws. A recreated activity has handled it already.
        if (savedInstanceState == null) handleIntent(getIntent());
    }

    /**
     * Drops any screens pushed on tabs 2 and 3 and rebuilds their roots, then redraws the current
     * tab, whichever it is.
     */
    public final void refreshTabs() {
        resetTab(2);
        resetTab(3);
        showTopScreen();
    }

    public final void addTab(LinearLayout nav, int icon, int label) {
        // Read before the add below, so the index the click selects equals this tab's position
        // in tabViews and tabStacks.
        int index = tabViews.size();
        LinearLayout tab = UiHelper.createColumn(this);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setFocusable(true);
        tab.setContentDescription(getString(label));
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(icon);
        tab.addView(iconView, new LinearLayout.LayoutParams(UiHelper.dpToPx(this, 24.0F), UiHelper.dpToPx(this, 24.0F)));
        TextView text = UiHelper.createTextView(this, getString(label), 11.0F, 0xFF475569, false);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        tab.addView(text);
        tab.setOnClickListener(view -> selectTab(index));
        nav.addView(tab, new LinearLayout.LayoutParams(0, -1, 1));
        tabViews.add(tab);
    }

    // Replaces the tab's stack with its root screen.
    public final void resetTab(int index) {
        List<TabScreen> stack = tabStacks.get(index);
        stack.clear();
        TabScreen root;
        if (index == 1) root = new FormPage();
        else if (index == 2) root = new MessagesTab();
        else if (index == 3) root = new TabPage(0);
        else if (index == 4) root = new MoreTab();
        else root = new ListingsScreen();
        stack.add(root);
        // Redraws only when the reset tab is on screen and something is already shown. During
        // onCreate the container has no children yet, so those resets stay silent.
        if (index == currentTab && contentContainer != null && contentContainer.getChildCount() > 0) showTopScreen();
    }

    public final void selectTab(int index) {
        currentTab = index;
        for (int tabIndex = 0; tabIndex < tabViews.size(); tabIndex++) {
            boolean active = tabIndex == index;
            LinearLayout tab = tabViews.get(tabIndex);
            ((ImageView) tab.getChildAt(0)).setColorFilter(active ? 0xFF015662 : 0xFF94A3B8);
            ((TextView) tab.getChildAt(1)).setTextColor(active ? 0xFF015662 : 0xFF475569);
            tab.setSelected(active);
        }
        showTopScreen();
    }

    public final void pushScreen(TabScreen screen) {
        // Pushes onto the current tab's stack, so a screen opened from a link after
        // selectTab(LISTINGS_TAB) lands on the listings stack.
        tabStacks.get(currentTab).add(screen);
        showTopScreen();
    }

    // Listing links open in the app; other site paths open in the web view.
    public final void handleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.getHost() == null || !"https".equals(uri.getScheme())) return;
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        if (!host.equals("portal.example") && !host.equals("www.portal.example")) return;
        List<String> parts = uri.getPathSegments();
        // A path of exactly two segments, "listings" followed by a 26-character alphanumeric id,
        // opens the listing natively. A 25-character id or an extra segment goes to the web view
        // instead, and a bare root path with no segments is ignored.
        if (parts.size() == 2 && parts.get(0).equals("listings") && parts.get(1).matches("[0-9A-Za-z]{26}")) {
            selectTab(LISTINGS_TAB);
            pushScreen(new FormPage(parts.get(1), null));
        } else if (parts.size() > 0) openWebUrl(uri.toString());
    }

    public final void showTopScreen() {
        List<TabScreen> stack = tabStacks.get(currentTab);
        TabScreen screen = stack.get(stack.size() - 1);
        // Each screen builds its view once, on first display, and keeps it in rootView. Returning
        // to a screen after a pop or a tab switch therefore reuses its existing view and state.
        if (screen.rootView == null) {
            screen.activity = this;
            screen.rootView = screen.createView();
        }
        View view = screen.rootView;
        // A view can have only one parent, so it is detached from any previous one before being
        // added here.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        titleView.setText(screen.getTitle());
        // The back button is shown only when there is something to pop; a root screen has none.
        backButton.setVisibility(stack.size() > 1 ? View.VISIBLE : View.GONE);
        // Called on every display, so a screen's onResume runs after each push, pop or tab switch,
        // not only when the activity resumes.
        screen.onResume();
    }

    public final void openWebUrl(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        if (url.startsWith("/")) url = "https://portal.example" + url;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved. The stacks are rebuilt from their roots on recreation, so
        // pushed screens are lost.
        outState.putInt("tab", currentTab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        List<TabScreen> stack = tabStacks.get(currentTab);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).onResume();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onBackPressed() {
        // Back first pops the current tab, then returns to the listings tab, and only on the
        // listings root does it consider exiting.
        List<TabScreen> stack = tabStacks.get(currentTab);
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            showTopScreen();
        } else if (currentTab != LISTINGS_TAB) {
            selectTab(LISTINGS_TAB);
        } else {
            long now = SystemClock.elapsedRealtime();
            // Exit needs two presses within 2000 ms. A press at 10000 ms records the time and
            // shows the hint; one at 11500 ms (1500 ms later) exits, while one at 12500 ms just
            // restarts the window.
            if (now - lastBackPressTime < 2000) super.onBackPressed();
            else {
                lastBackPressTime = now;
                Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
