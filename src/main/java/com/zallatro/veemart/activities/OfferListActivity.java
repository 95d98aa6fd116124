/*
 * Lists offers from OffersManager, fetching again on every resume and on pull-to-refresh. Each
 * successful result replaces the adapter's list and switches between the list and the empty-state
 * text. Failures stop the refresh spinner and show a toast, unless the message is empty.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.OfferListAdapter;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.models.Offer;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.List;

public class OfferListActivity extends BaseActivity {

    private static final String TAG = "NotificationListActivit";

    private OfferListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);

        initViews();
        setupViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchListOfOffers();
    }

    /**
     * Makes the fetch silent when the adapter already holds items. On the first resume the adapter
     * is empty, so the fetch is not silent; later resumes with offers shown are silent. mAdapter
     * is ready here because onCreate runs setupViews before onResume.
     */
    private void fetchListOfOffers() {
        fetchListOfOffers(mAdapter.getItemCount() > 0 );
    }

    private void fetchListOfOffers(boolean silentFetch) {
        OffersManager.getInstance().fetchListOfOffers(this, silentFetch, new OffersManager.Listener() {
            @Override
            public void onSuccess(List<Offer> offerList, int responseCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty result hides the list and shows the empty text. The adapter still
                // receives the empty list.
                if (offerList.size() > 0) {
                    mEmptyTextView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyTextView.setVisibility(View.VISIBLE);
                }
                mAdapter.setOfferList(offerList);
            }

            @Override
            public void onFailure(String errorMessage) {
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty message only stops the spinner, skipping both the listener's default
                // handling and the toast.
                if ("".equals(errorMessage)) return;
                super.onFailure(errorMessage);
                ToastUtils.makeText(OfferListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.notificationsListRecyclerView);
        mEmptyTextView = findViewById(R.id.emptyTextView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    }

    private void setupViews() {
        mAdapter = new OfferListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always passes true.
                fetchListOfOffers(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
