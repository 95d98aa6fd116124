/*
 * Shows subcategories as a grid of cells, each with an image and a name. Tapping a cell opens
 * ItemsActivity with that subcategory's model id under "SELECTED_CATEGORY". setData swaps in the
 * list and rebinds everything, and each bind loads the cell image with Glide.
 */
package com.zallatro.veemart.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.ItemsActivity;
import com.zallatro.veemart.models.db.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryGridViewAdapter extends RecyclerView.Adapter<SubCategoryGridViewAdapter.ViewHolder> {
    /**
     * Starts as an empty list so the grid can be laid out before setData is called; a later
     * setData(null) replaces it with null.
     */
    private List<SubCategory> mSubCategories = new ArrayList<>();

    @NonNull
    @Override
    public SubCategoryGridViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_layout_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SubCategory category = mSubCategories.get(position);
        // An empty URL shows the bundled no-image drawable. Any other value is loaded remotely,
        // with the generic photo placeholder shown while it downloads.
        if (category.getImageUrl().equals("")) {
            Glide.with(holder.mCategoryImageView).load(R.drawable.no_image_availiable)
                    .placeholder(R.drawable.no_image_availiable)
                    .into(holder.mCategoryImageView);
        } else {
            Glide.with(holder.mCategoryImageView).load(category.getImageUrl())
                    .placeholder(R.drawable.photo_default)
                    .into(holder.mCategoryImageView);
        }
        holder.mCategoryNameTextView.setText(category.getName());
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the clicked view's context, since this adapter keeps no
                // context of its own.
                Intent intent = new Intent(v.getContext(), ItemsActivity.class);
                intent.putExtra("SELECTED_CATEGORY", category.getModelId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, and also when size() throws IllegalStateException, which is
        // caught and ignored.
        int count = 0;
        try {
            if (mSubCategories == null) {
                return 0;
            }
            count = mSubCategories.size();
        } catch (IllegalStateException e) {

        }
        return count;
    }

    /**
     * Keeps the caller's list reference and redraws every cell.
     */
    public void setData(List<SubCategory> data) {
        mSubCategories = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mRootView;
        private final ImageView mCategoryImageView;
        private final TextView mCategoryNameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.rootView);
            mCategoryImageView = itemView.findViewById(R.id.items_category_image_view);
            mCategoryNameTextView = itemView.findViewById(R.id.items_category_name);
        }
    }
}
