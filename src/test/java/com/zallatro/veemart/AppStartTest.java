package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zallatro.veemart.activities.NoShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * Starts the app from its launcher as Android does, follows the screens it opens until it
 * settles, and prints the screen reached with the texts it shows. The API base URL is the system
 * property veemart.api.url; without it no server is reachable and the app must land on the
 * no-shop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherSettlesOnAScreen() throws Exception {
        boolean noServer = System.getProperty("veemart.api.url") == null;
        if (noServer) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("veemart.api.url", "http://127.0.0.1:" + port + "/api/");
        }
        try {
            Activity screen = follow(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\nTexts shown:" + texts);
            if (noServer) {
                assertEquals(NoShopActivity.class, screen.getClass());
            }
        } finally {
            if (noServer) {
                System.clearProperty("veemart.api.url");
            }
        }
    }

    /** Opens the intent's screen, then each screen it starts, until none is started for 3 s. */
    static Activity follow(Intent intent) throws Exception {
        Activity screen = start(intent);
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < 3000 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
