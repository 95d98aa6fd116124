/*
 * Places a toolbar in the host activity as its action bar, with an empty title, and shows the
 * cart's item count and payable amount. Tapping the cart status area opens CartActivity, except
 * when the host already is CartActivity. The two labels are found in onCreateView and filled by
 * cartChanged. CartManager calls cartChanged only between onStart and onStop, while the fragment
 * is registered.
 */
package com.zallatro.veemart.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.CartActivity;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Objects;

public class AppBarFragment extends Fragment implements CartManager.NotificationListenerCart
{
    private TextView mCartCountTexView;
    private TextView mNetPayableAmountTextView;

    public AppBarFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_app_bar, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The cast requires the host to be an AppCompatActivity; any other host throws a
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(toolbar);
        // Clears the default title, which would otherwise show in the toolbar.
        Objects.requireNonNull(activity.getSupportActionBar()).setTitle("");

        initViews(rootView);
        setListeners(rootView);

        return rootView;
    }

    private void initViews(View view)
    {
        mCartCountTexView = view.findViewById(R.id.cartCountTexView);
        mNetPayableAmountTextView = view.findViewById(R.id.netPayableAmountTextView);
    }

    private void setListeners(View rootView)
    {
        // Inside CartActivity no click handler is attached, so tapping the status area cannot
        // launch the cart screen on top of itself.
        if (!(getContext() instanceof CartActivity)) {
            rootView.findViewById(R.id.cartStatusView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CartActivity.class);
                    // CLEAR_TOP reuses an existing CartActivity in the task and closes the
                    // activities above it, rather than stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        CartManager.getInstance(getContext()).addCartChangedListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        CartManager.getInstance(getContext()).removeCartChangedListener(this);
    }

    @Override
    public void cartChanged(Cart cart)
    {
        // The count comes from CartManager's static helper rather than from the cart directly, and
        // the amount is formatted as a rupee string.
        mCartCountTexView.setText(String.valueOf(CartManager.getCartItemCount(cart)));
        mNetPayableAmountTextView.setText(Utilities.getRupeeString(cart.getAmountPayable()));
    }
}
