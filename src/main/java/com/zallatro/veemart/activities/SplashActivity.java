/*
 * Decides the first screen after launch. onCreate registers this activity for shop details and
 * asks ShopManager to refresh them. The first shopDetailsChanged callback then unregisters, picks
 * one of four activities and closes the splash. onCreate also subscribes the device to the "all"
 * messaging topic.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zallatro.veemart.BuildConfig;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;

import java.util.List;

public class SplashActivity extends BaseActivity implements ShopManager.ShopDetailsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ShopManager.getInstance().addListener(this, true);
        ShopManager.getInstance().refreshShopDetails(this, false);
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    @Override
    public void shopDetailsChanged(Shop shop) {
        Intent intent;
        // Removed first so that a later shop-detail update cannot start a second screen.
        ShopManager.getInstance().removeListener(this);
        String perishableToken = SharedPreferenceManager.getInstance().getPerishableToken(this);
        List<Shop> shops = ShopManager.getInstance().getShops(this);
        // The checks run in priority order. For example, a minimum version of 12 with VERSION_CODE
        // 10 opens the update screen even when no shop exists or the token is empty.
        if (ShopManager.getInstance().getMinVersion(this) > BuildConfig.VERSION_CODE) {
            intent = new Intent(this, ForceUpdateActivity.class);
        } else if (shops == null || shops.size() <= 0) {
            intent = new Intent(this, NoShopActivity.class);
        } else if (perishableToken.equalsIgnoreCase("")) {
            intent = new Intent(this, LandingActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // The next screen starts only while mShowing is set, but finish() runs in both cases, so
        // the splash is closed either way.
        if (mShowing) {
            startActivity(intent);
        }
        finish();
    }
}
