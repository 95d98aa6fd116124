/*
 * Drives the contact screens through their views, then checks the toasts shown and the requests
 * the stub server recorded. Feedback and the error report both refuse to send while a field is
 * empty, and set an error on that field. The store-contact screen refuses all four actions until a
 * shop is selected. The two screens that need a login finish at once with their own toast when
 * nobody is logged in. Each test reads only the first recorded request, and the error-report test
 * asserts its list is empty before sending.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zallatro.veemart.activities.ErrorReportActivity;
import com.zallatro.veemart.activities.FeedbackActivity;
import com.zallatro.veemart.activities.HelloActivity;
import com.zallatro.veemart.activities.SmartCardActivity;
import com.zallatro.veemart.managers.ShopManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J17 feedback, J18 error report, J19 contact a store ("hello"), and the screens that need a login. */
public class ContactTest extends ClubScreens {

    @Test
    public void feedbackIsSentThankedAndClosed() {
        // Feedback needs a login, and the number logged in here is what the sent record must carry
        // as its mobile field.
        loginAs("9000000001");
        FeedbackActivity screen = launch(FeedbackActivity.class);
        EditText message = screen.findViewById(R.id.orderNoteEditText);
        screen.findViewById(R.id.orderNoteSaveButton).performClick();
        // The first click, with the field still empty, must set this error on the field and send
        // nothing.
        assertEquals("Empty message is not allowed", message.getError());
        message.setText("Fresh fish on Sundays, please");
        screen.findViewById(R.id.orderNoteSaveButton).performClick();
        // Sending is asynchronous, so the toast and the recorded request are checked only once the
        // screen has begun finishing.
        waitFor(screen::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.feedback().get(0);
        assertEquals("9000000001", sent.get("mobile").getAsString());
        // The message arrives under the capitalised key "Message", while the number uses the
        // lowercase "mobile".
        assertEquals("Fresh fish on Sundays, please", sent.get("Message").getAsString());
    }

    @Test
    public void errorReportChecksEachFieldAndSendsEachInItsOwnField() {
        // There is no login here, because the error report screen opens without one, unlike
        // feedback in the last test.
        ErrorReportActivity screen = launch(ErrorReportActivity.class);
        int[] fields = {R.id.tvName, R.id.tvEmail, R.id.tvMobile, R.id.tvMessage};
        String[] names = {"name", "email", "mobile", "message"};
        String[] values = {"Anu Thomas", "anu@example.com", "9876543210", "The cart total is wrong"};
        // Each pass clicks submit while field i is still empty, expects that field's own error,
        // then fills it. On the second pass the name is filled and the email is empty, so the
        // error lands on the email field. Passing all four proves the fields are checked in the
        // order name, email, mobile, message.
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.btSubmit).performClick();
            assertEquals("Empty " + names[i] + " is not allowed", ((EditText) screen.findViewById(fields[i])).getError());
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        // Four refused submits must not have sent anything.
        assertTrue(server.errorReports().isEmpty());
        screen.findViewById(R.id.btSubmit).performClick();
        waitFor(screen::isFinishing);
        // Only the start of the toast is fixed, so any text after it passes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for your report"));
        JsonObject sent = server.errorReports().get(0);
        String[] keys = {"Name", "Email", "Mobile", "Message"};
        // Each value must arrive under its own capitalised key, so swapping, for example, email
        // and mobile fails here.
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], sent.get(keys[i]).getAsString());
    }

    @Test
    public void helloStartsChatCallEmailAndMapForTheSelectedStore() {
        // No shop is selected after loadShops(0), as the toasts below confirm.
        loadShops(0);
        HelloActivity screen = launch(HelloActivity.class);
        int[] actions = {R.id.layoutChat, R.id.layoutCall, R.id.layoutEmail, R.id.layoutLocation};
        // Each action must show the prompt and start nothing. Resetting the toasts first makes the
        // checked toast come from this click and not an earlier one.
        for (int action : actions) {
            ShadowToast.reset();
            screen.findViewById(action).performClick();
            assertEquals("Choose a shop first.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        // Selecting shop 2 lets the same four actions go through, and all the expected data below
        // belong to that shop.
        ShopManager.getInstance().setSelectedShop(2, context);
        Intent[] started = new Intent[actions.length];
        for (int i = 0; i < actions.length; i++) {
            screen.findViewById(actions[i]).performClick();
            // Holds the activity each click started, in the order chat, call, email, map.
            started[i] = started(screen);
        }
        assertEquals("https://api.whatsapp.com/send?phone=+919847025002&text=Hello,%20Veemart", started[0].getDataString());
        assertEquals(Intent.ACTION_DIAL, started[1].getAction());
        assertEquals("tel:04842425002", started[1].getDataString());
        // The email action is wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent email = started[2].getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"edappally@veemart.example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The map query carries the shop's coordinates and then its name, with spaces escaped as
        // %20.
        assertEquals("https://maps.google.com/maps?q=loc:10.0261,76.3084(Veemart%20Edappally)", started[3].getDataString());
    }

    @Test
    public void loginRequiredScreensCloseWithTheirMessage() {
        // The shops are loaded but nobody logs in.
        loadShops(1);
        Activity feedback = launch(FeedbackActivity.class);
        // Each screen must finish from its own launch and show its own message.
        assertTrue(feedback.isFinishing());
        assertTrue(ShadowToast.showedToast("You have to login to send a feedback or send an error report"));
        Activity card = launch(SmartCardActivity.class);
        assertTrue(card.isFinishing());
        assertTrue(ShadowToast.showedToast("Login to see and manage your smart card account"));
    }
}
