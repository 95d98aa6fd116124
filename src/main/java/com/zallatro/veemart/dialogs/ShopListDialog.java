/*
 * Lists the shops from ShopManager in a vertical list and hands the tapped shop to a listener
 * before closing. The constructor loads the first list, inflates the layout and attaches an inner
 * adapter that reads the dialog's own shop list and listener directly. Calling setShops swaps that
 * list and redraws the rows. Back presses and outside touches are turned off, so tapping a shop
 * name is how this code closes the dialog.
 */
package com.zallatro.veemart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;

import java.util.List;
import java.util.Objects;

public class ShopListDialog extends Dialog
{
    private final ShopListAdapter mAdapter;
    private final ShopSelectListener mListener;
    private final RecyclerView mRecyclerView;
    /**
     * Shared with the inner adapter, which reads it on every bind and count; a null list shows
     * zero rows.
     */
    private List<Shop> mShops;

    public interface ShopSelectListener
    {
        void selectedShop(Shop shop);
    }

    public ShopListDialog(Context context, ShopSelectListener listener)
    {
        super(context);
        // Together with setCancelable(false), keeps the dialog open until a shop is chosen.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        this.mListener = listener;
        this.mShops = ShopManager.getInstance().getShops(context);

        setContentView(R.layout.dialog_shop_list);
        mRecyclerView = findViewById(R.id.shopListView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ShopListAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Replaces the list without copying it; the full refresh is needed because the adapter holds
     * no list of its own.
     */
    public void setShops(List<Shop> shops)
    {
        this.mShops = shops;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Non-static inner class, so it reads mShops and mListener and can call the dialog's dismiss.
     */
    class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder>
    {
        private final Context context;

        ShopListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public ShopListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shop, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShopListAdapter.ViewHolder holder, int position)
        {
            final Shop shop = mShops.get(position);
            holder.mItemNameTextView.setText(shop.getName());
            // Only the name text is clickable, not the whole row; the shop is captured as final so
            // the click reports the shop bound at that position.
            holder.mItemNameTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The listener runs before dismiss, while the dialog is still showing.
                    mListener.selectedShop(shop);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return (mShops == null) ? 0 : mShops.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            final TextView mItemNameTextView;

            ViewHolder(View itemView)
            {
                super(itemView);
                mItemNameTextView = itemView.findViewById(R.id.nameTextView);
            }
        }
    }
}
