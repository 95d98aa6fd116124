/*
 * Shows a dialog of eleven fixed weights, from 100 g to 25 Kg, and reports which weight row the
 * user tapped. Each row's price is the item's price scaled by weight, with the 1 Kg row showing
 * the price unchanged. The constructor inflates the layout, widens the window, keeps the listener,
 * fills in the prices and then wires the row clicks, in that order. Prices must be filled after
 * setContentView, because findViewById only searches the inflated layout. Each row click closes
 * the dialog first and then calls the matching callback, so the caller acts once the dialog is
 * already dismissed.
 */
package com.zallatro.veemart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Objects;

/**
 * Modal weight picker for a single item; the chosen weight is returned only through
 * OnClickListener.
 */
public class ItemQuantityChooseDialog extends Dialog
{
    /**
     * May be null; every click handler checks it, so the dialog still closes without a listener.
     */
    private OnClickListener listener;

    /**
     * One argument-free callback per weight row, so the caller must itself remember which item the
     * dialog was opened for.
     */
    public interface OnClickListener
    {
        void _100gPressed();
        void _250gPressed();
        void _500gPressed();
        void _1KgPressed();
        void _1_5KgPressed();
        void _2KgPressed();
        void _2_5KgPressed();
        void _3KgPressed();
        void _5KgPressed();
        void _10KgPressed();
        void _25KgPressed();
    }

    /**
     * The itemId is used once, to look up the price; it is not kept after construction.
     */
    public ItemQuantityChooseDialog(@NonNull Context context, int itemId, OnClickListener listener)
    {
        super(context);
        setContentView(R.layout.dialog_item_quantity_choose);
        // Stretches the dialog to full screen width with height fitted to content; requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        setupViews(itemId);
        setClickListeners();
    }

    /**
     * Scales the item's price into each weight's label, for example a price of 80 gives 8 for 100
     * g, 20 for 250 g, 200 for 2.5 Kg and 2000 for 25 Kg.
     */
    private void setupViews(int itemId)
    {
        // When no item matches the id, the lookup gives null and every price label keeps whatever
        // text the layout defines.
        Item item = ItemManager.getInstance().getItemWithId(getContext(), itemId);
        if (item != null) {
            // Boxed Float, unboxed in each multiplication below; the multipliers are weights
            // expressed as fractions or multiples of 1 Kg.
            Float price = item.getPrice();
            ((TextView)findViewById(R.id.price_100g)).setText(Utilities.getRupeeString(price * 0.1f));
            ((TextView)findViewById(R.id.price_250g)).setText(Utilities.getRupeeString(price * 0.25f));
            ((TextView)findViewById(R.id.price_500g)).setText(Utilities.getRupeeString(price * 0.5f));
            ((TextView)findViewById(R.id.price_1Kg)).setText(Utilities.getRupeeString(price));
            ((TextView)findViewById(R.id.price_1_5Kg)).setText(Utilities.getRupeeString(price * 1.5f));
            ((TextView)findViewById(R.id.price_2Kg)).setText(Utilities.getRupeeString(price * 2f));
            ((TextView)findViewById(R.id.price_2_5Kg)).setText(Utilities.getRupeeString(price * 2.5f));
            ((TextView)findViewById(R.id.price_3Kg)).setText(Utilities.getRupeeString(price * 3f));
            ((TextView)findViewById(R.id.price_5Kg)).setText(Utilities.getRupeeString(price * 5f));
            ((TextView)findViewById(R.id.price_10Kg)).setText(Utilities.getRupeeString(price * 10f));
            ((TextView)findViewById(R.id.price_25Kg)).setText(Utilities.getRupeeString(price * 25f));
        }
    }

    /**
     * Gives each of the eleven row containers its own handler; every handler has the same
     * dismiss-then-notify shape.
     */
    private void setClickListeners()
    {
        findViewById(R.id.parent_100g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before notifying means a listener that opens another dialog or screen
                // will not find this one still showing.
                dismiss();
                if (listener != null) {
                    listener._100gPressed();
                }
            }
        });

        findViewById(R.id.parent_250g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._250gPressed();
                }
            }
        });

        findViewById(R.id.parent_500g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._500gPressed();
                }
            }
        });

        findViewById(R.id.parent_1Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._1KgPressed();
                }
            }
        });

        findViewById(R.id.parent_1_5Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._1_5KgPressed();
                }
            }
        });

        findViewById(R.id.parent_2Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._2KgPressed();
                }
            }
        });

        findViewById(R.id.parent_2_5Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._2_5KgPressed();
                }
            }
        });

        findViewById(R.id.parent_3Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._3KgPressed();
                }
            }
        });

        findViewById(R.id.parent_5Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._5KgPressed();
                }
            }
        });

        findViewById(R.id.parent_10Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._10KgPressed();
                }
            }
        });

        findViewById(R.id.parent_25Kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener._25KgPressed();
                }
            }
        });
    }
}
