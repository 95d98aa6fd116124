/*
 * Shows one offer's title, validity dates and details list. The offer is found in OffersManager by
 * id, or else parsed from a JSON extra and registered with the manager. Opening the offer reports
 * the view to the server, records its id in the comma-separated READ_NOTIFICATIONS preference and
 * removes its notification. When it is launched from a notification, every finish also starts
 * MainActivity.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.OfferDetailsAdapter;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.Offer;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;

import java.util.Arrays;

public class OfferActivity extends BaseActivity {

    /**
     * Intent key for the offer id. If the key is absent, the id defaults to -1 and init falls back
     * to the OFFER_DETAILS JSON extra.
     */
    public static final String OFFER_ID = "OFFER_ID";

    private TextView mOfferValidityTv, mOfferTitleTv;
    private OfferDetailsAdapter mAdapter;
    private RecyclerView rvList;

    private Offer mOffer;
    private boolean mFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read before init, so that finish also starts MainActivity when init fails.
        mFromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        if (!init()) {
            finish();
            return;
        }
        initViews();
        setupViews(mOffer);
        // The view report is sent without waiting, and both of its callbacks are empty, so its
        // outcome does not change the screen.
        callOfferViewedApi();

        mAdapter = new OfferDetailsAdapter(this, mOffer);
        rvList.setAdapter(mAdapter);

        // The offer's modelId is used as the notification id, both for the read list and for the
        // removal below.
        String notificationId = String.valueOf(mOffer.modelId);
        String readNotification = SharedPreferenceManager.getInstance().retrieveString(this, "READ_NOTIFICATIONS");
        // The stored list is split on commas and matched exactly. For stored "5,12" and id "2",
        // the parts are "5" and "12", so "2" is appended, giving "5,12,2". An empty store splits
        // to a single "" that matches no id, and the equals("") branch avoids a leading comma, so
        // the value becomes just "2".
        if (!Arrays.asList(readNotification.split(",")).contains(notificationId)) {
            String newReadNotifications = readNotification.equals("") ? notificationId : readNotification + "," + notificationId;
            SharedPreferenceManager.getInstance().store(this, "READ_NOTIFICATIONS", newReadNotifications);
        }
        OffersManager.getInstance().removeNotification(notificationId, this);
    }

    private void callOfferViewedApi() {
        APIManager.getApiService(this).offerViewed(mOffer.modelId).enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel result) {

            }

            @Override
            public void error(String errorMessage) {

            }
        });
    }

    /**
     * Returns whether an offer was resolved. A JSON offer is parsed with the manager's Gson and
     * added to OffersManager, so later lookups by its id can find it.
     */
    private boolean init() {
        int offerId = getIntent().getIntExtra(OFFER_ID, -1);
        if (offerId != -1) {
            mOffer = OffersManager.getInstance().getOffer(offerId);
        } else {
            String offerJson = getIntent().getStringExtra("OFFER_DETAILS");
            if (offerJson != null && !"".equals(offerJson)) {
                mOffer = OffersManager.getInstance().mGson.fromJson(offerJson, Offer.class);
                OffersManager.getInstance().addOffer(mOffer);
            }
        }
        return mOffer != null;
    }

    private void setupViews(Offer offer) {
        mOfferTitleTv.setText(offer.title);
        mOfferValidityTv.setText(offer.getDatesString());
    }

    private void initViews() {
        mOfferTitleTv = findViewById(R.id.tvOfferTitle);
        mOfferValidityTv = findViewById(R.id.tvOfferValidity);
        rvList = findViewById(R.id.rvList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections are treated as handled.
        return true;
    }

    /**
     * Covers every path that calls finish, including the up button and the init failure in
     * onCreate.
     */
    @Override
    public void finish() {
        if (mFromNotification) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    public void actionReminderButton(View view) {
        OffersManager.getInstance().setOfferReminder(this, mOffer.modelId);
    }

}
