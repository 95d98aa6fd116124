/*
 * Covers the offers list, the offer detail, the image pager and OffersManager's read and expiry
 * rules. List rows show the expiry text, the date range, the page and viewer counts, and an eye
 * icon tinted while the offer is unread. The detail opens a pager whose position stops at both
 * ends. Share and reminder buttons on a row and in the pager start a send chooser and a calendar
 * insert. Read marks combine what the server reports for the logged-in user with offers marked on
 * this device, and together they make the unread count passed to badge listeners.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zallatro.veemart.activities.OfferListActivity;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.Offer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** J14: offers list, badge, detail, image pager, share and reminder; the read and expiry rules. */
public class OffersTest extends ClubScreens {

    private static String day(int offset) {
        // Dates are taken relative to today, so the expected strings match whatever day the test
        // runs.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** The offer's image is shared through the app's FileProvider, with the offer's text. */
    private void assertSharesImage(Intent chooser) {
        // The send intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Mega Grocery Sale", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is a content URI under the app's provider authority.
        assertEquals("com.zallatro.veemart.provider", image.getAuthority());
    }

    private static void assertReminder(Intent intent) {
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        // The calendar event's title is the offer title prefixed with "Offer: ".
        assertEquals("Offer: Mega Grocery Sale", intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void offersListDetailPagerShareAndReminder() throws Exception {
        loadShops(1);
        OfferListActivity list = launch(OfferListActivity.class);
        RecyclerView rows = list.findViewById(R.id.notificationsListRecyclerView);
        // The second offer ends today, which shows as two lines.
        assertEquals("Ending\nToday", text(row(rows, 2, 1), R.id.tvExpiryInfo));
        View first = row(rows, 2, 0);
        // Both offers count as unread before either is opened.
        assertEquals("2", text(list, R.id.tvOfferCount));
        assertEquals("Mega Grocery Sale", text(first, R.id.titleView));
        // The number comes from the offer's DaysLeft, using the mapping checked in
        // expiryAndDatesStrings.
        assertEquals("6\n Days Left", text(first, R.id.tvExpiryInfo));
        assertEquals("Date " + day(-2) + " to " + day(5), text(first, R.id.tvDates));
        assertEquals("3", text(first, R.id.tvPagesCount));
        assertEquals("120", text(first, R.id.tvViewersCount));
        // A colour filter on the eye icon marks the row as unread.
        assertNotNull(((ImageView) first.findViewById(R.id.ivEye)).getColorFilter());

        // Share and reminder also work straight from a list row, without opening the offer.
        first.findViewById(R.id.btShare).performClick();
        assertSharesImage(started(list));
        first.findViewById(R.id.btReminder).performClick();
        assertReminder(started(list));

        first.performClick();
        Activity offer = next(list);
        assertEquals("Mega Grocery Sale", text(offer, R.id.tvOfferTitle));
        assertEquals("Date " + day(-2) + " to " + day(5), text(offer, R.id.tvOfferValidity));
        // Tapping the first page opens the pager at page 1 of 3.
        row(offer.findViewById(R.id.rvList), 1, 0).performClick();
        Activity pager = next(offer);
        assertEquals("1/3", text(pager, R.id.tvPaginator));
        pager.findViewById(R.id.btLeft).performClick();
        // Going left from the first page stays at 1/3.
        assertEquals("1/3", text(pager, R.id.tvPaginator));
        for (int i = 0; i < 3; i++) pager.findViewById(R.id.btRight).performClick();
        // Three clicks right from page 1 stop at 3/3 instead of going past it.
        assertEquals("3/3", text(pager, R.id.tvPaginator));
        pager.findViewById(R.id.btLeft).performClick();
        assertEquals("2/3", text(pager, R.id.tvPaginator));
        pager.findViewById(R.id.btShare).performClick();
        assertSharesImage(started(pager));
        pager.findViewById(R.id.btReminder).performClick();
        assertReminder(started(pager));

        // back on the list: read, one unread left, and the server counted the viewer
        pager.finish();
        offer.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the list makes it fetch again, which picks up the new viewer count
        // and the read state.
        instrumentation.callActivityOnPause(list);
        instrumentation.callActivityOnResume(list);
        // Opening the offer counted one more viewer on the server, taking 120 to 121.
        waitFor(() -> "121".equals(text(row(rows, 2, 0), R.id.tvViewersCount)));
        assertNull(((ImageView) row(rows, 2, 0).findViewById(R.id.ivEye)).getColorFilter());
        // Only the second offer is still unread.
        assertEquals("1", text(list, R.id.tvOfferCount));

        // pull to refresh fetches again
        APIManager.getApiService(context).offerViewed(1).execute();
        pullToRefresh(list);
        waitFor(() -> "122".equals(text(row(rows, 2, 0), R.id.tvViewersCount)));
        // The spinner must have stopped once the data arrived.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void readMarksComeFromTheServerAndThisDeviceAndMakeTheUnreadCount() throws Exception {
        loginAs("9000000001");
        // Marks offer 2 read on the server for this user before the fetch.
        APIManager.getApiService(context).offerViewed(2).execute();
        final int[] unread = {-1};
        // The badge listener keeps only the latest unread count.
        OffersManager.NotificationListener badge = (list, count) -> unread[0] = count;
        OffersManager offers = OffersManager.getInstance();
        offers.addOfferListener(badge);
        try {
            final List<Offer>[] fetched = new List[1];
            OffersManager.Listener answer = new OffersManager.Listener() {
                @Override
                public void onSuccess(List<Offer> list, int code) {
                    fetched[0] = list;
                }
            };
            // The fetch is asynchronous, so the test waits for the callback to hand over the list.
            offers.fetchListOfOffers(context, true, answer);
            waitFor(() -> fetched[0] != null);
            assertEquals(1, unread[0]); // offer 2 was read on the server, for this user
            assertTrue(offers.getOffer(2).isRead);

            // Removing the notification for offer 1 marks it read on this device, which leaves no
            // unread offers.
            offers.removeNotification("1", context); // seen on this device
            assertEquals(0, unread[0]);

            // logged out: the server knows no reads, this device still remembers offer 1
            SharedPreferenceManager.getInstance().storePerishableToken("", context);
            fetched[0] = null;
            offers.fetchListOfOffers(context, true, answer);
            waitFor(() -> fetched[0] != null);
            assertTrue(offers.getOffer(1).isRead);
            // Offer 1 stays read through the device's record, while offer 2 is unread again.
            assertEquals(1, unread[0]);

            // an offer handed over as JSON (from a notification) counts once, read or not
            Offer pushed = offers.mGson.fromJson("{\"OfferID\":9,\"Header\":\"New\"}", Offer.class);
            offers.addOffer(pushed);
            offers.addOffer(offers.mGson.fromJson("{\"OfferID\":9,\"Header\":\"New again\"}", Offer.class));
            // Offer 9 added twice counts once, taking the count from 1 to 2, and the second copy
            // replaces the first one's title.
            assertEquals(2, unread[0]);
            assertEquals("New again", offers.getOffer(9).title);
            offers.removeNotification("9", context);
            // Once offer 9 is marked read, adding it again keeps it read, so the count stays at 1.
            offers.addOffer(pushed);
            assertEquals(1, unread[0]);
        } finally {
            // Removing the badge listener in finally keeps it away from other tests, since the
            // manager is a shared instance.
            offers.removeOfferListener(badge);
        }
    }

    @Test
    public void expiryAndDatesStrings() {
        OffersManager offers = OffersManager.getInstance();
        String[] expected = {"0\n Days Left", "Ending\nToday", "Ending\nTomorrow", "3\n Days Left"};
        // daysLeft is both the JSON value and the index into expected: 0 gives "0\n Days Left", 1
        // "Ending\nToday", 2 "Ending\nTomorrow", and 3 "3\n Days Left".
        for (int daysLeft = 0; daysLeft < expected.length; daysLeft++) {
            Offer offer = offers.mGson.fromJson("{\"DaysLeft\":" + daysLeft
                    + ",\"DateFrom\":\"2024-03-05T10:00:00\",\"DateTo\":\"2024-03-10T23:59:59\"}", Offer.class);
            assertEquals(expected[daysLeft], offer.getExpiryInfoString());
            // The date string drops the time and rewrites each date as dd-MM-yyyy, the same
            // whatever DaysLeft is.
            assertEquals("Date 05-03-2024 to 10-03-2024", offer.getDatesString());
        }
    }
}
