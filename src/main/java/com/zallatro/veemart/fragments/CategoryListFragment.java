/*
 * Shows categories from ItemManager in a horizontal list. When the host activity implements
 * Listener, it receives selections through the adapter; otherwise the adapter gets a null
 * listener. Category data reaches the adapter through categoryListChanged. That callback only
 * arrives between onStart and onStop, while the fragment is registered with ItemManager.
 */
package com.zallatro.veemart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.CategoryListAdapter;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Category;

import java.util.List;

public class CategoryListFragment extends Fragment implements ItemManager.NotificationListenerCategory
{
    private CategoryListAdapter mAdapter;
    private Listener mListener;

    /**
     * Implemented by the host activity, which is found through getContext in onCreateView rather
     * than passed in.
     */
    public interface Listener
    {
        void categorySelected(Category category);
    }

    public CategoryListFragment() { }

    public static CategoryListFragment newInstance(String param1, String param2)
    {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast assumes the layout's root view is itself a RecyclerView.
        RecyclerView view = (RecyclerView)inflater.inflate(R.layout.fragment_category_list, container, false);

        // Checked on each view creation, so a host that does not implement Listener leaves
        // mListener null for the adapter.
        if (getContext() instanceof Listener) {
            mListener = (Listener)getContext();
        }

        mAdapter = new CategoryListAdapter(getActivity(), mListener);
        // Horizontal layout, not reversed, so categories scroll left to right in list order.
        view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ItemManager.getInstance().addCategoryListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ItemManager.getInstance().removeCategoryListener(this);
    }

    @Override
    public void categoryListChanged(List<Category> categories)
    {
        // Replaces the adapter's data with each new list from ItemManager.
        mAdapter.setData(categories);
    }
}
