/*
 * Shows orders as rows with item count, grand total as a rupee string, status, last update date,
 * store location and a status icon. setDataSet replaces the list and redraws every row; the list
 * starts empty, so the count is zero until then. setOrderStatusView maps the status text to a
 * code, then sets icon, tint, text colour and token button visibility from that code. Every path
 * sets all four, so recycled rows carry nothing over. The token button opens OrderPreviewActivity
 * with no extras.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.OrderPreviewActivity;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    /**
     * Starts empty rather than null so getItemCount works before data arrives. setDataSet expects
     * a non-null list, since getItemCount calls size() on it directly.
     */
    private List<OrderListResponseModel.OrderResponse> mDataSet = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mOrderStatusIconImageView;
        private final TextView mViewTokenButton;
        private final TextView mOrderStatusTextView;
        private final TextView mOrderAmountTextView;
        private final TextView mOrderQtyTextView;
        private final TextView mOrderDateTextView;
        /**
         * Kept as the row root so the status styling can reach a Context for colour lookups.
         */
        private final View mView;
        private final TextView mTvStoreLocation;

        ViewHolder(View v) {
            super(v);
            mView = v;
            mOrderStatusIconImageView = itemView.findViewById(R.id.orderStatusIconImageView);
            mViewTokenButton = itemView.findViewById(R.id.viewTokenButton);
            mOrderStatusTextView = itemView.findViewById(R.id.statusTextView);
            mOrderAmountTextView = itemView.findViewById(R.id.orderAmountTextView);
            mOrderQtyTextView = itemView.findViewById(R.id.orderQtyTextView);
            mOrderDateTextView = itemView.findViewById(R.id.orderDateTextView);
            mTvStoreLocation = itemView.findViewById(R.id.tvStoreLocation);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_orders_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        OrderListResponseModel.OrderResponse orderResponse = mDataSet.get(position);
        // A new formatter is built on each bind using the default locale. The pattern gives a
        // two-digit day, two-digit month and four-digit year separated by slashes.
        // SimpleDateFormat.format only accepts a Date or a Number here.
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(orderResponse.updatedAt);
        // The quantity shown is the number of item entries in the order, not a sum of per-item
        // quantities.
        holder.mOrderQtyTextView.setText(String.valueOf(orderResponse.items.size()));
        holder.mOrderAmountTextView.setText(Utilities.getRupeeString(orderResponse.grandTotal));
        holder.mOrderStatusTextView.setText(orderResponse.status);
        holder.mOrderDateTextView.setText(formattedDate);
        holder.mTvStoreLocation.setText(orderResponse.location);
        // Runs after the texts are set and only changes colours, the icon and button visibility,
        // so the status text itself stays as received.
        setOrderStatusView(orderResponse, holder);

        holder.mViewTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context comes from the clicked view, so the adapter keeps no Context field
                // of its own.
                Context context = v.getContext();
                Intent intent = new Intent(context, OrderPreviewActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void setOrderStatusView(OrderListResponseModel.OrderResponse orderResponse, ViewHolder holder) {

        // Blue marks finished orders and grey marks pending or unrecognised ones; both are looked
        // up on every call.
        int color = ContextCompat.getColor(
                holder.mView.getContext(),
                R.color.veemart_blue
        );
        int greyColor = ContextCompat.getColor(
                holder.mView.getContext(),
                R.color.grey
        );

        int orderStatusCode;

        // status must not be null, because a switch on a null String throws NullPointerException.
        // Matching is exact and case-sensitive, so "delivered" falls to the default. For example
        // "Processing" gives 1, which means the vehicle icon, grey, and a visible button.
        switch (orderResponse.status) {
            case "Ordered":
                orderStatusCode = 0;
                break;
            case "Processing":
                orderStatusCode = 1;
                break;
            case "Delivered":
                orderStatusCode = 2;
                break;
            case "Collected":
                orderStatusCode = 3;
                break;
            // Any other status gets -1, which the second switch shows with no icon or tint, grey
            // text and the token button, as a new row shows it.
            default:
                orderStatusCode = -1;
        }

        // Pending orders are grey and keep the token button; finished ones are blue and hide it
        switch (orderStatusCode) {
            case 0:
                holder.mOrderStatusIconImageView.setImageResource(R.drawable.ic_store);
                holder.mViewTokenButton.setVisibility(View.VISIBLE);
                holder.mOrderStatusIconImageView.setColorFilter(greyColor);
                holder.mOrderStatusTextView.setTextColor(greyColor);
                break;
            case 1:
                holder.mOrderStatusIconImageView.setImageResource(R.drawable.ic_vehicle);
                holder.mViewTokenButton.setVisibility(View.VISIBLE);
                holder.mOrderStatusIconImageView.setColorFilter(greyColor);
                holder.mOrderStatusTextView.setTextColor(greyColor);
                break;
            // Delivered and Collected share the hidden button and blue tint. They differ only in
            // icon, vehicle versus store, as Processing and Ordered do on the pending side.
            case 2:
                holder.mOrderStatusIconImageView.setImageResource(R.drawable.ic_vehicle);
                holder.mViewTokenButton.setVisibility(View.GONE);
                holder.mOrderStatusIconImageView.setColorFilter(color);
                holder.mOrderStatusTextView.setTextColor(color);
                break;
            case 3:
                holder.mOrderStatusIconImageView.setImageResource(R.drawable.ic_store);
                holder.mViewTokenButton.setVisibility(View.GONE);
                holder.mOrderStatusIconImageView.setColorFilter(color);
                holder.mOrderStatusTextView.setTextColor(color);
                break;
            default:
                // Clearing the drawable and filter matters on a recycled row that last showed a
                // known status.
                holder.mOrderStatusIconImageView.setImageDrawable(null);
                holder.mViewTokenButton.setVisibility(View.VISIBLE);
                holder.mOrderStatusIconImageView.clearColorFilter();
                holder.mOrderStatusTextView.setTextColor(greyColor);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * The list is held as given, not copied, so later changes to it need another notify call.
     */
    public void setDataSet(List<OrderListResponseModel.OrderResponse> dataSet) {
        this.mDataSet = dataSet;
        notifyDataSetChanged();
    }
}
