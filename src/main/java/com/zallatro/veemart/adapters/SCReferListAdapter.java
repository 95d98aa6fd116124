/*
 * Lists referral entries as rows of a name and its earnings. setData replaces the list and redraws
 * every row; the list starts empty, so getItemCount reports zero until the first call. The holder
 * finds the two text views once, and each bind copies the entry's two fields straight into them.
 */
package com.zallatro.veemart.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.models.response.SCReferResponseModel;

import java.util.ArrayList;
import java.util.List;

public class SCReferListAdapter extends RecyclerView.Adapter<SCReferListAdapter.ViewHolder> {

    /**
     * setData needs a non-null list, because getItemCount calls size() on it directly.
     */
    private List<SCReferResponseModel.SCRefer> mData = new ArrayList<>();

    /**
     * The caller's list is kept as given, so later edits to it show only after another setData or
     * notify call.
     */
    public void setData(List<SCReferResponseModel.SCRefer> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView tvPoints;
        private final AppCompatTextView tvName;

        ViewHolder(View view) {

            super(view);

            tvPoints = view.findViewById(R.id.tvPoints);
            tvName = view.findViewById(R.id.tvName);
        }
    }

    @NonNull
    @Override
    public SCReferListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_sc_refer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SCReferListAdapter.ViewHolder holder, int position) {

        SCReferResponseModel.SCRefer refer = mData.get(position);

        holder.tvPoints.setText(refer.earnings);
        holder.tvName.setText(refer.name);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
