/*
 * Keeps the user's addresses in the default Realm as a local copy of the server list and tells
 * registered listeners when it changes. syncAddressList replaces every stored address with the
 * server's list in one transaction. Add and edit upsert the returned data, and delete removes the
 * local object. Each of these, on success, notifies listeners and then starts a silent resync. The
 * selected address id lives in shared preferences, and lists given to listeners put that address
 * first.
 */
package com.zallatro.veemart.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AddressListResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AddressManager {

    /**
     * One-shot result for a single add, edit or delete; the failure call receives the error string
     * from the callback.
     */
    public interface AddressCRUDListener {
        void addressCRUDSuccess();
        void addressCRUDFailed(String errorMessage);
    }

    /**
     * Long-lived observer that gets the sorted list when it registers and after every local
     * change.
     */
    public interface NotificationListenerAddress {
        void addressListChanged(List<Address> addresses);
    }

    private static final String TAG = "AddressManager";

    /**
     * Created lazily on the first getInstance call.
     */
    private static AddressManager ourInstance;
    private List<NotificationListenerAddress> addressListeners;
    /**
     * Preference key under which the selected address's modelId is stored.
     */
    private static final String SELECTED_ADDRESS = "SELECTED_ADDRESS";

    private AddressManager() {
        addressListeners = new ArrayList<>();
    }

    public static AddressManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddressManager();
        }
        return ourInstance;
    }

    /**
     * A listener already present is not added twice, but it is still called right away with the
     * current sorted list.
     */
    public void addAddressListener(NotificationListenerAddress listener, Context context) {
        if (!addressListeners.contains(listener)) {
            addressListeners.add(listener);
        }
        listener.addressListChanged(sortedAddressList(Realm.getDefaultInstance().where(Address.class).findAll(), context));
    }

    /**
     * Returns addresses in stored order, without moving the selected one first.
     */
    public List<Address> getAddressList(Context context) {
        return Realm.getDefaultInstance().where(Address.class)
                .findAll();
    }

    public List<Address> getAddressListSorted(Context context) {
        return sortedAddressList(getAddressList(context), context);
    }

    /**
     * Returns null when no stored address has that modelId.
     */
    public Address getAddressWithId(int id) {
        return Realm.getDefaultInstance().where(Address.class)
                .equalTo("modelId", id)
                .findFirst();
    }

    public int getSelectedAddressId(Context context) {
        return SharedPreferenceManager.getInstance().retrieveInt(context, SELECTED_ADDRESS);
    }

    /**
     * Null when the stored id matches no cached address, for example after that address was
     * deleted.
     */
    public Address getSelectedAddress(Context context) {
        return getAddressWithId(getSelectedAddressId(context));
    }

    public void setSelectedAddress(Context context, int id) {
        SharedPreferenceManager.getInstance().store(context, SELECTED_ADDRESS, id);
    }

    public void syncAddressList(final Context context, boolean shouldShowProgress) {
        // Shows progress only for an empty cache when the caller asks; the resyncs after add, edit
        // and delete pass false. Both callbacks dismiss regardless.
        if (getAddressList(context).size() <= 0 && shouldShowProgress) {
            ProgressDialogManager.getInstance(context)
                    .setProgressMessage("Syncing address list...")
                    .show();
        }
        APIManager.getApiService(context).getAddressList().enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ProgressDialogManager.getInstance(context).dismiss();
                AddressListResponseModel response = (AddressListResponseModel) responseModel;
                Realm defaultInstance = Realm.getDefaultInstance();
                defaultInstance.beginTransaction();
                // Deleting and copying inside one transaction replaces the cache wholesale, so
                // addresses removed on the server also vanish locally.
                defaultInstance.where(Address.class).findAll().deleteAllFromRealm();
                for (Address address: response.getData()) {
                    defaultInstance.copyToRealm(address);
                }
                defaultInstance.commitTransaction();
                notifyAddressChangeToAllListeners(context);
            }
            @Override
            public void error(String errorString) {
                ProgressDialogManager.getInstance(context).dismiss();
                Log.e(TAG, "Address sync failed with message = ["+errorString+"]");
            }
        });
    }

    public void addAddress(final Address address, final AddressCRUDListener listener, final Context context) {
        APIManager.getApiService(context).addAddress(address).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                final AddressListResponseModel response = (AddressListResponseModel) responseModel;
                Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Overwrites stored rows whose primary key matches and inserts the rest.
                        realm.copyToRealmOrUpdate(response.getData());
                    }
                });

                // Listeners hear of the change twice: once from this upsert, then again when the
                // resync replaces the cache with the server list.
                listener.addressCRUDSuccess();
                notifyAddressChangeToAllListeners(context);
                AddressManager.getInstance().syncAddressList(context, false);
            }
            @Override
            public void error(String errorString) {
                listener.addressCRUDFailed(errorString);
            }
        });
    }

    public void editAddress(final Address address, final AddressCRUDListener listener, final Context context) {
        APIManager.getApiService(context).editAddress(address).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                final AddressListResponseModel response = (AddressListResponseModel) responseModel;
                Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(response.getData());
                    }
                });

                listener.addressCRUDSuccess();
                notifyAddressChangeToAllListeners(context);
                // Same order as addAddress: result listener, local notification, then a silent
                // resync.
                AddressManager.getInstance().syncAddressList(context, false);
            }
            @Override
            public void error(String errorString) {
                listener.addressCRUDFailed(errorString);
            }
        });
    }

    public void deleteAddress(final Address address, final AddressCRUDListener listener, final Context context) {
        // Delete always shows progress, unlike sync, which shows it only for an empty cache.
        ProgressDialogManager.getInstance(context)
                .setProgressMessage("Deleting your address, Please wait")
                .show();
        APIManager.getApiService(context).deleteAddress(address.getModelId()).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ProgressDialogManager.getInstance(context).dismiss();
                Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The address must be a managed Realm object; Realm throws
                        // IllegalStateException when deleteFromRealm is called on an unmanaged
                        // copy.
                        address.deleteFromRealm();
                    }
                });

                // Delete accepts a null listener, so the user sees only the dialog on failure and
                // the list update on success.
                if (listener != null) {
                    listener.addressCRUDSuccess();
                }
                notifyAddressChangeToAllListeners(context);
                AddressManager.getInstance().syncAddressList(context, false);
            }
            @Override
            public void error(String errorString) {
                ProgressDialogManager.getInstance(context).dismiss();
                // Builds an AlertDialog from the passed context, so callers need a context that
                // can show a dialog.
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(errorString)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .create()
                        .show();
                if (listener != null) {
                    listener.addressCRUDFailed(errorString);
                }
            }
        });
    }

    public void removeAddressListener(NotificationListenerAddress listener) {
        addressListeners.remove(listener);
    }

    // Puts the selected address first, followed by the rest in their stored order.
    private List<Address> sortedAddressList(List<Address> addresses, Context context) {
        // An empty list or a missing selected address returns the input list itself, in stored
        // order.
        if (addresses.size() <= 0) return addresses;
        List<Address> sortedList = new ArrayList<>();
        Address selectedAddress = getSelectedAddress(context);
        if (selectedAddress == null) {
            return addresses;
        }
        sortedList.add(selectedAddress);
        for (Address address: addresses) {
            // Matching by modelId keeps the selected address from appearing twice; stored ids 3,
            // 5, 7 with 5 selected yield 5, 3, 7.
            if (address.getModelId() != selectedAddress.getModelId()) {
                Realm defaultInstance = Realm.getDefaultInstance();
                defaultInstance.beginTransaction();
                sortedList.add(address);
                defaultInstance.commitTransaction();
            }
        }
        return sortedList;
    }

    /**
     * Clears only the cached addresses: the selected id stays in preferences, and listeners are
     * not notified.
     */
    public void clearCache() {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Address.class).findAll().deleteAllFromRealm();
            }
        });
    }

    public void removeAllListener() {
        // Replaces the list rather than clearing it, so later add and remove calls use the new
        // empty list.
        addressListeners = new ArrayList<>();
    }

    private void notifyAddressChangeToAllListeners(Context context) {
        final List<Address> addresses = sortedAddressList(Realm.getDefaultInstance().where(Address.class).findAll(), context);
        for (final NotificationListenerAddress listener : addressListeners) {
            // run() is called directly, so every listener is called synchronously on the caller's
            // thread, in registration order.
            new Runnable() {
                @Override
                public void run() {
                    listener.addressListChanged(addresses);
                }
            }.run();
        }
    }
}
