/*
 * Stores a product category keyed by its server id, with its sub-categories, image and
 * modification dates mapped from JSON keys by Gson. The dirty flag carries no Gson annotations, so
 * it lives only in the local store, and it starts false for every instance made with the
 * constructor.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

public class Category extends RealmObject {
    /**
     * Name of the primary-key field for use in Realm queries; it must match the field name modelId
     * exactly.
     */
    public static final String fieldModelId = "modelId";

    @Expose
    @SerializedName("ItemCategoryID")
    @PrimaryKey
    private int modelId;

    @Expose
    @SerializedName("ItemCategory")
    private String name;

    @Expose
    @SerializedName("Remarks")
    private String description;

    @Expose
    @SerializedName("sub_categories")
    private RealmList<SubCategory> subCategories;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("ModifiedDate")
    private Date updatedAt;

    @Expose
    @SerializedName("ItemModifiedDate")
    public Date itemLastUpdatedAt;

    @Expose
    @SerializedName("SubCategoryModifiedDate")
    public Date subCategoryLastUpdatedAt;

    /**
     * Local-only marker read and written through getDirty and setDirty; what it means is decided
     * by the callers.
     */
    private Boolean dirty;

    public Category() {
        this.dirty = false;
    }

    public int getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }
}
