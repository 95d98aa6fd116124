/*
 * Lists the user's favourite items with their prices and images, and lets the user open, add to
 * cart or remove each one. The inner adapter reads the activity's mFavoriteItems field directly.
 * refreshItemsList replaces that list from ItemManager, notifies the adapter, then switches
 * between the list and the empty-state text. onResume closes the screen for a logged-out user and
 * otherwise reloads the list, so changes made elsewhere show on return. The cart and delete
 * actions on each row call refreshItemsList again after their change.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.db.FavoriteItem;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private FavoriteListAdapter mAdapter;
    private TextView mEmptyTextView;
    /**
     * Starts empty so getItemCount works before the first refresh; refreshItemsList replaces the
     * list rather than editing it in place.
     */
    private List<FavoriteItem> mFavoriteItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setupViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!UserManager.getInstance().isLoggedIn(this)) {
            ToastUtils.makeText(this, "Login to see your favorite items list", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Reloaded on every resume instead of once in onCreate, so favourites changed on other
        // screens appear when the user comes back.
        refreshItemsList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void refreshItemsList() {
        // The adapter keeps no list of its own and reads this field, so assigning it and then
        // notifying is enough to rebind every row.
        mFavoriteItems = ItemManager.getInstance().getFavoriteItems();
        mAdapter.notifyDataSetChanged();

        // An empty list hides the RecyclerView and shows the empty-state text in its place.
        if(mFavoriteItems.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.favoritesRecyclerView);
        mEmptyTextView = findViewById(R.id.emptyTextView);
    }

    private void setupViews() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FavoriteListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
    }

    /**
     * An inner, non-static class so it can read mFavoriteItems and start activities through the
     * outer instance.
     */
    class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_layout_favorite_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FavoriteListAdapter.ViewHolder holder, final int position) {
            // Binding is skipped when a favourite has no item, and its row is hidden so that a
            // recycled row shows and acts on no other item.
            final Item item = mFavoriteItems.get(position).getItem();
            holder.itemView.setVisibility(item == null ? View.GONE : View.VISIBLE);
            if(item == null) {
                return;
            }

            // A missing sub-category shows an empty label instead of failing.
            String subCategoryName = item.getSubCategory() != null ? item.getSubCategory().getName() : "";
            holder.mSubCategoryNameTextView.setText(subCategoryName);
            holder.mItemNameTextView.setText(item.getName());
            holder.mMrpTextView.setText("MRP " + Utilities.getRupeeString(item.getMrp()));
            holder.mOfferPriceTextView.setText("DEAL " + Utilities.getRupeeString(item.getPrice()));

            // A null or empty image path loads the bundled no-image picture; any other value is
            // loaded by Glide with a default placeholder shown meanwhile.
            if (item.getImage() == null || item.getImage().equals("")) {
                Glide.with(FavoriteActivity.this)
                        .load(R.drawable.no_image_availiable)
                        .placeholder(R.drawable.no_image_availiable)
                        .into(holder.mItemImageView);
            } else {
                Glide.with(FavoriteActivity.this)
                        .load(item.getImage())
                        .placeholder(R.drawable.photo_default)
                        .into(holder.mItemImageView);
            }

            // Listeners are set on every bind, replacing those of a recycled row, so each click
            // acts on the item captured in this call.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FavoriteActivity.this, ItemDetailActivity.class);
                    intent.putExtra("ITEM_ID", item.getModelId());
                    startActivity(intent);
                }
            });

            holder.mCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns without changing the cart when CartManager reports the user cannot
                    // add to the cart.
                    if (!CartManager.getInstance(FavoriteActivity.this).isLoggedInForCarting(FavoriteActivity.this)) {
                        return;
                    }
                    CartManager.getInstance(FavoriteActivity.this).increaseCartCountExternal(item, FavoriteActivity.this, false);
                    refreshItemsList();
                }
            });

            holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the favourite and reloads from ItemManager, so the row disappears
                    // and the empty-state text shows if it was the last one.
                    ItemManager.getInstance().deleteFavoriteItem(item);
                    refreshItemsList();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mFavoriteItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final View mRootView;
            private final ImageView mItemImageView;
            private final TextView mSubCategoryNameTextView,mMrpTextView, mOfferPriceTextView, mItemNameTextView;
            private final ImageView mCartButton;
            private final ImageView mDeleteButton;

            ViewHolder(View view) {
                super(view);

                mRootView = view.findViewById(R.id.rootView);
                mItemImageView = view.findViewById(R.id.itemImageView);
                mItemNameTextView = view.findViewById(R.id.itemNameTextView);
                mSubCategoryNameTextView = view.findViewById(R.id.subCategoryNameTextView);
                mMrpTextView = view.findViewById(R.id.mrpTextView);
                // Strikes through the MRP once per holder; the flag stays on the view across
                // rebinds of a recycled row.
                mMrpTextView.setPaintFlags(mMrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mOfferPriceTextView = view.findViewById(R.id.offerPriceTextView);
                mCartButton = view.findViewById(R.id.cartButton);
                mDeleteButton = view.findViewById(R.id.deleteButton);
            }
        }
    }
}
