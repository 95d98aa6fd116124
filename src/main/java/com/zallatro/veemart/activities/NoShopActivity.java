/*
 * Holds a waiting screen shown when no shop data is available and moves on once shop details
 * change. The reload button asks ShopManager to refresh, and this activity listens only between
 * onResume and onPause. Each change notification schedules openNextPage, which chooses force
 * update, landing or main from the stored shop list, the minimum version and the perishable token.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallatro.veemart.BuildConfig;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NoShopActivity extends BaseActivity implements ShopManager.ShopDetailsListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_shop);

        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.reloadTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopManager.getInstance().refreshShopDetails(NoShopActivity.this, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so change notifications that arrive while paused trigger
        // no navigation.
        ShopManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShopManager.getInstance().removeListener(this);
    }

    @Override
    public void shopDetailsChanged(Shop shop) {
        // The shop argument is ignored; openNextPage reads the stored list after a 20 ms delay.
        // The timer's thread ends with its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                openNextPage();
                timer.cancel();
            }
        }, 20);
    }

    /**
     * Does nothing while the stored shop list is null or empty, so the user stays on this screen
     * and can reload again. For example, with shops present and a minimum version of 12 against a
     * VERSION_CODE of 10, ForceUpdateActivity opens. When the version is fine, an empty perishable
     * token leads to LandingActivity and any other token leads to MainActivity.
     */
    public void openNextPage() {
        List<Shop> shops = ShopManager.getInstance().getShops(this);
        if (shops != null && shops.size() > 0) {
            String perishableToken = SharedPreferenceManager.getInstance().getPerishableToken(this);

            Intent i;
            if (ShopManager.getInstance().getMinVersion(this) > BuildConfig.VERSION_CODE) {
                i = new Intent(this, ForceUpdateActivity.class);
            } else if (perishableToken.equalsIgnoreCase("")) {
                i = new Intent(this, LandingActivity.class);
            } else {
                i = new Intent(this, MainActivity.class);
            }
            // NEW_TASK together with CLEAR_TASK drops this activity and the rest of its task, so
            // back does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }
}
