/*
 * Stores one cart row as a Realm object: the product id, a snapshot of its name, prices, image,
 * barcode, subcategory and stock state, a quantity, the chosen note options and the sub-item rows.
 * The Item-based constructor copies these values from an Item and links the row to its Cart. The
 * no-argument constructor only creates the empty lists. Quantity changes through increase and
 * reduce, or setSubItemsQuantity rebuilds it from the sub-items.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/*
*
*
*Cart Item
* @see Item
**/
public class CartItem extends RealmObject {
    /**
     * Field names for Realm queries on the item id and on the owning cart; they must match the
     * fields below.
     */
    public static final String fieldItem = "item";
    public static final String fieldCart = "cart";

    @Expose
    @SerializedName("id")
    private int modelId;

    @Expose
    @SerializedName("item")
    private int item;

    @Expose
    @SerializedName("quantity")
    private Float quantity;

    @Expose
    @SerializedName("ItemName")
    public String itemName;

    @Expose
    @SerializedName("SalesPrice")
    public float salesPrice;

    @Expose
    @SerializedName("MRP")
    public float mrp;

    @Expose
    @SerializedName("NetAmount")
    public float netAmount;

    @Expose
    @SerializedName("image")
    public String itemImage;

    @Expose
    @SerializedName("Barcode")
    public String barcode;

    @Expose
    @SerializedName("SubCategoryID")
    public int subCategoryId;

    @Expose
    @SerializedName("IsInStock")
    public boolean isInStock;

    @Expose
    @SerializedName("note_options")
    private RealmList<NoteOption> noteOptions;

    @Expose
    @SerializedName("sub_items")
    private RealmList<CartSubItem> cartSubItems;

    /**
     * Back-link to the owning cart, with no Gson annotations; it is set by the Item constructor or
     * by setCart.
     */
    private Cart cart;

    public CartItem(Item item, Float quantity, Cart cart) {
        // Runs the no-argument constructor first, so the note and sub-item lists exist before any
        // field is copied.
        this();
        this.item = item.getModelId();
        this.itemName = item.getName();
        // A null or empty image becomes "", so itemImage is never null after this constructor.
        if(item.getImage() != null && !"".equals(item.getImage())){
            this.itemImage = item.getImage();
        } else {
            this.itemImage = "";
        }
        this.mrp = item.getMrp();
        this.salesPrice = item.getPrice();
        this.barcode = item.getBarCode();
        this.subCategoryId = item.getSubCategoryId();
        // Net amount is price times quantity at creation; for example, 12.5 × 2 gives 25.0. Later
        // quantity changes in this class do not update it.
        this.netAmount = item.getPrice() * quantity;
        this.quantity = quantity;
        this.isInStock = !item.isSoldOut();
        this.cart = cart;
    }

    public CartItem() {
        this.noteOptions = new RealmList<>();
        this.cartSubItems = new RealmList<>();
    }

    public void increaseQuantity(float quantity){
        // Unboxes the stored Float, so a null quantity, as left by the no-argument constructor,
        // throws NullPointerException.
        this.quantity = this.quantity + quantity;
    }

    public void reduceQuantity(float quantity){
        this.quantity = this.quantity - quantity;
        // Clamps at zero: with a quantity of 1.5, reducing by 2 gives 0 rather than -0.5.
        if(this.quantity < 0){
            this.quantity = 0f;
        }
    }

    /**
     * to check if the the cart already contains a Sub item with passed item Id
     * @param subItemId - the item id to check
     * @return - a cartSubItem matching the id. null if not found
     */
    public CartSubItem getCartSubItemWithItemId(int subItemId) {
        // Matches on the sub-item id and returns the first match, or null when none matches.
        for(CartSubItem cartSubItem : getCartSubItems()){
            if(cartSubItem.getSubItem() == subItemId){
                return cartSubItem;
            }
        }
        return null;
    }

    public Float getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    public int getItemId() {
        return this.item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public float getSalesPrice() { return this.salesPrice; }
    public void setSalesPrice(float salesPrice) { this.salesPrice = salesPrice; }
    public float getMrp() { return this.mrp; }
    public void setMrp(float mrp) { this.mrp = mrp; }
    public String getBarcode() { return this.barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public boolean isInStock() { return this.isInStock; }
    public void setInStock(boolean inStock) { this.isInStock = inStock; }
    public void setName(String name) { this.itemName = name; }
    public void setImageURL(String imageURL) { this.itemImage = imageURL; }
    public void setNetAmount(float netAmount) { this.netAmount = netAmount; }
    public void setSubCategoryId(int subCategoryId) { this.subCategoryId = subCategoryId; }

    public RealmList<NoteOption> getNoteOptions() { return noteOptions; }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void addNote(NoteOption note){
        this.noteOptions.add(note);
    }

    public void removeNote(NoteOption note){
        this.noteOptions.remove(note);
    }

    public RealmList<CartSubItem> getCartSubItems() {
        return cartSubItems;
    }

    public boolean isNoteChecked(NoteOption option){
        return noteOptions.contains(option);
    }

    public void addCartSubItem(CartSubItem cartSubItem) {
        getCartSubItems().add(cartSubItem);
    }

    public void setSubItemsQuantity() {
        // Overwrites quantity with the sum of the sub-item quantities; for example, 2 and 1.5 give
        // 3.5. With no sub-items it becomes 0.
        this.quantity = 0f;
        for(CartSubItem subItem : cartSubItems){
            this.quantity = this.quantity + subItem.getQuantity();
        }
    }
}
