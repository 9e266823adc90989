package com.ralsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.core.FormPage;
import app.core.UiHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Device;
import portal.PortalServer;

// Jobs 2 to 13, through MainActivity with the API stand-in answering.
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTest {
    /**
     * The listing id of the corner plot, used to build links that resolve in the app and to check
     * the offer and share texts. It is 26 characters long, the length that the app's link routing
     * accepts as a listing id.
     */
    static final String CORNER_PLOT = "01HZPORTAL01LISTINGXXXXXXX";

    // Signs in an account with a second step, typing the code the stand-in sent.
    void signInWithCode(String email, String password) {
        // lastCode is read only after signIn has run, so it holds the code issued for this
        // sign-in.
        signIn(email, password);
        type("Code", PortalServer.lastCode);
        tap("Verify");
    }

    /**
     * Counts cards by their price line: each text that starts with the rupee sign or reads Price
     * on request counts once, so five cards give 5.
     */
    long cards() {
        return texts().stream().filter(text -> text.startsWith("₹") || text.equals("Price on request")).count();
    }

    @Test
    public void listingsPageFilterLoadMoreAndMap() {
        // per_page is 5 in the stand-in's data: five cards and Load more.
        assertEquals(5, cards());
        assertTrue(texts().contains("Salt Lake Sector I · 3 katha"));
        // Load more appends the next page to the cards already shown instead of replacing them, so
        // 5 plus 5 makes 10.
        tap("Load more");
        assertEquals(10, cards());
        // Choosing Sale starts again from the first page of sale listings, so the count drops back
        // to 5 and the rent flat is gone.
        tap("Sale");
        assertEquals(5, cards());
        assertFalse(texts().contains("Two-room flat in Sector II"));
        tap("Load more");
        // Sale has seven listings: the second page adds two. With no further page the button,
        // which texts shows in square brackets, is gone.
        assertEquals(7, cards());
        assertFalse(texts().contains("[Load more]"));
        // Rent tapped while Sale's first page is on its way shows the rent page alone.
        Device.find(screen(), "Sale").performClick();
        tap("Rent");
        assertEquals(5, cards());
        // The rent query totals 5 listings, so they fit on one page and no Load more shows.
        assertFalse(texts().contains("[Load more]"));
        // Open map hands off to the site's map page rather than an in-app screen.
        tap("Open map");
        assertEquals("https://portal.example/salt-lake", openedPage());
    }

    @Test
    public void listingDetailShowsPhotosPriceSpecsAndDescription() {
        // Tapping a card's headline pushes the detail page onto the listings tab's stack.
        tap("Corner plot near City Centre");
        List<String> texts = texts();
        assertEquals("Corner plot near City Centre", title());
        assertTrue(texts.contains("₹85,00,000"));
        assertTrue(texts.contains("Area: 3 katha"));
        assertTrue(texts.contains("A corner plot on a 40 ft road, two minutes from City Centre. Clear title, mutation done."));
        // A spec row the listing has shows its value, while the Boundary wall row is left out.
        assertTrue(texts.contains("North-east"));
        assertFalse(texts.contains("Boundary wall"));
        // The photo strip holds the listing's two photos.
        LinearLayout column = (LinearLayout) ((FormPage) activity.tabStacks.get(0).get(1)).container;
        // The detail page is the second entry on tab 0's stack. The first child of its column
        // wraps the strip, and the strip's own first child holds one view per photo.
        assertEquals(2, ((ViewGroup) ((ViewGroup) column.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void goneListingSaysSoWithoutRetry() {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/listings/ABCDEFGHIJKLMNOPQRSTUVWXYZ")));
        Device.settle();
        assertEquals(List.of("This listing is no longer available."), texts());
    }

    @Test
    public void askQuestionSignedOutGoesToAccount() {
        tap("Corner plot near City Centre");
        // When signed out, asking a question shows a toast and switches to tab 3, the account tab
        // where signIn types its credentials.
        tap("Ask a question");
        assertEquals("Sign in first", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.currentTab);
    }

    @Test
    public void askQuestionSignedInPostsEnquiryAndBlankSendsNothing() {
        // This account needs the emailed code. The account tab stays selected after sign-in, which
        // is why the next step taps back to Listings.
        signInWithCode("bikram@portal.example", "bikram-pass-2");
        tap("Listings");
        tap("Corner plot near City Centre");
        tap("Ask a question");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A question of spaces only counts as blank: the dialog closes and no Question sent toast
        // appears.
        Device.type(dialog.getWindow().getDecorView(), "Your question", "   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        // Compared through equals so that a null latest toast also passes.
        assertFalse("Question sent".equals(ShadowToast.getTextOfLatestToast()));
        // A second Ask a question opens a new dialog, so the dialog is read again from the shadow.
        tap("Ask a question");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Device.type(dialog.getWindow().getDecorView(), "Your question", "Is the title clear?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("Question sent", ShadowToast.getTextOfLatestToast());
        // The sent question starts a conversation, which the Messages tab lists under the
        // listing's headline.
        tap("Messages");
        assertTrue(texts().contains("Corner plot near City Centre"));
    }

    @Test
    public void offerOpensListingPageAndShareSendsHeadlineAndLink() {
        tap("Corner plot near City Centre");
        // Make an offer hands off to the listing's site page.
        tap("Make an offer");
        assertEquals("https://portal.example/listings/" + CORNER_PLOT, openedPage());
        tap("Share");
        // Share starts a chooser, and the send intent it wraps is in the chooser's EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins the headline and the listing link with a spaced em dash.
        assertEquals("Corner plot near City Centre — https://portal.example/listings/" + CORNER_PLOT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void calculatorConvertsAndRetries() {
        tap("Calculator");
        // Calculating with the area empty sets the Enter an area error on the field whose hint is
        // 0. That hint is also how type finds the field.
        tap("Calculate");
        assertTrue(texts().contains("<0: > !Enter an area"));
        type("0", "abc");
        // Text that is not a number gets its own message.
        tap("Calculate");
        assertTrue(texts().contains("Enter a number."));
        type("0", "2");
        // The unit spinner is the option view of the calculator page, the first entry on tab 1's
        // stack.
        Spinner units = (Spinner) ((FormPage) activity.tabStacks.get(1).get(0)).option;
        units.setSelection(3);
        // After an error the page offers Retry, which calculates again with the input as now set.
        tap("Retry");
        List<String> texts = texts();
        // Two units at spinner index 3 come to 40 katha, so one such unit is 20 katha. 28,800
        // square feet over 40 katha gives 720 per katha, and 28,800 / 43,560 is 0.66115, shown as
        // 0.6612 acre. Each value sits in the text right after its label.
        assertTrue(texts.contains("40 katha"));
        assertEquals("28,800", texts.get(texts.indexOf("Square feet") + 1));
        assertEquals("0.6612", texts.get(texts.indexOf("Acre") + 1));
    }

    @Test
    public void signInStraightAndWrongPassword() {
        signIn("asha@portal.example", "wrong");
        // A rejected password shows the server's message as a toast and enables the Sign in button
        // again for another try.
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.find(screen(), "Sign in").isEnabled());
        signIn("asha@portal.example", "asha-pass-1");
        // A sign-in with no second step lands straight on the Account page, which shows the
        // account's name.
        assertEquals("Account", title());
        assertTrue(texts().contains("Asha Roy"));
    }

    @Test
    public void signInWithEmailedCodeResendAndWrongCode() {
        signIn("bikram@portal.example", "bikram-pass-2");
        // This account needs a second step: the title turns to Verification and names the address
        // the code went to.
        assertEquals("Verification", title());
        assertTrue(texts().contains("We emailed a 6-digit code to bikram@portal.example."));
        String first = PortalServer.lastCode;
        tap("Resend code");
        assertEquals("We sent a new code to bikram@portal.example.", ShadowToast.getTextOfLatestToast());
        // The typed code differs from the first code sent. Verify answers with the not-right toast
        // and leaves the screen open.
        type("Code", first.equals("000000") ? "111111" : "000000");
        tap("Verify");
        assertEquals("The code is not right.", ShadowToast.getTextOfLatestToast());
        // The latest code passes and opens the account page.
        type("Code", PortalServer.lastCode);
        tap("Verify");
        assertEquals("Account", title());
        assertTrue(texts().contains("Bikram Sen"));
    }

    @Test
    public void authenticatorCodeScreenHasNoResendAndSiteLinks() {
        // Register and Forgot password sit on the sign-in page and open their site pages without a
        // sign-in.
        tap("Account");
        tap("Register");
        assertEquals("https://portal.example/register", openedPage());
        tap("Forgot password");
        assertEquals("https://portal.example/forgot-password", openedPage());
        signIn("chitra@portal.example", "chitra-pass-3");
        // An account that uses an authenticator gets a code field labelled for it and no Resend
        // code.
        assertTrue(texts().contains("Authenticator code"));
        assertNull(Device.find(screen(), "Resend code"));
    }

    @Test
    public void accountShowsCardRowsAndSignsOut() {
        signIn("asha@portal.example", "asha-pass-1");
        List<String> texts = texts();
        assertTrue(texts.contains("asha@portal.example"));
        assertTrue(texts.contains("Email confirmed"));
        // This account shows no Office pages row; the row appears for the account used in
        // officePagesOnlyWithAnOfficeRole.
        assertFalse(texts.contains("Office pages"));
        tap("Dashboard");
        assertEquals("https://portal.example/dashboard", openedPage());
        tap("My premises");
        // The premises link carries the owner as a query parameter.
        assertEquals("https://portal.example/my-premises?owner=asha", openedPage());
        tap("Sign out");
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        // Signing out clears the stored token and returns the tab to the sign-in page.
        assertNull(UiHelper.getToken(activity));
        assertEquals("Sign in", title());
    }

    @Test
    public void officePagesOnlyWithAnOfficeRole() {
        signInWithCode("chitra@portal.example", "chitra-pass-3");
        tap("Office pages");
        assertEquals("https://portal.example/office", openedPage());
    }

    @Test
    public void ordersPayAndView() {
        signIn("asha@portal.example", "asha-pass-1");
        tap("My orders");
        List<String> texts = texts();
        assertEquals("My orders", title());
        // Amounts keep paise only when there are any. Each order line joins the part of the order
        // id after its last underscore and the date with a spaced dot.
        assertTrue(texts.contains("₹2,500"));
        assertTrue(texts.contains("Paid"));
        assertTrue(texts.contains("₹12,345.50"));
        assertTrue(texts.contains("Order aa11bb22cc  ·  2 Nov 2026"));
        // Pay opens the checkout of the order still to be paid, and View opens the checkout of the
        // paid one.
        tap("Pay");
        assertEquals("https://portal.example/orders/ord_20261201_dd33ee44ff/checkout", openedPage());
        tap("View");
        assertEquals("https://portal.example/orders/ord_20261102_aa11bb22cc/checkout", openedPage());
    }

    @Test
    public void noOrdersLeadToPapersAndSessionEndRefreshesTabs() throws Exception {
        signInWithCode("bikram@portal.example", "bikram-pass-2");
        tap("My orders");
        // With no orders the page says so and links to My papers.
        assertTrue(texts().contains("You have no orders yet."));
        tap("My papers");
        assertEquals("My papers", title());
        // The stand-in forgets its tokens: the next orders load gets 401.
        PortalServer.start();
        // Going back from papers reloads orders, and that reload gets 401. The session ends: the
        // token is cleared and the tab shows the sign-in page.
        activity.onBackPressed();
        Device.settle();
        assertEquals("Sign in", title());
        assertNull(UiHelper.getToken(activity));
    }

    @Test
    public void papersListMineAndFormatsAndOpenTheirPages() {
        signIn("asha@portal.example", "asha-pass-1");
        tap("My papers");
        List<String> texts = texts();
        assertTrue(texts.contains("In review  ·  3 Dec 2026"));
        // Each format's price, or its Not orderable in the app text, is the text right after its
        // title.
        assertEquals("₹4,999", texts.get(texts.indexOf("Sale deed") + 1));
        assertEquals("Not orderable in the app", texts.get(texts.indexOf("Gift deed") + 1));
        assertEquals("Not orderable in the app", texts.get(texts.indexOf("Will") + 1));
        // A paper of the user's own opens its numbered page, while a format opens its documents
        // page.
        tap("Sale deed draft");
        assertEquals("https://portal.example/papers/101", openedPage());
        tap("Rent agreement");
        assertEquals("https://portal.example/documents/rent-agreement", openedPage());
    }

    @Test
    public void messagesSignedOutPromptsToSignIn() {
        tap("Messages");
        assertTrue(texts().contains("Sign in to see your messages."));
        // Searches the page only, not the whole content view that tap searches.
        Device.tap(screen(), "Sign in");
        // The prompt's Sign in button switches to tab 3, the account tab.
        assertEquals(3, activity.currentTab);
    }

    @Test
    public void messagesListConversationsWithUnreadChips() {
        signIn("asha@portal.example", "asha-pass-1");
        tap("Messages");
        List<String> texts = texts();
        // The unread chip is the second text after the conversation's headline.
        assertEquals("2 unread", texts.get(texts.indexOf("Two-room flat in Sector II") + 2));
        assertTrue(texts.contains("Conversation"));
        // Both a conversation and the All messages link open site pages.
        tap("Two-room flat in Sector II");
        assertEquals("https://portal.example/messages/11", openedPage());
        tap("All messages");
        assertEquals("https://portal.example/messages", openedPage());
    }

    @Test
    public void noMessagesLeadToListings() {
        signInWithCode("bikram@portal.example", "bikram-pass-2");
        tap("Messages");
        // With no conversations, Browse listings switches to the listings tab.
        tap("Browse listings");
        assertEquals(MainActivity.LISTINGS_TAB, activity.currentTab);
    }

    @Test
    public void moreEntriesOpenTheirSitePaths() {
        tap("More");
        String[][] entries = {{"Map", "/salt-lake"}, {"Document studio", "/documents/studio"}, {"Property check", "/property-check"},
                {"Requirements", "/requirements"}, {"Services", "/services"}, {"Guides", "/guides"}, {"Blog", "/blog"},
                {"Help", "/help"}, {"Contact", "/contact"}, {"Terms", "/terms"}, {"Privacy", "/privacy"}};
        // Each entry's label is the assert message, so a failure names the entry. openedPage takes
        // the next started activity, which is one per tap.
        for (String[] entry : entries) {
            tap(entry[0]);
            assertEquals(entry[0], "https://portal.example" + entry[1], openedPage());
        }
        // The More page also shows the app's version text.
        assertTrue(texts().contains("Version 1.0.0"));
    }

    @Test
    public void linksOpenListingsInAppAndOtherSitePathsInWeb() {
        // A cold start from a link on the www host opens the listing in the app.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/listings/" + CORNER_PLOT)));
        assertTrue(texts().contains("Corner plot near City Centre"));
        // A site path that is not a listing opens in the web view with its query kept.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/papers?x=1")));
        assertEquals("https://portal.example/papers?x=1", openedPage());
        // A link on another host starts nothing and pushes nothing. The listings stack keeps only
        // the list and the detail page from the launch link.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/listings/" + CORNER_PLOT)));
        assertNull(openedPage());
        assertEquals(2, activity.tabStacks.get(0).size());
        // Recreation keeps the chosen tab: the launching link was handled already.
        activity.selectTab(2);
        controller.recreate();
        activity = controller.get();
        assertEquals("Messages", title());
    }
}
