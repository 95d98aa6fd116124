/*
 * Shows categories as a strip of fixed-width cells, each with a name and an image. A tapped
 * category goes to the CategoryListFragment.Listener given at construction. Cell width comes from
 * the activity's screen width when each holder is created, so three cells span the screen. The
 * whole list is replaced through setData.
 */
package com.zallatro.veemart.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.fragments.CategoryListFragment;
import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private Activity mActivity;
    private List<Category> mCategoryList;
    /**
     * May be null; taps are then ignored.
     */
    private CategoryListFragment.Listener mListener;

    public CategoryListAdapter(Activity activity, CategoryListFragment.Listener listener) {
        mActivity = activity;
        mListener = listener;
        mCategoryList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout_category_horizontal, parent, false);
        // Each cell gets a third of the screen width, truncated to int; for example, 1080 px gives
        // 360 px cells. The new LinearLayout.LayoutParams replace whatever params the inflated
        // layout had.
        int width = (int) Utilities.getScreenWidth(mActivity);
        int cellWidth = (int) (width / 3f);
        view.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category category = mCategoryList.get(position);
        holder.mCategoryNameTextView.setText(category.getName());
        // An empty URL loads the no-image drawable; any other value is loaded with photo_default
        // as the placeholder.
        if (category.getImageUrl().equals("")) {
            Glide.with(holder.mCategoryImageView)
                    .load(R.drawable.no_image_availiable)
                    .placeholder(R.drawable.no_image_availiable)
                    .into(holder.mCategoryImageView);
        } else {
            Glide.with(holder.mCategoryImageView)
                    .load(category.getImageUrl())
                    .placeholder(R.drawable.photo_default)
                    .into(holder.mCategoryImageView);
        }

        // The listener is set again on every bind so that the captured category matches the row a
        // recycled holder now shows.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.categorySelected(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    /**
     * Stores the list itself, not a copy, and rebinds all rows.
     */
    public void setData(List<Category> data) {
        mCategoryList = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mRootView;
        private final TextView mCategoryNameTextView;
        private final ImageView mCategoryImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.root_view);
            mCategoryNameTextView = itemView.findViewById(R.id.category_name_view);
            mCategoryImageView = itemView.findViewById(R.id.category_image_view);
        }
    }
}
