/*
 * Builds the overview screen from up to five horizontal item rows: recommended items, recently
 * opened items, and the first three categories from ItemManager. onCreateView creates one
 * ItemsListAdapter per row and fills them all through setUpDataSet. That method hides a row,
 * meaning both its list and its heading, whenever it has nothing to show. Between onStart and
 * onStop the fragment listens to ItemManager, and each item change reruns setUpDataSet. It also
 * listens to CartManager, and each cart change passes the new cart to every adapter.
 */
package com.zallatro.veemart.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.ItemsListAdapter;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.RecentItem;
import com.zallatro.veemart.models.db.SubCategory;

import java.util.List;

public class OverViewFragment extends Fragment implements
        ItemManager.NotificationListenerItem, CartManager.NotificationListenerCart {
    private RecyclerView mRecommendationsRecyclerView;
    private RecyclerView mRecentRecyclerView;
    private RecyclerView mCategoryOneRecyclerView;
    private RecyclerView mCategoryTwoRecyclerView;
    private RecyclerView mCategoryThreeRecyclerView;

    private TextView mRecommendationsTextView;
    private TextView mRecentTextView;
    private TextView mCategoryOneTextView;
    private TextView mCategoryTwoTextView;
    private TextView mCategoryThreeTextView;


    /**
     * The adapters are created once in onCreateView and reused afterwards; setUpDataSet and
     * cartChanged both assume all five already exist.
     */
    private ItemsListAdapter mRecommendationAdapter;
    private ItemsListAdapter mRecentAdapter;
    private ItemsListAdapter mCategoryOneAdapter;
    private ItemsListAdapter mCategoryTwoAdapter;
    private ItemsListAdapter mCategoryThreeAdapter;

    public OverViewFragment() {
        // Required empty public constructor
    }

    public static OverViewFragment newInstance() {
        OverViewFragment fragment = new OverViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragViewLayout = inflater.inflate(
                R.layout.fragment_over_view, container, false);

        initViews(fragViewLayout);

        // Initialize the adapters and attach them to the RecyclerViews
        mRecommendationAdapter = new ItemsListAdapter(2.5f);
        mRecommendationsRecyclerView.setAdapter(mRecommendationAdapter);
        mRecentAdapter = new ItemsListAdapter(2.5f);
        mRecentRecyclerView.setAdapter(mRecentAdapter);
        mCategoryOneAdapter = new ItemsListAdapter(2.5f);
        mCategoryOneRecyclerView.setAdapter(mCategoryOneAdapter);
        mCategoryTwoAdapter = new ItemsListAdapter(2.5f);
        mCategoryTwoRecyclerView.setAdapter(mCategoryTwoAdapter);
        mCategoryThreeAdapter = new ItemsListAdapter(2.5f);
        mCategoryThreeRecyclerView.setAdapter(mCategoryThreeAdapter);
        // This runs only after initViews and after all five adapters are attached, because it
        // fills every adapter and changes the visibility of the views found there.
        setUpDataSet();
        return fragViewLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both listeners are added in onStart and removed in onStop, so item and cart updates
        // reach this fragment only while it is started.
        ItemManager.getInstance().addItemListener(this, getContext());
        CartManager.getInstance(getContext()).addCartChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ItemManager.getInstance().removeItemListener(this);
        CartManager.getInstance(getContext()).removeCartChangedListener(this);
    }

    private void initViews(View fragViewLayout) {
        mRecommendationsRecyclerView = fragViewLayout.findViewById(R.id.recommendationsRecyclerView);
        mRecentRecyclerView = fragViewLayout.findViewById(R.id.recentItemsRecyclerView);
        mCategoryOneRecyclerView = fragViewLayout.findViewById(R.id.categoryOneRecyclerView);
        mCategoryTwoRecyclerView = fragViewLayout.findViewById(R.id.categoryTwoRecyclerView);
        mCategoryThreeRecyclerView = fragViewLayout.findViewById(R.id.categoryThreeRecyclerView);

        mRecommendationsTextView = fragViewLayout.findViewById(R.id.recommendationsTextView);
        mRecentTextView = fragViewLayout.findViewById(R.id.recentItemsTextView);
        mCategoryOneTextView = fragViewLayout.findViewById(R.id.categoryOneTextView);
        mCategoryTwoTextView = fragViewLayout.findViewById(R.id.categoryTwoTextView);
        mCategoryThreeTextView = fragViewLayout.findViewById(R.id.categoryThreeTextView);
    }

    private void setUpDataSet() {
        List<Item> recommendedItems = ItemManager.getInstance().getRecommendedItems(getContext());
        mRecommendationAdapter.setItemsList(recommendedItems);
        // GONE rather than INVISIBLE is used, so an empty row and its heading take up no space on
        // the screen.
        if(recommendedItems.size() > 0) {
            mRecommendationsRecyclerView.setVisibility(View.VISIBLE);
            mRecommendationsTextView.setVisibility(View.VISIBLE);
        } else {
            mRecommendationsRecyclerView.setVisibility(View.GONE);
            mRecommendationsTextView.setVisibility(View.GONE);
        }

        List<RecentItem> recentOpenedItems = ItemManager.getInstance().getRecentlyOpenedItems();
        // Recent entries are RecentItem objects rather than Item objects, so they go through the
        // adapter's separate setRecentItemsList.
        mRecentAdapter.setRecentItemsList(recentOpenedItems);
        if(recentOpenedItems.size() > 0) {
            mRecentRecyclerView.setVisibility(View.VISIBLE);
            mRecentTextView.setVisibility(View.VISIBLE);
        } else {
            mRecentRecyclerView.setVisibility(View.GONE);
            mRecentTextView.setVisibility(View.GONE);
        }


        // Each flag starts true, so a category row stays hidden unless that category exists and
        // has at least one item. For example, if the second category is empty, rows one and three
        // show and row two is gone.
        boolean hideCategoryOne = true;
        boolean hideCategoryTwo = true;
        boolean hideCategoryThree = true;
        List<Category> categoryList = ItemManager.getInstance().getCategories();
        // The size checks guard each get call. With a single category, only row one can appear,
        // and rows two and three stay hidden.
        if(categoryList.size() > 0) {
            Category categoryOne = categoryList.get(0);
            List<Item> itemsCategoryOne = ItemManager.getInstance().getItems(categoryOne);
            if (itemsCategoryOne.size() > 0) {
                // When a category has no items, its adapter and heading keep whatever they held
                // before, but the row is hidden by the flag.
                mCategoryOneAdapter.setItemsList(itemsCategoryOne);
                mCategoryOneTextView.setText(categoryOne.getName());
                hideCategoryOne = false;
            }
        }

        adjustCategoryVisibility(mCategoryOneRecyclerView, mCategoryOneTextView, hideCategoryOne);

        if(categoryList.size() > 1) {
            Category categoryTwo = categoryList.get(1);
            List<Item> itemsCategoryTwo = ItemManager.getInstance().getItems(categoryTwo);
            if (itemsCategoryTwo.size() > 0) {
                mCategoryTwoAdapter.setItemsList(itemsCategoryTwo);
                mCategoryTwoTextView.setText(categoryTwo.getName());
                hideCategoryTwo = false;
            }
        }

        adjustCategoryVisibility(mCategoryTwoRecyclerView, mCategoryTwoTextView, hideCategoryTwo);

        if(categoryList.size() > 2) {
            Category categoryThree = categoryList.get(2);
            List<Item> itemsCategoryThree = ItemManager.getInstance().getItems(categoryThree);
            if (itemsCategoryThree.size() > 0) {
                mCategoryThreeAdapter.setItemsList(itemsCategoryThree);
                mCategoryThreeTextView.setText(categoryThree.getName());
                hideCategoryThree = false;
            }
        }

        adjustCategoryVisibility(mCategoryThreeRecyclerView, mCategoryThreeTextView, hideCategoryThree);
    }

    /**
     * The list and its heading always change visibility together, so a heading never shows above a
     * hidden list.
     */
    private void adjustCategoryVisibility(RecyclerView categoryRecyclerView,
                                          TextView categoryTextView,
                                          boolean hideCategory) {
        if(!hideCategory) {
            categoryRecyclerView.setVisibility(View.VISIBLE);
            categoryTextView.setVisibility(View.VISIBLE);
        } else {
            categoryRecyclerView.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemsListChanged(List<Item> itemsList, Context context) {
        // Every item change refills all five rows by reading ItemManager again; the itemsList
        // argument is not used here.
        setUpDataSet();
    }

    @Override
    public SubCategory getSubCategory() {
        return null;
    }

    @Override
    public void cartChanged(Cart cart) {
        // The same cart goes to every row, so all five lists reflect the latest cart contents.
        mRecentAdapter.setCart(cart);
        mRecommendationAdapter.setCart(cart);
        mCategoryOneAdapter.setCart(cart);
        mCategoryTwoAdapter.setCart(cart);
        mCategoryThreeAdapter.setCart(cart);
    }
}
