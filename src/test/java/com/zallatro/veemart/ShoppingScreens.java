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

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the shopping tests (J5-J10): the screens a test starts are paused, stopped and destroyed
 * after it, as Android would when they close, so that no screen keeps listening to the managers'
 * singletons in the next test. Plus the helpers these tests share.
 */
public abstract class ShoppingScreens extends ShopAppTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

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

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
