/*
 * Drives the sign-up and login journeys from the landing screen with Robolectric. It types into
 * the form views, clicks their buttons, then checks field errors, alert texts, the SMS the test
 * server recorded and the customer and token kept by SharedPreferenceManager. landingThen opens
 * the landing screen and follows one button, and registerAndOpenOtp builds on it to get past a
 * valid register form. alertMessage dismisses each alert it reads, so the next alert() call waits
 * for a new dialog. The resend test waits out the OTP countdown in real time.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.activities.LoginActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.activities.OTPConfirmActivity;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J3 (register, OTP confirm, resend) and J4 (login, forgot password), from the landing screen. */
public class SignUpLoginTest extends ShopAppTest {

    /**
     * Ten digits, so it passes the register form's 10-digit check, which a five-digit value such
     * as 98470 fails.
     */
    private static final String PHONE = "9847012345";

    private Activity landingThen(int button) {
        loadShops(0);
        Activity landing = launch(LandingActivity.class);
        landing.findViewById(button).performClick();
        // Gives the screen that the clicked button opened, so callers pass either the register or
        // the login button id.
        return next(landing);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Null when the field has no error set.
     */
    private static CharSequence errorOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** The alert dialog shown next (the progress dialog is not one). */
    private AlertDialog alert() {
        // Both conditions matter: a progress dialog can be the latest dialog while a request runs,
        // and an already dismissed alert stays the latest one until another dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String alertMessage() {
        AlertDialog dialog = alert();
        // Dismissing first means a later alert() waits for a fresh dialog instead of returning
        // this one; the dialog's views can still be read after dismissal.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Fills the register form from the landing screen, sends it and returns the OTP screen. */
    private Activity registerAndOpenOtp(String store) {
        Activity register = landingThen(R.id.landingRegisterButton);
        type(register, R.id.name_et, "Anu Joseph");
        type(register, R.id.phone_number, PHONE);
        type(register, R.id.genderTextView, "Female");
        type(register, R.id.postTextView, "682024");
        type(register, R.id.emailTextView, "anu@example.com");
        type(register, R.id.locationTextView, store);
        register.findViewById(R.id.sign_up_button).performClick();
        Activity otp = next(register);
        assertEquals(OTPConfirmActivity.class, otp.getClass());
        // Reaching the OTP screen also finishes the register screen, so Back does not return to
        // the filled form.
        assertTrue(register.isFinishing());
        return otp;
    }

    @Test
    public void registerChecksEachFieldInTurn() {
        Activity register = landingThen(R.id.landingRegisterButton);
        // The three arrays line up by index. Each click shows the error of the first field still
        // invalid, and then values[i] makes that field valid. The phone field appears twice: empty
        // gives "Enter phone number", typing "98470" leads to "Enter 10 digit phone number", and
        // PHONE clears it.
        int[] fields = {R.id.name_et, R.id.phone_number, R.id.phone_number, R.id.genderTextView,
                R.id.postTextView, R.id.emailTextView, R.id.locationTextView};
        String[] messages = {"Enter your name", "Enter phone number", "Enter 10 digit phone number",
                "Choose gender", "Enter postal code", "Enter mail id", "Choose shop location"};
        // The null entry leaves the location empty, so the last click stops at "Choose shop
        // location" and the form is never sent.
        String[] values = {"Anu", "98470", PHONE, "Female", "682030", "anu@example.com", null};
        for (int i = 0; i < fields.length; i++) {
            register.findViewById(R.id.sign_up_button).performClick();
            // String.valueOf compares the error as plain text whatever CharSequence type it is; a
            // missing error becomes "null" and fails the assertion.
            assertEquals(messages[i], String.valueOf(errorOf(register, fields[i])));
            if (values[i] != null) type(register, fields[i], values[i]);
        }
        // An invalid form sends no SMS and starts no screen.
        assertTrue(server.sentSms().isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());

        // "Already have an OTP?" opens the OTP screen, whose fields are checked in turn too
        register.findViewById(R.id.confirmTextView).performClick();
        // This opens the OTP screen without registering first, so its checks run on empty fields.
        Activity otp = next(register);
        // The confirm field appears twice: empty gives "Enter password again", and "pass12345"
        // against "pass1234" gives the mismatch message.
        int[] otpFields = {R.id.otp, R.id.passwordTextField, R.id.confirmPasswordTextField, R.id.confirmPasswordTextField};
        String[] otpMessages = {"Enter OTP", "Enter password", "Enter password again", "Passwords doesn't match"};
        String[] otpValues = {"123456", "pass1234", "pass12345", null};
        for (int i = 0; i < otpFields.length; i++) {
            otp.findViewById(R.id.action_button).performClick();
            assertEquals(otpMessages[i], String.valueOf(errorOf(otp, otpFields[i])));
            if (otpValues[i] != null) type(otp, otpFields[i], otpValues[i]);
        }
        // No dialog was shown at any point, because every check fails before a request is sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerThenConfirmOtpLogsInWithTheCustomerStored() {
        Activity otp = registerAndOpenOtp("Veemart Edappally");

        String code = server.lastCodeTo(PHONE);
        // Picks a code that surely differs from the sent one: if the server sent 123456, then
        // 654321 is typed.
        type(otp, R.id.otp, code.equals("123456") ? "654321" : "123456");
        type(otp, R.id.passwordTextField, "pass1234");
        type(otp, R.id.confirmPasswordTextField, "pass1234");
        otp.findViewById(R.id.action_button).performClick();
        assertEquals("The OTP you entered is incorrect. Please check the SMS and try again.", alertMessage());
        // After the error the button is enabled again, so the user can retry on the same screen.
        assertTrue(otp.findViewById(R.id.action_button).isEnabled());

        // Only the OTP is retyped; the password fields keep their values from the failed try.
        type(otp, R.id.otp, code);
        otp.findViewById(R.id.action_button).performClick();
        Activity main = next(otp);
        assertEquals(MainActivity.class, main.getClass());
        // An empty token means no login, as the failed login test shows; here the confirmed OTP
        // leaves a non-empty one.
        assertNotEquals("", SharedPreferenceManager.getInstance().getPerishableToken(context));
        assertEquals("Anu Joseph", SharedPreferenceManager.getInstance().getCustomer(context).getName());
        assertEquals("Anu Joseph", textOf(main, R.id.userNameTextView));
        // The store name typed on the register form is the location that the main screen shows.
        assertEquals("Veemart Edappally", textOf(main, R.id.locationTextView));
    }

    @Test
    public void otpCanBeResentAfterTheThirtySecondCountdown() {
        Activity otp = registerAndOpenOtp("Veemart Kakkanad");
        final View resend = otp.findViewById(R.id.resendOTPButton);
        final TextView timer = otp.findViewById(R.id.tvOtpTimer);
        // Waits for the countdown to start before checking that resend is hidden.
        waitFor(() -> timer.getText().toString().startsWith("Please try again after "));
        assertEquals(View.GONE, resend.getVisibility());
        // the countdown takes 30 s of real time: two bounded waits
        waitFor(() -> resend.getVisibility() == View.VISIBLE || Integer.parseInt(timer.getText().toString().replaceAll("\\D", "")) < 15);
        waitFor(() -> resend.getVisibility() == View.VISIBLE);
        // When the countdown ends, the timer hides as resend appears.
        assertEquals(View.GONE, timer.getVisibility());

        resend.performClick();
        assertEquals("A new OTP has been sent to " + PHONE, alertMessage());
        // Two messages: the one from registering and the resent one.
        assertEquals(2, server.sentSms().size());
        // Resending hides the button again for a new countdown.
        assertEquals(View.GONE, resend.getVisibility());
    }

    @Test
    public void loginWithAccessCodeOpensMainWithTheStoreSelected() {
        // The server knows PHONE with access code secret1, so "wrong1" below is rejected.
        server.createLoggedInUser(PHONE, "secret1");
        Activity login = landingThen(R.id.landingLoginButton);
        type(login, R.id.phone_number, PHONE);
        type(login, R.id.access_code, "wrong1");
        type(login, R.id.locationTextView, "Veemart Edappally");
        View button = login.findViewById(R.id.email_sign_in_button);
        button.performClick();
        // The button is disabled while the login request runs and enabled again once the error
        // alert appears, so it cannot be sent twice.
        assertFalse(button.isEnabled());
        assertEquals("Invalid phone number or access code", alertMessage());
        assertTrue(button.isEnabled());
        // A failed login stores no token.
        assertEquals("", SharedPreferenceManager.getInstance().getPerishableToken(context));

        type(login, R.id.access_code, "secret1");
        button.performClick();
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        // The name typed into the location field is what sets the selected shop, which ShopManager
        // reads back as 2.
        assertEquals(2, ShopManager.getInstance().getSelectedShop(context));
        assertEquals("Veemart Edappally", textOf(main, R.id.locationTextView));
        assertNotEquals("", SharedPreferenceManager.getInstance().getPerishableToken(context));
        assertEquals(PHONE, SharedPreferenceManager.getInstance().getCustomer(context).phone);
    }

    @Test
    public void forgotPasswordSendsACodeAndReturnsToLoginWithThePhone() {
        server.createLoggedInUser(PHONE, "secret1");
        Activity login = landingThen(R.id.landingLoginButton);
        login.findViewById(R.id.forgot_password_text_view).performClick();
        Activity forgot = next(login);
        type(forgot, R.id.phone_number, PHONE);
        forgot.findViewById(R.id.email_sign_in_button).performClick();
        // Kept rather than read through alertMessage, because its positive button must be clicked
        // to go on.
        AlertDialog dialog = alert();
        assertEquals("A new access code has been sent to " + PHONE + " by SMS",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert opens the login screen with the phone already filled in.
        Activity again = next(forgot);
        assertEquals(LoginActivity.class, again.getClass());
        assertEquals(PHONE, textOf(again, R.id.phone_number));
        assertTrue(server.lastSmsTo(PHONE).startsWith("Your new Veemart access code is "));
    }
}
