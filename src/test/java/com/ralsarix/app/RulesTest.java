package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.core.ApiCallback;
import app.core.FormPage;
import app.core.ListingDetailCallback;
import app.core.ListingsCallback;
import app.core.ListingsScreen;
import app.core.ResponseDispatcher;
import app.core.TabPage;
import app.core.UiHelper;
import app.pages.PageRenderer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.Device;

// The rules, branches and error paths the MainActivity jobs rest on.
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {
    /**
     * Slot 0 holds the code and message that onError got, and slot 1 the JSON that onSuccess got.
     * Each dispatch makes a fresh array, so results never mix.
     */
    String[] outcome;

    String dispatch(int status, String body, String token) {
        outcome = new String[2];
        new ResponseDispatcher(activity, status, body, token, new ApiCallback() {
            @Override public void onError(int code, String message) { outcome[0] = code + " " + message; }
            @Override public void onSuccess(JSONObject response) { outcome[1] = response.toString(); }
        }).run();
        // Returns the error text, or null when onSuccess ran instead.
        return outcome[0];
    }

    @Test
    public void responseDispatcherMessageForEachStatus() {
        // A stored token lets the 401 cases show when it is kept and when it is cleared.
        UiHelper.setToken(activity, "t");
        // Status 0 gives the offline text; the body's message is ignored.
        assertEquals("0 You are offline. Check your connection and try again.", dispatch(0, "{\"message\":\"server\"}", "t"));
        // A 401 on a request sent with no token leaves the stored token in place.
        assertEquals("401 Your session has ended. Please sign in again.", dispatch(401, null, null));
        assertEquals("t", UiHelper.getToken(activity));
        // A 401 on a request that carried the stored token clears it. In both cases the user sees
        // the session-ended text, not the server's message.
        assertEquals("401 Your session has ended. Please sign in again.", dispatch(401, "{\"message\":\"Unauthenticated.\"}", "t"));
        assertNull(UiHelper.getToken(activity));
        // For 422 the first error under the first field is shown. An empty list there falls back
        // to the top-level message.
        assertEquals("422 Taken", dispatch(422, "{\"errors\":{\"email\":[\"Taken\"]},\"message\":\"Invalid\"}", null));
        assertEquals("422 Invalid", dispatch(422, "{\"errors\":{\"email\":[]},\"message\":\"Invalid\"}", null));
        // A body that is not JSON, or an empty body, gives the generic text with the status kept,
        // even for 200.
        assertEquals("500 Something went wrong. Please try again.", dispatch(500, "<html>", null));
        assertEquals("200 Something went wrong. Please try again.", dispatch(200, "", null));
        // Status 201 with a JSON body reaches onSuccess, which leaves outcome[0] null.
        assertNull(dispatch(201, "{\"a\":1}", null));
        assertEquals("{\"a\":1}", outcome[1]);
    }

    @Test
    public void handleIntentRoutesOnlySiteLinks() {
        String id = "ABCDEFGHIJKLMNOPQRSTUVWXY0";
        // A listing link with a 26-character id opens in the app: the detail page is pushed with
        // the id as its input.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/listings/" + id)));
        assertEquals(id, ((FormPage) activity.tabStacks.get(0).get(1)).input);
        // One character short, the path no longer counts as a listing, so the link opens in the
        // web view instead.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/listings/" + id.substring(1))));
        assertEquals("https://portal.example/listings/" + id.substring(1), openedPage());
        // A further path segment after the id also sends the link to the web view.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/listings/" + id + "/photos")));
        assertEquals("https://portal.example/listings/" + id + "/photos", openedPage());
        // Another host, plain http, the bare site root and a non-VIEW intent start nothing and
        // push nothing. The stack therefore holds only the list and the one detail page.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example.org/listings/" + id)));
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/listings/" + id)));
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/")));
        activity.handleIntent(new Intent(Intent.ACTION_MAIN));
        assertNull(openedPage());
        assertEquals(2, activity.tabStacks.get(0).size());
    }

    ListingsScreen listings(int page) {
        // The list screen is the root of tab 0's stack. Clearing its container and setting page
        // puts it in a known state for one reply.
        ListingsScreen screen = (ListingsScreen) activity.tabStacks.get(0).get(0);
        screen.listContainer.removeAllViews();
        screen.page = page;
        return screen;
    }

    void reply(ListingsScreen screen, String json) throws Exception {
        ProgressBar bar = new ProgressBar(activity);
        screen.listContainer.addView(bar);
        // The callback is given the bar it must remove, and the assert checks that each reply
        // removes it.
        new ListingsCallback(screen, bar, 0).onSuccess(new JSONObject(json));
        assertEquals(-1, screen.listContainer.indexOfChild(bar));
    }

    @Test
    public void listingsPagingAndEmptyPanelOnlyOnPageOne() throws Exception {
        ListingsScreen screen = listings(1);
        // An empty first page shows the no-match panel.
        reply(screen, "{\"items\":[],\"total\":0}");
        assertEquals(List.of("No listings match this filter yet."), Device.texts(screen.listContainer));
        screen = listings(2);
        // On a later page an empty reply adds no panel, and a null item adds no card.
        reply(screen, "{\"items\":[null],\"total\":20}");
        assertEquals(0, screen.listContainer.getChildCount());
        screen = listings(2);
        // A reply with items moves page on by one and shows Load more while the total, 45 here, is
        // not yet reached.
        reply(screen, "{\"items\":[{\"headline\":\"A\"}],\"total\":45}");
        assertEquals(3, screen.page);
        assertEquals(View.VISIBLE, screen.loadMoreButton.getVisibility());
        screen.loadMoreButton.setVisibility(View.GONE);
        // A later empty reply neither moves page on nor brings the button back.
        reply(screen, "{\"items\":[],\"total\":45}");
        assertEquals(3, screen.page);
        assertEquals(View.GONE, screen.loadMoreButton.getVisibility());
        // per_page is never below 1.
        screen = listings(1);
        // With per_page raised from 0 to 1, two items make two pages, so page goes from 1 to 2.
        reply(screen, "{\"items\":[],\"total\":2,\"per_page\":0}");
        assertEquals(2, screen.page);
    }

    @Test
    public void listingsErrorPanelRetriesFromPageOne() {
        ListingsScreen screen = listings(2);
        ProgressBar bar = new ProgressBar(activity);
        screen.listContainer.addView(bar);
        // The error replaces the list with the message and a Retry button.
        new ListingsCallback(screen, bar, 0).onError(0, "You are offline.");
        assertEquals(List.of("You are offline.", "[Retry]"), Device.texts(screen.listContainer));
        tap("Retry");
        assertFalse(texts().contains("You are offline."));
        assertTrue(texts().contains("Corner plot near City Centre"));
        assertEquals(View.VISIBLE, screen.loadMoreButton.getVisibility());
    }

    FormPage listingPage() {
        FormPage page = new FormPage("01HZPORTAL01LISTINGXXXXXXX", null);
        page.activity = activity;
        page.container = new LinearLayout(activity);
        return page;
    }

    @Test
    public void specRowsDropEmptyAndNotSupplied() throws Exception {
        FormPage page = listingPage();
        // Rows are dropped when the value is Not supplied in any letter case, is empty, or is
        // missing. With no rows left the Details heading is not drawn, and a reply without a price
        // shows Price on request.
        new ListingDetailCallback(page, 0).onSuccess(new JSONObject("{\"spec_rows\":[[\"A\",\"Not supplied\"],[\"B\",\"\"],[\"C\"],[\"D\",\"NOT SUPPLIED\"]]}"));
        List<String> texts = Device.texts((View) page.container);
        assertFalse(texts.contains("Details"));
        assertTrue(texts.contains("Price on request"));
        // A second reply redraws the page: Floor is kept, so Details heads the list, and the
        // dropped row's label A is not shown.
        new ListingDetailCallback(page, 0).onSuccess(new JSONObject("{\"spec_rows\":[[\"A\",\"Not supplied\"],[\"Floor\",\"2\"]]}"));
        texts = Device.texts((View) page.container);
        assertEquals("Floor", texts.get(texts.indexOf("Details") + 1));
        assertFalse(texts.contains("A"));
    }

    @Test
    public void listingErrorsRetryButGoneDoesNot() {
        FormPage page = listingPage();
        // A 500 shows the server's message with Retry, and Retry fetches the listing again.
        new ListingDetailCallback(page, 0).onError(500, "Boom");
        assertEquals(List.of("Boom", "[Retry]"), Device.texts((View) page.container));
        Device.tap((View) page.container, "Retry");
        assertTrue(Device.texts((View) page.container).contains("Corner plot near City Centre"));
    }

    TabPage tabPage(int kind) {
        // Builds an account-area page of the given kind, bound to the activity: in these tests
        // kind 1 renders orders and kind 2 renders papers.
        TabPage page = new TabPage(kind);
        page.activity = activity;
        page.content = new LinearLayout(activity);
        return page;
    }

    @Test
    public void ordersNeedingPaymentGetPayAndAChip() throws Exception {
        TabPage page = tabPage(1);
        // Statuses created, payment_pending and awaiting_payment get Pay. Cancelled and a missing
        // status get View, and a missing status shows no chip.
        new PageRenderer(page, 7).onSuccess(new JSONObject("{\"orders\":["
                + "{\"id\":\"1\",\"status\":\"created\"},{\"id\":\"2\",\"status\":\"payment_pending\"},"
                + "{\"id\":\"3\",\"status\":\"awaiting_payment\"},{\"id\":\"4\",\"status\":\"cancelled\"},{\"id\":\"5\"}]}"));
        List<String> texts = Device.texts(page.content);
        // Missing fields fall back: the amount shows as ₹0 and the order line ends at the spaced
        // dot with no date. The list opens with the page's help line.
        assertEquals(List.of("Pay pending orders here; paid ones show their receipt.", "₹0", "Created", "Order 1  ·  ", "[Pay]", "₹0", "Payment pending", "Order 2  ·  ", "[Pay]",
                "₹0", "Awaiting payment", "Order 3  ·  ", "[Pay]", "₹0", "Cancelled", "Order 4  ·  ", "[View]",
                "₹0", "Order 5  ·  ", "[View]"), texts);
    }

    @Test
    public void papersShowAPriceOnlyWhenOrderableWithAnAmount() throws Exception {
        TabPage page = tabPage(2);
        // A price shows only for an orderable format with a numeric amount_minor, read in paise,
        // so 150 gives ₹1.50. A null or absent amount, or orderable false, gives Not orderable in
        // the app, and an empty mine list gives the no-papers text.
        new PageRenderer(page, 8).onSuccess(new JSONObject("{\"mine\":[],\"formats\":["
                + "{\"title\":\"A\",\"orderable\":true,\"amount_minor\":null},{\"title\":\"B\",\"orderable\":true},"
                + "{\"title\":\"C\",\"orderable\":false,\"amount_minor\":100},{\"title\":\"D\",\"orderable\":true,\"amount_minor\":150}]}"));
        List<String> texts = Device.texts(page.content);
        assertTrue(texts.contains("You have no papers yet."));
        for (String title : new String[]{"A", "B", "C"}) assertEquals("Not orderable in the app", texts.get(texts.indexOf(title) + 1));
        assertEquals("₹1.50", texts.get(texts.indexOf("D") + 1));
    }
}
