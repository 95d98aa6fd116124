/*
 * Shows the signed-in user's saved addresses and lets them add a new one or confirm a selected one
 * for delivery. onCreate builds the views and adapter first, then registers this screen with the
 * shared AddressManager and asks it to sync, so each list it reports arrives in addressListChanged
 * and goes straight to the adapter. The listener is removed in onDestroy. Each resume checks the
 * stored perishable token and closes the screen when it is empty.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.AddressListAdapter;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.List;

public class AddressListActivity extends BaseActivity implements AddressManager.NotificationListenerAddress {

    private RecyclerView mAddressListView;
    private AddressListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initViews must run before setUpViews, which attaches the adapter to the RecyclerView
        // that initViews looks up.
        initViews();
        setUpViews();
        setListeners();

        // The action bar is non-null here because the toolbar was installed as the support action
        // bar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //register listener
        AddressManager.getInstance().addAddressListener(this, this);
        AddressManager.getInstance().syncAddressList(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returning from the add screen, so a cleared token closes
        // this screen.
        if(SharedPreferenceManager.getInstance().getPerishableToken(this).equalsIgnoreCase("")) {
            ToastUtils.makeText(this, "Login to see your address List", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AddressManager.getInstance().removeAddressListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }

    private void initViews() {
        mAddressListView    = findViewById(R.id.addressListView);
    }

    private void setUpViews() {
        mAdapter = new AddressListAdapter(this);
        mAddressListView.setLayoutManager(new LinearLayoutManager(this));
        mAddressListView.setAdapter(mAdapter);
    }

    private void setListeners() {
        findViewById(R.id.addNewAddressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddressListActivity.this, AddressNewActivity.class));
            }
        });

        findViewById(R.id.deliverHereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected address is held by AddressManager, not by this screen, so the
                // button only closes once a selection is recorded there.
                if(AddressManager.getInstance().getSelectedAddress(AddressListActivity.this) == null) {
                    ToastUtils.makeText(AddressListActivity.this, "Select an address to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void addressListChanged(List<Address> addressList) {
        mAdapter.setmAddressList(addressList);
    }
}
