/*
 * Fetches the customer's coupons and vouchers once, when the screen is created, and lists them, or
 * shows an empty message when there are none. A progress dialog covers the request and is
 * dismissed in both callbacks. A failure only shows a toast and leaves the views as the layout set
 * them.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.SCCouponsListAdapter;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.SCCouponsResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.List;

public class SCCouponsActivity extends BaseActivity {
    private RecyclerView rvData;
    private AppCompatTextView tvEmpty;
    private SCCouponsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and displays that
        // are not secure.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sc_coupons);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setupData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setupData() {
        mAdapter = new SCCouponsListAdapter();
        rvData.setAdapter(mAdapter);
        callScCouponsApi();
    }

    private void callScCouponsApi() {
        ProgressDialogManager.getInstance(this).setProgressMessage("Fetching coupons and vouchers...").show();
        APIManager.getApiService(this).getSCCoupons().enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ProgressDialogManager.getInstance(SCCouponsActivity.this).dismiss();
                // The cast relies on the getSCCoupons call yielding an SCCouponsResponseModel; its
                // data's history is the list shown.
                SCCouponsResponseModel scCouponsResponseModel = (SCCouponsResponseModel) responseModel;
                List<SCCouponsResponseModel.SCCoupon> listSCCoupons = scCouponsResponseModel.getData().history;
                setCouponsData(listSCCoupons);
            }


            @Override
            public void error(String errorMessage) {
                ProgressDialogManager.getInstance(SCCouponsActivity.this).dismiss();
                ToastUtils.makeText(SCCouponsActivity.this, "Failed to fetch coupons and vouchers", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initViews() {
        rvData = findViewById(R.id.rvData);
        tvEmpty = findViewById(R.id.tvEmpty);
    }

    void setCouponsData(List<SCCouponsResponseModel.SCCoupon> data) {
        // A null list and an empty list are treated alike: the list is hidden and the empty text
        // is shown, and the adapter is left untouched.
        if (data == null || data.size() <= 0) {
            rvData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            rvData.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            // Only here does the adapter get data; the visibility switch above means exactly one
            // of the list and the empty text is shown.
            mAdapter.setData(data);
        }
    }


}
