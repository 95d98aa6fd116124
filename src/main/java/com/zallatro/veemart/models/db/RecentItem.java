/*
 * Records that an item was viewed, keeping its id, its sub-category id, a view count and the last
 * access time rather than a link to the Item. getItem looks the item up again through ItemManager
 * on each call, so it returns whatever that manager finds for the stored id.
 */
package com.zallatro.veemart.models.db;

import android.content.Context;

import com.zallatro.veemart.managers.ItemManager;

import io.realm.RealmObject;

import java.util.Date;

public class RecentItem extends RealmObject {

    public static final String fieldItemId = "itemId";
    public static final String fieldCount = "count";
    public static final String fieldLastAccessedAt = "lastAccessedAt";
    public static final String fieldItemSubCategoryId = "itemSubCategoryId";

    private int itemId;
    private int itemSubCategoryId;
    private int count;
    private Date lastAccessedAt;

    public RecentItem() {}

    public Item getItem(Context context) {
        return ItemManager.getInstance().getItemWithId(context, itemId);
    }

    public void setItem(Item item) {
        this.itemId = item.getModelId();
    }

    public void increaseCount() {
        this.count += 1;
    }

    public void updateLastAccessedAt() {
        this.lastAccessedAt = new Date();
    }

    public void setItemSubCategoryId(int id) {
        this.itemSubCategoryId = id;
    }
}
