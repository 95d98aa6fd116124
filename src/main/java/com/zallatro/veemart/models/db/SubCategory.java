/*
 * Stores a sub-category with its note options and image, mapped from JSON by Gson, plus a link
 * back to its parent Category that is set locally. Equality and hashing use only the id, so
 * instances of the same row fetched by different queries compare equal.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class SubCategory extends RealmObject {
    public static final String fieldModelId = "modelId";
    public static final String fieldCategory = "category";

    @Expose
    @SerializedName("SubCategoryID")
    @PrimaryKey
    private int modelId;

    @Expose
    @SerializedName("SubCategory")
    private String name;

    @Expose
    private String description;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("note_options")
    private RealmList<NoteOption> noteOptions;

    /**
     * Not mapped from JSON; it stays null until setCategory is called.
     */
    private Category category;

    public SubCategory() {}

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getModelId() {
        // Returns 0 instead of failing when reading the field throws IllegalStateException.
        try {
            return modelId;
        } catch (IllegalStateException ex) {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<NoteOption> getNoteOptions() {
        return noteOptions;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;

        if(other == null || getClass() != other.getClass()) return false;

        SubCategory that = (SubCategory)other;

        return modelId == that.modelId;
    }

    /**
     * Returns the id itself, matching equals so that equal sub-categories share a hash.
     */
    @Override
    public int hashCode() {
        return modelId;
    }
}
