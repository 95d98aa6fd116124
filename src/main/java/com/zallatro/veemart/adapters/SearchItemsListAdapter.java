/*
 * Renders search results as a list of catalogue items. Each row shows the name, a struck-through
 * MRP, the deal price, a whole-number discount percentage, an image and a sold-out overlay, plus
 * favourite, share and add-to-cart controls. setItemsList supplies the rows and triggers a full
 * rebind. onCreateViewHolder inflates a row and ViewHolder looks up its views once, after which
 * onBindViewHolder fills them for each position. Favourite state is read from the ItemManager
 * singleton on every bind and cart additions go through CartManager, so the adapter keeps no
 * per-row selection state of its own.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.ItemDetailActivity;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.utilities.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class SearchItemsListAdapter extends RecyclerView.Adapter<SearchItemsListAdapter.ViewHolder> {
    /**
     * Null until setItemsList is first called; getItemCount treats that as an empty list.
     */
    private List<Item> mItemsList;
    private final Context mContext;
    private Cart cart;

    public SearchItemsListAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public SearchItemsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_search_items, parent, false);
        return new SearchItemsListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchItemsListAdapter.ViewHolder holder, int position) {
        // position stays within 0..size-1 because getItemCount reports the size of this same list.
        final Item item = mItemsList.get(position);

        holder.mItemNameTextView.setText(item.getName());
        holder.mMrpTextView.setText("MRP " + Utilities.getRupeeString(item.getMrp()));
        holder.mOfferPriceTextView.setText("DEAL " + Utilities.getRupeeString(item.getPrice()));

        // Both branches are needed because holders are recycled: a row that showed the overlay for
        // a sold-out item must hide it again when rebound to an available one.
        if (item.isSoldOut()) {
            holder.mSoldOutView.setVisibility(View.VISIBLE);
        } else {
            holder.mSoldOutView.setVisibility(View.GONE);
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // The ratio is cast to int before formatting, so the fraction is already truncated and the
        // one-decimal setting has nothing left to show. For example, a discount of 15 on an MRP of
        // 40 gives 37.5, which is cast to 37 and shown as "37% OFF".
        String percentage = decimalFormat.format(
                (int) ((item.getDiscount().floatValue() / item.getMrp().floatValue()) * 100)
        );
        holder.mOfferTextView.setText(percentage + "% OFF");


        // A null or empty image value falls to the else branch and loads the bundled no-image
        // drawable instead of a URL. Any exception thrown while starting the remote load is
        // printed and not rethrown, so binding carries on.
        if (item.getImage() != null && !item.getImage().equals("")) {
            try {
                Glide.with(mContext).load(item.getImage())
                        .placeholder(R.drawable.photo_default)
                        .into(holder.mItemImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(mContext).load(R.drawable.no_image_availiable)
                    .placeholder(R.drawable.no_image_availiable)
                    .into(holder.mItemImageView);
        }

        // A null lookup means the item is not a favourite, and the result decides which of the two
        // star views is visible.
        if (ItemManager.getInstance().getFavoriteItemWithId(item.getModelId()) == null) {
            setFavoriteIconColor(false, holder);
        } else {
            setFavoriteIconColor(true, holder);
        }

        // Tapping a sold-out row does nothing; otherwise the item's model id is passed under
        // "ITEM_ID" to open ItemDetailActivity.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.isSoldOut()) {
                    return;
                }
                Intent intent = new Intent(mContext, ItemDetailActivity.class);
                intent.putExtra("ITEM_ID", item.getModelId());
                mContext.startActivity(intent);
            }
        });
        holder.mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image URI is taken from whatever the row's image view currently holds,
                // through Utilities.getLocalBitmapUri.
                Utilities.shareItem(mContext, item, Utilities.getLocalBitmapUri(holder.mItemImageView));
            }
        });
        // Sold-out items cannot be added, and the add also requires isLoggedInForCarting to return
        // true.
        holder.mCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSoldOut()) {
                    return;
                }
                if (CartManager.getInstance(mContext).isLoggedInForCarting(mContext)) {
                    CartManager.getInstance(mContext).increaseCartCountExternal(item, mContext,false);
                }
            }
        });
        // Both star views share the same action: toggle the item in ItemManager, then rebind this
        // row so the favourite lookup swaps which star is shown.
        holder.mFavoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemManager.getInstance().toggleFavoriteItem(item, mContext);
                notifyItemChanged(position);
            }
        });
        holder.mFavoriteSelectedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemManager.getInstance().toggleFavoriteItem(item, mContext);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Exactly one of the two star views is visible at a time, and the selected one marks a
     * favourite.
     */
    private void setFavoriteIconColor(boolean isFavorite, SearchItemsListAdapter.ViewHolder holder) {
        if (isFavorite) {
            holder.mFavoriteSelectedImageView.setVisibility(View.VISIBLE);
            holder.mFavoriteImageView.setVisibility(View.GONE);
        } else {
            holder.mFavoriteSelectedImageView.setVisibility(View.GONE);
            holder.mFavoriteImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mItemsList == null) {
            return 0;
        }
        return mItemsList.size();
    }

    /**
     * Keeps the caller's list reference and rebinds every row; passing null leaves the list empty.
     */
    public void setItemsList(List<Item> itemsList) {
        mItemsList = itemsList;
        notifyDataSetChanged();
    }

    public void setCart(Cart cart) {
        this.cart = cart;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mRootView;
        private final ImageView mItemImageView;
        private final TextView mItemNameTextView;
        private final TextView mMrpTextView;
        private final TextView mOfferPriceTextView;
        private final View mCartButton;
        private final AppCompatImageView mFavoriteImageView;
        private final AppCompatImageView mFavoriteSelectedImageView;
        private final TextView mOfferTextView;
        private final ImageView mShareImageView;
        private final View mSoldOutView;

        ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.rootView);
            mItemImageView = itemView.findViewById(R.id.itemImageView);
            mOfferTextView = itemView.findViewById(R.id.offerTextView);
            mItemNameTextView = itemView.findViewById(R.id.itemNameTextView);
            mMrpTextView = itemView.findViewById(R.id.mrpTextView);
            // Set once per holder, since paint flags persist when the holder is recycled, so every
            // bound MRP appears struck through.
            mMrpTextView.setPaintFlags(mMrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mOfferPriceTextView = itemView.findViewById(R.id.offerPriceTextView);
            mShareImageView = itemView.findViewById(R.id.shareImageView);
            mCartButton = itemView.findViewById(R.id.tvAddToCart);
            mFavoriteImageView = itemView.findViewById(R.id.favoriteImageView);
            mFavoriteSelectedImageView = itemView.findViewById(R.id.favoriteSelectedImageView);
            mSoldOutView = itemView.findViewById(R.id.flSoldout);
        }
    }
}
