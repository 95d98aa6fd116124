/*
 * Lists the items of one sub-category, chosen by the SELECTED_CATEGORY extra. onCreate resolves
 * the sub-category from ItemManager, asks ItemManager to sync its items, and sets up a
 * RecyclerView backed by an ItemsListAdapter. While started, the activity receives item-list and
 * cart updates from ItemManager and CartManager and forwards both to the adapter.
 */
package com.zallatro.veemart.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.ItemsListAdapter;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.SubCategory;

import java.util.List;

public class ItemsActivity extends BaseActivity implements ItemManager.NotificationListenerItem, CartManager.NotificationListenerCart {

    private SubCategory mSubCategory;
    private RecyclerView mItemListView;
    private ItemsListAdapter mAdapter;
    private TextView mSubCategoryNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        int subCategoryId = getIntent().getIntExtra("SELECTED_CATEGORY", 0);
        // An id of 0 means no sub-category was passed, so the screen closes before any view setup.
        if (subCategoryId == 0) {
            finish();
            return;
        }
        mSubCategory = ItemManager.getInstance().getSubCategoryWithId(subCategoryId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Called before the views exist. List updates reach the adapter through itemsListChanged,
        // which is registered in onStart, after onCreate has built mAdapter.
        ItemManager.getInstance().syncItemsList(mSubCategory, this, true);

        initViews();
        setupViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are live from onStart to onStop, so updates arrive only while the screen is
        // visible.
        ItemManager.getInstance().addItemListener(this, this);
        CartManager.getInstance(this).addCartChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ItemManager.getInstance().removeItemListener(this);
        CartManager.getInstance(this).removeCartChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mItemListView = findViewById(R.id.itemListView);
        mSubCategoryNameTextView = findViewById(R.id.subCategoryNameTextView);
    }

    private void setupViews() {
        mSubCategoryNameTextView.setText(mSubCategory.getName());
        mAdapter = new ItemsListAdapter();
        mItemListView.setAdapter(mAdapter);
    }

    private void setListeners() {

    }

    @Override
    public void itemsListChanged(List<Item> itemsList, Context context) {
        mAdapter.setItemsList(itemsList);
    }

    @Override
    public SubCategory getSubCategory() {
        return mSubCategory;
    }

    @Override
    public void cartChanged(Cart cart) {
        mAdapter.setCart(cart);
    }
}
