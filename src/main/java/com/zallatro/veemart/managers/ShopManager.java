package com.zallatro.veemart.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.ShopChainDetailsResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain's shops, the minimum app version and the selected shop. They are kept in this
 * manager's own preferences file, so a logout (which wipes SharedPreferenceManager's) keeps the
 * shop list. Listeners hear after every refresh, failed ones too, with the selected shop.
 */
public class ShopManager {

    private static final String TAG = "ShopManager";
    private static final String PREFERENCES = "veemart_shop_details";
    private static final String SHOPS = "SHOPS";
    private static final String MIN_VERSION = "MIN_VERSION";
    private static final String SELECTED_SHOP = "SELECTED_SHOP";

    public interface ShopDetailsListener {
        void shopDetailsChanged(Shop shop);
    }

    private static ShopManager ourInstance;
    private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private List<ShopDetailsListener> shopListeners = new ArrayList<>();
    private List<Shop> mShops = new ArrayList<>();
    private String mShopsJson = "";
    private Context mContext;

    private ShopManager() {
    }

    public static ShopManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ShopManager();
        }
        return ourInstance;
    }

    /**
     * The listener is told the selected shop at once (null when none), and again after each
     * refresh and selection change.
     */
    public void addListener(ShopDetailsListener listener) {
        addListener(listener, false);
    }

    /**
     * With waitForRefresh true the listener is not told anything now, only after the next
     * refresh ends: the launcher routes on fresh data, not on what an earlier run stored.
     */
    public void addListener(ShopDetailsListener listener, boolean waitForRefresh) {
        if (!shopListeners.contains(listener)) {
            shopListeners.add(listener);
        }
        if (!waitForRefresh) {
            listener.shopDetailsChanged(mContext == null ? null : getShop(mContext));
        }
    }

    public void removeListener(ShopDetailsListener listener) {
        shopListeners.remove(listener);
    }

    /**
     * Fetches the shops and the minimum version. A failure keeps what was stored. foreground
     * shows a progress dialog and a failure toast.
     */
    public void refreshShopDetails(final Context context, final boolean foreground) {
        prefs(context);
        if (foreground) {
            ProgressDialogManager.getInstance(context).setProgressMessage("Loading store details...").show();
        }
        APIManager.getApiService(context).getShopChainDetails().enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ShopChainDetailsResponseModel response = (ShopChainDetailsResponseModel) responseModel;
                List<Shop> shops = response.getData() == null ? new ArrayList<Shop>() : response.getData();
                prefs(context).edit()
                        .putString(SHOPS, mGson.toJson(shops))
                        .putInt(MIN_VERSION, response.getMinVersion())
                        .apply();
                refreshEnded(context, foreground, null);
            }

            @Override
            public void error(String message) {
                Log.e(TAG, "Shop details refresh failed with message = [" + message + "]");
                refreshEnded(context, foreground, message);
            }
        });
    }

    private void refreshEnded(Context context, boolean foreground, String errorMessage) {
        if (foreground) {
            ProgressDialogManager.getInstance(context).dismiss();
            if (errorMessage != null) {
                ToastUtils.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
        notifyListeners(context);
    }

    private void notifyListeners(Context context) {
        Shop shop = getShop(context);
        // A copy: listeners remove themselves from inside the callback (SplashActivity does).
        for (ShopDetailsListener listener : new ArrayList<>(shopListeners)) {
            if (shopListeners.contains(listener)) listener.shopDetailsChanged(shop);
        }
    }

    /**
     * Never null; empty before the first successful refresh.
     */
    public List<Shop> getShops(Context context) {
        String json = prefs(context).getString(SHOPS, "");
        // Parsed again only when the stored text changed.
        if (!json.equals(mShopsJson)) {
            List<Shop> shops = null;
            try {
                shops = mGson.fromJson(json, new TypeToken<List<Shop>>() {}.getType());
            } catch (JsonParseException ignored) {
                // unreadable: as if none were stored
            }
            mShops = shops == null ? new ArrayList<Shop>() : shops;
            mShopsJson = json;
        }
        return new ArrayList<>(mShops);
    }

    /**
     * The selected shop, or null when none is selected or it is not among the shops.
     */
    public Shop getShop(Context context) {
        int id = getSelectedShop(context);
        if (id == 0) return null;
        for (Shop shop : getShops(context)) {
            if (shop.getModelId() == id) return shop;
        }
        return null;
    }

    /**
     * The shop whose name (its text form) is the given text, or null.
     */
    public Shop getShop(Context context, String name) {
        for (Shop shop : getShops(context)) {
            if (shop.toString() != null && shop.toString().equals(name)) return shop;
        }
        return null;
    }

    /**
     * 0 when none is selected.
     */
    public int getSelectedShop(Context context) {
        return prefs(context).getInt(SELECTED_SHOP, 0);
    }

    public void setSelectedShop(int shopId, Context context) {
        if (getSelectedShop(context) == shopId) return;
        prefs(context).edit().putInt(SELECTED_SHOP, shopId).apply();
        notifyListeners(context);
    }

    /**
     * The minimum app version the server accepts; 0 before the first successful refresh.
     */
    public int getMinVersion(Context context) {
        return prefs(context).getInt(MIN_VERSION, 0);
    }

    /**
     * The banners of all the chain's shops, for when no shop is selected. Never null.
     */
    public List<String> getShopBanners(Context context) {
        List<String> banners = new ArrayList<>();
        for (Shop shop : getShops(context)) {
            if (shop.getBanners() == null) continue;
            for (String banner : shop.getBanners()) {
                if (banner != null && !banners.contains(banner)) banners.add(banner);
            }
        }
        return banners;
    }

    private SharedPreferences prefs(Context context) {
        // Kept so addListener, which has no context, can tell the current shop.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
