package com.zallatro.veemart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ShopServer;

/**
 * Base of the tests that run the app against the stand-in shop server: a fresh server on a free
 * loopback port for each test, the app's API base URL setting pointed at it, and the app's user
 * data cleared through the app's own Utilities.clearUserData.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopAppTest {

    protected ShopServer server;
    protected Context context;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() {
        server = new ShopServer(0);
        server.start();
        System.setProperty("veemart.api.url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        Utilities.clearUserData(context);
        // FileProvider keeps the first test's cache folder for the authority; each test has its own
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the screens the test started, as Android would, so that none keeps listening to the
     * managers' singletons in the next test; then stops the server.
     */
    @After
    public void stopServer() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        server.stop();
        System.clearProperty("veemart.api.url");
    }

    /** Idles the main looper, with short waits for network answers, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met within 20 s");
    }

    /** Starts a screen as Android does. */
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

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(context, type));
    }

    /** Waits for the screen that {@code from} starts, and starts it. */
    protected <T extends Activity> T next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /**
     * Tells the screen's listener that the swipe-refresh layout was pulled: the layout does so
     * only when its spinner animation ends, which needs drawn frames that this host never makes.
     */
    protected static void refreshListenerOf(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Loads the store list into the app and selects the given store, as the launcher would. */
    protected void loadShops(int shopId) {
        ShopManager.getInstance().refreshShopDetails(context, false);
        waitFor(() -> !ShopManager.getInstance().getShops(context).isEmpty());
        if (shopId != 0) ShopManager.getInstance().setSelectedShop(shopId, context);
    }

    /** A registered, confirmed customer logged in to the app, with store 1 selected. */
    protected void loginAs(String phone) {
        loadShops(1);
        String token = server.createLoggedInUser(phone, "secret1");
        assertNotNull(token);
        SharedPreferenceManager.getInstance().storePerishableToken(token, context);
    }
}
