/*
 * Tests the managers and the Retrofit callback that the screens rest on. ShopManager keeps the
 * shop list, the minimum version and the selected shop, and calls its listeners when one is added,
 * after every refresh (even a failed one) and on each selection. UserManager stores a login from
 * an auth answer and starts main as a fresh task. Its logout clears the user and the selection but
 * keeps the shop list. deliver() replays answers from a separate thread to show that
 * CustomRetrofitCallback reports exactly one outcome, and only on the main looper.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.Customer;
import com.zallatro.veemart.models.request.AuthRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AuthResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The rules J1-J4 rest on: ShopManager's routing data, UserManager's login/logout, the API callback. */
public class ManagersAndCallbackTest extends ShopAppTest {

    @Test
    public void shopManagerKeepsRoutingDataAndNotifiesAfterEveryRefresh() {
        final List<String> heard = new ArrayList<>();
        ShopManager shops = ShopManager.getInstance();
        // A null shop is recorded as "none", so the unselected state shows up in the record.
        ShopManager.ShopDetailsListener listener = shop -> heard.add(shop == null ? "none" : shop.getName());
        shops.addListener(listener);
        // Adding a listener calls it at once with the current shop, which here is none.
        assertEquals("none", heard.remove(0));

        server.setMinVersion(23);
        // The refresh is asynchronous, and hearing the listener is how the test knows it has
        // finished.
        shops.refreshShopDetails(context, false);
        waitFor(() -> !heard.isEmpty());
        // The stub server holds two shops, and the minimum version is the one set just above.
        assertEquals(2, shops.getShops(context).size());
        assertEquals(23, shops.getMinVersion(context));

        shops.setSelectedShop(2, context);
        // This reads index 1 because index 0 is the refresh notice; selecting shop 2 notifies
        // listeners with its name.
        assertEquals("Veemart Edappally", heard.get(1));
        assertEquals("Veemart Edappally", shops.getShop(context).getName());
        // A lookup by name gives back the shop with its model id.
        assertEquals(2, shops.getShop(context, "Veemart Edappally").getModelId());
        shops.setSelectedShop(7, context);
        // Selecting an id that matches no shop leaves no selected shop rather than failing.
        assertNull(shops.getShop(context));
        // Reselects shop 1, so the failed refresh below has a known shop to report.
        shops.setSelectedShop(1, context);

        // a failed refresh keeps what was stored and still tells the listeners
        server.stop();
        heard.clear();
        shops.refreshShopDetails(context, false);
        waitFor(() -> !heard.isEmpty());
        // With the server down, listeners still hear the selected shop, and the stored list and
        // version stay as they were.
        assertEquals("Veemart Kakkanad", heard.get(0));
        assertEquals(2, shops.getShops(context).size());
        assertEquals(23, shops.getMinVersion(context));

        shops.removeListener(listener);
        shops.setSelectedShop(2, context);
        // After removal the listener hears no further selection, so only the entry from the failed
        // refresh remains.
        assertEquals(1, heard.size());
    }

    @Test
    public void userManagerStoresTheLoginAndLogoutClearsItButKeepsTheShops() throws IOException {
        loadShops(1);
        server.createLoggedInUser("9800000002", "secret1");
        // The auth answer is fetched straight from the API, so processSuccessLogin can be tested
        // apart from the login screen.
        AuthResponseModel auth = APIManager.getApiService(context)
                .authRequest(new AuthRequestModel("9800000002", "secret1")).execute().body();
        final List<Customer> heard = new ArrayList<>();
        UserManager users = UserManager.getInstance();
        users.addListener(context, heard::add);
        // Adding a listener reports the current customer at once, which is null while logged out.
        assertNull(heard.remove(0));

        Activity landing = launch(LandingActivity.class);
        // A successful login must store the token and customer, tell listeners, start main and
        // finish the calling activity.
        users.processSuccessLogin(landing, auth);
        assertTrue(users.isLoggedIn(context));
        assertEquals(auth.getData().getToken(), SharedPreferenceManager.getInstance().getPerishableToken(context));
        assertEquals("9800000002", SharedPreferenceManager.getInstance().getCustomer(context).phone);
        assertEquals("9800000002", heard.get(0).phone);
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from main cannot reach
        // landing.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(landing.isFinishing());

        heard.clear();
        // Logout tells each listener once, with null.
        users.logout(context);
        assertEquals(1, heard.size());
        assertNull(heard.get(0));
        assertFalse(users.isLoggedIn(context));
        assertNull(SharedPreferenceManager.getInstance().getCustomer(context));
        // The selection resets to 0, while the shop list itself survives logout.
        assertEquals(0, ShopManager.getInstance().getSelectedShop(context));
        assertEquals(2, ShopManager.getInstance().getShops(context).size());
        // Logout starts landing from the application context, so the intent is read from the
        // application's shadow.
        Intent entry = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), entry.getComponent().getClassName());
    }

    @Test
    public void releaseBuildLogsNoRequestOrAnswer() throws IOException {
        loginAs("9800000003");
        final List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger okHttp = Logger.getLogger("okhttp3.OkHttpClient"); // where OkHttp logs on this JVM
        okHttp.addHandler(handler);
        try {
            assertEquals("9800000003", APIManager.getApiService(context).getUserInfo().execute().body().getData().phone);
        } finally {
            okHttp.removeHandler(handler);
        }
        // Any message OkHttp logged during the call would appear here, so the list must stay
        // empty.
        assertEquals("[]", logged.toString());
    }

    /** Records what a callback is told, and on which thread. */
    private static class Recorder extends CustomRetrofitCallback<APIBaseResponseModel> {
        /**
         * Each entry names the thread, "main" or "other", then the outcome, as in "main success
         * Done".
         */
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override
        public void success(APIBaseResponseModel response) {
            calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + "success " + response.getMessage());
        }

        @Override
        public void error(String message) {
            calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + "error " + message);
        }
    }

    private static APIBaseResponseModel body(String json) {
        // Only fields marked @Expose are filled, so bodies are built from the same annotated
        // fields the model declares.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, APIBaseResponseModel.class);
    }

    /** Delivers the answer from a network thread, as OkHttp does, then idles the main looper. */
    private List<String> deliver(final Response<APIBaseResponseModel> response, final Throwable failure) throws InterruptedException {
        final Recorder recorder = new Recorder(context);
        // onFailure or onResponse is called directly with a null Call, so the callback must not
        // need the call to reach its result.
        Thread network = new Thread(() -> {
            if (failure != null) recorder.onFailure(null, failure);
            else recorder.onResponse(null, response);
        });
        network.start();
        network.join();
        // Nothing may be reported while still on the network thread; the outcome has to be posted
        // to the main looper.
        assertTrue(recorder.calls.isEmpty());
        // Running the main looper's queued tasks delivers the posted outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder.calls;
    }

    @Test
    public void callbackTellsExactlyOneReadableAnswerOnTheMainThread() throws InterruptedException {
        MediaType json = MediaType.parse("application/json"), html = MediaType.parse("text/html");
        // A 200 answer with error false is a success carrying the server's message, and each case
        // below must yield exactly one entry.
        assertEquals("[main success Done]", deliver(Response.success(body("{\"error\":false,\"message\":\"Done\"}")), null).toString());
        // An HTTP error with a JSON body reports the message from that body.
        assertEquals("[main error Invalid phone number or access code]", deliver(Response.error(400,
                ResponseBody.create(json, "{\"error\":true,\"message\":\"Invalid phone number or access code\"}")), null).toString());
        // An error body that is not JSON falls back to a message built from the status code.
        assertEquals("[main error Server error (502). Please try again later.]", deliver(Response.error(502,
                ResponseBody.create(html, "<html>Bad gateway</html>")), null).toString());
        // A transport failure gives the connection message, not the exception text.
        assertEquals("[main error Unable to reach the server. Please check your internet connection.]",
                deliver(null, new IOException("Connection refused")).toString());
        // A 200 answer with error true is still reported as an error with the server's message.
        assertEquals("[main error Out of stock]", deliver(Response.success(body("{\"error\":true,\"message\":\"Out of stock\"}")), null).toString());
        // error true without a message falls back to a generic text.
        assertEquals("[main error The request failed.]", deliver(Response.success(body("{\"error\":true}")), null).toString());
    }
}
