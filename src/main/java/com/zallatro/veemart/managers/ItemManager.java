/*
 * Keeps the local Realm store of categories, sub categories, items, recently opened items and
 * favourites in step with the selected shop's server data, and answers lookups from that store. A
 * sync fetches categories, saves new or newer ones, deletes those the server dropped, notifies
 * category listeners, then fetches the items of the first three categories' sub categories. Item
 * fetches replace a sub category's stored items and notify the item listeners bound to it. Every
 * read and write uses the default Realm instance, and the listener lists are shared state held by
 * one lazily created instance.
 */
package com.zallatro.veemart.managers;

import android.content.Context;
import android.widget.Toast;

import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.models.db.FavoriteItem;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.RecentItem;
import com.zallatro.veemart.models.db.SubCategory;
import com.zallatro.veemart.models.db.SubItem;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.CategoryResponseModel;
import com.zallatro.veemart.models.response.ItemListResponseModel;
import com.zallatro.veemart.models.response.ItemResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemManager {

    private static ItemManager ourInstance = null;

    public static final String ITEM_ID = "ITEM_ID";

    public interface NotificationListenerCategory {
        void categoryListChanged(List<Category> list);
    }

    public interface NotificationListenerSubCategory {
        void subCategoryListChanged(List<SubCategory> list);

        Category getCategory();
    }

    public interface NotificationListenerItem {
        void itemsListChanged(List<Item> list, Context context);

        SubCategory getSubCategory();
    }

    public interface ItemsListener {
        void run(List<Item> list, Date searchAt);
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ItemManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ItemManager();
        }
        return ourInstance;
    }

    /**
     * Listeners are kept in registration order and notified in that order; the add methods prevent
     * duplicates.
     */
    private List<NotificationListenerCategory> categoryListeners = new ArrayList<>();
    private List<NotificationListenerSubCategory> subCategoryListeners;
    private List<NotificationListenerItem> itemListeners = new ArrayList<>();

    private ItemManager() {

    }

    /**
     * Only a listener that is not already registered gets the immediate callback with all stored
     * categories, so re-adding an existing one does nothing.
     */
    public void addCategoryListener(NotificationListenerCategory listener) {
        if (!categoryListeners.contains(listener)) {
            categoryListeners.add(listener);
            listener.categoryListChanged(Realm.getDefaultInstance().where(Category.class).findAll());
        }
    }

    public void removeCategoryListener(NotificationListenerCategory listener) {
        categoryListeners.remove(listener);
    }

    /**
     * Unlike categories, the immediate callback runs on every call, even for a listener that is
     * already registered. A listener whose sub category is null receives null here rather than an
     * empty list.
     */
    public void addItemListener(NotificationListenerItem listener, Context context) {
        if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }

        SubCategory subCategory = listener.getSubCategory();
        if (subCategory != null) {
            listener.itemsListChanged(Realm.getDefaultInstance().where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll(), context);
        } else {
            listener.itemsListChanged(null, context);
        }
    }

    public void removeItemListener(NotificationListenerItem listener) {
        itemListeners.remove(listener);
    }

    public void sync(Context context) {
        syncCategoryList(context);
    }

    /**
     * Replaces both lists with new empty ones instead of clearing them, so a list already being
     * iterated elsewhere is not changed.
     */
    public void removeAllListener() {
        categoryListeners = new ArrayList<>();
        itemListeners = new ArrayList<>();
    }

    public Category getCategoryWithId(int modelId) {
        return Realm.getDefaultInstance().where(Category.class).equalTo("modelId", modelId).findFirst();
    }

    /**
     * Returns null without recording anything when the item is not stored yet. Only a stored item
     * is added to, or bumped in, the recently opened list.
     */
    public Item getItemDetailWithId(Context context, int modelId) {
        Item item = getItemWithId(context, modelId);
        if (item == null) {
            return null;
        }

        addRecentItem(item);
        return item;
    }

    /**
     * A missing item starts an asynchronous detail fetch and this call still returns null; the
     * listeners of its sub category are notified once it arrives. A stored item with no sub
     * category link gets one from its sub category id, inside a transaction because a managed
     * object can only change there. The link stays null if that sub category is not stored either.
     */
    public Item getItemWithId(Context context, int modelId) {
        Item item = Realm.getDefaultInstance().where(Item.class).equalTo("modelId", modelId).findFirst();
        if (item == null)
            syncItem(context, modelId);
        else if (item.getSubCategory() == null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            item.setSubCategory(getSubCategoryWithId(item.getSubCategoryId()));
            realm.commitTransaction();
        }
        return item;
    }

    public SubItem getSubItemWithId(int modelId) {
        return Realm.getDefaultInstance().where(SubItem.class).equalTo("modelId", modelId).findFirst();
    }

    public SubCategory getSubCategoryWithId(int modelId) {
        return Realm.getDefaultInstance().where(SubCategory.class).equalTo("modelId", modelId).findFirst();
    }

    /**
     * Matches items whose name or description contains the query, ignoring case; both conditions
     * are grouped so further conditions could be added with AND.
     */
    public List<Item> getItemsFiltered(String query) {
        return Realm.getDefaultInstance().where(Item.class).beginGroup().contains("name", query, Case.INSENSITIVE).or().contains("description", query, Case.INSENSITIVE).endGroup().findAll();
    }

    /**
     * Uses contains, not equality, so a partial barcode matches and only the first match is
     * returned.
     */
    public Item getItemWithBarcode(String barcode) {
        return Realm.getDefaultInstance().where(Item.class).contains("barcode", barcode, Case.INSENSITIVE).findFirst();
    }

    public List<Item> getItemsWithEAN(String barcode) {
        return Realm.getDefaultInstance().where(Item.class).contains("ean", barcode, Case.INSENSITIVE).findAll();
    }

    public List<Category> getFirstThreeCategories() {
        return Realm.getDefaultInstance().where(Category.class).limit(3).findAll();
    }

    public List<Category> getCategories() {
        return Realm.getDefaultInstance().where(Category.class).findAll();
    }

    /**
     * A null category gives null here, whereas getItems(SubCategory) gives an empty list for null.
     */
    public List<SubCategory> getSubCategories(Category category) {
        if (category != null)
            return category.getSubCategories();
        return null;
    }

    /**
     * Flattens the sub categories of every stored category into one list, category by category.
     */
    public List<SubCategory> getAllSubCategories() {
        List<SubCategory> subCategoryList = new ArrayList<>();
        List<Category> categoryList = getCategories();
        for (Category category : categoryList) {
            subCategoryList.addAll(category.getSubCategories());
        }
        return subCategoryList;
    }

    public static List<Item> getItems(SubCategory subCategory) {
        if (subCategory == null) {
            return new ArrayList<>();
        }
        return Realm.getDefaultInstance().where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll();
    }

    /**
     * Up to five items of the sub category whose isAvailable flag is true; a null sub category
     * gives an empty list.
     */
    public static List<Item> getFirstFiveInStockItems(SubCategory subCategory) {
        if (subCategory == null) {
            return new ArrayList<>();
        }
        return Realm.getDefaultInstance().where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).equalTo("isAvailable", true).limit(5).findAll();
    }

    /**
     * Runs one query per sub category and concatenates the results; the category must not be null.
     */
    public List<Item> getItems(Category category) {
        List<Item> itemList = new ArrayList<>();
        List<SubCategory> subCategoryList = category.getSubCategories();
        for (SubCategory subCategory : subCategoryList) {
            itemList.addAll(Realm.getDefaultInstance().where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll());
        }
        return itemList;
    }

    /**
     * Deletes in one transaction the items of every sub category in the given category's list.
     * When called from the sync, that list comes from the fetched category, not the stored one.
     */
    public void clearItems(Category category) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<SubCategory> subCategoryList = category.getSubCategories();
        for (SubCategory subCategory : subCategoryList) {
            realm.where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * All five types are deleted in one transaction, so either all are removed or none are.
     */
    public void clearCache() {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Category.class).findAll().deleteAllFromRealm();
                realm.where(SubCategory.class).findAll().deleteAllFromRealm();
                realm.where(Item.class).findAll().deleteAllFromRealm();
                realm.where(RecentItem.class).findAll().deleteAllFromRealm();
                realm.where(FavoriteItem.class).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * copyToRealmOrUpdate inserts the category or overwrites the stored object with the same
     * primary key, including its fields and links.
     */
    private void saveCategory(final Category category, final Context context) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(category);
            }
        });
    }

    private List<Item> saveItems(Item item) {
        List<Item> items = new ArrayList<>();
        items.add(item);
        return saveItems(items);
    }

    /**
     * Returns the managed copies, not the passed objects. If an IllegalStateException is thrown,
     * any open transaction is cancelled so later writes can start, and an empty list is returned.
     */
    private List<Item> saveItems(List<Item> list) {
        List<Item> savedItems;
        try {
            Realm.getDefaultInstance().beginTransaction();
            savedItems = Realm.getDefaultInstance().copyToRealmOrUpdate(list);
            Realm.getDefaultInstance().commitTransaction();
        } catch (IllegalStateException e) {
            if (Realm.getDefaultInstance().isInTransaction()) Realm.getDefaultInstance().cancelTransaction();
            savedItems = new ArrayList<>();
        }
        return savedItems;
    }

    /**
     * Sorted by most recent access first and capped at ten; for example 14 stored entries give the
     * first 10.
     */
    public List<RecentItem> getRecentlyOpenedItems() {
        RealmResults<RecentItem> items = Realm.getDefaultInstance().where(RecentItem.class).sort("lastAccessedAt", Sort.DESCENDING).findAll();
        if (items.size() <= 10) {
            return items;
        }
        return items.subList(0, 10);
    }

    /**
     * Finds the entry by item id or creates a managed one linked to the item, then increases its
     * count, stamps its access time and records the item's sub category id, or 0 when there is no
     * sub category.
     */
    private void addRecentItem(final Item item) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RecentItem recentItem = realm.where(RecentItem.class).equalTo("itemId", item.getModelId()).findFirst();
                if (recentItem == null) {
                    recentItem = realm.copyToRealm(new RecentItem());
                    recentItem.setItem(item);
                }

                recentItem.increaseCount();
                recentItem.updateLastAccessedAt();
                recentItem.setItemSubCategoryId(item.getSubCategory() != null ? item.getSubCategory().getModelId() : 0);
            }
        });

    }

    /**
     * Takes entries with distinct sub category ids, newest access first, limited to five, and adds
     * up to five in-stock items from each of those sub categories, so at most 25 items. Entries
     * without a sub category share the id 0 and count as one group. Entries whose item is null are
     * skipped, and items may repeat if two entries lead to the same sub category.
     */
    public List<Item> getRecommendedItems(Context context) {
        RealmResults<RecentItem> results = Realm.getDefaultInstance().where(RecentItem.class).distinct("itemSubCategoryId").sort("lastAccessedAt", Sort.DESCENDING).limit(5).findAll();
        if (results.size() <= 0) {
            return new ArrayList<>();
        }

        List<Item> items = new ArrayList<>();
        for (RecentItem recentItem : results) {
            Item item = recentItem.getItem(context);
            if (item == null) {
                continue;
            }
            items.addAll(getFirstFiveInStockItems(item.getSubCategory()));
        }
        return items;
    }

    public List<FavoriteItem> getFavoriteItems() {
        return Realm.getDefaultInstance().where(FavoriteItem.class).findAll();
    }

    public FavoriteItem getFavoriteItemWithId(int id) {
        return Realm.getDefaultInstance().where(FavoriteItem.class).equalTo("item.modelId", id).findFirst();
    }

    /**
     * The lookup runs inside the transaction, so the check and the insert or delete act on the
     * same state. Afterwards the listeners of the item's sub category are told so their views can
     * refresh.
     */
    public void toggleFavoriteItem(Item item, Context context) {
        if (item == null) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        if (getFavoriteItemWithId(item.getModelId()) == null) {
            FavoriteItem favoriteItem = new FavoriteItem();
            favoriteItem.setItem(item);
            realm.copyToRealm(favoriteItem);
        } else {
            // Removes every favourite of this item, so duplicate entries are cleared as well.
            realm.where(FavoriteItem.class).equalTo("item.modelId", item.getModelId()).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
        notifyItemChangeToAllListeners(item.getSubCategory(), context);
    }

    public void deleteFavoriteItem(final Item item) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(FavoriteItem.class).equalTo("item.modelId", item.getModelId()).findAll().deleteAllFromRealm();
            }
        });
    }


    /**
     * Nothing is requested while no shop is selected, which is signalled by a shop id of 0.
     */
    private void syncCategoryList(final Context context) {

        int shopId = ShopManager.getInstance().getSelectedShop(context);
        if (shopId == 0) {
            return;
        }

        APIManager.getApiService(context).getCategoryList(shopId).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel baseResponse) {
                final CategoryResponseModel categoryResponseModel = (CategoryResponseModel) baseResponse;
                // Passes the server's time to TimeManager when the response carries one.
                if (categoryResponseModel.getTime() != null) {
                    TimeManager.get().serverTime(categoryResponseModel.getTime());
                }

                List<Category> categories = categoryResponseModel.getData();

                List<Integer> fetchedIds = new ArrayList<>();

                // New categories are saved as they are; stored ones are compared by timestamp
                // before anything is cleared or overwritten.
                for (Category category : categories) {
                    fetchedIds.add(category.getModelId());
                    Category savedCategory = Realm.getDefaultInstance().where(Category.class).equalTo("modelId", category.getModelId()).findFirst();
                    if (savedCategory == null) {
                        saveCategory(category, context);
                    } else {
                        Date savedLastUpdatedAt = savedCategory.itemLastUpdatedAt;
                        Date fetchedLastUpdatedAt = category.itemLastUpdatedAt;

                        // Items are cleared when the fetched item timestamp is set and either no
                        // stored timestamp exists or it is later. For example, stored null and
                        // fetched set clears them; fetched null never clears, whatever is stored.
                        boolean isNeedToRefreshItems = fetchedLastUpdatedAt != null && (savedLastUpdatedAt == null || fetchedLastUpdatedAt.after(savedLastUpdatedAt));
                        if (isNeedToRefreshItems) {
                            clearItems(category);
                        }

                        Date savedUpdatedAt = savedCategory.getUpdatedAt();
                        Date fetchedUpdatedAt = category.getUpdatedAt();
                        Date savedSubCategoryUpdatedAt = savedCategory.subCategoryLastUpdatedAt;
                        Date fetchedSubCategoryUpdatedAt = category.subCategoryLastUpdatedAt;

                        // The category is overwritten only when both fetched timestamps are set
                        // and at least one stored one is missing or older. If the fetched
                        // updatedAt is null, the stored category is kept even though its sub
                        // category date may be newer.
                        if (fetchedUpdatedAt != null && fetchedSubCategoryUpdatedAt != null && (savedUpdatedAt == null || savedSubCategoryUpdatedAt == null || fetchedUpdatedAt.after(savedUpdatedAt) || fetchedSubCategoryUpdatedAt.after(savedSubCategoryUpdatedAt))) {
                            saveCategory(category, context);
                        }
                    }
                }

                List<Category> savedCategoryList = getCategories();

                // Stored categories whose id was not in this response are deleted one transaction
                // each.
                for (final Category category : savedCategoryList) {
                    if (!fetchedIds.contains(category.getModelId())) {
                        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                category.deleteFromRealm();
                            }
                        });
                    }
                }

                // Listeners are notified after the store is up to date, and the first three
                // categories are then filled with items if they have none yet.
                notifyCategoryChangeToAllListeners();
                syncFirstThreeCategoryItemsList(context);
            }

            @Override
            public void error(String message) {
                ToastUtils.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Results are linked to their stored sub categories by id, saved, and the managed copies are
     * passed to the listener together with the unchanged searchAt value. A save failure gives the
     * listener an empty list.
     */
    public void searchItems(final Context context, final Date searchAt, String keyword, String barcode, final ItemsListener listener) {

        int shopId = ShopManager.getInstance().getSelectedShop(context);
        if (shopId == 0) {
            return;
        }

        APIManager.getApiService(context).searchItems(shopId, barcode, keyword).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel baseResponse) {
                List<Item> items = ((ItemListResponseModel) baseResponse).getData();
                for (final Item item : items) {
                    item.setSubCategory(getSubCategoryWithId(item.getSubCategoryId()));
                }

                items = saveItems(items);
                listener.run(items, searchAt);
            }

            @Override
            public void error(String message) {
                ToastUtils.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes isLoadOnce as true, so only sub categories that have no stored items yet are fetched.
     */
    public void syncFirstThreeCategoryItemsList(Context context) {
        List<Category> categories = getFirstThreeCategories();
        for (Category category : categories) {
            List<SubCategory> subCategoryList = category.getSubCategories();
            for (SubCategory subCategory : subCategoryList) {
                syncItemsList(subCategory, context, true);
            }
        }
    }

    /**
     * With isLoadOnce true, a sub category that already has items is not fetched again. The
     * progress dialog is shown only when nothing is stored yet, and it is dismissed on both
     * success and error.
     */
    public void syncItemsList(final SubCategory subCategory, final Context context, boolean isLoadOnce) {
        int shopId = ShopManager.getInstance().getSelectedShop(context);
        if (shopId == 0) {
            return;
        }

        boolean loadedAtLeastOnce = getItems(subCategory).size() > 0;

        if (isLoadOnce && loadedAtLeastOnce) {
            return;
        }

        if (!loadedAtLeastOnce) {
            ProgressDialogManager.getInstance(context).setProgressMessage("Fetching products list of " + subCategory.getName()).show();
        }

        APIManager.getApiService(context).getItemList(shopId, subCategory.getModelId()).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(final APIBaseResponseModel baseResponse) {

                ProgressDialogManager.getInstance(context).dismiss();

                // The Runnable is run directly, so its work happens on the thread that delivers
                // the callback.
                new Runnable() {
                    @Override
                    public void run() {
                        List<Item> items = ((ItemListResponseModel) baseResponse).getData();

                        // Replace the sub category's stored items with the fetched ones
                        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Stored items of the sub category that the server no longer
                                // returns are deleted before saving; they would otherwise remain.
                                // The others are updated in place, so favourites keep their item.
                                List<Integer> fetchedIds = new ArrayList<>();
                                for (Item item : items) fetchedIds.add(item.getModelId());
                                for (Item stored : realm.where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll()) {
                                    if (!fetchedIds.contains(stored.getModelId())) stored.deleteFromRealm();
                                }
                            }
                        });

                        // Links are set after the deletion step and before saving, so the stored
                        // items can be found by the subCategory.modelId queries.
                        for (Item item : items) {
                            item.setSubCategory(subCategory);
                        }

                        saveItems(items);
                        notifyItemChangeToAllListeners(subCategory, context);
                    }
                }.run();
            }

            @Override
            public void error(String message) {
                ProgressDialogManager.getInstance(context).dismiss();
                ToastUtils.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dismisses the shared progress dialog on both outcomes. If the item's sub category is not
     * stored, the item is saved without a link and no listener is notified, because the notify
     * method returns on null.
     */
    public void syncItem(final Context context, int id) {
        int shopId = ShopManager.getInstance().getSelectedShop(context);
        if (shopId == 0) {
            return;
        }

        APIManager.getApiService(context).getItemDetails(shopId, id).enqueue(new CustomRetrofitCallback(context) {
            @Override
            public void success(APIBaseResponseModel baseResponse) {

                ProgressDialogManager.getInstance(context).dismiss();

                Item item = ((ItemResponseModel) baseResponse).getData();
                SubCategory subCategory = getSubCategoryWithId(item.getSubCategoryId());
                item.setSubCategory(subCategory);

                saveItems(item);
                notifyItemChangeToAllListeners(subCategory, context);
            }

            @Override
            public void error(String message) {
                ProgressDialogManager.getInstance(context).dismiss();
                ToastUtils.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs one query and hands the same results to every registered listener.
     */
    private void notifyCategoryChangeToAllListeners() {
        RealmResults<Category> categories = Realm.getDefaultInstance().where(Category.class).findAll();
        for (NotificationListenerCategory listener : categoryListeners) {
            listener.categoryListChanged(categories);
        }
    }

    /**
     * Does nothing for a null sub category. Listeners with no sub category of their own also
     * receive this sub category's items.
     */
    final void notifyItemChangeToAllListeners(final SubCategory subCategory, final Context context) {
        if (subCategory == null)
            return;

        for (final NotificationListenerItem listener : itemListeners) {
            // Skip listeners bound to a different sub category
            if (listener.getSubCategory() != null && listener.getSubCategory().getModelId() != subCategory.getModelId())
                continue;

            new Runnable() {
                @Override
                public void run() {
                    // Runs a fresh query for each listener, so each gets its own results object.
                    RealmResults<Item> items = Realm.getDefaultInstance().where(Item.class).equalTo("subCategory.modelId", subCategory.getModelId()).findAll();
                    listener.itemsListChanged(items, context);
                }
            }.run();
        }
    }
}
