/*
 * Holds an offer read from JSON by Gson, with its branch, page count, title, footer message, date
 * range and image lists. Image lookups return null when a list is absent or too short. The class
 * also builds display text for the days left and the date range. Two offers are equal when their
 * OfferID matches.
 */
package com.zallatro.veemart.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallatro.veemart.utilities.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/*
*
* Offer
* */
public class Offer {
    //Offer Id
    @SerializedName(value = "OfferID")
    @Expose
    public int modelId;
    //BranchID
    @SerializedName(value = "BranchID")
    @Expose
    public int branchID;
    //Offer Viewers
    @SerializedName(value = "Viewers")
    @Expose
    public int viewers;

    //Number of pages
    @SerializedName(value = "NumberOfPages")
    @Expose
    public int numberOfPages;
    //Offer Title
    @SerializedName(value = "Header")
    @Expose
    public String title;
    //Offer message
    @SerializedName(value = "Footer")
    @Expose
    public String message;
    //Days left for expiry of offer
    @SerializedName(value = "DaysLeft")
    @Expose
    public int daysLeft;
    //Offer read status
    @SerializedName(value = "is_read")
    @Expose
    public Boolean isRead;
    //Offer expiry date
    @SerializedName(value = "DateTo")
    @Expose
    public Date expiry;
    //Offer date
    @SerializedName(value = "DateFrom")
    @Expose
    public Date created;
    @Expose
    public List<OfferImage> images;
    //Offer thumbnail images
    @Expose
    public List<OfferImage> thumbImages;

    /**
     * Returns null when the list is missing or has no element i; with three images, i = 3 gives
     * null.
     */
    public OfferImage getImage(int i){
        OfferImage img = null;
        if(images!=null && images.size() > i){
            img =  images.get(i);
        }
        return img;
    }

    public OfferImage getThumpImage(){
        OfferImage img = null;
        if(thumbImages!=null && thumbImages.size() > 0){
            img =  thumbImages.get(0);
        }
        return img;
    }

    /*
    * to display the days left for expiry
    * */
    public String getExpiryInfoString(){
        // A daysLeft of 1 means ending today and 2 means ending tomorrow; any other count, such as
        // 5, gives "5\n Days Left".
        if(daysLeft == 1){
            return "Ending\nToday";
        } else if (daysLeft == 2){
            return "Ending\nTomorrow";
        } else {
            return daysLeft + "\n Days Left";
        }
    }

    public String getDatesString(){
        // Both dates are formatted by DateUtils.getDate, so the format is set there.
        return "Date " + DateUtils.getDate(created) + " to " + DateUtils.getDate(expiry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Offer offer = (Offer) o;
        return modelId == offer.modelId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelId);
    }
}
