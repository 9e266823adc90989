package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.Device;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        PortalServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Device.settle();
    }

    View screen() {
        return activity.contentContainer;
    }

    @Test
    public void listingsShowFirstPage() {
        List<String> texts = Device.texts(screen());
        assertTrue(texts.toString(), texts.contains("Corner plot near City Centre"));
        assertTrue(texts.contains("Salt Lake Sector I · 3 katha"));
        // per_page is 5 in the stand-in's data, so five cards and Load more.
        assertEquals(5, texts.stream().filter(text -> text.startsWith("₹") || text.equals("Price on request")).count());
        assertTrue(texts.contains("[Load more]"));
    }

    @Test
    public void signInWithStandInAccount() {
        Device.tap(activity.findViewById(android.R.id.content), "Account");
        Device.type(screen(), "Email", "asha@portal.example");
        Device.type(screen(), "Password", "asha-pass-1");
        Device.tap(screen(), "Sign in");
        assertEquals("Account", activity.titleView.getText().toString());
        assertTrue(Device.texts(screen()).contains("Asha Roy"));
    }
}
