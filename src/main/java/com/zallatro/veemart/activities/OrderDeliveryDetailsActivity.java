/*
 * Collects the details needed to place an order for the current cart, either by door delivery or
 * by "Click & Collect", and submits it. onCreate reads the delivery type from the intent, then
 * fills in the cart totals, the default collection date and time slot, and the click listeners.
 * onResume refreshes the selected address each time the screen is shown. Tapping the order button
 * runs validInput, syncs the cart with the server and then enqueues a create-order call. On
 * success it clears the local cart and the saved order note, forces an order-list refresh and
 * hands off to orderCompleteAction for navigation.
 */
package com.zallatro.veemart.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.OrderManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.request.CreateOrderRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.DateUtils;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * Implements both picker callbacks so the date and time dialogs write their results straight into
 * the collection labels that placeOrder later reads.
 */
public class OrderDeliveryDetailsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Intent extra key for the delivery type; init closes the screen when it is absent. The code
     * compares the value against "Click & Collect" and "Delivery".
     */
    public static final String DELIVERY_TYPE = "DELIVERY_TYPE";
    public static final String DELIVERY_DATE = "DELIVERY_DATE";
    public static final String DELIVERY_TIME = "DELIVERY_TIME";
    public static final String DELIVERY_ORDER_TYPE = "DELIVERY_ORDER_TYPE";

    /**
     * "Click & Collect" selects the pickup panel in setUpViews and the parsed collection date in
     * placeOrder. "Delivery" selects payment validation, the payment type and the success dialog.
     * Anything other than "Delivery" is validated like a collection order.
     */
    private String mDeliveryType;

    /**
     * Kept in fields so onDateSet and onTimeSet can dismiss the dialog that produced them.
     */
    private DatePickerDialog mDatePicker;
    private TimePickerDialog mTimePicker;

    private TextView mTrolleyDetailsTextView;
    private TextView mAddressNameTextView;
    private TextView mAddressTypeTextView;
    private TextView mAddressDetailsTextView;
    private TextView mCollectionDateTextView;
    private TextView mCollectionTimeTextView;
    private TextView mTrolleyAmountTextView;
    private TextView mDeliveryAmountTextView;
    private TextView mNetAmountTextView;
    private TextView mOpenOrderPreviewButton;

    private LinearLayout mClickAndCollectDataView;
    private LinearLayout mDoorDeliveryDataView;

    private RadioButton mCashOnDeliveryRadio;
    private RadioButton mCardRadio;
    private RadioButton mNetBankingRadio;
    private RadioButton mUpiRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_delivery_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When init has already called finish(), every view setup is skipped, because setUpViews
        // and the listeners would otherwise run without a delivery type.
        if (init()) {
            initViews();
            setUpViews();
            setUpOrderDateView();
            setUpOrderTimeView();
            setListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so that an address chosen on another screen shows
        // up when the user comes back here.
        setUpAddressViews();
    }

    private boolean init() {
        mDeliveryType = getIntent().getStringExtra(DELIVERY_TYPE);
        if (mDeliveryType == null) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        mAddressNameTextView = findViewById(R.id.addressNameTextView);
        mAddressTypeTextView = findViewById(R.id.addressTypeTextView);
        mAddressDetailsTextView = findViewById(R.id.addressDetailsTextView);
        mOpenOrderPreviewButton = findViewById(R.id.openOrderPreviewButton);
        mClickAndCollectDataView = findViewById(R.id.clickAndCollectDataView);
        mDoorDeliveryDataView = findViewById(R.id.doorDeliveryDataView);
        mCashOnDeliveryRadio = findViewById(R.id.cashOnDeliveryRadio);
        mCardRadio = findViewById(R.id.cardRadio);
        mNetBankingRadio = findViewById(R.id.netBankingRadio);
        mUpiRadio = findViewById(R.id.upiRadio);
        mCollectionDateTextView = findViewById(R.id.collectionDateTextView);
        mCollectionTimeTextView = findViewById(R.id.collectionTimeTextView);
        mTrolleyDetailsTextView = findViewById(R.id.trolleyDetailsTextView);
        mTrolleyAmountTextView = findViewById(R.id.trolleyAmountTextView);
        mDeliveryAmountTextView = findViewById(R.id.deliveryAmountTextView);
        mNetAmountTextView = findViewById(R.id.netAmountTextView);
    }

    /**
     * Returns early with no cart, which leaves the totals, the labels and both panels as the
     * layout defines them.
     */
    private void setUpViews() {
        Cart cart = CartManager.getInstance(this).getCurrentCart();
        if (cart == null) return;
        mTrolleyDetailsTextView.setText(String.format("Trolley (%d items)", CartManager.getCartItemCount(cart)));
        mTrolleyAmountTextView.setText(Utilities.getRupeeString(cart.getAmountPayable()));
        Shop shop = ShopManager.getInstance().getShop(this);
        float deliveryCharge = shop.getDeliveryCharge();
        // The shop's charge is waived once the payable amount reaches the threshold. For example,
        // with a charge of 40 and a threshold of 500, a payable amount of 520 gives a net of 520,
        // while 300 gives 340.
        if (cart.getAmountPayable() >= shop.getDeliveryThreshold()){
            deliveryCharge = 0;
        }
        // Also shows "Free" when the shop's own charge is zero, even below the threshold.
        if (deliveryCharge == 0) {
            mDeliveryAmountTextView.setText("Free");
        } else {
            mDeliveryAmountTextView.setText(Utilities.getRupeeString(deliveryCharge));
        }
        mNetAmountTextView.setText(Utilities.getRupeeString(cart.getAmountPayable() + deliveryCharge));

        // Only the exact string "Click & Collect" shows the pickup panel; every other type shows
        // the door-delivery panel.
        if ("Click & Collect".equals(mDeliveryType)) {
            setPickupView();
        } else {
            setDoorDeliveryView();
        }
    }

    /**
     * Labels are overwritten only when an address is selected, so with none the previous or layout
     * text stays visible.
     */
    private void setUpAddressViews() {
        Address address = AddressManager.getInstance().getSelectedAddress(this);
        if (address != null) {
            mAddressTypeTextView.setText(address.getType());
            mAddressNameTextView.setText(address.getName());
            mAddressDetailsTextView.setText(address.detailsString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so nothing falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setListeners() {

        mOpenOrderPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder();
            }
        });

        findViewById(R.id.collectionDateClickView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        findViewById(R.id.collectionTimeClickView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });

        // Each payment radio first clears all four and then checks itself, which keeps at most one
        // method selected.
        mCashOnDeliveryRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unSelectAllPaymentMethod();
                mCashOnDeliveryRadio.setChecked(true);
            }
        });

        mCardRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unSelectAllPaymentMethod();
                mCardRadio.setChecked(true);
            }
        });

        mNetBankingRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unSelectAllPaymentMethod();
                mNetBankingRadio.setChecked(true);
            }
        });

        mUpiRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unSelectAllPaymentMethod();
                mUpiRadio.setChecked(true);
            }
        });
    }

    private void setDoorDeliveryView() {
        mDoorDeliveryDataView.setVisibility(View.VISIBLE);
        mClickAndCollectDataView.setVisibility(View.GONE);
    }

    private void setPickupView() {
        mDoorDeliveryDataView.setVisibility(View.GONE);
        mClickAndCollectDataView.setVisibility(View.VISIBLE);
    }

    private void unSelectAllPaymentMethod() {
        mCashOnDeliveryRadio.setChecked(false);
        mCardRadio.setChecked(false);
        mNetBankingRadio.setChecked(false);
        mUpiRadio.setChecked(false);
    }

    /**
     * The button stays disabled from here on. Only the two error paths re-enable it for a retry;
     * on success the screen navigates away.
     */
    private void placeOrder() {
        if (!validInput(mDeliveryType)) return;

        mOpenOrderPreviewButton.setEnabled(false);
        // The cart is synced before the order is created so the server builds the order from
        // up-to-date cart contents. The cart passed back to this callback is not read here.
        CartManager.getInstance(this).syncCartWithServer(new CartManager.CartSyncResponse() {
            @Override
            public void cartSyncedSuccessfully(Cart cart) {
                Context context = OrderDeliveryDetailsActivity.this;
                int shopId = ShopManager.getInstance().getSelectedShop(context);
                // Without a selected shop (id 0), no order request is sent.
                if (shopId == 0) return;

                String note = SharedPreferenceManager.getInstance().getOrderNote(context);
                int selectedAddressId = AddressManager.getInstance().getSelectedAddressId(context);

                // Defaults to the current time. For "Click & Collect", the label text
                // (day-month-year, unpadded, as written by setUpOrderDateView/onDateSet) is parsed
                // instead, and now is kept when parsing returns null.
                Date date = DateUtils.now().getTime();
                if (mDeliveryType.equals("Click & Collect")) {
                    Date d = DateUtils.getDate(mCollectionDateTextView.getText().toString());
                    if (d != null) {
                        date = d;
                    }
                }

                String deliveryDate = DateUtils.getDateUniversal(date);
                // The time-slot label text is sent as-is for both delivery types, so door delivery
                // sends the default slot too.
                String deliveryTime = mCollectionTimeTextView.getText().toString();

                // getPaymentType yields an empty string for any type other than "Delivery".
                CreateOrderRequestModel requestModel = new CreateOrderRequestModel(
                        note,
                        mDeliveryType,
                        deliveryDate,
                        deliveryTime,
                        getPaymentType(mDeliveryType));
                Call call = APIManager.getApiService(context).createOrder(shopId,
                        selectedAddressId, requestModel);

                // Shown before the call is enqueued; both the success and error callbacks dismiss
                // it.
                ProgressDialogManager.getInstance(context).setProgressMessage("Placing your order...").show();
                call.enqueue(new CustomRetrofitCallback(OrderDeliveryDetailsActivity.this) {
                    @Override
                    public void success(APIBaseResponseModel responseModel) {
                        ProgressDialogManager.getInstance(context).dismiss();
                        // Clearing the cart and the stored note makes the next order start empty.
                        CartManager.getInstance(context).clearCart();
                        SharedPreferenceManager.getInstance().storeOrderNote("", context);
                        // The refresh is forced so the new order appears. Both outcomes continue
                        // to orderCompleteAction, so navigation happens even when the refresh
                        // fails; the failure only adds a toast.
                        OrderManager.getInstance().refreshOrderListResponseModel(true, context, new OrderManager.NotificationListenerOrder() {
                            @Override
                            public void orderListFetchedSuccessfully(List<OrderListResponseModel.OrderResponse> orderList) {
                                orderCompleteAction(mDeliveryType);
                            }

                            @Override
                            public void orderListFetchFailed(String error) {
                                ToastUtils.makeText(context, error, Toast.LENGTH_SHORT).show();
                                orderCompleteAction(mDeliveryType);
                            }
                        });
                    }

                    @Override
                    public void error(String errorMessage) {
                        Context context = OrderDeliveryDetailsActivity.this;
                        ProgressDialogManager.getInstance(context).dismiss();
                        // Re-enabled so the user can try again after dismissing the error.
                        mOpenOrderPreviewButton.setEnabled(true);
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public void cartSyncFailed(String errorMessage) {
                mOpenOrderPreviewButton.setEnabled(true);
                new AlertDialog.Builder(OrderDeliveryDetailsActivity.this)
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
            }
        }, true, this);
    }

    /**
     * For "Delivery", the success dialog waits for OK before returning to MainActivity. Any other
     * type goes to MainActivity straight away and opens OrderPreviewActivity on top of it.
     */
    private void orderCompleteAction(String action) {
        if (action.equals("Delivery")) {
            new AlertDialog.Builder(this)
                    .setTitle("Success")
                    .setMessage("Your order placed successfully.")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                            // MainActivity in the task, this one included, so Back does not return
                            // to the order form.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    })
                    .create()
                    .show();
        } else {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Started after MainActivity so the preview sits above it in the back stack.
            Intent pickupIntent = new Intent(this, OrderPreviewActivity.class);
            startActivity(pickupIntent);
        }
    }

    /**
     * Radios are checked in a fixed order and the first checked one wins. It returns an empty
     * string for non-delivery orders or when nothing is checked.
     */
    private String getPaymentType(String deliveryType){
        if (!deliveryType.equals("Delivery")) return "";
        if (mCashOnDeliveryRadio.isChecked()) return "Cash on delivery";
        if (mCardRadio.isChecked()) return "Card";
        if (mNetBankingRadio.isChecked()) return "Net banking";
        if (mUpiRadio.isChecked()) return "UPI Wallet";
        return "";
    }

    /**
     * An address is required for every delivery type. Delivery then requires a payment method, and
     * any other type requires non-empty date and time labels. Each passed field's error is cleared
     * so stale messages disappear.
     */
    private boolean validInput(String deliveryType) {
        Address address = AddressManager.getInstance().getSelectedAddress(this);
        if (address == null) {
            Snackbar.make(mOpenOrderPreviewButton, "Please select an address to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (deliveryType.equals("Delivery")) {
            if (!mCardRadio.isChecked() &&
                    !mCashOnDeliveryRadio.isChecked() &&
                    !mNetBankingRadio.isChecked() &&
                    !mUpiRadio.isChecked()){
                Snackbar.make(mCardRadio, "Please choose one payment method to proceed", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // The labels are pre-filled in onCreate, so these checks fail only if the text becomes
            // empty later.
            if (mCollectionDateTextView.getText().toString().equals("")) {
                mCollectionDateTextView.setError("Please choose a collection date to proceed");
                return false;
            }
            mCollectionDateTextView.setError(null);

            if (mCollectionTimeTextView.getText().toString().equals("")) {
                mCollectionTimeTextView.setError("Please set preferred delivery time to proceed");
                return false;
            }
            mCollectionTimeTextView.setError(null);
        }
        return true;
    }

    private void openDatePicker() {
        int year, month, day;
        // Opens on today's date in the app's current locale.
        Calendar c = Calendar.getInstance(Utilities.getCurrentLocale(this));
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        mDatePicker = new DatePickerDialog(this, this, year, month, day);
        // The minimum is set one second before now, so earlier days cannot be chosen.
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mDatePicker.show();
    }

    private void openTimePicker() {
        int hour, minute;
        Calendar c = Calendar.getInstance(Utilities.getCurrentLocale(this));
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // The final false asks for a 12-hour clock display.
        mTimePicker = new TimePickerDialog(this, this, hour, minute, false);
        mTimePicker.show();
    }

    private void setUpOrderDateView() {
        int year, month, day;
        Calendar c = Calendar.getInstance(Utilities.getCurrentLocale(this));
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1; the result has no zero padding.
        mCollectionDateTextView.setText(day + "-" + (month + 1) + "-" + year);
    }

    private void setUpOrderTimeView() {
        // The default slot is derived from the current hour of the day.
        int hour = Calendar.getInstance(Utilities.getCurrentLocale(this)).get(Calendar.HOUR_OF_DAY);
        mCollectionTimeTextView.setText(getTimeSlot(hour));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        mCollectionDateTextView.setText(day + "-" + (month + 1) + "-" + year);
        if (mDatePicker != null) {
            mDatePicker.dismiss();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        // Minutes are discarded; only the chosen hour determines the slot.
        mCollectionTimeTextView.setText(getTimeSlot(hour));
        if (mTimePicker != null) {
            mTimePicker.dismiss();
        }
    }

    /**
     * Builds an hour-long range label that ends at the given hour, at minute 0. The start comes
     * from Utilities.getPrevHour(hour), and both ends are formatted by Utilities.getHourIn12.
     */
    public String getTimeSlot(int hour) {
        return Utilities.getHourIn12(Utilities.getPrevHour(hour), 0) + " - " + Utilities.getHourIn12(hour, 0);
    }
}
