/*
 * Checkout step that shows the selected delivery address and lets the user pick a delivery method.
 * The address is read again from AddressManager on every resume, so a choice made in
 * AddressListActivity shows up on return. Each method first checks that an address is selected,
 * then opens OrderDeliveryDetailsActivity with a DELIVERY_TYPE string.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.utilities.DateUtils;

import java.util.Calendar;

public class OrderAddressActivity extends BaseActivity {

    public static final String DELIVERY_ORDER_TYPE = "DELIVERY_ORDER_TYPE";
    public static final String DELIVERY_DATE = "DELIVERY_DATE";
    public static final String DELIVERY_TIME = "DELIVERY_TIME";
    private static final String ORDER_ID = "ORDER_ID";

    private LinearLayout mAddressAreaView;
    private TextView mAddressTypeTextView;
    private TextView mAddressNameTextView;
    private TextView mAddressDetailsTextView;
    private TextView mAddressButton;
    private View mDoorDeliveryClickView;
    private View mClickAndCollectClickView;
    private View btExpressDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setUpViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpAddressViews();
        // Re-enables the options that openPlaceOrderPage disabled, so they work again after
        // returning from the details screen.
        enableActionButton();
    }

    private void initViews() {
        mAddressAreaView = findViewById(R.id.addressAreaView);
        mAddressNameTextView = findViewById(R.id.addressNameTextView);
        mAddressTypeTextView = findViewById(R.id.addressTypeTextView);
        mAddressDetailsTextView = findViewById(R.id.addressDetailsTextView);
        mAddressButton = findViewById(R.id.addressButton);
        mClickAndCollectClickView = findViewById(R.id.clickAndCollectClickView);
        mDoorDeliveryClickView = findViewById(R.id.doorDeliveryClickView);
        btExpressDelivery = findViewById(R.id.btExpressDelivery);
    }

    private void setUpViews() {
        // Makes the express option visible only when the hour is from 10 to 17. For example, 9:59
        // gives hour 9 and 18:00 gives hour 18, so both fail, while 17:59 passes. The check runs
        // once, in onCreate.
        int currentHour = DateUtils.now().get(Calendar.HOUR_OF_DAY);
        if (currentHour > 9 && currentHour < 18) {
            btExpressDelivery.setVisibility(View.VISIBLE);
        }
    }

    private void setUpAddressViews() {
        Address currentAddress = AddressManager.getInstance().getSelectedAddress(this);
        // With no selected address, the address area is hidden and the fields keep their old text.
        if (currentAddress == null ) {
            mAddressAreaView.setVisibility(View.GONE);
            return;
        }
        mAddressAreaView.setVisibility(View.VISIBLE);
        mAddressTypeTextView.setText(currentAddress.getType());
        mAddressNameTextView.setText(currentAddress.getName());
        mAddressDetailsTextView.setText(currentAddress.detailsString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setListeners() {
        btExpressDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These strings are passed as the DELIVERY_TYPE extra, so the details screen
                // depends on their exact spelling.
                openPlaceOrderPage("Smart Delivery");
            }
        });

        mDoorDeliveryClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceOrderPage("Delivery");
            }
        });

        mClickAndCollectClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceOrderPage("Click & Collect");
            }
        });
        mAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderAddressActivity.this, AddressListActivity.class));
            }
        });
    }

    private void openPlaceOrderPage(String deliveryType) {
        // With no selected address, only a snackbar appears and nothing is disabled.
        if (!validInput()) return;

        disableActionButton();
        Intent intent = new Intent(OrderAddressActivity.this, OrderDeliveryDetailsActivity.class);
        intent.putExtra("DELIVERY_TYPE", deliveryType);
        startActivity(intent);
    }

    /**
     * Blocks repeat taps on the door-delivery and click-and-collect options until onResume enables
     * them again.
     */
    private void disableActionButton() {
        mDoorDeliveryClickView.setEnabled(false);
        mClickAndCollectClickView.setEnabled(false);
    }
    private void enableActionButton() {
        mDoorDeliveryClickView.setEnabled(true);
        mClickAndCollectClickView.setEnabled(true);
    }

    /**
     * Reads the selected address fresh from AddressManager rather than relying on what is shown on
     * screen.
     */
    private boolean validInput() {
        if (AddressManager.getInstance().getSelectedAddress(this) == null) {
            Snackbar.make(mAddressButton, "Please select an address to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
