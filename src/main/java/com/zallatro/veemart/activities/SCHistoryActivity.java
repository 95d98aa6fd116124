/*
 * Shows a smart club name, point balance and transaction list fetched from the server by a request
 * that takes no arguments. onCreate binds the views, attaches an empty adapter to the list and
 * only then starts the request, so the adapter exists before any response can reach setTxData. A
 * progress dialog covers the wait and is dismissed in both callbacks. On success the header and
 * list are filled; on error only a toast appears and the views keep their layout defaults.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.SCTxListAdapter;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.SCHistoryResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

public class SCHistoryActivity extends BaseActivity {
    private AppCompatTextView tvName, tvPoint,tvEmpty;
    private RecyclerView rvData;
    private SCTxListAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_history);
        // Turns on the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setupData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation simply closes this screen; every menu item is reported as handled because
        // true is returned unconditionally.
        if(item.getItemId()== android.R.id.home)
            finish();
        return true;
    }

    private void setupData() {
        mAdapter = new SCTxListAdapter();
        rvData.setAdapter(mAdapter);
        callScTxApi();
    }

    private void callScTxApi() {
        ProgressDialogManager.getInstance(this)
                .setProgressMessage("Fetching transaction history...").show();
        APIManager.getApiService(this).getSCHistory()
                .enqueue(new CustomRetrofitCallback(this) {
                    @Override
                    public void success(APIBaseResponseModel model) {
                        ProgressDialogManager.getInstance(SCHistoryActivity.this).dismiss();
                        // The generic callback model is cast to the history response type, which
                        // relies on getSCHistory producing that model.
                        SCHistoryResponseModel.RewardHistoryData data = ((SCHistoryResponseModel) model).getData();
                        setTxData(data);
                    }

                    @Override
                    public void error(String message) {
                        ProgressDialogManager.getInstance(SCHistoryActivity.this).dismiss();
                        ToastUtils.makeText(SCHistoryActivity.this, "Failed to fetch transaction history", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initViews() {
        rvData = findViewById(R.id.rvData);
        tvEmpty=findViewById(R.id.tvEmpty);
        tvName = findViewById(R.id.tvName);
        tvPoint = findViewById(R.id.tvPoint);
    }

    void setTxData(SCHistoryResponseModel.RewardHistoryData data) {
        tvName.setText(data.name);
        // Concatenating with an empty string turns the point value into a String before it reaches
        // setText.
        tvPoint.setText(""+data.point);
        // A non-empty history swaps the list in for the empty message. With zero entries the list
        // is hidden and the adapter is not given data, so it keeps the empty state it was created
        // with.
        if (data.history.size()>0)
        {
            rvData.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            mAdapter.setData(data.history);
        }else
        {
            rvData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }
}
