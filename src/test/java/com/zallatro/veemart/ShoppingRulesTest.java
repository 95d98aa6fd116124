package com.zallatro.veemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallatro.veemart.activities.CartActivity;
import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.dialogs.SubItemChooseDialog;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.CartItem;
import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.RecentItem;
import com.zallatro.veemart.models.db.SubItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the cart and catalogue jobs rest on: CartManager's quantities and totals, ItemManager's lists. */
public class ShoppingRulesTest extends ShoppingScreens {

    private CartManager cart;
    private Activity screen;

    /**
     * Logged in, store 1's items stored as search results (with no categories loaded, so without
     * their sub-category link), then no store selected: cart changes stay local, with no sync.
     */
    private void localCartWithSearchedItems() {
        loginAs("9000000002");
        List<Item> found = new ArrayList<>();
        ItemManager.getInstance().searchItems(context, new Date(), "e", "", (items, at) -> found.addAll(items));
        waitFor(() -> !found.isEmpty());
        ShopManager.getInstance().setSelectedShop(0, context);
        cart = CartManager.getInstance(context);
        screen = launch(LandingActivity.class);
    }

    private Item item(int id) {
        return ItemManager.getInstance().getItemWithId(context, id);
    }

    private Float quantity(int itemId) {
        CartItem line = cart.getCurrentCart().getCartItemWithItemId(itemId);
        return line == null ? null : line.getQuantity();
    }

    /** Opens the quantity dialog of a loose item (to add or take away) and taps the weight's row. */
    private void weigh(int itemId, boolean add, int row) {
        if (add) cart.increaseCartCountExternal(item(itemId), screen, false);
        else cart.reduceCartCountExternal(item(itemId), screen);
        click(ShadowDialog.getLatestDialog().findViewById(row));
    }

    @Test
    public void cartQuantitiesByPieceWeightAndSubItemReduceToZeroAndRemove() {
        localCartWithSearchedItems();
        // A first add looks the item up, linking its missing sub-category in a transaction of its own.
        cart.increaseCartCountExternal(item(103), screen, false); // Pineapple, PCs: one at a time
        cart.increaseCartCountExternal(item(103), screen, false);
        assertEquals(2f, quantity(103), 0f);
        cart.reduceCartCountExternal(item(103), screen);
        cart.reduceCartCountExternal(item(103), screen);
        assertNull(quantity(103));

        weigh(101, true, R.id.parent_250g); // Banana, Kg: the dialog's steps
        weigh(101, true, R.id.parent_2_5Kg);
        assertEquals(2.75f, quantity(101), 1e-5);
        weigh(101, false, R.id.parent_1Kg);
        assertEquals(1.75f, quantity(101), 1e-5);
        weigh(101, false, R.id.parent_5Kg); // more than held: the line goes
        assertNull(quantity(101));

        Item cake = item(303);
        cart.increaseCartCountExternal(cake, screen, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubItemChooseDialog);
        SubItem chocolate = cake.getSubItems().get(0), vanilla = cake.getSubItems().get(2);
        cart.increaseCartCountExternal(cake, chocolate, screen);
        cart.increaseCartCountExternal(cake, chocolate, screen);
        cart.increaseCartCountExternal(cake, vanilla, screen);
        assertEquals(3f, quantity(303), 0f);
        assertEquals(2f, cart.getCurrentCart().getCartItemWithItemId(303).getCartSubItemWithItemId(chocolate.getModelId()).getQuantity(), 0f);
        cart.reduceCartCountExternal(cake, chocolate, screen);
        cart.reduceCartCountExternal(cake, chocolate, screen);
        assertNull(cart.getCurrentCart().getCartItemWithItemId(303).getCartSubItemWithItemId(chocolate.getModelId()));
        assertEquals(1f, quantity(303), 0f);
        cart.reduceCartCountExternal(cake, vanilla, screen);
        assertNull(quantity(303));

        cart.increaseCartCountExternal(item(201), screen, false);
        cart.removeFromCart(201, screen);
        cart.removeFromCart(201, screen); // not in the cart: nothing happens
        assertEquals(0, CartManager.getCartItemCount(cart.getCurrentCart()));

        Cart unsaved = new Cart(); // not stored: its item list is there from the start
        assertNull(unsaved.getCartItemWithItemId(201));
        unsaved.addCartItem(new CartItem(item(201), 1f, unsaved));
        assertEquals(1, CartManager.getCartItemCount(unsaved));
    }

    @Test
    public void cartTotalsDiscountAndDeliveryChargeAtTheStoreThreshold() {
        localCartWithSearchedItems();
        weigh(104, true, R.id.parent_10Kg); // Tomato 32 (MRP 40) a kilo: 320
        weigh(102, true, R.id.parent_1Kg); // Apple 180 (MRP 210): 180
        Cart current = cart.getCurrentCart();
        assertEquals(500f, current.getAmountPayable(), 1e-3);
        assertEquals(610f, current.getTotalAmount(), 1e-3);
        assertEquals(110f, current.getTotalDiscount(), 1e-3);

        ShopManager.getInstance().setSelectedShop(1, context); // delivery charge 40, free from 500
        CartActivity screen = launch(CartActivity.class);
        assertEquals("\u20b9 0.00", text(screen, R.id.deliveryChargeTextView));
        assertEquals("\u20b9 500.00", text(screen, R.id.cartNetPayableAmountTextView));
        this.screen = screen;
        weigh(104, false, R.id.parent_100g); // 496.80: now charged
        assertEquals("\u20b9 40.00", text(screen, R.id.deliveryChargeTextView));
        assertEquals("\u20b9 536.80", text(screen, R.id.cartNetPayableAmountTextView));
        assertEquals("\u20b9 109.20", text(screen, R.id.discountTextView));
        synced(); // the server's answer agrees
        assertEquals("\u20b9 536.80", text(screen, R.id.cartNetPayableAmountTextView));
    }

    @Test
    public void recentItemsRecommendationsAndFavouriteToggle() throws InterruptedException {
        loginAs("9000000003");
        ItemManager items = ItemManager.getInstance();
        items.sync(context); // categories, then the items of the first three
        waitFor(() -> {
            int stored = 0;
            for (Category category : items.getFirstThreeCategories()) stored += items.getItems(category).size();
            return stored == 12;
        });
        int[] opened = {101, 102, 103, 104, 105, 201, 202, 203, 204, 301, 302, 303, 101};
        for (int id : opened) {
            assertNotNull(items.getItemDetailWithId(context, id));
            Thread.sleep(3); // distinct opening times
        }
        List<RecentItem> recent = items.getRecentlyOpenedItems();
        assertEquals(10, recent.size()); // the latest ten, each item once
        assertEquals(101, recent.get(0).getItem(context).getModelId());
        assertEquals(303, recent.get(1).getItem(context).getModelId());
        assertEquals(104, recent.get(9).getItem(context).getModelId());

        // The five sub-categories opened most recently, up to five items in stock of each: Fresh
        // Vegetables is out, and so is the sold-out chilli powder.
        List<Integer> recommended = new ArrayList<>();
        for (Item item : items.getRecommendedItems(context)) recommended.add(item.getModelId());
        assertEquals(9, recommended.size());
        assertTrue(recommended.containsAll(Arrays.asList(101, 102, 103, 201, 202, 203, 301, 302, 303)));

        Item rice = items.getItemWithId(context, 201);
        items.toggleFavoriteItem(rice, context);
        assertEquals(rice, items.getFavoriteItemWithId(201).getItem());
        items.toggleFavoriteItem(items.getItemWithId(context, 301), context);
        items.toggleFavoriteItem(rice, context);
        assertNull(items.getFavoriteItemWithId(201));
        items.toggleFavoriteItem(null, context);
        assertEquals(1, items.getFavoriteItems().size());

        // A fresh sync of the milk's sub-category updates the item and keeps the favourite on it.
        server.setItemField(301, "ItemName", "Toned Milk 1 l");
        items.syncItemsList(items.getItemWithId(context, 301).getSubCategory(), context, false);
        waitFor(() -> "Toned Milk 1 l".equals(items.getItemWithId(context, 301).getName()));
        assertNotNull(items.getFavoriteItemWithId(301));
    }
}
