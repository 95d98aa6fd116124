/*
 * Wraps one private preferences file. Typed getters return 0 or the same default string for absent
 * keys, and the token, customer and order note are stored as strings, with null written as the
 * value a missing key reads as. The customer is held as Gson JSON of its exposed fields.
 * clearSharedPreferences removes every key in this file, including keys other managers write
 * through store, such as OffersManager's read offer ids.
 */
package com.zallatro.veemart.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zallatro.veemart.models.Customer;

/**
 * The user's stored state: perishable token ("" = logged out), customer, order note and plain
 * keyed values. clearSharedPreferences wipes all of it on logout; shop data lives in
 * ShopManager's own preferences and survives.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES = "veemart_preferences";
    private static final String PERISHABLE_TOKEN = "PERISHABLE_TOKEN";
    private static final String CUSTOMER = "CUSTOMER";
    private static final String ORDER_NOTE = "ORDER_NOTE";

    private static SharedPreferenceManager ourInstance;
    private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private SharedPreferenceManager() {
    }

    public static SharedPreferenceManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SharedPreferenceManager();
        }
        return ourInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getPerishableToken(Context context) {
        return retrieveString(context, PERISHABLE_TOKEN);
    }

    public void storePerishableToken(String token, Context context) {
        store(context, PERISHABLE_TOKEN, token == null ? "" : token);
    }

    /**
     * Null when no customer is stored or the stored text does not parse.
     */
    public Customer getCustomer(Context context) {
        String json = retrieveString(context, CUSTOMER);
        if (json.equals("")) return null;
        try {
            return mGson.fromJson(json, Customer.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void storeCustomer(Customer customer, Context context) {
        // A null customer is stored as nothing, so a later getCustomer returns null.
        store(context, CUSTOMER, customer == null ? "" : mGson.toJson(customer));
    }

    public String getOrderNote(Context context) {
        return retrieveString(context, ORDER_NOTE);
    }

    public void storeOrderNote(String note, Context context) {
        store(context, ORDER_NOTE, note == null ? "" : note);
    }

    /**
     * 0 when the key is absent.
     */
    public int retrieveInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * "" when the key is absent.
     */
    public String retrieveString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void store(Context context, String key, int value) {
        // apply() writes to disk in the background, but the new value can be read at once through
        // this file.
        prefs(context).edit().putInt(key, value).apply();
    }

    public void store(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void clearSharedPreferences(Context context) {
        // Removes every key here, the read offer ids included, but not the keys in ShopManager's
        // separate preferences file.
        prefs(context).edit().clear().apply();
    }
}
