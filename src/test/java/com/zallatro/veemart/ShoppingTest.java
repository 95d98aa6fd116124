/*
 * Drives the app's own screens under Robolectric against the test's ShopServer, one test for each
 * shopping job from J5 to J10. Each test first calls customer() to log in with store 1 selected.
 * It then starts screens with launch, or with next when following a screen another one opened, and
 * uses waitFor to idle the main looper until network answers land. Screens share state through the
 * ShopManager, CartManager, ItemManager and UserManager singletons and the Realm store. After each
 * cart change, synced() waits for the server's answer before the next change is made, because that
 * answer replaces the local cart. The scan helper turns digits into an EAN-13 image and passes it
 * through the scanner's own decoder and callback.
 */
package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zallatro.veemart.activities.CartActivity;
import com.zallatro.veemart.activities.ErrorReportActivity;
import com.zallatro.veemart.activities.FavoriteActivity;
import com.zallatro.veemart.activities.FeedbackActivity;
import com.zallatro.veemart.activities.HelloActivity;
import com.zallatro.veemart.activities.ItemDetailActivity;
import com.zallatro.veemart.activities.ItemsActivity;
import com.zallatro.veemart.activities.ItemsSearchActivity;
import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.activities.OfferListActivity;
import com.zallatro.veemart.activities.OrderListActivity;
import com.zallatro.veemart.activities.SmartCardActivity;
import com.zallatro.veemart.fragments.ShopHomeFragment;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import io.realm.Realm;

/** The shopping jobs J5-J10 through the app's own screens, logged in as a registered customer. */
public class ShoppingTest extends ShoppingScreens {

    /**
     * Covers store choice on a first start, the home rows, a category page that survives
     * recreation, pull to refresh, every drawer entry, the header buttons, and logout through the
     * store name.
     */
    @Test
    public void j5HomeStoreChoiceBannersCategoriesRowsDrawerAndStoreChange() {
        customer();
        // Clearing the selected store makes MainActivity open its store chooser dialog, which is
        // the first thing the test reads.
        ShopManager.getInstance().setSelectedShop(0, context);
        MainActivity first = launch(MainActivity.class);
        Dialog shops = ShadowDialog.getLatestDialog();
        RecyclerView shopList = shops.findViewById(R.id.shopListView);
        // The store list fills in only after the server answers, so the test waits for both rows
        // before tapping the first one.
        waitFor(() -> shopList.getChildCount() == 2);
        click(shopList.getChildAt(0).findViewById(R.id.nameTextView));
        assertFalse(shops.isShowing());
        assertEquals(1, ShopManager.getInstance().getSelectedShop(context));
        assertEquals("Veemart Kakkanad", text(first, R.id.locationTextView));
        // The banner slider wraps a ViewPager as its first child, and its adapter count is the
        // number of banners the store returned, three here.
        ViewPager banners = (ViewPager) ((ViewGroup) first.findViewById(R.id.infinite_anim_circle)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        // The third category row becomes visible only after the categories and their items are
        // stored, so the second launch below finds it shown at once.
        waitFor(() -> first.findViewById(R.id.categoryThreeRecyclerView).getVisibility() == View.VISIBLE);

        // Started again with the store chosen: its offers are fetched for the badge.
        MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.categoryThreeRecyclerView).getVisibility());
        RecyclerView strip = main.findViewById(R.id.categoryListFragment);
        // The category strip gets five entries once the categories are loaded, and the first row
        // also holds five fruit and vegetable items.
        waitFor(() -> strip.getAdapter().getItemCount() == 5);
        assertEquals("Fruits & Vegetables", text(main, R.id.categoryOneTextView));
        assertEquals("Dairy & Bakery", text(main, R.id.categoryThreeTextView));
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.categoryOneRecyclerView)).getAdapter().getItemCount());

        // The strip's second entry opens the Groceries & Staples page inside the same activity, so
        // the test waits for its grid view to exist rather than for a new screen.
        click(strip.getChildAt(1));
        waitFor(() -> main.findViewById(R.id.items_category_grid_view) != null);
        assertEquals("Groceries & Staples", text(main, R.id.categoryNameTextView));
        RecyclerView grid = main.findViewById(R.id.items_category_grid_view);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Rice & Grains", text(grid.getChildAt(0), R.id.items_category_name));
        // Made again by the system from its arguments alone, the shop home keeps its category.
        Fragment recreated = new ShopHomeFragment();
        // The new fragment gets only the old fragment's arguments, the way Android rebuilds it,
        // and commitNow swaps it in synchronously, so the category name is checked straight
        // afterwards.
        recreated.setArguments(main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout).getArguments());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, recreated).commitNow();
        assertEquals("Groceries & Staples", text(main, R.id.categoryNameTextView));

        // The refresh is started by hand and the listener is invoked through reflection; the
        // spinner stopping shows that the screen's listener got an answer and cleared it.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh: the spinner shows, then the library calls the screen's listener (its end
        // of pull animation needs frames Robolectric does not draw) and the answer stops it.
        swipe.setRefreshing(true);
        refreshListenerOf(swipe);
        waitFor(() -> !swipe.isRefreshing());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_categories, 0);
        waitFor(() -> "ALL CATEGORIES".equals(text(main, R.id.categoryNameTextView)));
        RecyclerView all = main.findViewById(R.id.items_category_grid_view);
        // All Categories lists every sub-category, nine here, against two in the Groceries grid.
        waitFor(() -> all.getAdapter().getItemCount() == 9);

        assertEquals("Logout", drawer.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("App Version  " + BuildConfig.VERSION_NAME, drawer.getMenu().findItem(R.id.nav_version).getTitle().toString());
        // The two arrays pair up by index: each drawer entry is checked against the activity class
        // it should start.
        int[] items = {R.id.nav_orders, R.id.nav_favorites, R.id.nav_smart_club, R.id.nav_feedback, R.id.nav_error_report};
        Class<?>[] screens = {OrderListActivity.class, FavoriteActivity.class, SmartCardActivity.class, FeedbackActivity.class, ErrorReportActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // started() takes the intent off Robolectric's list, so each pass of the loop sees
            // only the screen its own tap opened.
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The share entry starts a chooser, and the text to share is in the send intent wrapped in
        // the chooser's EXTRA_INTENT.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://onelink.to/xrqvmm"));
        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // The rate entry opens the store page named by the app's own application id.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, started(main).getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());

        click(main.findViewById(R.id.btMenu));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // The drawer slides open over animated frames, so each pass moves the clock on 20 ms and
        // runs the layout's scroll step, for at most 50 passes, one simulated second.
        for (int i = 0; i < 50 && !drawerLayout.isDrawerOpen(drawer); i++) { // frames: the slide animation
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // The badge shows two, the number of offers the server returned for store 1 on the second
        // launch.
        assertEquals("2", text(main, R.id.tvOfferCount));
        click(main.findViewById(R.id.btOffer));
        assertEquals(OfferListActivity.class.getName(), started(main).getComponent().getClassName());
        click(main.findViewById(R.id.btSmartClub));
        assertEquals(SmartCardActivity.class.getName(), started(main).getComponent().getClassName());
        click(main.findViewById(R.id.btHello));
        assertEquals(HelloActivity.class.getName(), started(main).getComponent().getClassName());

        // Tapping the store name asks for confirmation; the positive button logs the user out,
        // clears the selected store to 0, and sends the app back to LandingActivity.
        click(main.findViewById(R.id.locationTextView));
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !UserManager.getInstance().isLoggedIn(context));
        assertEquals(0, ShopManager.getInstance().getSelectedShop(context));
        assertEquals(LandingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Checks that a sub-category's items come from the server the first time and from the local
     * store after that.
     */
    @Test
    public void j6ItemsOfASubCategoryFetchedOnceThenFromTheStore() {
        customer();
        MainActivity main = launch(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_categories, 0);
        waitFor(() -> main.findViewById(R.id.items_category_grid_view) != null);
        RecyclerView grid = main.findViewById(R.id.items_category_grid_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        // Tea & Coffee belongs to a category whose items the three home rows never fetch, so
        // opening it triggers a fresh fetch.
        click(row(grid, 6)); // Tea & Coffee, of a category the home rows do not load
        ItemsActivity items = next(main);
        assertEquals("Tea & Coffee", text(items, R.id.subCategoryNameTextView));
        RecyclerView list = items.findViewById(R.id.itemListView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Kerala Tea Powder 500 g", text(row(list, 0), R.id.itemNameTextView));
        assertEquals("DEAL \u20b9 210.00", text(row(list, 0), R.id.offerPriceTextView));

        // With the server stopped, the second opening can show its one item only because the first
        // fetch stored it locally.
        server.stop(); // opened again: at once from the local store, with the server gone
        click(row(grid, 6));
        ItemsActivity again = next(main);
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.itemListView)).getAdapter().getItemCount());

        // Started without a sub-category, the screen closes.
        assertTrue(Robolectric.buildActivity(ItemsActivity.class, new Intent(context, ItemsActivity.class)).create().get().isFinishing());
    }

    /**
     * Covers the item detail page: prices and discount, image count, read more toggles, favourite,
     * share, buy now, the home rows it feeds, an unknown item id, and an item opened from a shared
     * link.
     */
    @Test
    public void j7ItemDetailPricesReadMoreFavouriteShareBuyNowAndSharedLink() {
        customer();
        // The four-line description and three-line specification are longer than the two lines the
        // page shows at first, which is what turns on the read more links.
        server.setItemField(201, "description", "Kerala red matta rice, double boiled.\nGrown in Palakkad.\n"
                + "Sun dried, it keeps its bran.\nCooks soft and separate.");
        server.setItemField(201, "Specification", "5 Kg bag\nDouble boiled\nBest before 6 months");
        MainActivity main = launch(MainActivity.class);
        RecyclerView rice = main.findViewById(R.id.categoryTwoRecyclerView);
        waitFor(() -> rice.getAdapter().getItemCount() == 4);
        click(row(rice, 0));
        ItemDetailActivity detail = next(main);
        assertEquals("Matta Rice 5 Kg Bag", text(detail, R.id.itemNameTextView));
        TextView mrp = detail.findViewById(R.id.mrpTextView);
        assertEquals("MRP \u20b9 310.00", mrp.getText().toString());
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("DEAL \u20b9 275.00", text(detail, R.id.offerPriceTextView));
        // The discount is 310 − 275 = 35 off an MRP of 310, which is about 11.29 percent, and the
        // page shows it as 11.2%.
        assertEquals("11.2% OFF", text(detail, R.id.offerTextView));
        ViewPager images = (ViewPager) ((ViewGroup) detail.findViewById(R.id.infinite_anim_circle)).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());

        TextView description = detail.findViewById(R.id.itemDescriptionTextView);
        TextView readMore = detail.findViewById(R.id.readMoreTextView);
        // The read more link gets its click listener only after the text has been laid out, so the
        // test waits until it has one.
        waitFor(() -> readMore.hasOnClickListeners());
        click(readMore);
        assertEquals("Read Less", readMore.getText().toString());
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        click(readMore);
        assertEquals("Read More", readMore.getText().toString());
        assertEquals(2, description.getMaxLines());
        TextView specMore = detail.findViewById(R.id.speciReadmoreTextView);
        click(specMore);
        assertEquals("Read Less", specMore.getText().toString());

        View favourite = detail.findViewById(R.id.favoriteSelectedImageView);
        click(detail.findViewById(R.id.llFavorite));
        assertEquals(View.VISIBLE, favourite.getVisibility());
        click(detail.findViewById(R.id.llFavorite));
        assertEquals(View.GONE, favourite.getVisibility());

        // Each poll taps share again and takes the started chooser, and it succeeds once the
        // wrapped send intent carries an EXTRA_STREAM.
        waitFor(() -> {
            click(detail.findViewById(R.id.llShare));
            Intent send = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
            return send.getParcelableExtra(Intent.EXTRA_STREAM) != null;
        });

        // Buy now puts one of the item into the cart and opens the cart screen; synced() then
        // waits for the server's answer before the cart is used again.
        click(detail.findViewById(R.id.buyNowButton));
        assertEquals(CartActivity.class.getName(), started(detail).getComponent().getClassName());
        assertEquals(1f, CartManager.getInstance(context).getCurrentCart().getCartItemWithItemId(201).getQuantity(), 0f);
        synced();

        // Back on home: the item is recently opened, and its sub-category's items are recommended.
        MainActivity home = launch(MainActivity.class);
        RecyclerView recent = home.findViewById(R.id.recentItemsRecyclerView);
        assertEquals(1, recent.getAdapter().getItemCount());
        // The home screen now shows one recently opened item, and two recommendations from the
        // rice sub-category.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recommendationsRecyclerView)).getAdapter().getItemCount());

        // Opened for an item that is not loaded, the screen ignores taps on buy, favourite and share.
        ItemDetailActivity missing = launch(new Intent(context, ItemDetailActivity.class).putExtra("ITEM_ID", 999));
        // Item 999 is never loaded, so none of the three taps may start a screen.
        for (int id : new int[]{R.id.buyNowButton, R.id.llFavorite, R.id.llShare}) click(missing.findViewById(id));
        assertNull(shadowOf(missing).getNextStartedActivity());

        // A recent item no longer stored, bound into the row that showed its item, hides the row.
        RecyclerView.ViewHolder shown = recent.getChildViewHolder(row(recent, 0));
        // The row's item is deleted from Realm before the holder is bound again, so binding finds
        // no stored item and has to hide the row.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(Item.class).equalTo("modelId", 201).findAll().deleteAllFromRealm());
        ((RecyclerView.Adapter) recent.getAdapter()).bindViewHolder(shown, 0);
        assertEquals(View.GONE, shown.itemView.getVisibility());

        // A shared link opens the item it names, fetched when not stored.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/share/1/?item_id=402"));
        // The browsable view intent is what a tapped shared link delivers; item 402 is not stored,
        // so the name appears only after the screen fetches it.
        link.addCategory(Intent.CATEGORY_BROWSABLE).setClass(context, ItemDetailActivity.class);
        ItemDetailActivity shared = launch(link);
        waitFor(() -> "Mango Juice 1 L".equals(text(shared, R.id.itemNameTextView)));
    }

    /**
     * Covers typed search, with its three-character minimum, sorting both ways and an empty
     * result; a search started by the system with ACTION_SEARCH; and a barcode scan that finds an
     * item and one that finds nothing.
     */
    @Test
    public void j8SearchTextSortEmptyActionSearchAndBarcodeScan() throws Exception {
        customer();
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.searchAreaView));
        ItemsSearchActivity search = next(main);
        waitFor(() -> search.findViewById(R.id.search_src_text) != null);
        TextView query = search.findViewById(R.id.search_src_text);
        RecyclerView results = search.findViewById(R.id.rvData);
        // Two characters fall short of the three-character minimum, so the screen shows the prompt
        // instead of searching.
        query.setText("ri");
        assertEquals("Enter three or more characters to search", text(search, R.id.tvEmpty));
        query.setText("rice");
        waitFor(() -> "2 Results".equals(text(search, R.id.tvItemCount)));
        click(search.findViewById(R.id.btSortBy));
        click(search.findViewById(R.id.rlHighLow));
        // High-to-low puts the dearer rice first and low-to-high puts the loose basmati first;
        // each order is awaited because the list is rebuilt after the tap.
        waitFor(() -> "Matta Rice 5 Kg Bag".equals(text(row(results, 0), R.id.itemNameTextView)));
        click(search.findViewById(R.id.rlLowHigh));
        waitFor(() -> "Basmati Rice Loose".equals(text(row(results, 0), R.id.itemNameTextView)));
        query.setText("zzzz");
        waitFor(() -> "0 Results".equals(text(search, R.id.tvItemCount)));
        assertEquals("Items list is empty", text(search, R.id.tvEmpty));

        // The query travels in SearchManager.QUERY, the same way the platform search widget hands
        // it over.
        Intent asked = new Intent(Intent.ACTION_SEARCH).setClass(context, ItemsSearchActivity.class).putExtra(SearchManager.QUERY, "mango");
        ItemsSearchActivity searched = launch(asked);
        waitFor(() -> "1 Results".equals(text(searched, R.id.tvItemCount)));
        assertEquals("Mango Juice 1 L", text(row(searched.findViewById(R.id.rvData), 0), R.id.itemNameTextView));

        // Barcode: the scanner's own decoder reads a drawn EAN-13 and hands the result to the scan.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // The scanner opens only when the camera permission has been granted, which the line above
        // does.
        scan(main, "890100010006");
        ItemDetailActivity item = next(main);
        waitFor(() -> "Matta Rice 5 Kg Bag".equals(text(item, R.id.itemNameTextView)));
        scan(main, "890100019999");
        // The encoder adds the check digit to the twelve digits given, so the not-found message
        // names all thirteen digits.
        waitFor(() -> findText(main.getWindow().getDecorView(), "No item found with EAN '8901000199997'") != null);
    }

    /**
     * Covers adding by the piece, by weight and by flavour, the cart totals and delivery charge,
     * removing lines, an item marked sold out by the server that blocks checkout, and the login
     * prompt when logged out.
     */
    @Test
    public void j9CartByPieceWeightAndSubItemTotalsDeliverySyncSoldOutAndLoginPrompt() {
        customer();
        MainActivity main = launch(MainActivity.class);
        RecyclerView fruits = main.findViewById(R.id.categoryOneRecyclerView);
        RecyclerView dairy = main.findViewById(R.id.categoryThreeRecyclerView);
        // Both home rows have to be filled before their rows are tapped: five fruit items and
        // three dairy items.
        waitFor(() -> fruits.getAdapter().getItemCount() == 5 && dairy.getAdapter().getItemCount() == 3);
        click(row(fruits, 2).findViewById(R.id.tvAddToCart)); // Pineapple, by the piece: 60
        synced();
        click(row(fruits, 0).findViewById(R.id.tvAddToCart)); // Banana, by weight: 48 a kilo
        Dialog weights = ShadowDialog.getLatestDialog();
        // Banana costs 48 a kilo, so the 500 g row of the weight dialog shows 48 × 0.5 = 24.
        assertEquals("\u20b9 24.00", text(weights.findViewById(R.id.parent_500g), R.id.price_500g));
        click(weights.findViewById(R.id.parent_500g));
        synced();
        click(row(dairy, 2).findViewById(R.id.tvAddToCart)); // Cake, by flavour: 600
        Dialog flavourDialog = ShadowDialog.getLatestDialog();
        // The flavour dialog's content view holds the flavour list as its first child.
        RecyclerView flavours = (RecyclerView) ((ViewGroup) flavourDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Black Forest - \u20b9 650.00", text(row(flavours, 2), R.id.description));
        click(row(flavours, 2).findViewById(R.id.itemCartPlusButton));
        // Adding a flavour leaves the dialog open, so it is dismissed by hand before waiting for
        // the sync.
        flavourDialog.dismiss();
        synced();
        waitFor(() -> "3".equals(text(main, R.id.cartCountTexView)));

        click(main.findViewById(R.id.cartStatusView));
        CartActivity cart = next(main);
        // The cart total is pineapple 60 + banana 24 + cake 600 = 684, which is above the free
        // delivery threshold of 500, so the delivery charge is 0.
        waitFor(() -> "\u20b9 684.00".equals(text(cart, R.id.cartAmountTextView)));
        assertEquals("YOU HAVE 3 ITEMS IN CART", text(cart, R.id.tvCartCountPagination));
        assertEquals("\u20b9 103.50", text(cart, R.id.discountTextView));
        assertEquals("\u20b9 0.00", text(cart, R.id.deliveryChargeTextView)); // free above 500
        assertEquals("\u20b9 684.00", text(cart, R.id.cartNetPayableAmountTextView));
        RecyclerView lines = cart.findViewById(R.id.cartRecyclerView);
        // Deleting the cake and taking away the single pineapple leaves 0.5 kg of banana at 24;
        // that is under the threshold, so 40 is charged and the payable amount is 24 + 40 = 64.
        click(row(lines, 2).findViewById(R.id.deleteButton)); // the cake
        synced();
        click(row(lines, 0).findViewById(R.id.itemCartMinusButton)); // the one pineapple
        synced();
        waitFor(() -> "YOU HAVE 1 ITEMS IN CART".equals(text(cart, R.id.tvCartCountPagination)));
        assertEquals("\u20b9 40.00", text(cart, R.id.deliveryChargeTextView));
        assertEquals("\u20b9 64.00", text(cart, R.id.cartNetPayableAmountTextView));

        // The server's answer to a change marks the sold-out line, which then blocks checkout.
        server.setItemField(101, "ShowOnline", false);
        click(row(lines, 0).findViewById(R.id.itemCartPlusButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.parent_1Kg));
        synced();
        waitFor(() -> "1.5".equals(text(row(lines, 0), R.id.item_qty_view)) && row(lines, 0).findViewById(R.id.tvSoldOut).getVisibility() == View.VISIBLE);
        assertEquals("\u20b9 72.00", text(row(lines, 0), R.id.item_selling_price_view));
        // Checkout names the sold-out item in a toast and starts no screen.
        click(cart.findViewById(R.id.checkoutButton));
        assertEquals("Banana Robusta are not available now. Please remove these items from cart to proceed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Storing an empty token counts as logged out, so the next add to cart asks the user to
        // log in instead of changing the cart.
        SharedPreferenceManager.getInstance().storePerishableToken("", context); // logged out
        click(row(fruits, 2).findViewById(R.id.tvAddToCart));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have to login to add items to cart. Are you want to login now?", shadowOf(prompt).getMessage().toString());
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The landing screen starts after the dialog button has been handled, so the test waits
        // for it with peek, which leaves the intent on the list for started() to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LandingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Covers marking favourites from a home row, the favourites screen's add to cart and remove
     * buttons, and that screen closing itself when nobody is logged in.
     */
    @Test
    public void j10FavouritesListAddToCartRemoveAndLoggedOut() {
        customer();
        MainActivity main = launch(MainActivity.class);
        RecyclerView fruits = main.findViewById(R.id.categoryOneRecyclerView);
        waitFor(() -> fruits.getAdapter().getItemCount() == 5);
        click(row(fruits, 0).findViewById(R.id.favoriteImageView)); // Banana
        click(row(fruits, 2).findViewById(R.id.favoriteImageView)); // Pineapple
        // The selected heart on the second row appears only once the favourite has been stored, so
        // the test waits for it before opening the list.
        waitFor(() -> row(fruits, 2).findViewById(R.id.favoriteSelectedImageView).getVisibility() == View.VISIBLE);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // The favourites list shows Banana first and Pineapple second, each with the name of its
        // sub-category.
        FavoriteActivity favourites = next(main);
        RecyclerView list = favourites.findViewById(R.id.favoritesRecyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Pineapple", text(row(list, 1), R.id.itemNameTextView));
        assertEquals("Fresh Fruits", text(row(list, 1), R.id.subCategoryNameTextView));
        // The cart button on the Pineapple row adds one piece of item 103 to the current cart.
        click(row(list, 1).findViewById(R.id.cartButton));
        assertEquals(1f, CartManager.getInstance(context).getCurrentCart().getCartItemWithItemId(103).getQuantity(), 0f);
        synced();
        // Deleting the first row removes Banana from the favourites, leaving Pineapple as the only
        // row.
        click(row(list, 0).findViewById(R.id.deleteButton));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Pineapple", text(row(list, 0), R.id.itemNameTextView));

        SharedPreferenceManager.getInstance().storePerishableToken("", context); // logged out
        // With the empty token the screen finishes during setup and explains why in a toast.
        FavoriteActivity closed = launch(FavoriteActivity.class);
        assertTrue(closed.isFinishing());
        assertEquals("Login to see your favorite items list", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers


    /** Opens the home screen's scanner and shows it the EAN-13 of the digits (check digit added). */
    static void scan(MainActivity main, String digits) throws Exception {
        click(main.findViewById(R.id.barCodeImageView));
        // The scanner view is the body of the alert dialog that the barcode button opens.
        DecoratedBarcodeView scanner = (DecoratedBarcodeView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The encoder draws the bars into a 400 by 120 bit grid.
        BitMatrix bars = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 400, 120);
        int[] pixels = new int[bars.getWidth() * bars.getHeight()];
        for (int y = 0; y < bars.getHeight(); y++) {
            // Each bar bit becomes an opaque black pixel and each space an opaque white one, which
            // gives the luminance source a plain black-and-white image to read.
            for (int x = 0; x < bars.getWidth(); x++) pixels[y * bars.getWidth() + x] = bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // The decoder made by the scanner's own factory, with no extra hints, reads the image, and
        // the result is handed to the callback the app keeps as the scanner view's tag, just as a
        // camera frame would be.
        Result decoded = scanner.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(bars.getWidth(), bars.getHeight(), pixels));
        ((BarcodeCallback) scanner.getTag()).barcodeResult(new BarcodeResult(decoded, null));
    }
}
