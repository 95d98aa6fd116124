package com.zallatro.veemart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

/**
 * Helpers of the offer, smart club, lucky draw and contact tests (issue 6): list rows, texts,
 * finger gestures and the screens a screen starts.
 */
abstract class ClubScreens extends ShopAppTest {

    /** Lets the main looper's clock run on, so frames, animations and delayed posts happen. */
    static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Row i of the list, once the list holds count rows, scrolled to and drawn. */
    View row(RecyclerView list, int count, int i) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.scrollToPosition(i);
        frames(20);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** The next screen the app started (any screen), waiting for it. */
    Intent started(Activity from) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** A finger down at (x0, y0), moved in steps to each point given as x, y pairs, then up. */
    static void swipe(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        float x = points[0], y = points[1];
        for (int p = 2; p < points.length; p += 2) {
            for (int s = 1; s <= 10; s++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                        x + (points[p] - x) * s / 10, y + (points[p + 1] - y) * s / 10, 0));
            }
            x = points[p];
            y = points[p + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Pulls the screen's swipe-refresh layout down as a finger does. The layout tells its listener
     * when its spinner animation ends, which needs drawn frames that this host never makes: the
     * listener the app set is told here instead.
     */
    static void pullToRefresh(Activity screen) throws Exception {
        frames(20);
        SwipeRefreshLayout layout = screen.findViewById(R.id.swipeRefreshLayout);
        float x = layout.getWidth() / 2f;
        swipe(layout, x, 10, x, 10 + 300 * screen.getResources().getDisplayMetrics().density);
        assertTrue(layout.isRefreshing());
        refreshListenerOf(layout);
    }
}
