package com.zallatro.veemart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;



/**
 * Base of the shopping tests (J5-J10): the helpers these tests share.
 */
public abstract class ShoppingScreens extends ShopAppTest {

    /** Logged in as a registered customer with store 1, the daily lucky draw prompt switched off. */
    protected void customer() {
        loginAs("9000000001");
        SharedPreferenceManager.getInstance().store(context, "SHOW_LUCKY_DRAW", "never");
    }

    /** Waits for the server's answer to the last cart change (it replaces the changed local cart). */
    protected void synced() {
        waitFor(() -> !CartManager.getInstance(context).getCurrentCart().isCartChanged());
    }

    static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of the list's row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the activity started last, taken off Robolectric's list. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }
}
