/*
 * Static helpers for an Android shop app: they format quantities, prices, stock text and 12-hour
 * times, convert display units, hide the keyboard, read the locale, play short sounds, check
 * permissions, test connectivity and reset cached manager state. The class holds no mutable state,
 * so methods can be called in any order. The image path runs from getLocalBitmapUri(ImageView),
 * which delegates to the Context/Bitmap overload to write a cached JPEG. That overload returns a
 * content Uri that shareItem can attach to its share intent.
 */
package com.zallatro.veemart.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.db.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Utilities {


    /**
     * Request code passed to requestPermissions for storage access, so the activity's
     * permission-result callback can tell this request apart from the camera code 2.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 1;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * Rounds up to the next multiple of roundTo, e.g. value 7.3 with roundTo 0.5 gives 14.6, ceil
     * 15, result 7.5; a roundTo of 0 gives NaN.
     */
    public static double roundUp(double value, double roundTo) {
        return roundTo * Math.ceil(value / roundTo);
    }

    /**
     * For kilograms the whole part and the three decimals become separate units, e.g. 1.25 gives
     * "1Kg, 250g", 0.5 gives "500g" and 0 gives "0"; counts print like "3 nos".
     */
    public static String getQuantityString(float quantity, boolean isKG) {

        if (isKG) {
            String kgStr = String.format(Locale.getDefault(), "%.0f", Math.floor(quantity));
            // English locale guarantees a dot separator, which the indexOf call below relies on to
            // cut out the gram digits.
            String gStr = String.format(Locale.ENGLISH, "%.3f", quantity);
            gStr = gStr.substring(gStr.indexOf(".") + 1);

            String s = "";
            if (!kgStr.equals("0")) {
                s = kgStr + "Kg";
            }

            if (!gStr.equals("000")) {
                if (!s.equals(""))
                    s += ", ";
                s += gStr + "g";
            }

            if (s.equals(""))
                return "0";
            else
                return s;
        } else {
            return String.format(Locale.getDefault(), "%.0f nos", quantity);
        }
    }

    public static String getRupeeString(String value) {
        return String.format("\u20b9 %s", value);
    }

    /**
     * English locale keeps the dot separator with two decimals, e.g. 12.5 gives "₹ 12.50".
     */
    public static String getRupeeString(Float value) {
        return String.format(Locale.ENGLISH, "\u20b9 %.2f", value);
    }

    /**
     * Scales by the display density, e.g. 16dp at density 2.0 gives 32px.
     */
    public static float dp2px(Context context, float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;

    }

    /**
     * Anything up to and including 1 counts as one left, so 0.5 also yields "Only one left in
     * stock"; larger values are rounded, e.g. 5 gives "5 pieces left in stock".
     */
    public static String getStockStatustring(Float value) {
        if (value <= 0) {
            return "Out of stock";
        } else if (value <= 1) {
            return "Only one left in stock";
        } else {
            return String.format(Locale.ENGLISH, "%.0f pieces left in stock", value);
        }
    }

    public static void hideKeyBoard(Activity activity) {

        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Locale getCurrentLocale(Context context){
        // API 24 and up exposes a locale list and the first entry is taken; older versions only
        // have the single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return context.getResources().getConfiguration().getLocales().get(0);
        else
            return context.getResources().getConfiguration().locale;
    }

    public static void playAddNotificationSound(Context context) {
        playNotificationSound(context, R.raw.notification);
    }

    public static void playRemoveNotificationSound(Context context) {
        playNotificationSound(context, R.raw.remove_notification);
    }

    /**
     * Each call makes its own player, which releases itself when playback completes. create can
     * return null and any failure is printed and swallowed, so a missing sound never interrupts
     * the caller.
     */
    public static void playNotificationSound(Context context, int soundResId) {
        try {
            MediaPlayer mp = MediaPlayer.create(context, soundResId);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reloadShopData(Context context){
        ItemManager.getInstance().sync(context);
    }
    public static void clearShopData(Context context){
        ItemManager.getInstance().clearCache();
        CartManager.getInstance(context).clearCache();
    }

    /**
     * Clears the shop caches first, then the address cache and the address and user listeners. It
     * resets the selected shop to 0, dismisses any progress dialog and wipes stored preferences
     * last.
     */
    public static void clearUserData(Context context) {
        clearShopData(context);
        AddressManager.getInstance().clearCache();

        AddressManager.getInstance().removeAllListener();
        UserManager.getInstance().removeAllListener();

        ShopManager.getInstance().setSelectedShop(0, context);
        ProgressDialogManager.getInstance(context).dismiss();
        SharedPreferenceManager.getInstance().clearSharedPreferences(context);
    }

    /**
     * Expects hourOfDay 0 to 23, e.g. 0 gives "12:xx AM", 12 gives "12:xx PM", 13 gives "01:xx
     * PM", and 9 with min 5 gives "09:05 AM".
     */
    public static String getHourIn12(int hourOfDay, int min) {

        String suffix = "AM";
        int hour;
        if (hourOfDay > 12) {
            hour = hourOfDay - 12;
            suffix = "PM";
        } else if (hourOfDay == 0) {
            hour = 12;
        } else if (hourOfDay == 12) {
            hour = hourOfDay;
            suffix = "PM";
        } else {
            hour = hourOfDay;
        }

        return String.format(Locale.getDefault(), "%02d", hour) + ":"
                + String.format(Locale.getDefault(), "%02d", min) + " " + suffix;
    }

    /**
     * Only checks the camera permission and never requests it.
     */
    public static boolean hasCameraPermission(View view) {
        if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Returns true only when write access is already granted. Otherwise it shows a rationale
     * snackbar or starts the system request, and returns false in both cases; the view's context
     * must be an Activity for the casts.
     */
    public static boolean requestWritePermission(View view) {
        if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(view, "Please provide write permission to download image and share", Snackbar.LENGTH_SHORT).show();
            } else {
                // The user's answer arrives later through the activity's permission callback with
                // this request code, not as this method's return value.
                ActivityCompat.requestPermissions((Activity) view.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE);
            }

            return false;
        }

    }

    public static boolean hasFilePermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * A drawable that is not a BitmapDrawable, including no drawable at all, yields null.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        return getLocalBitmapUri(imageView.getContext(), bmp);

    }

    // Store bitmap to cacheDir image folder
    // and return FileProvider's uri.
    public static Uri getLocalBitmapUri(Context context, Bitmap bmp) {
        if (bmp == null)
            return null;

        Uri bmpUri = null;
        try {
            // A timestamped name under the cache image folder gives each call its own file; mkdirs
            // creates the folder on first use.
            File file = new File(context.getCacheDir(), "image" + "/veemart_" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 90, matching the image/jpeg type that shareItem sets.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(context, "com.zallatro.veemart.provider", file);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static void shareItem(Context context, Item item, Uri imageUri){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The message is the item name, its description and a link carrying the item's model id,
        // separated by blank lines.
        String shareMessage = item.getName() + "\n\n" + item.getDescription();

        shareMessage = shareMessage + "\n\nhttps://links.example/share/1/?item_id=" + item.getModelId();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        if(imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Attaching an image switches the type from text to JPEG so receivers treat it as an
            // image share with caption text.
            shareIntent.setType("image/jpeg");
        }
        // Lets the receiving app read the content Uri produced by getLocalBitmapUri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        context.startActivity(Intent.createChooser(shareIntent, "send"));
    }

    public static boolean haveInternetConnection(Context context){
        ConnectivityManager connectivityManager  =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is null when no network is active, so it is checked before
        // isConnected.
        if( connectivityManager.getActiveNetworkInfo() !=null && connectivityManager.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }

    /**
     * Steps back one hour and wraps midnight, e.g. 5 gives 4 and 0 gives 23.
     */
    public static int getPrevHour(int hourOfDay) {
        if(--hourOfDay < 0){
            hourOfDay = 23;
        }
        return hourOfDay;
    }


}
