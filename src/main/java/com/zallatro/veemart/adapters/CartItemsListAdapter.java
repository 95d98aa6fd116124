/*
 * Shows cart lines with sub-category name, prices, quantity, image and a sold-out marker, and
 * turns plus, minus and delete taps into CartManager calls. Plus and minus look the item up again
 * in ItemManager by the line's item id, because the count methods take an Item; delete passes only
 * the id. Count changes go ahead only when CartManager.isLoggedInForCarting allows them. The rows
 * shown are whatever list setDataSet last passed in.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.CartItem;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.SubCategory;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CartItemsListAdapter extends RecyclerView.Adapter<CartItemsListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setDataSet is called.
     */
    private List<CartItem> mDataSet;

    public CartItemsListAdapter(Context context) {
        mDataSet = new ArrayList<>();
        this.context = context;
    }

    @Override
    public CartItemsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout_cart_preview_screen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartItemsListAdapter.ViewHolder holder, int position) {
        final CartItem cartItem = mDataSet.get(position);
        // A sub-category id with no match shows an empty name instead of failing.
        SubCategory subCategory = ItemManager.getInstance().getSubCategoryWithId(cartItem.subCategoryId);
        String subCategoryName = subCategory != null ? subCategory.getName() : "";
        holder.mSubCategoryNameTextView.setText(subCategoryName);
        holder.mItemNameTextView.setText(cartItem.itemName);
        // The main price shows the line's netAmount, while the MRP and DEAL labels use getMrp and
        // getSalesPrice of the cart item.
        holder.mItemPriceTextView.setText(Utilities.getRupeeString(cartItem.netAmount));
        holder.mMrpTextView.setText("MRP " + Utilities.getRupeeString(cartItem.getMrp()));
        holder.mOfferPriceTextView.setText("DEAL " + Utilities.getRupeeString(cartItem.getSalesPrice()));
        // Null and empty image strings both fall back to the no-image drawable. A real URL shows
        // photo_default until it loads.
        if (cartItem.itemImage != null && !"".equals(cartItem.itemImage)) {
            Glide.with(context).load(cartItem.itemImage)
                    .placeholder(R.drawable.photo_default)
                    .into(holder.mItemImageView);
        } else {
            Glide.with(context).load(R.drawable.no_image_availiable)
                    .placeholder(R.drawable.no_image_availiable)
                    .into(holder.mItemImageView);
        }

        // Turned into a String because setText(int) would treat the number as a string resource
        // id.
        holder.mItemCartCountTextView.setText(cartItem.getQuantity() + "");
        // Both branches set visibility, since a recycled holder may still carry the sold-out
        // marker of another line.
        if (cartItem.isInStock()) {
            holder.mTvSoldOut.setVisibility(View.GONE);
        } else {
            holder.mTvSoldOut.setVisibility(View.VISIBLE);

        }
        holder.mCartPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Item is fetched at tap time, not bind time. An item that has left
                // ItemManager since binding therefore shows the toast instead of being added.
                Item item = ItemManager.getInstance().getItemWithId(context, cartItem.getItemId());
                if (item == null) {
                    ToastUtils.makeText(context, "Item not available any more to add to cart").show();
                    return;
                }
                // If this check fails, the tap leaves the cart unchanged.
                if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
                    CartManager.getInstance(context).increaseCartCountExternal(item, context, false);
                }

            }
        });
        holder.mCartMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = ItemManager.getInstance().getItemWithId(context, cartItem.getItemId());
                if (item == null) {
                    ToastUtils.makeText(context, "Item not available any more, please remove from cart and retry").show();
                    return;
                }
                if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
                    CartManager.getInstance(context).reduceCartCountExternal(item, context);
                }
            }
        });
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete needs no Item lookup, so it still works for lines whose item is no longer
                // known, which is what the minus-button message asks the user to do.
                CartManager.getInstance(context).removeFromCart(cartItem.getItemId(), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Stores the given list itself, not a copy, and rebinds every row.
     */
    public void setDataSet(List<CartItem> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mSubCategoryNameTextView;
        private final TextView mItemNameTextView;
        private final TextView mItemPriceTextView;
        private final TextView mMrpTextView;
        private final TextView mOfferPriceTextView;
        private final TextView mItemCartCountTextView;
        private final ImageView mItemImageView;
        private final View mCartPlusButton;
        private final View mCartMinusButton;
        private final View mDeleteButton;
        private final View mTvSoldOut;

        ViewHolder(View itemView) {
            super(itemView);
            mSubCategoryNameTextView = itemView.findViewById(R.id.subCategoryNameTextView);
            mItemNameTextView = itemView.findViewById(R.id.itemNameTextView);
            mItemPriceTextView = itemView.findViewById(R.id.item_selling_price_view);
            mMrpTextView = itemView.findViewById(R.id.mrpTextView);
            // The strike-through is added once per holder, so the MRP stays struck through across
            // every rebind.
            mMrpTextView.setPaintFlags(mMrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mOfferPriceTextView = itemView.findViewById(R.id.offerPriceTextView);
            mItemCartCountTextView = itemView.findViewById(R.id.item_qty_view);
            mItemImageView = itemView.findViewById(R.id.item_image_view);
            mCartPlusButton = itemView.findViewById(R.id.itemCartPlusButton);
            mCartMinusButton = itemView.findViewById(R.id.itemCartMinusButton);
            mDeleteButton = itemView.findViewById(R.id.deleteButton);
            mTvSoldOut = itemView.findViewById(R.id.tvSoldOut);
        }
    }
}
