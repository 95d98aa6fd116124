/*
 * Stores the shopping cart as a Realm object keyed by a long id and mapped to JSON through Gson.
 * It holds the server's total, rounding, discount and payable figures alongside a list of CartItem
 * rows. It also keeps a local cartChanged flag that has no JSON mapping. getCartItemWithItemId
 * lets callers find an existing row for a product before adding another. The class computes none
 * of the totals; it only stores them.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

/*
*
* Cart model
*/
public class Cart extends RealmObject {
    /**
     * Primary-key field name used in Realm queries; it must match the modelId field.
     */
    public static final String fieldModelId = "modelId";

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long modelId;

    /**
     * Totals that may be absent are boxed Floats, so they can hold a JSON null; the rounded and
     * offer discount amounts are primitives that default to 0.
     */
    @Expose
    @SerializedName("total_amount")
    public Float totalAmount;

    @Expose
    @SerializedName("rounded_amount")
    private float roundedAmount;

    @Expose
    @SerializedName("amount_payable")
    public Float amountPayable;

    @Expose
    @SerializedName("cart_items")
    private RealmList<CartItem> cartItems;

    @Expose
    @SerializedName("offer_discount_amount")
    private float offerDiscountAmount;

    @Expose
    @SerializedName("total_discount")
    public Float totalDiscount;

    @Expose
    @SerializedName("created_at")
    private Date created_at;

    @Expose
    @SerializedName("updated_at")
    private Date updated_at;

    /**
     * Unlike the other fields, this one carries no Gson annotations; it is set and read only
     * through its accessors.
     */
    private boolean cartChanged;

    /**
     * The boxed totals start at 0, so a new cart returns 0 rather than null, and the item list
     * starts empty. An explicit JSON null can still replace them.
     */
    public Cart() {
        this.totalAmount = 0f;
        this.amountPayable = 0f;
        this.totalDiscount = 0f;
        this.cartItems = new RealmList<>();
    }

    /**
     * to check if the the cart already contains an item with passed item Id
     * @param itemId - the item id to check
     * @return - a cartItem matching the id. null if not found
     */
    public CartItem getCartItemWithItemId(int itemId){
        // A linear scan that returns the first match, so when one item has duplicate rows only the
        // earliest is found. It dereferences the list, which the constructor creates but a setter
        // or JSON null can replace.
        for (CartItem item : getCartItems()){
            if(item.getItemId() == itemId){
                return item;
            }
        }
        return null;
    }

    public long getModelId(){
        return modelId;
    }

    public Float getTotalAmount() {
        return this.totalAmount;
    }

    public void setModelId(long modelId) { this.modelId = modelId; }

    public void setTotalAmount(Float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Float getTotalDiscount() {
        return this.totalDiscount;
    }

    public void setTotalDiscount(Float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public float getRoundedAmount() {
        return roundedAmount;
    }

    public void setRoundedAmount(float roundedAmount) {
        this.roundedAmount = roundedAmount;
    }

    public float getOfferDiscountAmount() {
        return offerDiscountAmount;
    }

    public void setOfferDiscountAmount(float offerDiscountAmount) {
        this.offerDiscountAmount = offerDiscountAmount;
    }

    public Float getAmountPayable() {
        return this.amountPayable;
    }

    public void setAmountPayable(Float amountPayable) {
        this.amountPayable = amountPayable;
    }

    public List<CartItem> getCartItems() { return this.cartItems; }

    /**
     * The cast requires a RealmList; any other List type, such as an ArrayList, throws
     * ClassCastException.
     */
    public void setCartItems(List<CartItem> cartItems) { this.cartItems = (RealmList<CartItem>) cartItems; }

    public boolean isCartChanged() {return cartChanged;}

    public void setCartChanged(boolean cartChanged) {this.cartChanged = cartChanged;}

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void addCartItem(CartItem item) {
        // Appends without checking for a row with the same item id, so merging quantities depends
        // on a prior getCartItemWithItemId lookup.
        cartItems.add(item);
    }
}
