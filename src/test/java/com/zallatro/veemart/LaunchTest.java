/*
 * Starts the app the way the launcher does and checks which screen the splash hands on to. It goes
 * to landing when logged out and to main when a login token is stored. It shows a no-shop screen
 * when the server has no stores, and a forced-update screen when the server's minimum version is
 * raised. The no-shop test also stops the stub server and replaces it, pointing the app at the new
 * one through a system property before reloading.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallatro.veemart.activities.ForceUpdateActivity;
import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.activities.LoginActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.activities.NoShopActivity;
import com.zallatro.veemart.activities.RegisterActivity;
import com.zallatro.veemart.activities.SplashActivity;
import com.zallatro.veemart.managers.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** J1 (launch routing) and J2 (landing, force update), started from the launcher. */
public class LaunchTest extends ShopAppTest {

    private Activity launcher() {
        // Resolves the package's launcher entry instead of naming a class, so the first test also
        // proves that entry opens the splash screen.
        return launch(context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
    }

    @Test
    public void launchRoutesToLandingWhenLoggedOutAndToMainWhenLoggedIn() {
        Activity splash = launcher();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(LandingActivity.class, next(splash).getClass());
        // The splash must finish, so that back cannot return to it.
        assertTrue(splash.isFinishing());

        // Storing a logged-in user's token is enough for the next launch to route to main.
        SharedPreferenceManager.getInstance().storePerishableToken(server.createLoggedInUser("9800000001", "secret1"), context);
        assertEquals(MainActivity.class, next(launcher()).getClass());
    }

    @Test
    public void launchWithoutStoresShowsNoShopAndReloadRoutesOn() {
        // With no stores on the server, routing stops at the no-shop screen instead of reaching
        // landing.
        server.clearShops();
        Activity noShop = next(launcher());
        assertEquals(NoShopActivity.class, noShop.getClass());

        // a reload that cannot reach the server says so and stays
        server.stop();
        noShop.findViewById(R.id.reloadTextView).performClick();
        // The failure toast arrives asynchronously, so the test waits for it.
        waitFor(() -> "Unable to reach the server. Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        final long shown = System.currentTimeMillis();
        // A further 300 ms pause gives any late navigation time to appear before the test asserts
        // that nothing was started.
        waitFor(() -> System.currentTimeMillis() - shown > 300);
        assertNull(shadowOf(noShop).getNextStartedActivity());

        // the stores come back: a fresh server takes the place of the empty one
        server = new ShopServer(0);
        server.start();
        System.setProperty("veemart.api.url", server.baseUrl());
        noShop.findViewById(R.id.reloadTextView).performClick();
        assertEquals(LandingActivity.class, next(noShop).getClass());
    }

    @Test
    public void newerMinimumVersionForcesTheUpdateScreenWhichOpensTheStorePage() {
        server.setMinVersion(20);
        SharedPreferenceManager.getInstance().storePerishableToken(server.createLoggedInUser("9800000001", "secret1"), context);
        // A logged-in user would otherwise reach main, so the minimum version check takes priority
        // over the login.
        Activity update = next(launcher());
        assertEquals(ForceUpdateActivity.class, update.getClass());
        update.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button views the store page for this app's own package id.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
    }

    @Test
    public void landingLeadsToLoginAndToRegister() {
        Activity landing = next(launcher());
        landing.findViewById(R.id.landingLoginButton).performClick();
        assertEquals(LoginActivity.class, next(landing).getClass());
        landing.findViewById(R.id.landingRegisterButton).performClick();
        assertEquals(RegisterActivity.class, next(landing).getClass());
        // Landing stays open while it opens login and register, so back returns to it.
        assertFalse(landing.isFinishing());
    }
}
