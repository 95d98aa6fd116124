/*
 * Keeps one in-memory list of offers for the selected shop and, each time it changes, tells
 * registered listeners a copy of the list and how many offers are unread. fetchListOfOffers
 * replaces the whole list from the server, addOffer inserts single offers and removeNotification
 * marks one read; each merges the server's flag with the comma-separated ids stored in
 * preferences. Sharing and reminders build system intents from an offer's text and image. The last
 * Context passed in is remembered so addOffer, which takes none, can still read the stored ids.
 */
package com.zallatro.veemart.managers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallatro.veemart.models.Offer;
import com.zallatro.veemart.models.OfferImage;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.OfferListResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The selected shop's offers, which of them the user has read (READ_NOTIFICATIONS, comma-separated
 * ids, or the server's is_read), sharing and reminders.
 */
public class OffersManager {

    private static final String TAG = "OffersManager";
    private static final String READ_NOTIFICATIONS = "READ_NOTIFICATIONS";
    /**
     * A long, so 24 * HOUR and the daysLeft product in setOfferReminder are computed in long
     * arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    public interface NotificationListener {
        /**
         * Receives a fresh copy, so changing it does not touch the manager's list; unreadCount
         * counts offers whose isRead is not true.
         */
        void offersListChanged(List<Offer> list, int unreadCount);
    }

    /**
     * Answer of one fetch. The defaults do nothing but log a failure ("" = fail silently).
     */
    public static class Listener {
        public void onSuccess(List<Offer> list, int code) {
        }

        public void onFailure(String message) {
            if (!"".equals(message)) Log.w(TAG, "Offers fetch failed: " + message);
        }
    }

    private static OffersManager ourInstance;

    /** Reads offers as the API writes them (an offer handed over as JSON). */
    public Gson mGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    private List<NotificationListener> offerListeners = new ArrayList<>();
    private List<Offer> mOffers = new ArrayList<>();
    /**
     * Null until a method taking a Context has run; until then addOffer marks offers only from the
     * server's isRead.
     */
    private Context mContext;

    private OffersManager() {
    }

    public static OffersManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new OffersManager();
        }
        return ourInstance;
    }

    public void addOfferListener(NotificationListener listener) {
        // A listener added twice is kept once, but it is still told the current list on every
        // call.
        if (!offerListeners.contains(listener)) {
            offerListeners.add(listener);
        }
        listener.offersListChanged(new ArrayList<>(mOffers), getUnreadCount());
    }

    public void removeOfferListener(NotificationListener listener) {
        offerListeners.remove(listener);
    }

    public Offer getOffer(int offerId) {
        for (Offer offer : mOffers) {
            if (offer.modelId == offerId) return offer;
        }
        return null;
    }

    /**
     * Adds the offer, or replaces the one with its id.
     */
    public void addOffer(Offer offer) {
        if (offer == null) return;
        // Read state is merged before the offer is inserted, so listeners never see an offer
        // stored as read counted as unread.
        markRead(offer, mContext == null ? new ArrayList<String>() : readIds(mContext));
        // remove relies on Offer.equals, so which existing entry is replaced depends on how Offer
        // defines equality.
        mOffers.remove(offer);
        mOffers.add(offer);
        notifyListeners();
    }

    /**
     * The offer has been seen: it is stored as read, its system notification (if any) goes.
     */
    public void removeNotification(String offerId, Context context) {
        remember(context);
        List<String> ids = readIds(context);
        // Ids are kept as strings: for stored "7,13" and offerId "42" the text becomes "7,13,42",
        // while an id already present writes nothing.
        if (!ids.contains(offerId)) {
            ids.add(offerId);
            SharedPreferenceManager.getInstance().store(context, READ_NOTIFICATIONS, TextUtils.join(",", ids));
        }
        try {
            // The system notification is cancelled using the offer id as its notification id; a
            // non-numeric offerId is still stored as read but cancels nothing.
            Offer offer = getOffer(Integer.parseInt(offerId));
            if (offer != null) offer.isRead = true;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(Integer.parseInt(offerId));
        } catch (NumberFormatException ignored) {
            // not an offer id
        }
        notifyListeners();
    }

    /**
     * Fetches the selected shop's offers; silent shows no progress dialog.
     */
    public void fetchListOfOffers(final Context context, final boolean silent, final Listener listener) {
        remember(context);
        int shopId = ShopManager.getInstance().getSelectedShop(context);
        // 0 is what getSelectedShop gives when no shop is chosen, so no request is sent.
        if (shopId == 0) {
            if (listener != null) listener.onFailure("Choose a store to see its offers.");
            return;
        }
        if (!silent) {
            ProgressDialogManager.getInstance(context).setProgressMessage("Loading offers...").show();
        }
        APIManager.getApiService(context).getOfferList(shopId).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                if (!silent) ProgressDialogManager.getInstance(context).dismiss();
                List<Offer> offers = ((OfferListResponseModel) responseModel).getData();
                // The server's list is copied, so later addOffer calls do not change the
                // response's own list; a null list becomes empty.
                mOffers = offers == null ? new ArrayList<Offer>() : new ArrayList<>(offers);
                List<String> ids = readIds(context);
                for (Offer offer : mOffers) markRead(offer, ids);
                notifyListeners();
                if (listener != null) listener.onSuccess(new ArrayList<>(mOffers), 200);
            }

            @Override
            public void error(String errorMessage) {
                if (!silent) ProgressDialogManager.getInstance(context).dismiss();
                if (listener != null) listener.onFailure(errorMessage);
            }
        });
    }

    /**
     * Opens the calendar with an event a day before the offer ends (or in an hour when that is
     * sooner), so the user is reminded before it runs out.
     */
    public void setOfferReminder(Context context, int offerId) {
        Offer offer = getOffer(offerId);
        if (offer == null) {
            ToastUtils.makeText(context, "This offer is no longer available.", Toast.LENGTH_SHORT).show();
            return;
        }
        long now = System.currentTimeMillis();
        // With no expiry, the end is daysLeft days from now, and at least one day.
        long end = offer.expiry != null ? offer.expiry.getTime() : now + Math.max(offer.daysLeft, 1) * 24 * HOUR;
        // Begin is a day before the end but no sooner than an hour from now: an expiry in three
        // days gives two days from now, while an expiry in five hours gives one hour from now,
        // since end minus a day is already past.
        long begin = Math.max(now + HOUR, end - 24 * HOUR);
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + HOUR)
                .putExtra(CalendarContract.Events.TITLE, "Offer: " + offer.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, offerText(offer))
                .putExtra(CalendarContract.Events.HAS_ALARM, true);
        startActivity(context, intent, "No calendar app found to set the reminder.");
    }

    /**
     * Shares the offer's image at imageIndex (loaded from its URL) with its text; the text alone
     * when the image cannot be had.
     */
    public void shareOffer(final Context context, final Offer offer, int imageIndex) {
        OfferImage image = offer.getImage(imageIndex);
        // When getImage gives null for the index, the thumb image is tried before falling back to
        // text alone.
        if (image == null) image = offer.getThumpImage();
        if (image == null || image.imageUrl == null) {
            share(context, offer, null);
            return;
        }
        // Loading is asynchronous: share runs later in onResourceReady or onLoadFailed, and
        // onLoadCleared has nothing to release because the bitmap is handed straight on.
        Glide.with(context).asBitmap().load(image.imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                share(context, offer, Utilities.getLocalBitmapUri(context, bitmap));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                share(context, offer, null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Shares the image the view shows with the offer's text, or the offer's first image when the
     * view shows none yet.
     */
    public void shareOffer(ImageView imageView, Offer offer) {
        Uri uri = Utilities.getLocalBitmapUri(imageView);
        // When getLocalBitmapUri gives null, the offer's first image is loaded from its URL
        // instead.
        if (uri == null) {
            shareOffer(imageView.getContext(), offer, 0);
        } else {
            share(imageView.getContext(), offer, uri);
        }
    }

    private void share(Context context, Offer offer, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
        intent.putExtra(Intent.EXTRA_TEXT, offerText(offer));
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // With an image attached the type becomes image/jpeg, and the read grant lets the
            // receiving app open the uri.
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(context, Intent.createChooser(intent, "Share offer"), "No app found to share the offer.");
    }

    private static String offerText(Offer offer) {
        // For title "Sale" and no message the text is "Sale", a blank line, then getDatesString();
        // a message adds its own paragraph in between.
        return offer.title + "\n\n" + (offer.message == null ? "" : offer.message + "\n\n") + offer.getDatesString();
    }

    private static void startActivity(Context context, Intent intent, String failureMessage) {
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private static void markRead(Offer offer, List<String> readIds) {
        // Once true, isRead stays true; a null or false flag becomes true only when the id as text
        // (42 becomes "42") is among the stored ids.
        offer.isRead = Boolean.TRUE.equals(offer.isRead) || readIds.contains(String.valueOf(offer.modelId));
    }

    private int getUnreadCount() {
        int count = 0;
        for (Offer offer : mOffers) {
            if (!Boolean.TRUE.equals(offer.isRead)) count++;
        }
        return count;
    }

    private void notifyListeners() {
        // One copy is shared by all listeners in this round, and the listener list is copied so a
        // listener may remove itself from inside its callback.
        List<Offer> offers = new ArrayList<>(mOffers);
        int unread = getUnreadCount();
        for (NotificationListener listener : new ArrayList<>(offerListeners)) {
            listener.offersListChanged(offers, unread);
        }
    }

    private List<String> readIds(Context context) {
        String stored = SharedPreferenceManager.getInstance().retrieveString(context, READ_NOTIFICATIONS);
        List<String> ids = new ArrayList<>();
        // Nothing stored yields an empty list; otherwise "7,13" becomes ["7", "13"], copied into
        // an ArrayList so removeNotification can add to it.
        if (!stored.equals("")) ids.addAll(Arrays.asList(stored.split(",")));
        return ids;
    }

    private void remember(Context context) {
        // Storing the application context keeps this long-lived singleton from holding on to an
        // activity; the passed context is used only when it has none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
