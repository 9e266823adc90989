/*
 * Checks the shell around the pages: the header title and back button, the five-tab bar with one
 * stack per tab, the two-press exit on back, and the chosen tab surviving recreation. The exit
 * window's time is moved with the shadow clock, so each test sets how far apart the presses fall.
 */
package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

// Job 1: the shell.
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTest {
    @Test
    public void launcherStartShowsHeaderListingsAndFiveTabs() {
        // At launch the header shows Listings and the back button is hidden at a stack root. The
        // Listings tab is the selected one of five.
        assertEquals("Listings", title());
        assertEquals(View.GONE, activity.backButton.getVisibility());
        assertEquals(5, activity.tabViews.size());
        assertTrue(activity.tabViews.get(MainActivity.LISTINGS_TAB).isSelected());
        // Tapping a tab changes the header title and moves the selection to that tab alone.
        tap("Calculator");
        assertEquals("Land calculator", title());
        assertTrue(activity.tabViews.get(1).isSelected());
        assertFalse(activity.tabViews.get(0).isSelected());
    }

    @Test
    public void backPopsThenReturnsToListingsThenAsksTwice() {
        tap("Corner plot near City Centre");
        // A pushed page shows the back button, and tapping it pops back to the list.
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        activity.backButton.performClick();
        assertEquals("Listings", title());
        tap("More");
        // Back on another tab's root switches to the Listings tab rather than leaving.
        activity.onBackPressed();
        assertEquals(MainActivity.LISTINGS_TAB, activity.currentTab);
        activity.onBackPressed();
        // On the Listings root the first back only shows a toast. A second back 1500 ms later
        // finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTheWindowOnlyRestartsIt() {
        activity.onBackPressed();
        // A second press 2500 ms after the first falls outside the window, so it shows the toast
        // again and restarts the window. A press 1999 ms after that one finishes, so the window
        // ends after 1999 ms and no later than 2500 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // One stack per tab: a screen pushed on account stays there while the listings tab shows.
    @Test
    public void eachTabKeepsItsStack() {
        tap("Corner plot near City Centre");
        tap("Account");
        // Switching tab hides back at the account root. Returning to Listings shows the detail
        // page still on top of its stack.
        assertEquals(View.GONE, activity.backButton.getVisibility());
        tap("Listings");
        assertEquals("Corner plot near City Centre", title());
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        tap("Messages");
        // After recreation the Messages tab, index 2, is still selected and still titled.
        controller.recreate();
        activity = controller.get();
        assertEquals(2, activity.currentTab);
        assertEquals("Messages", title());
    }
}
