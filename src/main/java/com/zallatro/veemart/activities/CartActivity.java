/*
 * Shows the current shop's cart with its totals and opens the address step for checkout. onCreate
 * needs a chosen shop, then sets up the list, views and checkout button before registering with
 * CartManager. The cartChanged callback is the one place that fills the adapter and every total
 * field. onResume closes the screen when no login token is stored, and onDestroy unregisters the
 * listener that onCreate added. Checkout first asks CartManager for items that are no longer
 * available and blocks the move to OrderAddressActivity while any remain.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.CartItemsListAdapter;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.CartItem;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends BaseActivity implements CartManager.NotificationListenerCart {

    private CartItemsListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private TextView mCartAmountTextView, mCheckOutButton, mDeliveryChargeTextView, mDiscountTextView,
            mNetPayableAmountTextView, mCartCountPaginationTextView, mSubTotalTextView;
    /**
     * Read once in onCreate; cartChanged uses its delivery charge and free-delivery threshold, so
     * it must be non-null before the listener is registered.
     */
    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mShop = ShopManager.getInstance().getShop(this);
        // Without a shop there is no delivery data, so the screen closes before any view or
        // listener is set up.
        if (mShop == null) {
            ToastUtils.makeText(this, "Choose you shop to get cart details.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
        setupViews();
        setListeners();
        // Registered last, after mShop and every view exist, because callbacks write straight into
        // them.
        CartManager.getInstance(this).addCartChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so coming back to this screen after
        // logging out closes it.
        if(SharedPreferenceManager.getInstance().getPerishableToken(this).equalsIgnoreCase("")) {
            ToastUtils.makeText(this, "Login to see your cart", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the manager stops calling into this activity
        // once it is destroyed.
        CartManager.getInstance(this).removeCartChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.cartRecyclerView);
        mCartAmountTextView = findViewById(R.id.cartAmountTextView);
        mCheckOutButton = findViewById(R.id.checkoutButton);
        mDeliveryChargeTextView = findViewById(R.id.deliveryChargeTextView);
        mDiscountTextView = findViewById(R.id.discountTextView);
        mNetPayableAmountTextView = findViewById(R.id.cartNetPayableAmountTextView);
        mCartCountPaginationTextView = findViewById(R.id.tvCartCountPagination);
        mSubTotalTextView = findViewById(R.id.tvSubTotal);

    }

    private void setupViews() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CartItemsListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mCheckOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CartItem> unavailableItems = CartManager.getInstance(CartActivity.this)
                        .getUnavailableItemsOfCurrentCart();
                // Example: unavailable Milk and Bread build "Milk, Bread, ", which is trimmed to
                // "Milk, Bread"; the size check ensures the two characters exist to trim.
                if (unavailableItems.size() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (CartItem item : unavailableItems) {
                        names.append(item.itemName).append(", ");
                    }
                    // drop the trailing ", " separator
                    names.setLength(names.length() - 2);
                    String message = names.toString() + " are not available now. Please remove these items from cart to proceed";
                    ToastUtils.makeText(CartActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }

                startActivity(new Intent(CartActivity.this, OrderAddressActivity.class));
            }
        });
    }

    @Override
    public void cartChanged(Cart cart) {
        // Starts as the shop's charge and is set to zero below when the cart reaches the
        // free-delivery threshold.
        Float deliveryCharge = mShop.getDeliveryCharge();
        // A null or empty cart resets the amounts to zero, clears the list and disables checkout,
        // while the shop's charge is still shown.
        if (cart == null || cart.getCartItems().size() == 0) {
            mCartAmountTextView.setText(Utilities.getRupeeString("0.0"));
            mCheckOutButton.setEnabled(false);
            mAdapter.setDataSet(new ArrayList<CartItem>());
            mDiscountTextView.setText(Utilities.getRupeeString("0.0"));
            mNetPayableAmountTextView.setText(Utilities.getRupeeString("0.0"));
            mSubTotalTextView.setText(Utilities.getRupeeString("0.0"));
            mDeliveryChargeTextView.setText(String.valueOf(deliveryCharge));
            mCartCountPaginationTextView.setText("YOU HAVE AN EMPTY CART");
            return;
        }

        int cartCount = cart.getCartItems().size();

        // The threshold is inclusive: with a threshold of 500, a cart of exactly 500 pays no
        // delivery, while 499 pays the full charge.
        if (cart.getAmountPayable() >= mShop.getDeliveryThreshold()) {
            deliveryCharge = 0f;
        }

        mCartAmountTextView.setText(Utilities.getRupeeString(cart.getAmountPayable()));
        mCheckOutButton.setEnabled(true);
        mAdapter.setDataSet(cart.getCartItems());

        // The shown discount is the total discount less the offer discount and rounding, e.g. 50 -
        // 10 - 2 displays 38.
        mDiscountTextView.setText(Utilities.getRupeeString(cart.getTotalDiscount() - cart.getOfferDiscountAmount() - cart.getRoundedAmount()));
        // Delivery is added after the threshold check, e.g. 300 with a charge of 40 gives 340,
        // while 600 over a 500 threshold stays 600.
        mNetPayableAmountTextView.setText(Utilities.getRupeeString(cart.getAmountPayable() + deliveryCharge));
        mSubTotalTextView.setText(Utilities.getRupeeString(cart.getAmountPayable() + deliveryCharge));

        mDeliveryChargeTextView.setText(Utilities.getRupeeString(deliveryCharge));

        mCartCountPaginationTextView.setText("YOU HAVE " + cartCount + " ITEMS IN CART");
    }
}
