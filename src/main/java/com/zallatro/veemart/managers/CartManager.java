/*
 * Keeps the shopping cart in the default Realm database, changes it as the user adds or removes
 * items, and mirrors it to the server for the selected shop. Each add or remove fetches the single
 * cart, opens a write transaction, changes item rows, recomputes totals (which also pushes the new
 * item list to the server), commits, and then tells the listeners. Server replies replace the
 * stored cart wholesale through updateCart. A shared counter of requests in flight holds back
 * listener updates until the last reply has arrived. The singleton also listens to ItemManager and
 * recomputes totals when the item list changes.
 */
package com.zallatro.veemart.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zallatro.veemart.activities.CartActivity;
import com.zallatro.veemart.activities.LandingActivity;
import com.zallatro.veemart.dialogs.ItemQuantityChooseDialog;
import com.zallatro.veemart.dialogs.SubItemChooseDialog;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.CartItem;
import com.zallatro.veemart.models.db.CartSubItem;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.SubCategory;
import com.zallatro.veemart.models.db.SubItem;
import com.zallatro.veemart.models.request.SyncCartRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.CartResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CartManager implements ItemManager.NotificationListenerItem {
	/**
	 * Created lazily by getInstance with the first Context it is given; later calls return the
	 * same instance whatever context they pass.
	 */
	private static CartManager ourInstance = null;
	private List<NotificationListenerCart> cartListeners = new ArrayList<>();
	/**
	 * Number of cart requests from updateItemToCartOnServer and getCartFromServer that have not
	 * yet answered; each send adds one and each callback, success or error, takes one away.
	 */
	private int syncCartCallCounter = 0;

	public interface NotificationListenerCart {
		void cartChanged(Cart cart);
	}

	public interface CartSyncResponse {
		void cartSyncedSuccessfully(Cart cart);
		void cartSyncFailed(String errorMessage);
	}

	/**
	 * Registering with ItemManager here is what makes itemsListChanged run for the life of the
	 * singleton.
	 */
	private CartManager(Context context) {
		ItemManager.getInstance().addItemListener(this, context);
	}

	public static CartManager getInstance(Context context) {
		if (ourInstance == null)
			ourInstance = new CartManager(context);

		return ourInstance;
	}

	/**
	 * Counts distinct cart entries, not summed quantities, so an item held at 2.5 kg counts as
	 * one.
	 */
	public static int getCartItemCount(Cart cart) {
		return cart.getCartItems().size();
	}

	public void saveCart(Cart cart) {
		// A cart whose id is 0 is skipped; getCurrentCart creates its local placeholder cart with
		// that key.
		if (cart.getModelId() == 0) return;

		Realm db = Realm.getDefaultInstance();
		db.beginTransaction();
		// The old cart is deleted inside the same transaction, so cancelTransaction in the catch
		// also restores it if the copy fails.
		db.where(Cart.class).findAll().deleteAllFromRealm();

		try {
			db.copyToRealm(cart);

			for (CartItem item : cart.getCartItems()) {
				try {
					// An item that is already stored raises a primary key error; it is swallowed
					// so the remaining items still get copied.
					db.copyToRealm(item);
					item.setCart(cart);
				} catch (RealmPrimaryKeyConstraintException ex) {/*Ignore*/}
			}

			db.commitTransaction();
			notifyCartChangeToAllListeners();
		} catch (Exception ex) {
			if (db.isInTransaction()) db.cancelTransaction();
		}
	}

	public void addCartChangedListener(NotificationListenerCart listener) {
		// Duplicates are ignored; a new listener is called at once with the current cart, so it
		// does not have to wait for the next change.
		if (!cartListeners.contains(listener)) {
			cartListeners.add(listener);
			listener.cartChanged(getCurrentCart());
		}
	}

	public void removeCartChangedListener(NotificationListenerCart listener) {
		cartListeners.remove(listener);
	}

	/**
	 * Every button maps a weight to a quantity in kilograms (100 g becomes 0.1, 2.5 kg becomes
	 * 2.5) and adds or subtracts it. It opens CartActivity afterwards only when openCart is set.
	 */
	public void showItemQtyChooseDialog(final Context context, final int itemId, final boolean increase, final boolean openCart) {
		ItemQuantityChooseDialog dialog = new ItemQuantityChooseDialog(context, itemId,
				new ItemQuantityChooseDialog.OnClickListener() {
					@Override
					public void _100gPressed() {
						if (increase)
							increaseCartCount(itemId, .1f, context);
						else
							reduceCartCount(itemId, .1f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _250gPressed() {
						if (increase)
							increaseCartCount(itemId, .25f, context);
						else
							reduceCartCount(itemId, .25f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _500gPressed() {
						if (increase)
							increaseCartCount(itemId, .5f, context);
						else
							reduceCartCount(itemId, .5f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _1KgPressed() {
						if (increase)
							increaseCartCount(itemId, 1f, context);
						else
							reduceCartCount(itemId, 1f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _1_5KgPressed() {
						if (increase)
							increaseCartCount(itemId, 1.5f, context);
						else
							reduceCartCount(itemId, 1.5f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _2KgPressed() {
						if (increase)
							increaseCartCount(itemId, 2f, context);
						else
							reduceCartCount(itemId, 2f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _2_5KgPressed() {
						if (increase)
							increaseCartCount(itemId, 2.5f, context);
						else
							reduceCartCount(itemId, 2.5f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _3KgPressed() {
						if (increase)
							increaseCartCount(itemId, 3f, context);
						else
							reduceCartCount(itemId, 3f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _5KgPressed() {
						if (increase)
							increaseCartCount(itemId, 5f, context);
						else
							reduceCartCount(itemId, 5f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _10KgPressed() {
						if (increase)
							increaseCartCount(itemId, 10f, context);
						else
							reduceCartCount(itemId, 10f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}

					@Override
					public void _25KgPressed() {
						if (increase)
							increaseCartCount(itemId, 25f, context);
						else
							reduceCartCount(itemId, 25f, context);

						if (openCart)
							context.startActivity(new Intent(context, CartActivity.class));
					}
				});
		dialog.show();
	}

	private void showSubItemChooseDialog(Context context, Item item) {
		SubItemChooseDialog dialog = new SubItemChooseDialog(context, item);
		dialog.show();
	}

	public void increaseCartCountExternal(Item item, Context context, boolean openCart) {
		// Loose items get a weight picker, items with sub items get the sub item picker (openCart
		// is not applied on that path), and any other item goes up by exactly one unit.
		if (item.getLooseAvailable()) {
			showItemQtyChooseDialog(context, item.getModelId(), true, openCart);
		}
		else {
			int subItemCount = item.getSubItems().size();

			if (subItemCount > 0) {
				showSubItemChooseDialog(context, item);
			}
			else {
				increaseCartCount(item.getModelId(), 1f, context);
				if (openCart)
					context.startActivity(new Intent(context, CartActivity.class));
			}
		}
	}

	/**
	 * Uses the same three-way choice as the add path, but the weight picker is opened with
	 * openCart false, so reducing never navigates to the cart.
	 */
	public void reduceCartCountExternal(Item item, Context context) {
		if (item.getLooseAvailable()) {
			showItemQtyChooseDialog(context, item.getModelId(), false, false);
		}
		else {
			int subItemCount = item.getSubItems().size();

			if (subItemCount > 0) {
				showSubItemChooseDialog(context, item);
			}
			else {
				reduceCartCount(item.getModelId(), 1f, context);
			}
		}
	}

	public void removeFromCart(int itemId, Context context) {
		Realm db = Realm.getDefaultInstance();
		// The cart is fetched before beginTransaction, because getCurrentCart may open its own
		// transaction to create the cart, and Realm refuses nested transactions on one thread.
		Cart cart = getCurrentCart();
		CartItem cartItem = cart.getCartItemWithItemId(itemId);

		if (cartItem != null) {
			db.beginTransaction();
			cartItem.deleteFromRealm();
			// Setting the changed flag before updateCartTotal is what makes the totals update also
			// push the cart to the server.
			cart.setCartChanged(true);
			cart.setUpdated_at(TimeManager.get().getServerTime());
			updateCartTotal(cart, context);
			db.commitTransaction();
			notifyCartChangeToAllListeners();
			Utilities.playRemoveNotificationSound(context);
		}
	}

	private void increaseCartCount(int itemId, float qty, Context context) {
		Realm db = Realm.getDefaultInstance();
		Cart cart = getCurrentCart();
		// Looked up before the transaction, since getItemWithId opens its own to link a missing
		// sub category.
		Item item = ItemManager.getInstance().getItemWithId(context, itemId);

		db.beginTransaction();
		CartItem cartItem = cart.getCartItemWithItemId(itemId);

		if (cartItem == null) {
			// A new entry is created from the looked-up Item with the chosen quantity; an existing
			// entry only has its quantity raised, so repeated adds accumulate, e.g. 0.5 then 0.25
			// gives 0.75.
			cart.addCartItem(db.copyToRealm(new CartItem(item, qty, cart)));
		}
		else
			cartItem.increaseQuantity(qty);

		cart.setCartChanged(true);
		cart.setUpdated_at(TimeManager.get().getServerTime());
		updateCartTotal(cart, context);
		db.commitTransaction();
		notifyCartChangeToAllListeners();
		Utilities.playAddNotificationSound(context);
	}

	private void reduceCartCount(int itemId, float qty, Context context) {
		Realm db = Realm.getDefaultInstance();
		Cart cart = getCurrentCart();

		db.beginTransaction();
		CartItem cartItem = cart.getCartItemWithItemId(itemId);

		if (cartItem != null) {
			cartItem.reduceQuantity(qty);

			// An entry that falls to zero or below is deleted, e.g. 0.25 kg reduced by 0.5 kg
			// removes it instead of keeping a negative quantity.
			if (cartItem.getQuantity() <= 0) cartItem.deleteFromRealm();

			cart.setCartChanged(true);
			cart.setUpdated_at(TimeManager.get().getServerTime());
			updateCartTotal(cart, context);
			// Listeners and the sound run before the commit below, while the transaction is still
			// open on this thread. The commit runs on both paths, including when the item was not
			// in the cart.
			notifyCartChangeToAllListeners();
			Utilities.playRemoveNotificationSound(context);
		}

		db.commitTransaction();
	}

	public void increaseCartCountExternal(Item item, SubItem subItem, Context context) {
		increaseCartCount(item, subItem, 1f, context);
	}

	public void reduceCartCountExternal(Item item, SubItem subItem, Context context) {
		reduceCartCount(item, subItem, 1f, context);
	}

	private void increaseCartCount(Item item, SubItem subItem, float qty, Context context) {
		Realm db = Realm.getDefaultInstance();
		Cart cart = getCurrentCart();
		CartItem cartItem;
		CartSubItem cartSubItem = null;

		db.beginTransaction();
		cartItem = cart.getCartItemWithItemId(item.getModelId());

		// With no entry for the item yet, cartSubItem stays null, so the block below always
		// creates the first sub item together with the new entry.
		if (cartItem == null) {
			// First subItem of the item
			cartItem = db.copyToRealm(new CartItem(item, qty, cart));
			cart.addCartItem(cartItem);
		}
		else {
			cartSubItem = cartItem.getCartSubItemWithItemId(subItem.getModelId());
		}

		if (cartSubItem == null) {
			cartSubItem = new CartSubItem(subItem.getModelId(), qty);
			db.copyToRealm(cartSubItem);

			cartItem.addCartSubItem(cartSubItem);
		}
		else
			cartSubItem.increaseQuantity(qty);

		// Called after every sub item change so the entry's quantity follows its sub items before
		// totals are recomputed.
		cartItem.setSubItemsQuantity();

		cart.setCartChanged(true);
		cart.setUpdated_at(TimeManager.get().getServerTime());
		updateCartTotal(cart, context);
		db.commitTransaction();
		notifyCartChangeToAllListeners();
		Utilities.playAddNotificationSound(context);
	}

	private void reduceCartCount(Item item, SubItem subItem, float qty, Context context) {
		Realm db = Realm.getDefaultInstance();
		Cart cart = getCurrentCart();
		CartItem cartItem = cart.getCartItemWithItemId(item.getModelId());

		// Both early returns happen before beginTransaction, so a missing entry or sub item leaves
		// the database, the listeners and the server untouched.
		if (cartItem == null) return;

		CartSubItem cartSubItem = cartItem.getCartSubItemWithItemId(subItem.getModelId());

		if (cartSubItem == null) return;

		db.beginTransaction();
		cartSubItem.reduceQuantity(qty);

		if (cartSubItem.getQuantity() <= 0) cartSubItem.deleteFromRealm();

		cartItem.setSubItemsQuantity();

		// The entry's quantity is read after setSubItemsQuantity, so the entry is deleted once its
		// sub items no longer add up to a positive amount.
		if (cartItem.getQuantity() <= 0) cartItem.deleteFromRealm();

		cart.setCartChanged(true);
		cart.setUpdated_at(TimeManager.get().getServerTime());
		updateCartTotal(cart, context);
		db.commitTransaction();
		notifyCartChangeToAllListeners();
		Utilities.playRemoveNotificationSound(context);
	}

	/**
	 * Deletes Cart and CartItem rows in one transaction without notifying anyone; clearCart adds
	 * the notification.
	 */
	public void clearCache() {
		Realm db = Realm.getDefaultInstance();

		db.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm db) {
				db.where(Cart.class).findAll().deleteAllFromRealm();
				db.where(CartItem.class).findAll().deleteAllFromRealm();
			}
		});
	}

	public void removeAllListener() {
		// Replaces the list instead of clearing it, so a loop already walking the old list is
		// unaffected.
		cartListeners = new ArrayList<>();
	}

	/**
	 * Writes to the managed cart, so the caller must already be inside a write transaction. For
	 * one entry with mrp 50, sales price 40 and quantity 2 the result is payable 80, total 100 and
	 * discount 20.
	 */
	private void updateCartTotal(Cart cart, Context context) {
		List<CartItem> cartItems = cart.getCartItems();
		cart.setAmountPayable(0f);
		cart.setTotalAmount(0f);
		cart.setTotalDiscount(0f);

		for (CartItem item : cartItems) {
			cart.setAmountPayable(cart.getAmountPayable() + item.getSalesPrice() * item.getQuantity());
			cart.setTotalAmount(cart.getTotalAmount() + item.getMrp() * item.getQuantity());
			float discountForThisItem = (item.getMrp() - item.getSalesPrice()) * item.getQuantity();
			cart.setTotalDiscount(cart.getTotalDiscount() + discountForThisItem);
		}

		// The server push depends only on the flag, so it also fires when itemsListChanged
		// recomputes totals for a cart already marked as changed.
		if (cart.isCartChanged()) updateItemToCartOnServer(cart, context);
	}

	public Cart getCurrentCart() {
		Realm db = Realm.getDefaultInstance();
		// Only one cart is expected; the first match is used and a missing cart is created with
		// primary key 0 in its own short transaction.
		Cart cart = db.where(Cart.class).findFirst();

		if (cart == null) {
			db.beginTransaction();
			cart = db.createObject(Cart.class, 0L);
			db.commitTransaction();
		}

		return cart;
	}

	public List<CartItem> getUnavailableItemsOfCurrentCart() {
		List<CartItem> cartItems = getCurrentCart().getCartItems();
		List<CartItem> unavailableItems = new ArrayList<>();

		for (CartItem ci : cartItems) {
			// Keeps the cart's order and returns a new list, empty when every entry is in stock.
			if (!ci.isInStock()) unavailableItems.add(ci);
		}

		return unavailableItems;
	}

	public void syncCartWithServer(final CartSyncResponse listener, final boolean foreGround, final Context context) {
		int shopIdSelected = ShopManager.getInstance().getSelectedShop(context);

		// Without a selected shop (id 0) nothing is sent and the listener is never called.
		if (shopIdSelected == 0) return;

		Cart currentCart = getCurrentCart();
		Realm db = Realm.getDefaultInstance();

		db.beginTransaction();
		// The update time is stamped in its own transaction before the request is built, since the
		// request is sent outside any transaction.
		currentCart.setUpdated_at(TimeManager.get().getServerTime());
		db.commitTransaction();

		List<SyncCartRequestModel> list = getCartSyncReqModel(context, currentCart);
		Call call = APIManager.getApiService(context).syncCart(shopIdSelected, list);

		if (foreGround)
			ProgressDialogManager.getInstance(context).setProgressMessage("Syncing your cart...").show();

		// This request does not touch syncCartCallCounter, so its reply notifies listeners unless
		// other counted requests are still pending.
		call.enqueue(new CustomRetrofitCallback(context) {
			@Override
			public void success(APIBaseResponseModel response) {
				if (foreGround)
					ProgressDialogManager.getInstance(context).dismiss();

				CartResponseModel crm = (CartResponseModel) response;
				Cart cart = getCartFromResponse(crm.getData());
				updateCart(cart);

				if (listener != null)
					listener.cartSyncedSuccessfully(cart);
			}

			@Override
			public void error(String errorMessage) {
				if (foreGround)
					ProgressDialogManager.getInstance(context).dismiss();

				if (listener != null)
					listener.cartSyncFailed(errorMessage);
			}
		});
	}

	private List<SyncCartRequestModel> getCartSyncReqModel(Context context, Cart cart) {
		List<SyncCartRequestModel> list = new ArrayList<>();

		for (CartItem ci : cart.getCartItems()) {
			// The server receives only quantity and barcode for each entry; prices and totals come
			// back in its reply.
			list.add(new SyncCartRequestModel(ci.getQuantity(), ci.getBarcode()));
		}

		return list;
	}

	private void updateItemToCartOnServer(Cart cart, final Context context) {
		int shopIdSelected = ShopManager.getInstance().getSelectedShop(context);

		if (shopIdSelected == 0) return;

		// Unlike syncCartWithServer, this always shows the progress dialog, because it runs as a
		// side effect of every cart edit.
		ProgressDialogManager.getInstance(context).setProgressMessage("Updating cart...").show();

		// Incremented before sending and decremented in both callbacks, so overlapping edits hold
		// back listener updates until the last reply arrives.
		syncCartCallCounter++;
		List<SyncCartRequestModel> list = getCartSyncReqModel(context, cart);

		APIManager.getApiService(context).syncCart(shopIdSelected, list).enqueue(new CustomRetrofitCallback(context) {
			@Override
			public void success(APIBaseResponseModel response) {
				ProgressDialogManager.getInstance(context).dismiss();
				syncCartCallCounter--;
				CartResponseModel cartResponseModel = (CartResponseModel) response;
				Cart cart = getCartFromResponse(cartResponseModel.getData());
				updateCart(cart);
			}

			@Override
			public void error(String errorMessage) {
				ProgressDialogManager.getInstance(context).dismiss();
				syncCartCallCounter--;
				// On error the local cart keeps the edit and only a toast is shown; nothing is
				// rolled back.
				ToastUtils.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void getCartFromServer(final Context context) {
		int shopIdSelected = ShopManager.getInstance().getSelectedShop(context);

		if (shopIdSelected == 0) return;

		// Counted like updateItemToCartOnServer, so a fetch overlapping an edit delays
		// notification until both have answered.
		syncCartCallCounter++;

		APIManager.getApiService(context).getCart(shopIdSelected).enqueue(new CustomRetrofitCallback(context) {
			@Override
			public void success(APIBaseResponseModel response) {
				syncCartCallCounter--;
				CartResponseModel cartResponseModel = (CartResponseModel) response;
				Cart cart = getCartFromResponse(cartResponseModel.getData());
				updateCart(cart);
			}

			@Override
			public void error(String errorMessage) {
				syncCartCallCounter--;
				ToastUtils.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds an unmanaged cart from the reply. Payable adds each line's netAmount and the discount
	 * adds (mrp - salesPrice) * quantity; the total is payable plus discount. For netAmount 80,
	 * mrp 50, sales price 40 and quantity 2 this gives discount 20 and total 100.
	 */
	private Cart getCartFromResponse(List<CartResponseModel.CartRespItem> response) {
		Cart tempCart = new Cart();
		List<CartItem> cartItems = new RealmList<>();

		for (CartResponseModel.CartRespItem item : response) {
			tempCart.setAmountPayable(tempCart.getAmountPayable() + item.netAmount);

			float discountForThisItem = (item.mrp - item.salesPrice) * item.quantity;
			tempCart.setTotalDiscount(tempCart.getTotalDiscount() + discountForThisItem);

			CartItem cartItem = new CartItem();
			cartItem.setQuantity(item.quantity);
			cartItem.setName(item.itemName);
			cartItem.setImageURL(item.itemImage);
			cartItem.setMrp(item.mrp);
			cartItem.setSalesPrice(item.salesPrice);
			cartItem.setInStock(item.isInStock);
			cartItem.setNetAmount(item.netAmount);
			cartItem.setBarcode(item.barcode);
			cartItem.setSubCategoryId(item.subCategoryId);
			cartItem.setItem(item.itemId);
			cartItem.setCart(tempCart);

			cartItems.add(cartItem);
		}

		tempCart.setCartItems(cartItems);
		tempCart.setTotalAmount(tempCart.getAmountPayable() + tempCart.getTotalDiscount());
		return tempCart;
	}

	private void updateCart(Cart cart) {
		Realm db = Realm.getDefaultInstance();
		db.beginTransaction();
		// Every stored CartItem is deleted first so that lines dropped by the server do not
		// survive; the cart and its new items are then written over the stored one by primary key.
		db.delete(CartItem.class);
		db.copyToRealmOrUpdate(cart);
		db.commitTransaction();

		// Only notify once every pending server call has returned
		if (syncCartCallCounter <= 0) {
			notifyCartChangeToAllListeners();
			// Resetting to 0 keeps the counter from staying negative, so the next counted request
			// starts from a clean count.
			syncCartCallCounter = 0;
		}
	}

	public void clearCart() {
		clearCache();
		notifyCartChangeToAllListeners();
	}

	/**
	 * Returns at once; when the user is not logged in, the dialog stays open and false is returned
	 * before they answer.
	 */
	public boolean isLoggedInForCarting(final Context context) {
		if (UserManager.getInstance().isLoggedIn(context))
			return true;

		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setMessage("You have to login to add items to cart. Are you want to login now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, LandingActivity.class);
						// Clearing the task means the current screens are not kept behind the
						// landing screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("Cancel", null)
				.create().show();

		return false;
	}

	private void notifyCartChangeToAllListeners() {
		// The cart is fetched once and the same object is passed to every listener.
		final Cart cart = getCurrentCart();
		for (final NotificationListenerCart listener : cartListeners) {
			// run() is called directly, so each listener is called synchronously on the calling
			// thread, in the order it was added.
			new Runnable() {
				@Override
				public void run() {
					listener.cartChanged(cart);
				}
			}.run();
		}
	}

	@Override
	public SubCategory getSubCategory() {
		return null;
	}

	@Override
	public void itemsListChanged(List<Item> allItems, Context context) {
		Realm db = Realm.getDefaultInstance();
		// The cart is fetched before the transaction opens for the same nested-transaction reason
		// as the edit methods; only the totals are recomputed here, without notifying listeners.
		Cart cart = getCurrentCart();

		db.beginTransaction();
		updateCartTotal(cart, context);
		db.commitTransaction();
	}
}
