/*
 * Walks the daily lucky draw from the list through a picked gift box to the scratch card and the
 * claim. The gift screen loads its gift asynchronously and shows the claim button only after the
 * card is scratched. A claim reaches the stub server with the gift id and an assigned flag. When
 * there is no gift, scratching reveals no claim button and "not now" just closes the screen. The
 * last test checks the once-a-day prompt from home, which is kept as a stored date under
 * "SHOW_LUCKY_DRAW".
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.zallatro.veemart.activities.LuckyDrawListActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.request.ClaimGiftRequestModel;
import com.zallatro.veemart.utilities.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J16: the daily lucky draw, from home to the scratched gift. */
public class LuckyDrawTest extends ClubScreens {

    /** Scratches the card with a finger sweeping rows 15 dp apart. */
    private static void scratch(Activity screen) {
        View card = screen.findViewById(R.id.viewScratch);
        // Converts 15 dp to pixels, so the sweep is spaced the same at any screen density.
        float step = 15 * screen.getResources().getDisplayMetrics().density;
        // Takes one row more than the whole steps that fit. For a 100 px card at density 1 the
        // step is 15, giving rows = 6 + 1 = 7 at y = 0, 15, …, 90.
        int rows = (int) (card.getHeight() / step) + 1;
        // Each row takes four floats: start x, start y, end x, end y.
        float[] path = new float[rows * 4];
        for (int r = 0; r < rows; r++) {
            path[4 * r] = 0;
            // Start and end share the same y, so each row is a horizontal stroke across the full
            // card width at r * step.
            path[4 * r + 1] = path[4 * r + 3] = r * step;
            path[4 * r + 2] = card.getWidth();
        }
        swipe(card, path);
    }

    /** The gift screen, reached as from home: a gift box picked on the lucky draw list. */
    private Activity pickABox(Activity list) {
        list.findViewById(R.id.giftBox2).performClick();
        Activity gift = next(list);
        // The list closes once a box is picked, so back skips it.
        assertTrue(list.isFinishing());
        return gift;
    }

    @Test
    public void shownFromHomeScratchedAndClaimed() {
        loginAs("9000000001");
        MainActivity home = launch(MainActivity.class);
        // Opening home while logged in brings up the lucky draw list by itself, and next(home)
        // picks it up.
        Activity gift = pickABox(next(home));
        // The gift arrives asynchronously, so the test waits until the gift layout is visible.
        waitFor(() -> gift.findViewById(R.id.layoutGift).getVisibility() == View.VISIBLE);
        assertEquals("Rs 100 Shopping Voucher", text(gift, R.id.tvGiftName));
        View claim = gift.findViewById(R.id.btClaimNow);
        // The claim button stays hidden until the card has been scratched.
        assertEquals(View.GONE, claim.getVisibility());
        scratch(gift);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        waitFor(gift::isFinishing);
        assertEquals("Claimed gift successfully", ShadowToast.getTextOfLatestToast());
        JsonObject claimed = server.claimedGifts().get(0);
        // The claim carries the id of the stub server's gift, 7, with IsAssigned set.
        assertEquals(7, claimed.get("giftID").getAsInt());
        assertTrue(claimed.get("IsAssigned").getAsBoolean());
    }

    @Test
    public void noGiftIsBetterLuckNextDayAndNotNowCloses() throws Exception {
        loginAs("9000000001");
        // Claiming gift 7 through the API before opening the list leaves no gift for today, so the
        // picked box leads to the no-gift layout.
        APIManager.getApiService(context).claimLuckyGift(new ClaimGiftRequestModel(7, true)).execute();
        LuckyDrawListActivity list = launch(LuckyDrawListActivity.class);
        list.findViewById(R.id.btNotNow).performClick();
        // "Not now" on the list closes it without picking a box.
        assertTrue(list.isFinishing());

        Activity gift = pickABox(launch(LuckyDrawListActivity.class));
        waitFor(() -> gift.findViewById(R.id.layoutNoGift).getVisibility() == View.VISIBLE);
        scratch(gift);
        assertEquals(View.GONE, gift.findViewById(R.id.btClaimNow).getVisibility());
        assertEquals("Better Luck Next Day", text(gift, R.id.btNotNow));
        gift.findViewById(R.id.btNotNow).performClick();
        assertTrue(gift.isFinishing());
        // Only the test's own API claim is recorded, so the no-gift path must claim nothing.
        assertEquals(1, server.claimedGifts().size());
    }

    @Test
    public void shownOnceADayOnlyWhenLoggedIn() {
        loadShops(1);
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // shown: logged in, last shown yesterday
        loginAs("9000000001");
        // Storing yesterday's date as the last showing makes today a new day.
        preferences.store(context, "SHOW_LUCKY_DRAW", DateUtils.getDate(yesterday.getTime()));
        MainActivity shown = launch(MainActivity.class);
        // not shown: the list was opened today, the prompt is off, nobody is logged in
        launch(LuckyDrawListActivity.class);
        launch(MainActivity.class);
        // Storing "never", which is not a date, turns the prompt off.
        preferences.store(context, "SHOW_LUCKY_DRAW", "never");
        launch(MainActivity.class);
        preferences.storePerishableToken("", context);
        // An empty token logs out. The stored date is cleared too, so only the missing login keeps
        // the draw from showing.
        preferences.store(context, "SHOW_LUCKY_DRAW", "");
        launch(MainActivity.class);
        long lastStart = System.currentTimeMillis();

        // The first home screen must have started the list.
        assertEquals(LuckyDrawListActivity.class.getName(), started(shown).getComponent().getClassName());
        // The 6 s wait gives any delayed start time to happen before the test checks that the
        // first home screen started nothing more.
        waitFor(() -> System.currentTimeMillis() > lastStart + 6000);
        assertNull(shadowOf(shown).getNextStartedActivity());
    }
}
