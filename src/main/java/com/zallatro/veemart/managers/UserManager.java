/*
 * Keeps one shared UserManager whose listener list, together with the token and customer held by
 * SharedPreferenceManager, is the state every method here reads or changes. Login, the profile
 * fetch and the avatar upload all pass the new customer through customerChanged, which stores it
 * first and then tells a copy of the listener list; logout tells null instead. Network answers
 * come back through CustomRetrofitCallback, and a profile answer is dropped if the stored token
 * changed while it was in flight. processSuccessLogin stores the token before it clears the order
 * cache, stores the customer and starts the cart sync.
 */
package com.zallatro.veemart.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.models.Customer;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AuthResponseModel;
import com.zallatro.veemart.models.response.UserInfoResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The logged-in customer: login, logout and profile. Listeners hear the customer (null when
 * logged out); a new one hears the stored customer at once.
 */
public class UserManager {

    /**
     * Log tag used when a profile fetch fails.
     */
    private static final String TAG = "UserManager";

    /**
     * Answers from network calls reach listeners through CustomRetrofitCallback, which posts to
     * the main thread; the immediate call in addListener runs on the caller's thread.
     */
    public interface NotificationListenerUserProfile {
        void userProfileChanged(Customer customer);
    }

    /**
     * Created on the first getInstance call and then reused.
     */
    private static UserManager ourInstance;
    /**
     * Not final, because removeAllListener swaps in a new empty list instead of clearing this one.
     */
    private List<NotificationListenerUserProfile> userListeners = new ArrayList<>();

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserManager();
        }
        return ourInstance;
    }

    /**
     * Logged in means the stored token is non-empty; processSuccessLogin never stores a missing or
     * empty token.
     */
    public boolean isLoggedIn(Context context) {
        return !SharedPreferenceManager.getInstance().getPerishableToken(context).equals("");
    }

    /**
     * Tells the listener the stored customer at once, then, when logged in, fetches the profile
     * and tells every listener the fresh one.
     */
    public void addListener(Context context, NotificationListenerUserProfile listener) {
        // A listener added twice stays in the list once, but it still gets the immediate call
        // below.
        if (!userListeners.contains(listener)) {
            userListeners.add(listener);
        }
        // Called even when logged out, so a screen can show the logged-out state; the stored
        // customer may then be null.
        listener.userProfileChanged(SharedPreferenceManager.getInstance().getCustomer(context));
        // When logged in, the new listener hears twice: the stored customer now, and the fetched
        // one from every listener's notification later.
        if (isLoggedIn(context)) fetchUserProfile(context);
    }

    public void removeListener(NotificationListenerUserProfile listener) {
        userListeners.remove(listener);
    }

    public void removeAllListener() {
        userListeners = new ArrayList<>();
    }

    private void fetchUserProfile(final Context context) {
        // The token is read before the request is sent, so that success can compare it with the
        // token stored when the answer arrives. If the user logs out or logs in again meanwhile,
        // the answer belongs to an old session and is dropped.
        final String token = SharedPreferenceManager.getInstance().getPerishableToken(context);
        // The callback is used as a raw type, so the answer arrives as APIBaseResponseModel and is
        // cast to the getUserInfo type.
        APIManager.getApiService(context).getUserInfo().enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                Customer customer = ((UserInfoResponseModel) responseModel).getData();
                // Kept only while the same user is logged in.
                if (customer != null && token.equals(SharedPreferenceManager.getInstance().getPerishableToken(context))) {
                    customerChanged(context, customer);
                }
            }

            @Override
            public void error(String errorMessage) {
                // A failed fetch only logs; the stored customer and the listeners are left as they
                // were.
                Log.e(TAG, "Profile fetch failed with message = [" + errorMessage + "]");
            }
        });
    }

    /**
     * The customer is stored before anyone is notified, so a listener that reads
     * SharedPreferenceManager during its callback sees the new value.
     */
    private void customerChanged(Context context, Customer customer) {
        SharedPreferenceManager.getInstance().storeCustomer(customer, context);
        notifyListeners(customer, userListeners);
    }

    private void notifyListeners(Customer customer, List<NotificationListenerUserProfile> listeners) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException on userListeners.
        for (NotificationListenerUserProfile listener : new ArrayList<>(listeners)) {
            listener.userProfileChanged(customer);
        }
    }

    /**
     * Clears the user's data, tells the listeners there is no customer, and restarts at the
     * logged-out entry.
     */
    public void logout(Context context) {
        // Takes the list reference before the data is cleared. If userListeners is replaced in the
        // meantime (removeAllListener assigns a new list), the listeners registered now still hear
        // the logout.
        List<NotificationListenerUserProfile> listeners = userListeners;
        Utilities.clearUserData(context);
        // Drops the cached orders and their tokens, so the next user starts with none.
        OrderManager.getInstance().clearCache();
        notifyListeners(null, listeners);

        Intent intent = new Intent(context, LandingActivity.class);
        // NEW_TASK together with CLEAR_TASK ends every screen of the old task, so Back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Stores the token and customer of a login, syncs the cart and restarts at MainActivity.
     * The caller has selected the shop.
     */
    public void processSuccessLogin(Context context, AuthResponseModel response) {
        // The same model is answered by both login and OTP confirmation.
        AuthResponseModel.AuthResponseModelChild data = response.getData();
        // A missing data block, a null token or an empty token shows a toast and stops here:
        // nothing is stored and no screen is started.
        if (data == null || data.getToken() == null || data.getToken().equals("")) {
            ToastUtils.makeText(context, "Login failed: the server sent no session.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored first, so that isLoggedIn is true and the cart sync below starts with the new
        // session in place.
        SharedPreferenceManager.getInstance().storePerishableToken(data.getToken(), context);
        // Clears any orders cached for a previous session before the new customer is announced.
        OrderManager.getInstance().clearCache();
        customerChanged(context, data.getCustomer());
        CartManager.getInstance(context).syncCartWithServer(null, true, context);

        Intent intent = new Intent(context, MainActivity.class);
        // No way back to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Finishes the calling activity explicitly when there is one; a non-activity context is
        // just left as it is.
        if (context instanceof Activity) ((Activity) context).finish();
    }

    /**
     * Uploads the photo as the customer's avatar (JPEG) and tells the listeners the customer the
     * server sends back.
     */
    public void updateCustomerAvatar(final Context context, String fileName, Bitmap photo) {
        // A photo that could not be decoded arrives here as null, for example a picked file that
        // is not a picture; the toast is the only effect and no upload is made.
        if (photo == null) {
            ToastUtils.makeText(context, "Unable to read the photo.", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes the bitmap as JPEG at quality 90, whatever format it was loaded from.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray());

        // Both callback branches dismiss this dialog, so it closes whether the upload succeeds or
        // fails.
        ProgressDialogManager.getInstance(context).setProgressMessage("Uploading your photo...").show();
        APIManager.getApiService(context).uploadAvatar(fileName, image).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ProgressDialogManager.getInstance(context).dismiss();
                Customer customer = ((UserInfoResponseModel) responseModel).getData();
                // A success without a customer closes the dialog but leaves the stored customer
                // unchanged.
                if (customer != null) customerChanged(context, customer);
            }

            @Override
            public void error(String errorMessage) {
                ProgressDialogManager.getInstance(context).dismiss();
                ToastUtils.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
