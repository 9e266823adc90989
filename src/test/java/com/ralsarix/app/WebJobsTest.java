package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portal.Device;
import portal.PortalServer;
import portal.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PrintRecorder.class)
public class WebJobsTest {
    WebActivity web;

    @Before
    public void start() throws Exception {
        PortalServer.start();
        web = open(new Intent().putExtra("url", "https://portal.example/papers"));
    }

    WebActivity open(Intent intent) {
        intent.setClassName("com.ralsarix.app", WebActivity.class.getName());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Device.settle();
        return activity;
    }

    int post(Object payload, boolean mainFrame) {
        return SupportLibReflectionUtil.post(web.webView, payload, "https://portal.example", mainFrame);
    }

    @Test
    public void bridgePrintsAndOpensLinks() {
        assertTrue(web.documentStartScriptAdded);
        Start.PrintRecorder.lastJob = null;
        assertEquals(1, post("print", true));
        assertEquals("job \"Portal page\", media ISO_A4, adapter none", Start.PrintRecorder.lastJob);
        post("open:https://portal.example/papers/101", true);
        assertEquals("https://portal.example/papers/101", web.webView.getUrl());
        post("open:mailto:help@portal.example", true);
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:help@portal.example"), mail.getData());
    }

    @Test
    public void bridgeIgnoresSubframesAndRefusesArrayBuffers() {
        Start.PrintRecorder.lastJob = null;
        post("print", false);
        post("open:https://portal.example/blog", false);
        assertNull(Start.PrintRecorder.lastJob);
        assertEquals("https://portal.example/papers", web.webView.getUrl());
        try {
            post(new byte[]{1, 2}, true);
            fail("an array buffer got past the string check");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Wrong data accessor type detected. ArrayBuffer expected"));
        }
        // Other origins have no EbApp.
        assertEquals(0, SupportLibReflectionUtil.post(web.webView, "print", "https://example.org", true));
    }
}
