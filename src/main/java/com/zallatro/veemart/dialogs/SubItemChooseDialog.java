/*
 * Shows the sub-items of one item in a list built in code as the dialog's entire content. The
 * adapter also keeps a cart, which is supplied by CartManager. The dialog registers for cart
 * changes in onStart and unregisters in onStop, so the adapter gets cart updates only while the
 * dialog is on screen.
 */
package com.zallatro.veemart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.adapters.SubItemsListAdapter;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Item;

import java.util.Objects;

public class SubItemChooseDialog extends Dialog implements CartManager.NotificationListenerCart
{
    private final SubItemsListAdapter mAdapter;

    public SubItemChooseDialog(@NonNull Context context, Item item)
    {
        super(context);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.mAdapter = new SubItemsListAdapter(context);
        mAdapter.setItem(item);
        recyclerView.setAdapter(mAdapter);
        setContentView(recyclerView);

        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        CartManager.getInstance(getContext()).addCartChangedListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        CartManager.getInstance(getContext()).removeCartChangedListener(this);
    }

    @Override
    public void cartChanged(Cart cart)
    {
        // Passes each new cart to the adapter so it can refresh rows against current cart
        // contents.
        mAdapter.setCart(cart);
    }
}
