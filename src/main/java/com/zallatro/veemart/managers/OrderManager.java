package com.zallatro.veemart.managers;

import android.content.Context;

import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.models.response.OrderListResponseModel.OrderResponse;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in customer's orders. Registered listeners hear every fetch; a listener handed to
 * refreshOrderListResponseModel hears only that one.
 */
public class OrderManager {

    public interface NotificationListenerOrder {
        void orderListFetchedSuccessfully(List<OrderResponse> orderList);

        void orderListFetchFailed(String errorMessage);
    }

    private static OrderManager ourInstance;
    private List<NotificationListenerOrder> orderListeners = new ArrayList<>();
    private List<OrderResponse> mOrders;
    private String mOrdersToken;
    private int mFetchesRunning;
    private int mGeneration;

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new OrderManager();
        }
        return ourInstance;
    }

    /**
     * Registers the listener, tells it the orders already fetched, if any, and fetches them again.
     */
    public void getOrderListResponseModel(Context context, NotificationListenerOrder listener) {
        if (!orderListeners.contains(listener)) {
            orderListeners.add(listener);
        }
        // Only orders fetched for the user now logged in.
        String token = SharedPreferenceManager.getInstance().getPerishableToken(context);
        if (mOrders != null && token.equals(mOrdersToken)) {
            listener.orderListFetchedSuccessfully(new ArrayList<>(mOrders));
        }
        refreshOrderListResponseModel(false, context, null);
    }

    /**
     * Fetches the orders; foreground shows a progress dialog. A background refresh with no
     * listener asked for while another fetch runs is answered by that one.
     */
    public void refreshOrderListResponseModel(final boolean foreground, final Context context,
                                              final NotificationListenerOrder listener) {
        if (!foreground && listener == null && mFetchesRunning > 0) return;
        if (foreground) {
            ProgressDialogManager.getInstance(context).setProgressMessage("Fetching your orders...").show();
        }
        mFetchesRunning++;
        final int generation = mGeneration;
        final String token = SharedPreferenceManager.getInstance().getPerishableToken(context);
        APIManager.getApiService(context).getOrderList().enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                // An answer asked for before a login or logout is dropped.
                if (generation != mGeneration) return;
                List<OrderResponse> orders = ((OrderListResponseModel) responseModel).getData();
                mOrders = orders == null ? new ArrayList<OrderResponse>() : orders;
                mOrdersToken = token;
                fetchEnded(foreground, context, listener, null);
            }

            @Override
            public void error(String errorMessage) {
                if (generation != mGeneration) return;
                fetchEnded(foreground, context, listener, errorMessage);
            }
        });
    }

    private void fetchEnded(boolean foreground, Context context, NotificationListenerOrder listener, String errorMessage) {
        mFetchesRunning--;
        if (foreground) ProgressDialogManager.getInstance(context).dismiss();
        List<NotificationListenerOrder> listeners = new ArrayList<>(orderListeners);
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        for (NotificationListenerOrder l : listeners) {
            if (errorMessage == null) {
                l.orderListFetchedSuccessfully(new ArrayList<>(mOrders));
            } else {
                l.orderListFetchFailed(errorMessage);
            }
        }
    }

    public void removeOrderChangedListener(NotificationListenerOrder listener) {
        orderListeners.remove(listener);
    }

    /**
     * The open orders, those not yet Delivered or Collected: each is a token the customer shows
     * at the store. Empty before the first fetch.
     */
    public ArrayList<OrderResponse> getOrderTokens() {
        ArrayList<OrderResponse> tokens = new ArrayList<>();
        if (mOrders == null) return tokens;
        for (OrderResponse order : mOrders) {
            if (!"Delivered".equals(order.status) && !"Collected".equals(order.status)) {
                tokens.add(order);
            }
        }
        return tokens;
    }

    /**
     * Forgets the fetched orders and the fetches still running (on login and logout).
     */
    public void clearCache() {
        mOrders = null;
        mOrdersToken = null;
        mFetchesRunning = 0;
        mGeneration++;
    }
}
