/*
 * Shows the logged-in user's order history in a RecyclerView, with an empty-state message when
 * there are no orders. The activity acts as an OrderManager listener: onCreate requests the list
 * with itself as the listener, and results arrive through orderListFetchedSuccessfully or
 * orderListFetchFailed. onResume runs an unforced refresh, while swipe-to-refresh and the refresh
 * menu item force one; none of these refresh calls passes a listener of its own. onDestroy removes
 * the activity from OrderManager's listeners, and a logged-out user is sent back with a toast.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.OrderListAdapter;
import com.zallatro.veemart.managers.OrderManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.List;

public class OrderListActivity extends BaseActivity implements OrderManager.NotificationListenerOrder {

    private RecyclerView mRecyclerView;
    private OrderListAdapter mAdapter;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mOrderListSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setupViews();
        setListeners();

        // Skipped when logged out, because onResume runs right after and closes the screen in that
        // case.
        if (UserManager.getInstance().isLoggedIn(this)) {
            OrderManager.getInstance().getOrderListResponseModel(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLoggedIn(this)) {
            // Not forced, unlike the swipe and menu refreshes.
            OrderManager.getInstance().refreshOrderListResponseModel(false, this, null);
        } else {
            ToastUtils.makeText(this, "Login to see your order history", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from OrderManager's listeners once it is destroyed.
        OrderManager.getInstance().removeOrderChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            OrderManager.getInstance().refreshOrderListResponseModel(true, this, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.orderListRecyclerView);
        mEmptyTextView = findViewById(R.id.emptyTextView);
        mOrderListSwipeRefreshLayout = findViewById(R.id.orderListSwipeRefreshLayout);
    }

    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OrderListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mOrderListSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when the fetch completes.
                mOrderListSwipeRefreshLayout.setRefreshing(false);
                OrderManager.getInstance().refreshOrderListResponseModel(true, OrderListActivity.this, null);
            }
        });
    }

    @Override
    public void orderListFetchedSuccessfully(List<OrderListResponseModel.OrderResponse> orderList) {
        // A null or empty list hides the RecyclerView and shows the empty-state text instead.
        if (orderList != null && orderList.size() > 0) {
            mAdapter.setDataSet(orderList);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setText("No order found in your history.");
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void orderListFetchFailed(String error) {
        // Pressing OK on the error dialog closes the whole screen rather than leaving an empty
        // list.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        OrderListActivity.this.finish();
                    }
                })
                .create()
                .show();
    }
}
