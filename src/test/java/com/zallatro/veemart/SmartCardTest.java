/*
 * Tests the smart club card screen with Robolectric for a logged-in user who has no card yet. It
 * fills the attach form, either by a scanned barcode or by typing, sends the mobile number,
 * verifies the OTP and then checks the card view and its history, coupons and referral screens.
 * The second test walks the form's failures: empty fields, a mobile number that does not match, a
 * wrong OTP and the 30-second countdown that reopens the form. scanner finds the barcode view
 * inside the scan dialog, and openForm gives a screen already showing the no-card form.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zallatro.veemart.activities.SmartCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J15: the smart club card, its attach form and the card's history, coupons and referrals. */
public class SmartCardTest extends ClubScreens {

    private static final String CARD = "7001234567890", MOBILE = "9876543210";

    /**
     * Depth-first search of the view tree that returns the first DecoratedBarcodeView, or null if
     * none. A plain View never enters the loop, because its condition checks instanceof ViewGroup
     * on every pass.
     */
    private static DecoratedBarcodeView scanner(View view) {
        if (view instanceof DecoratedBarcodeView) return (DecoratedBarcodeView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DecoratedBarcodeView found = scanner(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private SmartCardActivity openForm() {
        loginAs("9000000001");
        SmartCardActivity screen = launch(SmartCardActivity.class);
        // The attach form is only usable once the no-card view shows, so every test starts from
        // this state.
        waitFor(() -> screen.findViewById(R.id.noSmartCardView).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void attachScanVerifyAndUseTheCard() throws Exception {
        SmartCardActivity screen = openForm();
        // the scan button: the scanner's camera reads the card's barcode
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btBarcodeScan).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The scanner view's tag holds the screen's BarcodeCallback. Calling barcodeResult on it
        // passes a CODE_128 result, as a camera decode would.
        BarcodeCallback camera = (BarcodeCallback) scanner(dialog.getWindow().getDecorView()).getTag();
        camera.barcodeResult(new BarcodeResult(new Result(CARD, null, null, BarcodeFormat.CODE_128), null));
        // One scanned result closes the dialog and puts the number into the card field.
        assertFalse(dialog.isShowing());
        assertEquals(CARD, text(screen, R.id.smartCardNumberEditText));

        type(screen, R.id.mobileNumberEditText, MOBILE);
        screen.findViewById(R.id.actionButton).performClick();
        waitFor(() -> screen.findViewById(R.id.otpView).getVisibility() == View.VISIBLE);
        // The code comes from the SMS the server recorded for MOBILE.
        type(screen, R.id.otpEditText, server.lastCodeTo(MOBILE));
        screen.findViewById(R.id.actionButton).performClick();
        waitFor(() -> screen.findViewById(R.id.smartCardView).getVisibility() == View.VISIBLE);
        assertEquals(CARD, text(screen, R.id.smartCardNumberTextView));
        assertEquals("1250", text(screen, R.id.pointsTextView));
        assertTrue(text(screen, R.id.lastUpdatedTextView).endsWith("06:30 PM"));
        assertEquals("GOLD", text(screen, R.id.tvCardType));
        // The GOLD card type selects the gold card background.
        assertEquals(R.drawable.ic_card_gold,
                shadowOf(screen.findViewById(R.id.layoutCardBottom).getBackground()).getCreatedFromResId());
        assertNotNull(((ImageView) screen.findViewById(R.id.barcodeImageView)).getDrawable());
        // the e-gift card page gets the card number over https only
        screen.findViewById(R.id.btEgiftCard).performClick();
        assertEquals("https", started(screen).getData().getScheme());

        screen.findViewById(R.id.btHistory).performClick();
        Activity history = next(screen);
        RecyclerView transactions = history.findViewById(R.id.rvData);
        // Points show one decimal and a minus sign for a spend, as in -300.0.
        assertEquals("-300.0 Points", text(row(transactions, 3, 1), R.id.tvPoints));
        assertEquals("120.0 Points", text(row(transactions, 3, 0), R.id.tvPoints));
        assertEquals("Anu Thomas", text(history, R.id.tvName));
        // The history header shows points as "1250.0", while the card view shows "1250".
        assertEquals("1250.0", text(history, R.id.tvPoint));

        screen.findViewById(R.id.btCoupons).performClick();
        Activity coupons = next(screen);
        View coupon = row(coupons.findViewById(R.id.rvData), 2, 0);
        assertEquals("Birthday Voucher", text(coupon, R.id.tvName));
        // Coupon details start hidden, and tapping the row shows the number and its code image.
        assertEquals(View.GONE, coupon.findViewById(R.id.layoutDetails).getVisibility());
        coupon.performClick();
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.layoutDetails).getVisibility());
        assertEquals("VMB0500123", text(coupon, R.id.tvNumber));
        assertNotNull(((ImageView) coupon.findViewById(R.id.ivCode)).getDrawable());

        screen.findViewById(R.id.btRefer).performClick();
        Activity refer = next(screen);
        assertEquals("Sneha Nair", text(row(refer.findViewById(R.id.rvData), 2, 1), R.id.tvName));
        assertEquals("2", text(refer, R.id.tvNoOfReferrals));
        assertEquals("100", text(refer, R.id.tvEarned));
        // Every share button sends ACTION_SEND text that ends with the registration link carrying
        // the card number.
        for (int id : new int[]{R.id.btWhatsapp, R.id.btSms, R.id.btEmail}) {
            refer.findViewById(id).performClick();
            Intent share = started(refer);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("registration?cn=" + CARD));
        }

        // pull to refresh loads the card again: with the server gone, its message, spinner stopped
        server.stop();
        pullToRefresh(screen);
        // Waits for the spinner to stop, so the toast checked next is the one from the failed
        // reload.
        waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach the server"));
    }

    @Test
    public void formStepsMessagesAndCountdown() {
        SmartCardActivity screen = openForm();
        View send = screen.findViewById(R.id.actionButton), otp = screen.findViewById(R.id.otpView);
        send.performClick();
        // An empty card number is reported first; the mobile field is checked only once the number
        // is present.
        assertEquals("Enter SmartClub number", error(screen, R.id.smartCardNumberEditText));
        type(screen, R.id.smartCardNumberEditText, CARD);
        send.performClick();
        assertNull(error(screen, R.id.smartCardNumberEditText));
        assertEquals("Enter mobile number", error(screen, R.id.mobileNumberEditText));
        // No OTP is sent while either field is empty.
        assertTrue(server.sentSms().isEmpty());

        // A mobile number not linked to CARD brings a toast, and the OTP view stays hidden.
        type(screen, R.id.mobileNumberEditText, "9000000009");
        send.performClick();
        waitFor(() -> "The card number and mobile number do not match our records".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, otp.getVisibility());

        type(screen, R.id.mobileNumberEditText, MOBILE);
        send.performClick();
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        // Once the OTP is sent, the card number is locked and the button switches to verifying.
        assertFalse(screen.findViewById(R.id.smartCardNumberEditText).isEnabled());
        assertEquals("Verify OTP", text(screen, R.id.actionButton));
        send.performClick();
        assertEquals("Enter OTP", error(screen, R.id.otpEditText));
        String code = server.lastCodeTo(MOBILE);
        // Picks a code that surely differs from the sent one, as in the sign-up test.
        type(screen, R.id.otpEditText, code.equals("123456") ? "654321" : "123456");
        send.performClick();
        waitFor(() -> "The OTP you entered is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, otp.getVisibility());

        // the 30 s countdown, then the form is back for a new OTP
        View timer = screen.findViewById(R.id.tvOtpTimer);
        // Waits in real time until the count is between 10 and 19 seconds, the trailing space
        // included; after the countdown ends, the OTP view hides and the card field is enabled
        // again.
        waitFor(() -> text(screen, R.id.tvOtpTimer).matches("Please try again after 1\\d sec "));
        waitFor(() -> otp.getVisibility() == View.GONE);
        assertEquals(View.GONE, timer.getVisibility());
        assertTrue(screen.findViewById(R.id.smartCardNumberEditText).isEnabled());
        send.performClick();
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        // Two messages: the first OTP and the one sent after the countdown; the mismatched number
        // sent none.
        assertEquals(2, server.sentSms().size());
    }
}
