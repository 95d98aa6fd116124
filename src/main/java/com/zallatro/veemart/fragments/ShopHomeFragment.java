/*
 * Shows a grid of subcategories under a heading, either for one category or for all categories
 * when none is set. newInstance keeps the category in a field and also stores its id in the
 * arguments. onCreateView looks the category up again by that id when the field is empty, then
 * sets the heading and attaches an empty grid adapter. The grid is filled only by
 * categoryListChanged, which arrives between onStart and onStop and reloads the subcategories for
 * the current category, or for all categories.
 */
package com.zallatro.veemart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.SubCategoryGridViewAdapter;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.models.db.SubCategory;

import java.util.List;

public class ShopHomeFragment extends Fragment implements ItemManager.NotificationListenerCategory {
    private RecyclerView mGridView;
    private TextView mCategoryNameTextView;

    private SubCategoryGridViewAdapter mCategoryGridViewAdapter;

    /**
     * The argument key holds the category's model id, not the Category object itself.
     */
    public static final String SELECTED_CATEGORY = "SELECTED_CATEGORY";

    private Category mCategory;

    public ShopHomeFragment() {
    }

    public static ShopHomeFragment newInstance(Category category) {
        ShopHomeFragment fragment = new ShopHomeFragment();
        // The category's id goes into the arguments too, so that a fragment the system recreates
        // through the empty constructor looks its category up again.
        fragment.mCategory = category;
        Bundle args = new Bundle();
        // A null category stores no key, so a recreated fragment also stays on all categories.
        if (category != null) args.putInt(SELECTED_CATEGORY, category.getModelId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lookup runs only when the field is empty, as after the system recreates the
        // fragment, and only when the id key is present.
        if (mCategory == null && getArguments() != null && getArguments().containsKey(SELECTED_CATEGORY))
            mCategory = ItemManager.getInstance().getCategoryWithId(getArguments().getInt(SELECTED_CATEGORY));
        // Inflate the layout for this fragment
        View fragViewLayout = inflater.inflate(R.layout.fragment_shop_home, container, false);
        initViews(fragViewLayout);
        setUpViews();
        return fragViewLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        ItemManager.getInstance().addCategoryListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ItemManager.getInstance().removeCategoryListener(this);
    }

    private void initViews(View fragViewLayout) {
        mGridView = fragViewLayout.findViewById(R.id.items_category_grid_view);
        mCategoryNameTextView = fragViewLayout.findViewById(R.id.categoryNameTextView);
    }

    private void setUpViews() {
        // A null category means the grid lists every subcategory, and the heading reflects that.
        if(mCategory == null) {
            mCategoryNameTextView.setText("ALL CATEGORIES");
        } else {
            mCategoryNameTextView.setText(mCategory.getName());
        }
        mCategoryGridViewAdapter = new SubCategoryGridViewAdapter();
        // Nested scrolling is turned off, so the grid does not take part in nested scrolling with
        // a scrolling parent.
        mGridView.setNestedScrollingEnabled(false);
        mGridView.setAdapter(mCategoryGridViewAdapter);
    }

    @Override
    public void categoryListChanged(List<Category> categoryList) {
        List<SubCategory> subCategoryList;
        // The subcategories are read again from ItemManager; the categoryList argument only
        // triggers the refresh.
        if(mCategory == null) {
            subCategoryList = ItemManager.getInstance().getAllSubCategories();
        } else {
            subCategoryList = ItemManager.getInstance().getSubCategories(mCategory);
        }
        mCategoryGridViewAdapter.setData(subCategoryList);
    }
}
