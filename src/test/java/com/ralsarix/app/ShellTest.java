package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void launcherStartShowsHeaderListingsAndFiveTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Listings", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.backButton.getVisibility());
        assertEquals(5, activity.tabViews.size());
        assertTrue(activity.tabViews.get(MainActivity.LISTINGS_TAB).isSelected());
        assertEquals("More", activity.tabViews.get(4).getContentDescription());
    }
}
