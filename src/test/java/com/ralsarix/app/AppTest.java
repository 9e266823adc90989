package com.ralsarix.app;

import android.content.Intent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import portal.Device;
import portal.PortalServer;

// Starts the API stand-in and MainActivity as the launcher does, with the user's common moves.
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() throws Exception {
        PortalServer.start();
        // The device has been up for a while, as a phone has.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    void launch(Intent intent) {
        intent.setClassName("com.ralsarix.app", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        Device.settle();
    }

    List<String> texts() {
        return Device.texts(activity.contentContainer);
    }

    void tap(String text) {
        Device.tap(activity.findViewById(android.R.id.content), text);
    }

    void type(String hint, String text) {
        Device.type(activity.contentContainer, hint, text);
    }

    String title() {
        return activity.titleView.getText().toString();
    }

    void signIn(String email, String password) {
        activity.selectTab(3);
        type("Email", email);
        type("Password", password);
        Device.tap(activity.contentContainer, "Sign in");
    }

    // The site URL of the WebActivity the app started last, or null.
    String openedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("url");
    }

    View screen() {
        return activity.contentContainer;
    }
}
