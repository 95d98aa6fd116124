/*
 * Lists the sub items of one item, each with quantity controls, under a single header row at
 * position 0. getItemViewType marks position 0 as HEADER and every other position as ITEM, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills only item rows, mapping
 * adapter position p to sub item p - 1. Quantities are read from the Cart passed to setCart, while
 * the plus and minus buttons send changes to CartManager. The shown counts change only when a new
 * cart is set, because setCart triggers a full rebind.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.CartItem;
import com.zallatro.veemart.models.db.CartSubItem;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.SubItem;
import com.zallatro.veemart.utilities.Utilities;

public class SubItemsListAdapter extends RecyclerView.Adapter<SubItemsListAdapter.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER = 0;
    private final static int ITEM = 1;

    private Item mItem;
    private final Context context;
    private Cart cart;

    public SubItemsListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SubItemsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_sub_item_header, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_sub_item, parent, false);
            return new ViewHolderItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final SubItemsListAdapter.ViewHolder holder, int position) {
        // The header holder is a plain ViewHolder with nothing to bind, so only ViewHolderItem
        // rows are filled.
        if (holder instanceof ViewHolderItem) {
            final ViewHolderItem viewHolder = (ViewHolderItem) holder;
            // Offset by one for the header: with three sub items, positions 1, 2 and 3 read
            // indices 0, 1 and 2.
            final SubItem subItem = mItem.getSubItems().get(position - 1);
            viewHolder.mItemDescTextView.setText(subItem.getDescription() + " - " + Utilities.getRupeeString(subItem.getPrice()));
            // The count falls back to "0" at each step where a lookup comes up empty: no cart, no
            // cart entry for the parent item, or no entry for this sub item.
            if (cart == null) {
                viewHolder.mItemCartCountTextView.setText("0");
            } else {
                CartItem cartItem = cart.getCartItemWithItemId(mItem.getModelId());
                if (cartItem == null) {
                    viewHolder.mItemCartCountTextView.setText("0");
                } else {
                    CartSubItem cartSubItem = cartItem.getCartSubItemWithItemId(subItem.getModelId());
                    if (cartSubItem == null){
                        viewHolder.mItemCartCountTextView.setText("0");
                    }else {
                        viewHolder.mItemCartCountTextView.setText(Utilities.getQuantityString(cartSubItem.getQuantity().floatValue(), mItem.getLooseAvailable()));
                    }
                }
            }

            // Both buttons act only when isLoggedInForCarting returns true. They change the cart
            // through CartManager and do not update this row's text directly.
            viewHolder.mCartPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
                        CartManager.getInstance(context).increaseCartCountExternal(mItem, subItem, context);
                    }
                }
            });
            viewHolder.mCartMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
                        CartManager.getInstance(context).reduceCartCountExternal(mItem, subItem, context);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no item there are no rows at all, not even the header. Otherwise there is one
        // header plus one row per sub item, so four sub items give five rows.
        if (mItem == null) {
            return 0;
        }
        return mItem.getSubItems().size() + 1;
    }

    /**
     * Setting a new item rebinds every row, including the header.
     */
    public void setItem(Item item) {
        mItem = item;
        notifyDataSetChanged();
    }

    public void setCart(Cart cart) {
        this.cart = cart;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }
        return ITEM;
    }

    /**
     * Holder for sub item rows; it extends ViewHolder so that onBindViewHolder can tell the two
     * row kinds apart with instanceof.
     */
    private class ViewHolderItem extends ViewHolder {
        final RelativeLayout mRootView;
        final TextView mItemNameTextView;
        final TextView mItemDescTextView;
        final ImageButton mCartPlusButton;
        final ImageButton mCartMinusButton;
        final TextView mItemCartCountTextView;

        ViewHolderItem(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.root_view);
            mItemNameTextView = itemView.findViewById(R.id.item_name_view);
            mItemDescTextView = itemView.findViewById(R.id.description);
            mCartPlusButton = itemView.findViewById(R.id.itemCartPlusButton);
            mCartMinusButton = itemView.findViewById(R.id.itemCartMinusButton);
            mItemCartCountTextView = itemView.findViewById(R.id.item_qty_view);
        }
    }
}
