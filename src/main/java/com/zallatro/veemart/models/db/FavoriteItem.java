/*
 * Marks an Item as a favourite by holding a link to it; fieldItem names that link for queries.
 */
package com.zallatro.veemart.models.db;

import io.realm.RealmObject;

public class FavoriteItem extends RealmObject {

    public static final String fieldItem = "item";

    private Item item;

    public FavoriteItem() {}

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
