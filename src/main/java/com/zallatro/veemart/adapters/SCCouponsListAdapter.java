/*
 * Lists coupons as expandable rows showing name, an expiry description from DateUtils, value,
 * terms and the code text. When a code exists, BarcodeUtils draws a barcode image for it. Tapping
 * a row shows or hides its details section. setData swaps the list and redraws all rows; the list
 * starts empty, so the count is zero before then. The expanded state lives only in the views and
 * is not stored per coupon, so a row collapses again whenever it is rebound.
 */
package com.zallatro.veemart.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.models.response.SCCouponsResponseModel;
import com.zallatro.veemart.utilities.BarcodeUtils;
import com.zallatro.veemart.utilities.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SCCouponsListAdapter extends RecyclerView.Adapter<SCCouponsListAdapter.ViewHolder> {

    /**
     * setData needs a non-null list, because getItemCount calls size() on it.
     */
    private List<SCCouponsResponseModel.SCCoupon> mData = new ArrayList<>();

    public void setData(List<SCCouponsResponseModel.SCCoupon> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView tvName;
        private final AppCompatTextView tvExpiry;
        private final AppCompatTextView tvValue;
        private final AppCompatTextView tvTerms;
        private final View layoutDetails;
        private final AppCompatImageView ivCode;
        private final AppCompatImageView ivArrow;
        private final AppCompatTextView tvNumber;

        ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
            tvExpiry = view.findViewById(R.id.tvExpiry);
            tvValue = view.findViewById(R.id.tvValue);
            tvTerms = view.findViewById(R.id.tvTerms);
            layoutDetails = view.findViewById(R.id.layoutDetails);
            ivCode = view.findViewById(R.id.ivCode);
            ivArrow = view.findViewById(R.id.ivArrow);
            tvNumber = view.findViewById(R.id.tvNumber);
        }
    }

    @NonNull
    @Override
    public SCCouponsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_sc_coupons, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SCCouponsListAdapter.ViewHolder holder, int position) {

        SCCouponsResponseModel.SCCoupon coupon = mData.get(position);

        holder.tvExpiry.setText(DateUtils.getDateDesc(coupon.date));
        holder.tvName.setText(coupon.name);

        holder.tvValue.setText(coupon.value);
        holder.tvTerms.setText(coupon.remarks);
        holder.tvNumber.setText(coupon.code);

        // code must be non-null, since isEmpty() is called on it. An empty code hides the barcode
        // view, which also hides any barcode a recycled row still holds from an earlier coupon.
        if (coupon.code.isEmpty()) {
            holder.ivCode.setVisibility(View.GONE);
        } else {
            holder.ivCode.setVisibility(View.VISIBLE);
            // On every bind of a row with a code, the barcode for that code is drawn into the
            // row's image view again.
            BarcodeUtils.displayBarcodeImage(coupon.code, holder.ivCode);
        }

        // Each bind starts collapsed. The toggle reads the current visibility of the details. The
        // arrow follows it: right when collapsed, drop-down when open.
        holder.layoutDetails.setVisibility(View.GONE);
        holder.ivArrow.setImageResource(R.drawable.ic_arrow_right);
        // The listener is replaced on each bind, so it always toggles this holder's own views.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details' visibility is the only toggle state. For example, VISIBLE becomes
                // GONE with the right arrow, and a second tap restores VISIBLE with the drop-down
                // arrow.
                if (holder.layoutDetails.getVisibility() == View.VISIBLE) {
                    holder.layoutDetails.setVisibility(View.GONE);
                    holder.ivArrow.setImageResource(R.drawable.ic_arrow_right);
                } else {
                    holder.ivArrow.setImageResource(R.drawable.ic_arrow_drop_down_24dp);
                    holder.layoutDetails.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
