/*
 * Robolectric tests that log in as one customer and drive the address, order and profile screens
 * by clicks, then check both what the screens show and what the server recorded. Helpers from
 * ShopAppTest such as loginAs, launch, next, waitFor, text and server are used throughout, and
 * server answers are awaited with waitFor. The private helpers at the end put items in the cart,
 * save addresses and place orders through the app's own managers and API, so each test starts from
 * a known state. Several tests read the dialogs, toasts and started intents that Robolectric's
 * shadows record.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.zallatro.veemart.activities.AddressListActivity;
import com.zallatro.veemart.activities.AddressNewActivity;
import com.zallatro.veemart.activities.CartActivity;
import com.zallatro.veemart.activities.LocationPickerActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.activities.OrderAddressActivity;
import com.zallatro.veemart.activities.OrderDeliveryDetailsActivity;
import com.zallatro.veemart.activities.OrderListActivity;
import com.zallatro.veemart.activities.OrderPreviewActivity;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.OrderManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.request.CreateOrderRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.DateUtils;
import com.zallatro.veemart.utilities.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** J11-J13: addresses and the location picker, placing orders, order history and profile. */
@Config(qualifiers = "h1000dp") // room for every list row
public class AddressOrderTest extends ShopAppTest {

    /**
     * Also part of the expected avatar file name, for example "profile-picture-9847000011.jpg".
     */
    private static final String PHONE = "9847000011";

    @Test
    public void j11AddressesAddSelectAndEditWithTheLocationPicker() {
        // No address is stored yet, so Deliver Here only shows the toast.
        loginAs(PHONE);
        AddressListActivity list = launch(AddressListActivity.class);
        list.findViewById(R.id.deliverHereButton).performClick();
        assertEquals("Select an address to proceed", ShadowToast.getTextOfLatestToast());

        // add: the picker asks for the location permission; once granted, the current location is picked
        list.findViewById(R.id.addNewAddressButton).performClick();
        // The add button started the form; next gives that started screen.
        AddressNewActivity form = next(list);
        fill(form, "Asha", "9847012345", "12 MG Road", "Kakkanad", "682030");
        // Chooses the Home type, which later shows up in the saved AddressType.
        form.findViewById(R.id.homeRadioLayout).performClick();
        LocationPickerActivity picker = pickLocation(form);
        // Grants the location permission the picker asked for as it opened.
        answerRequest(picker, true);
        // Android treats a Location as complete only if it has both a time and an elapsed-realtime
        // stamp, so both are set before the fix is simulated.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(76.25);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The picker writes the point as "latitude, longitude": here "10.5, 76.25".
        waitFor(() -> text(picker, R.id.etLocation).equals("10.5, 76.25"));
        returnPoint(picker, form);
        form.findViewById(R.id.addressSaveButton).performClick();
        waitFor(form::isFinishing);
        RecyclerView rv = list.findViewById(R.id.addressListView);
        waitFor(() -> rv.getChildCount() == 1);
        JsonObject saved = server.addressesOf(PHONE).get(0);
        // The saved row holds the type and the coordinates chosen in the picker.
        assertEquals("Home 10.5 76.25", str(saved, "AddressType") + " " + str(saved, "Location_lat") + " " + str(saved, "Location_log"));

        // select
        rv.getChildAt(0).findViewById(R.id.checkBox).performClick();
        // A tap on the row's check control makes that address the selected one.
        assertEquals("Asha", AddressManager.getInstance().getSelectedAddress(context).getName());

        // edit: the picker starts at the stored point (its centre); a tap right of the centre is east of it
        rv.getChildAt(0).findViewById(R.id.editButton).performClick();
        AddressNewActivity edit = next(list);
        assertEquals("Asha 9847012345", text(edit, R.id.nameTextView) + " " + text(edit, R.id.mobileTextView));
        LocationPickerActivity picker2 = pickLocation(edit);
        View map = ((SupportMapFragment) picker2.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // A plain click lands at the map's centre, which is the stored point, so the text is
        // unchanged.
        map.performClick();
        assertEquals("10.5, 76.25", text(picker2, R.id.etLocation));
        // The tap is 100 px right of the centre at the same height, so only the longitude moves
        // east; the latitude stays 10.5.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2f + 100, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f + 100, map.getHeight() / 2f, 0));
        returnPoint(picker2, edit);
        ((EditText) edit.findViewById(R.id.nameTextView)).setText("Asha K");
        edit.findViewById(R.id.addressSaveButton).performClick();
        waitFor(() -> edit.isFinishing() && ((TextView) rv.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString().equals("Asha K"));
        saved = server.addressesOf(PHONE).get(0);
        assertEquals("Asha K 10.5", str(saved, "Name") + " " + str(saved, "Location_lat"));
        // The exact longitude depends on the map zoom, so only its range is checked: larger than
        // 76.25 and below 76.5.
        assertTrue(saved.get("Location_log").getAsDouble() > 76.25 && saved.get("Location_log").getAsDouble() < 76.5);

        // deliver here
        list.findViewById(R.id.deliverHereButton).performClick();
        // With an address selected, Deliver Here closes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void j12PlaceADoorDeliveryAndAClickAndCollectOrder() throws Exception {
        // One address is selected and the cart holds item 201 once, at 275.00.
        loginAs(PHONE);
        savedAddress("Asha", true);
        fillCart(201, 1);
        CartActivity cart = launch(CartActivity.class);
        cart.findViewById(R.id.checkoutButton).performClick();
        OrderAddressActivity type = next(cart);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Express delivery is offered only when the hour is 10 to 17 inclusive, so the expected
        // visibility follows the clock.
        assertEquals(hour >= 10 && hour <= 17, type.findViewById(R.id.btExpressDelivery).getVisibility() == View.VISIBLE);

        // door delivery: under the threshold of 500 the charge of 40 is added; a payment method is needed
        type.findViewById(R.id.doorDeliveryClickView).performClick();
        OrderDeliveryDetailsActivity door = next(type);
        // 275.00 is below the 500 threshold, so the delivery charge of 40.00 is added: 275 + 40 =
        // 315.00.
        assertEquals("Trolley (1 items) \u20b9 275.00 \u20b9 40.00 \u20b9 315.00", text(door, R.id.trolleyDetailsTextView) + " "
                + text(door, R.id.trolleyAmountTextView) + " " + text(door, R.id.deliveryAmountTextView) + " " + text(door, R.id.netAmountTextView));
        door.findViewById(R.id.openOrderPreviewButton).performClick();
        // Without a payment method no order is sent; the message is found by searching the visible
        // views.
        waitFor(() -> shows(door, "Please choose one payment method to proceed"));
        door.findViewById(R.id.cashOnDeliveryRadio).performClick();
        door.findViewById(R.id.openOrderPreviewButton).performClick();
        waitFor(() -> "Your order placed successfully.".equals(dialogMessage()));
        JsonObject order = server.orders().get(0);
        // GrandTotal includes the delivery charge, and delivery_date is today in ISO form.
        assertEquals("Delivery Cash on delivery 315.00 " + DateUtils.getDateUniversal(new Date()), str(order, "order_type")
                + " " + str(order, "payment_method") + " " + str(order, "GrandTotal") + " " + str(order, "delivery_date"));
        // Placing the order empties the local cart.
        assertEquals(0, CartManager.getInstance(context).getCurrentCart().getCartItems().size());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog starts MainActivity.
        assertEquals(MainActivity.class.getName(), started(door));

        // click & collect: free at 550; a collection date (from today) and a time slot, then the tokens
        fillCart(201, 2);
        type.findViewById(R.id.clickAndCollectClickView).performClick();
        OrderDeliveryDetailsActivity collect = next(type);
        assertEquals("Free \u20b9 550.00", text(collect, R.id.deliveryAmountTextView) + " " + text(collect, R.id.netAmountTextView));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        collect.findViewById(R.id.collectionDateClickView).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The minimum date is not later than now, so today can be chosen.
        assertTrue(datePicker.getDatePicker().getMinDate() <= System.currentTimeMillis());
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 15:30 becomes the slot ending at 3 PM: from the previous hour 14 to 15, with the minutes
        // dropped.
        assertEquals("02:00 PM - 03:00 PM", pickTime(collect, 15, 30));
        collect.findViewById(R.id.openOrderPreviewButton).performClick();
        // Click & collect needs no payment method, so a single click places the order.
        waitFor(() -> server.orders().size() == 2);
        order = server.orders().get(1);
        String day = DateUtils.getDateUniversal(tomorrow.getTime());
        // The payment method is empty, hence the double space. The slot goes in ReferenceNumber;
        // both dates are tomorrow, and ReferenceDate also has a zero time.
        assertEquals("Click & Collect  02:00 PM - 03:00 PM " + day + " " + day + "T00:00:00", str(order, "order_type") + " "
                + str(order, "payment_method") + " " + str(order, "ReferenceNumber") + " " + str(order, "delivery_date") + " " + str(order, "ReferenceDate"));
        // the tokens on top of main (the last started comes first)
        assertEquals(OrderPreviewActivity.class.getName(), started(collect));
        // Both screens were started; started takes them one by one from Robolectric's queue.
        assertEquals(MainActivity.class.getName(), started(collect));
        assertEquals(0, CartManager.getInstance(context).getCurrentCart().getCartItems().size());
    }

    @Test
    public void j13OrderHistoryTokensAndProfilePhoto() throws Exception {
        loginAs(PHONE);
        // The new address's id is passed straight to createOrder below.
        int address = savedAddress("Asha", true).getModelId();
        fillCart(201, 1);
        // A door delivery of item 201 (275 + 40 = 315) followed by a click & collect of item 301;
        // then the first order is marked Delivered.
        order(address, "Delivery", "Cash on delivery");
        fillCart(301, 1);
        order(address, "Click & Collect", "");
        server.setOrderStatus(1, "Delivered");

        // history: newest first, open orders grey with their token button, finished ones blue without
        OrderListActivity history = launch(OrderListActivity.class);
        RecyclerView rv = history.findViewById(R.id.orderListRecyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        // The rows print the order date as dd/MM/yyyy in the default locale.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        // Newest first: the collect order for 25.00 comes before the delivered 315.00 delivery.
        assertEquals("Ordered " + today + " 1 \u20b9 25.00 Veemart Kakkanad", row(rv, 0));
        assertEquals("Delivered " + today + " 1 \u20b9 315.00 Veemart Kakkanad", row(rv, 1));
        // The open collect order has the store icon, grey text and a token button; the finished
        // delivery has the vehicle icon, blue text and no button.
        assertStatusView(rv.getChildAt(0), R.drawable.ic_store, R.color.grey, View.VISIBLE);
        assertStatusView(rv.getChildAt(1), R.drawable.ic_vehicle, R.color.veemart_blue, View.GONE);

        // pull to refresh shows the status the store has set since
        server.setOrderStatus(2, "Processing");
        SwipeRefreshLayout swipe = history.findViewById(R.id.orderListSwipeRefreshLayout);
        // Starts the refresh through the layout's listener, as a pull would.
        refreshListenerOf(swipe);
        waitFor(() -> row(rv, 0).startsWith("Processing"));
        // Once Processing, the open order shows the vehicle icon but stays grey and keeps its
        // token button.
        assertStatusView(rv.getChildAt(0), R.drawable.ic_vehicle, R.color.grey, View.VISIBLE);

        // the token of the open order, with the customer's name and its order's store, whatever store is chosen now
        ShopManager.getInstance().setSelectedShop(2, context);
        rv.getChildAt(0).findViewById(R.id.viewTokenButton).performClick();
        OrderPreviewActivity preview = next(history);
        RecyclerView tokens = preview.findViewById(R.id.tokenListView);
        waitFor(() -> tokens.getChildCount() == 1 && text(preview, R.id.userNameTextView).equals("Test Customer"));
        // The second order's token reads V1002.
        assertEquals("V1002", ((TextView) tokens.getChildAt(0).findViewById(R.id.tokenTextView)).getText().toString());
        assertEquals("Veemart Kakkanad", text(tokens.getChildAt(0), R.id.locationTextView));

        // profile photo: the camera once its permission is granted, its result fed back, uploaded as the avatar
        choosePhoto(preview, 0);
        answerRequest(preview, true);
        Intent capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Returns a bitmap under the "data" extra, as a camera capture result.
        shadowOf(preview).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageProfile)).getDrawable()).getBitmap().sameAs(photo));
        // The upload finishes when the stored customer's avatar ends with the file name built from
        // the phone number.
        waitFor(() -> SharedPreferenceManager.getInstance().getCustomer(context).avatar.endsWith("profile-picture-" + PHONE + ".jpg"));
    }

    @Test
    @Config(shadows = DecodingMediaStoreImages.class)
    public void profilePhotoChoicesAndPermissionAnswers() throws Exception {
        loginAs(PHONE);
        OrderPreviewActivity preview = launch(OrderPreviewActivity.class);
        waitFor(() -> text(preview, R.id.userNameTextView).equals("Test Customer"));
        // "Cancel" still asks for the permission; a grant then starts nothing
        choosePhoto(preview, 2);
        answerRequest(preview, true);
        // The grant leads to no screen, since nothing was chosen.
        assertNull(shadowOf(preview).getNextStartedActivity());

        // the gallery: a refusal starts nothing, a grant opens the picker; its image is shown and uploaded
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        choosePhoto(preview, 1);
        // The same last request is answered twice, first with a refusal and then with a grant.
        answerRequest(preview, false);
        assertNull(shadowOf(preview).getNextStartedActivity());
        answerRequest(preview, true);
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The gallery is opened through a chooser whose wrapped intent is GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // a file that is not a picture: the toast says so and the avatar stays as it was
        String avatar = SharedPreferenceManager.getInstance().getCustomer(context).avatar;
        Uri notPicture = Uri.parse("content://media/external/file/8");
        // The URI's stream holds text bytes, which the shadow cannot decode into a bitmap.
        shadowOf(context.getContentResolver()).registerInputStream(notPicture, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(notPicture));
        // That is UserManager's toast for a null photo; no upload is made, so the avatar stays the
        // same.
        assertEquals("Unable to read the photo.", ShadowToast.getTextOfLatestToast());
        assertEquals(avatar, SharedPreferenceManager.getInstance().getCustomer(context).avatar);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes of an 8 x 8 bitmap, which the shadow decodes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertNotNull(((ImageView) preview.findViewById(R.id.imageProfile)).getDrawable());
        waitFor(() -> SharedPreferenceManager.getInstance().getCustomer(context).avatar.endsWith("profile-picture-" + PHONE + ".jpg"));
    }

    /** Picks the time in the collection time dialog; the slot shown. */
    private static String pickTime(Activity details, int hour, int minute) {
        // Opens the time dialog, sets the time and confirms it; the slot is read from the text
        // view.
        details.findViewById(R.id.collectionTimeClickView).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(details, R.id.collectionTimeTextView);
    }

    private static void choosePhoto(Activity preview, int item) {
        // Opens the photo dialog and taps the item at that index.
        preview.findViewById(R.id.photoParentView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * MediaStore's getBitmap as on a device, where Robolectric's gives a blank bitmap for any URI:
     * it decodes the URI's stream, and a stream that is not a picture gives no bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStoreImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Set before decoding, because Robolectric's BitmapFactory by default returns a bitmap
            // even for bytes that are not an image.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void addressListPutsTheSelectedAddressFirst() {
        loginAs(PHONE);
        savedAddress("A", false);
        savedAddress("B", false);
        // Only C's id is kept, to select it next.
        int c = savedAddress("C", false).getModelId();
        assertNull(AddressManager.getInstance().getSelectedAddress(context));
        // With nothing selected, the list keeps the stored order A B C.
        assertEquals("A B C", names(AddressManager.getInstance().getAddressListSorted(context)));
        AddressManager.getInstance().setSelectedAddress(context, c);
        // The selected address moves to the front and the others keep their order: C A B.
        assertEquals("C A B", names(AddressManager.getInstance().getAddressListSorted(context)));

        // the list screen shows that order with the selected one checked; a tap on another row moves the check
        AddressListActivity list = launch(AddressListActivity.class);
        RecyclerView rv = list.findViewById(R.id.addressListView);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("C true A false B false", rowsOf(rv));
        // Taps the third row, B, which moves the check to it.
        rv.getChildAt(2).findViewById(R.id.checkBox).performClick();
        // Runs the main-thread work the tap posted, so the rows are redrawn before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C false A false B true", rowsOf(rv));
        assertEquals("B", AddressManager.getInstance().getSelectedAddress(context).getName());

        // a selected id that is not stored leaves the stored order
        AddressManager.getInstance().setSelectedAddress(context, 999);
        // An id that matches no stored address gives no selection and the unsorted order.
        assertNull(AddressManager.getInstance().getSelectedAddress(context));
        assertEquals("A B C", names(AddressManager.getInstance().getAddressListSorted(context)));
    }

    @Test
    public void addressFormStopsAtEachMissingFieldInTurn() {
        loginAs(PHONE);
        AddressNewActivity form = launch(AddressNewActivity.class);
        // The mobile field appears twice: first empty, then with 9 digits.
        int[] fields = {R.id.nameTextView, R.id.address1TextView, R.id.districtTextView, R.id.pincodeTextView, R.id.mobileTextView, R.id.mobileTextView};
        String[] values = {"Asha", "12 MG Road", "Ernakulam", "682030", "984701234", "9847012345"};
        String[] errors = {"Please enter name", "Please enter address", "Please enter district", "Please enter pin code",
                "Please enter mobile number", "Mobile number should be 10 digits"};
        // Each pass presses Save, expects the error on the next missing field, then fills that
        // field. For example, at i = 4 the empty mobile gives "Please enter mobile number" and is
        // set to 9 digits; at i = 5 that gives the 10-digit error.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.addressSaveButton).performClick();
            assertEquals(errors[i], String.valueOf(((EditText) form.findViewById(fields[i])).getError()));
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.addressSaveButton).performClick();
        // All text is valid now; the type is checked next, then the map point.
        waitFor(() -> shows(form, "Please choose address type"));
        form.findViewById(R.id.workRadioLayout).performClick();
        form.findViewById(R.id.addressSaveButton).performClick();
        waitFor(() -> shows(form, "Please choose address location on map"));

        // the picker returns nothing until a point is chosen
        LocationPickerActivity picker = pickLocation(form);
        // Select with no point chosen shows the toast and the picker stays open.
        picker.findViewById(R.id.btSelect).performClick();
        assertEquals("Click on map to proceed", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertFalse(form.isFinishing());
        // Nothing reached the server.
        assertTrue(server.addressesOf(PHONE).isEmpty());
    }

    @Test
    public void deliveryDetailsNeedAnAddressAndShowHourSlots() throws Exception {
        loginAs(PHONE);
        // Item 204 is the one the server later refuses as sold out.
        fillCart(204, 1);
        OrderAddressActivity type = launch(OrderAddressActivity.class);
        // No address is selected yet, so door delivery shows the message and starts no screen.
        type.findViewById(R.id.doorDeliveryClickView).performClick();
        waitFor(() -> shows(type, "Please select an address to proceed"));
        assertNull(shadowOf(type).getNextStartedActivity());
        // Launched directly with the delivery type; the place-order button checks for an address
        // too.
        OrderDeliveryDetailsActivity details = launch(new Intent(context, OrderDeliveryDetailsActivity.class)
                .putExtra(OrderDeliveryDetailsActivity.DELIVERY_TYPE, "Click & Collect"));
        View place = details.findViewById(R.id.openOrderPreviewButton);
        place.performClick();
        waitFor(() -> shows(details, "Please select an address to proceed"));

        // a slot runs from the hour before to the chosen hour, in 12-hour time
        assertEquals("12:00 AM 12:05 PM 01:00 PM 11:59 PM", Utilities.getHourIn12(0, 0) + " " + Utilities.getHourIn12(12, 5)
                + " " + Utilities.getHourIn12(13, 0) + " " + Utilities.getHourIn12(23, 59));
        // The previous hour wraps from 0 to 23.
        assertEquals("23 0 12", Utilities.getPrevHour(0) + " " + Utilities.getPrevHour(1) + " " + Utilities.getPrevHour(13));
        // 0:10 makes the slot from 23 to 0, shown as 11:00 PM to 12:00 AM.
        assertEquals("11:00 PM - 12:00 AM", pickTime(details, 0, 10));
        assertEquals("12:00 PM - 01:00 PM", pickTime(details, 13, 45));

        // the server refuses a cart with a sold-out item: its message, the button back, the cart kept
        savedAddress("Asha", true);
        place.performClick();
        // The button is disabled while the order request is in flight and enabled again after the
        // refusal.
        assertFalse(place.isEnabled());
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Sold out: Chilli Powder 250 g."));
        assertTrue(place.isEnabled());
        // The refused cart keeps its one item and the server records no order.
        assertEquals(1, CartManager.getInstance(context).getCurrentCart().getCartItems().size());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void dateTextsForScreensAndServer() {
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, so MARCH is given as a constant.
        c.set(2024, Calendar.MARCH, 5, 9, 30, 0);
        Date d = c.getTime();
        assertEquals("05-03-2024 2024-03-05 05-03-2024 09:30 AM 05 Mar 2024",
                DateUtils.getDate(d) + " " + DateUtils.getDateUniversal(d) + " " + DateUtils.getDateTime(d) + " " + DateUtils.getDateDesc(d));
        // the collection date as the screen writes it reads back as that day; other texts give null
        assertEquals("2024-03-05 2024-03-05", DateUtils.getDateUniversal(DateUtils.getDate("5-3-2024")) + " "
                + DateUtils.getDateUniversal(DateUtils.getDate(" 05-03-2024 ")));
        // "31-2-2024" fails the strict date check; "2024-03-05" has the fields in the wrong order;
        // "5-3-2024 10:00" leaves text after the date; the empty and null texts give no date.
        for (String bad : new String[]{"31-2-2024", "2024-03-05", "5-3-2024 10:00", "", null}) assertNull(bad, DateUtils.getDate(bad));
        // A null date gives an empty text from both methods.
        assertEquals("", DateUtils.getDate((Date) null) + DateUtils.getDateUniversal(null));
    }

    @Test
    public void orderTokensAreTheOpenOrdersOfTheLastFetch() throws Exception {
        loginAs(PHONE);
        int address = savedAddress("Asha", true).getModelId();
        // Three click & collect orders; the first two are then marked finished, so only the third
        // stays open.
        for (int i = 0; i < 3; i++) {
            fillCart(301, 1);
            order(address, "Click & Collect", "");
        }
        server.setOrderStatus(1, "Delivered");
        server.setOrderStatus(2, "Collected");
        // Cleared first, so the empty list shows the tokens come only from a fetch.
        OrderManager.getInstance().clearCache();
        assertTrue(OrderManager.getInstance().getOrderTokens().isEmpty());
        assertEquals("3 orders", fetchOrders());
        assertEquals(1, OrderManager.getInstance().getOrderTokens().size());
        // The one token left belongs to the third order, invoice 1003.
        assertEquals(1003, OrderManager.getInstance().getOrderTokens().get(0).invoiceNumber);

        // a failed fetch keeps the tokens of the last good one; clearCache (login, logout) forgets them
        SharedPreferenceManager.getInstance().storePerishableToken("expired", context);
        assertEquals("Please login to continue", fetchOrders());
        assertEquals(1, OrderManager.getInstance().getOrderTokens().size());
        OrderManager.getInstance().clearCache();
        assertTrue(OrderManager.getInstance().getOrderTokens().isEmpty());
    }

    /** What a refresh tells its listener: the number of orders or the error. */
    private String fetchOrders() {
        // One-element array, because the anonymous listener can only write to an effectively final
        // local.
        String[] heard = new String[1];
        OrderManager.getInstance().refreshOrderListResponseModel(false, context, new OrderManager.NotificationListenerOrder() {
            public void orderListFetchedSuccessfully(List<OrderListResponseModel.OrderResponse> orders) { heard[0] = orders.size() + " orders"; }
            public void orderListFetchFailed(String message) { heard[0] = message; }
        });
        waitFor(() -> heard[0] != null);
        return heard[0];
    }

    private static String names(List<Address> addresses) {
        String s = "";
        for (Address a : addresses) s += (s.isEmpty() ? "" : " ") + a.getName();
        return s;
    }

    /**
     * Each row gives its name and whether its check control is on.
     */
    private static String rowsOf(RecyclerView rv) {
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            s += (s.isEmpty() ? "" : " ") + ((TextView) row.findViewById(R.id.nameTextView)).getText() + " "
                    + ((RadioButton) row.findViewById(R.id.checkBox)).isChecked();
        }
        return s;
    }

    /** Answers the activity's last permission request (after the system's permission screen it started). */
    private static void answerRequest(Activity a, boolean grant) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // The loop above empties the started-activity queue, so later checks see only what the
        // answer starts. The request is the activity's last recorded one.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Grants the permissions in Robolectric's application too, so later checkSelfPermission
        // calls see them; a refusal changes nothing there.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result is delivered by calling the activity directly, then the main looper is run so
        // anything it posts happens before the caller checks.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An order created on the server through the app's API, then the cart cleared as the app does. */
    private void order(int addressId, String type, String payment) {
        boolean[] done = new boolean[1];
        // Always shop 1, with today's date and a fixed 10 to 11 AM slot.
        APIManager.getApiService(context).createOrder(1, addressId, new CreateOrderRequestModel("", type,
                DateUtils.getDateUniversal(new Date()), "10:00 AM - 11:00 AM", payment)).enqueue(new CustomRetrofitCallback(context) {
            public void success(APIBaseResponseModel response) { done[0] = true; }
            // Any server refusal fails the test.
            public void error(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> done[0]);
        // The app empties the cart after an order, so the next fillCart starts from zero.
        CartManager.getInstance(context).clearCart();
    }

    private static String row(RecyclerView rv, int position) {
        View v = rv.getChildAt(position);
        String s = "";
        for (int id : new int[]{R.id.statusTextView, R.id.orderDateTextView, R.id.orderQtyTextView, R.id.orderAmountTextView, R.id.tvStoreLocation})
            s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
        return s;
    }

    /**
     * The icon is compared by the resource it was made from, and the colour through the status
     * text.
     */
    private void assertStatusView(View row, int icon, int color, int tokenVisibility) {
        ImageView image = row.findViewById(R.id.orderStatusIconImageView);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(context, color), ((TextView) row.findViewById(R.id.statusTextView)).getCurrentTextColor());
        assertEquals(tokenVisibility, row.findViewById(R.id.viewTokenButton).getVisibility());
    }

    /** Puts the item in the cart through CartManager as the item screens do, and syncs it. */
    private void fillCart(int itemId, int pieces) throws Exception {
        // The catalogue is synced only once, then awaited until subcategories exist.
        if (ItemManager.getInstance().getCategories().isEmpty()) ItemManager.getInstance().sync(context);
        waitFor(() -> !ItemManager.getInstance().getAllSubCategories().isEmpty());
        // The first lookup may return null while the item loads; waitFor repeats it until the item
        // is there.
        ItemManager.getInstance().getItemWithId(context, itemId);
        waitFor(() -> ItemManager.getInstance().getItemWithId(context, itemId) != null);
        for (int i = 0; i < pieces; i++)
            CartManager.getInstance(context).increaseCartCountExternal(ItemManager.getInstance().getItemWithId(context, itemId), context, false);
        // each change sends the cart itself: its answer must not land after a later clearCart
        Field inFlight = CartManager.class.getDeclaredField("syncCartCallCounter");
        inFlight.setAccessible(true);
        waitFor(() -> inFlight.getInt(CartManager.getInstance(context)) == 0);
        boolean[] synced = new boolean[1];
        // A last sync with a callback, so the caller knows the server holds this cart; failure
        // fails the test.
        CartManager.getInstance(context).syncCartWithServer(new CartManager.CartSyncResponse() {
            public void cartSyncedSuccessfully(Cart cart) { synced[0] = true; }
            public void cartSyncFailed(String message) { throw new AssertionError(message); }
        }, false, context);
        waitFor(() -> synced[0]);
    }

    /** An address saved through AddressManager, optionally selected. */
    private Address savedAddress(String name, boolean select) {
        Address address = new Address();
        address.setName(name);
        address.setAddressLine1("12 MG Road");
        address.setType("Home");
        // The count before the add tells when the new address has arrived.
        int before = AddressManager.getInstance().getAddressList(context).size();
        AddressManager.getInstance().addAddress(address, new AddressManager.AddressCRUDListener() {
            public void addressCRUDSuccess() { }
            public void addressCRUDFailed(String message) { throw new AssertionError(message); }
        }, context);
        waitFor(() -> AddressManager.getInstance().getAddressList(context).size() > before);
        List<Address> all = AddressManager.getInstance().getAddressList(context);
        // The new address is taken as the last one in the list.
        Address saved = all.get(all.size() - 1);
        if (select) AddressManager.getInstance().setSelectedAddress(context, saved.getModelId());
        return saved;
    }

    /** Whether a visible text view (a snackbar's too) shows the text. */
    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // Hidden views and all their children are skipped.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists, it is closed, or it has no message view.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The class of the next screen the activity starts. */
    private String started(Activity a) {
        // Waits until a screen has been started, then removes it from the queue and returns its
        // class.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String str(JsonObject o, String key) {
        // A JSON null becomes the text "null"; other values are read as strings.
        return o.get(key).isJsonNull() ? "null" : o.get(key).getAsString();
    }

    private LocationPickerActivity pickLocation(AddressNewActivity form) {
        form.findViewById(R.id.btGoogleMap).performClick();
        LocationPickerActivity picker = next(form);
        // Waits for the map fragment's view, then runs the main looper so the map's setup is done
        // before any tap.
        waitFor(() -> ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getView() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void returnPoint(Activity picker, Activity form) {
        picker.findViewById(R.id.btSelect).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the form by hand, with the picker's own intent, result
        // code and data.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Fills the five text fields in one call; the type and the map point are set separately.
     */
    private static void fill(Activity form, String name, String mobile, String line1, String district, String pin) {
        ((EditText) form.findViewById(R.id.nameTextView)).setText(name);
        ((EditText) form.findViewById(R.id.mobileTextView)).setText(mobile);
        ((EditText) form.findViewById(R.id.address1TextView)).setText(line1);
        ((EditText) form.findViewById(R.id.districtTextView)).setText(district);
        ((EditText) form.findViewById(R.id.pincodeTextView)).setText(pin);
    }

}
