/*
 * Lists reward point transactions with a date description, signed points coloured by sign,
 * location, type and receipt reference. setData swaps the list and redraws every row; the list
 * starts empty, so the count is zero until the first call. Each bind sets the points colour as
 * well as the texts, so recycled rows never keep an earlier sign's colour.
 */
package com.zallatro.veemart.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.models.response.SCHistoryResponseModel;
import com.zallatro.veemart.utilities.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SCTxListAdapter extends RecyclerView.Adapter<SCTxListAdapter.ViewHolder> {

    /**
     * setData needs a non-null list, since getItemCount calls size() on it.
     */
    private List<SCHistoryResponseModel.RewardTx> mData = new ArrayList<>();

    public void setData(List<SCHistoryResponseModel.RewardTx> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView tvDate;
        private final AppCompatTextView tvPoints;
        private final AppCompatTextView tvLocation;
        private final AppCompatTextView tvType;
        private final AppCompatTextView tvReference;

        ViewHolder(View view) {
            super(view);

            tvDate = view.findViewById(R.id.tvDate);
            tvPoints = view.findViewById(R.id.tvPoints);
            tvLocation = view.findViewById(R.id.tvLocation);
            tvType = view.findViewById(R.id.tvType);
            tvReference = view.findViewById(R.id.tvReference);
        }
    }

    @NonNull
    @Override
    public SCTxListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_sc_tx, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SCTxListAdapter.ViewHolder holder, int position) {

        SCHistoryResponseModel.RewardTx rewardTx = mData.get(position);

        holder.tvDate.setText(DateUtils.getDateDesc(rewardTx.date));

        // Only a negative value turns red; zero and positive values are green. For example -20
        // shows "-20 Points" in red, and 0 shows "0 Points" in green.
        int colorId = rewardTx.point < 0 ? R.color.red : R.color.green;
        holder.tvPoints.setTextColor(ContextCompat.getColor(holder.tvPoints.getContext(), colorId));
        // The sign comes from the number itself, so credits show no plus sign.
        holder.tvPoints.setText(rewardTx.point + " Points");

        holder.tvLocation.setText(rewardTx.location);
        holder.tvType.setText(rewardTx.type);
        // The reference gets a fixed label in front. A null reference would appear as the text
        // "null", since string concatenation renders null that way.
        holder.tvReference.setText("Receipt No. " + rewardTx.reference);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
