/*
 * Stores a product as a Realm object filled from JSON by Gson, with price, stock, images and
 * sub-items. Getters add small derived values: the discount from MRP and sales price, sold-out
 * state from the availability flag, and loose sale from the unit. The sub-category arrives from
 * JSON only as an id, while the linked SubCategory object is set separately through
 * setSubCategory.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Item extends RealmObject {

    /**
     * Realm field names for queries; each string must match the field it names exactly.
     */
    public static final String fieldName = "name";
    public static final String fieldDescription = "description";
    public static final String fieldModelId = "modelId";
    public static final String fieldBarcode = "barcode";
    public static final String fieldEan = "ean";
    public static final String fieldIsAvailable = "isAvailable";
    public static final String fieldSubCategory = "subCategory";

    @Expose
    @SerializedName("ItemID")
    @PrimaryKey
    private int modelId;

    @Expose
    @SerializedName("ItemName")
    private String name;

    @Expose
    @SerializedName("SalesPrice")
    private Float price;

    @Expose
    @SerializedName("MRP")
    private Float mrp;

    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("ModifiedDate")
    private Date updatedAt;

    @Expose
    @SerializedName("ShowOnline")
    private Boolean isAvailable;

    @Expose
    @SerializedName("Specification")
    private String specification;

    @Expose
    @SerializedName("SubCategoryID")
    private int subCategoryId;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("Barcode")
    private String barcode;

    @Expose
    @SerializedName("EANCode")
    private String ean;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("additional_images")
    private RealmList<String> images;

    @Expose
    @SerializedName("tax")
    private Float tax;

    @Expose
    @SerializedName("Stock")
    private Float stock;
    @Expose
    @SerializedName("Unit")
    private String unit;
    /**
     * Not mapped from JSON, unlike subCategoryId; it stays null until setSubCategory is called.
     */
    private SubCategory subCategory;

    @Expose
    @SerializedName("sub_items")
    private RealmList<SubItem> subItems;

    public Item() {}

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public int getModelId() {
        return modelId;
    }

    public String getName() {
        // An IllegalStateException raised while reading the field is turned into an empty name.
        try {
            return name;
        } catch (IllegalStateException ex) {
            return "";
        }
    }

    public String getDescription() {
        return description;
    }

    public String getSpecification() {
        return specification;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SubCategory getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
    }

    public Float getPrice() {
        return price;
    }

    public Float getMrp() {
        // A missing MRP reads as 0 instead of null.
        if(mrp == null) return 0f;
        return mrp;
    }

    public Float getDiscount() {
        // If either price is missing the result is 0; otherwise an MRP of 120 and a sales price of
        // 100 give a discount of 20.
        if(mrp == null || price == null) return 0f;

        return mrp - price;
    }

    public Float getTax() {
        return tax;
    }

    public Float getStock() {
        return stock;
    }

    public Boolean getLooseAvailable() {
        // True for every unit except exactly PCs, with case counted, so PCS or pcs count as loose.
        return !unit.equals("PCs");
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    public List<SubItem> getSubItems() {
        // A missing list yields a new empty ArrayList that is not stored, so adding to it changes
        // nothing in the database.
        if(subItems == null) return new ArrayList<>();
        return subItems;
    }

    public boolean isSoldOut() {
        try {
            // Sold out only when the flag is present and false; a null flag or an
            // IllegalStateException counts as available.
            return isAvailable != null && !isAvailable.booleanValue();
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    public String getEan() {
        return ean;
    }

    public String getBarCode() {
        return barcode;
    }
}
