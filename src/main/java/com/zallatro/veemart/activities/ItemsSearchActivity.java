/*
 * Runs a product search screen: text typed into the toolbar SearchView goes to refreshItemsList,
 * which asks ItemManager for matching items and puts the results into a RecyclerView through
 * SearchItemsListAdapter. A bottom sheet offers two price orders. Picking one stores it in
 * mSortOption, recolours the two choices and reruns the search with the last query. The query and
 * the server time of the last applied response are kept in fields, so a sort change can reuse the
 * query and late, older responses can be dropped. Search intents, at launch or through
 * onNewIntent, only fill the SearchView text, and the text-change listener then runs the same
 * search path.
 */
package com.zallatro.veemart.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.SearchItemsListAdapter;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Date;
import java.util.List;

public class ItemsSearchActivity extends BaseActivity {

    /**
     * The constant's name() is sent to ItemManager as the sort key, so renaming a constant changes
     * the value sent.
     */
    public enum SortOption {PRICE_LOW_FIRST, PRICE_HIGHT_FIRST;}

    private View mBtSortBy;
    private BottomSheetBehavior<LinearLayout> mSheetBehavior;
    private View mRlHighLow, mRlLowHigh;
    private ImageView mIconHighLow, mIconLowHigh;
    private TextView mTvHighLow, mTvLowHigh;
    /**
     * Stays null until the user picks an option; null means no choice is highlighted and an empty
     * sort key is sent.
     */
    private SortOption mSortOption;


    private RecyclerView rvData;
    private AppCompatTextView tvEmpty;
    private AppCompatTextView tvItemCount;
    private SearchItemsListAdapter mAdapter;
    private LinearLayout mBottomView;
    private SearchView searchView;
    /**
     * Holds the last text given to refreshItemsList, so a sort change can search again without the
     * SearchView. It starts empty, so sorting before typing only shows the three-character prompt.
     */
    private String mQuery = "";
    /**
     * Server time of the latest response applied to the list; responses stamped earlier than this
     * are ignored.
     */
    private Date mSearchResultAt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setupViews();

        // mBottomView is only assigned in initViews, so this must run after it.
        mSheetBehavior = BottomSheetBehavior.from(mBottomView);
        setListeners();
    }

    private void setListeners() {

        mBtSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideKeyBoard(ItemsSearchActivity.this);
                mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mRlHighLow.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Sets the order, moves the highlight to this choice, then searches again with the
                // stored query.
                mSortOption = SortOption.PRICE_HIGHT_FIRST;
                setSortOptionsView();
                refreshItemsList();
            }
        });

        mRlLowHigh.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                mSortOption = SortOption.PRICE_LOW_FIRST;
                setSortOptionsView();
                refreshItemsList();
            }
        });
    }

    private void initViews() {
        rvData = findViewById(R.id.rvData);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvItemCount = findViewById(R.id.tvItemCount);
        mBottomView = findViewById(R.id.flBootmSheet);
        mBtSortBy = findViewById(R.id.btSortBy);
        mRlHighLow = findViewById(R.id.rlHighLow);
        mRlLowHigh = findViewById(R.id.rlLowHigh);

        mIconHighLow = findViewById(R.id.iconHighLow);
        mIconLowHigh = findViewById(R.id.iconLowHigh);
        mTvHighLow = findViewById(R.id.tvHighLow);
        mTvLowHigh = findViewById(R.id.tvLowHigh);

    }

    private void setupViews() {
        rvData.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvData.setLayoutManager(llm);
        mAdapter = new SearchItemsListAdapter(this);
        rvData.setAdapter(mAdapter);
        // An empty query sets the prompt text and returns before any request is made.
        refreshItemsList("");

        //Set sort options view
        setSortOptionsView();
    }

    /**
     * Resets both choices to black with their icons hidden, then marks the current choice in blue
     * and shows its icon; when mSortOption is null nothing is marked.
     */
    private void setSortOptionsView() {
        mIconHighLow.setVisibility(View.GONE);
        mIconLowHigh.setVisibility(View.GONE);

        mTvHighLow.setTextColor(getResources().getColor(R.color.black));
        mTvLowHigh.setTextColor(getResources().getColor(R.color.black));

        if (mSortOption != null) {
            if (mSortOption == ItemsSearchActivity.SortOption.PRICE_LOW_FIRST) {
                mTvLowHigh.setTextColor(getResources().getColor(R.color.blue));
                mIconLowHigh.setVisibility(View.VISIBLE);
            } else if (mSortOption == ItemsSearchActivity.SortOption.PRICE_HIGHT_FIRST) {
                mTvHighLow.setTextColor(getResources().getColor(R.color.blue));
                mIconHighLow.setVisibility(View.VISIBLE);
            }
        }
    }


    private void refreshItemsList() {
        refreshItemsList(mQuery);
    }

    /**
     * The query is stored even when it is too short, so a later sort change uses the newest text.
     * For a query such as "ab", only the prompt is set and the adapter is not touched.
     */
    private void refreshItemsList(String query) {
        mQuery = query;

        if (query.length() < 3) {
            tvEmpty.setText("Enter three or more characters to search");
            return;
        }

        // For example, PRICE_LOW_FIRST sends "PRICE_LOW_FIRST", and no choice sends "".
        String sortBy = mSortOption == null ? "" : mSortOption.name();

        // new Date() is the client time of the request, while ordering of responses uses the
        // serverTime passed back to the callback.
        ItemManager.getInstance().searchItems(this, new Date(), query, sortBy, new ItemManager.ItemsListener() {
            @Override
            public void run(List<Item> itemList, Date serverTime) {

                //Ignore old results
                if (mSearchResultAt != null && serverTime.before(mSearchResultAt)) {
                    return;
                }

                mSearchResultAt = serverTime;

                // A null list and an empty list are treated the same: the list is hidden and the
                // count reads "0 Results".
                if (itemList == null || itemList.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    rvData.setVisibility(View.GONE);
                    tvEmpty.setText("Items list is empty");
                    tvItemCount.setText("0 Results");
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    rvData.setVisibility(View.VISIBLE);
                    // Twelve items give "12 Results".
                    tvItemCount.setText(itemList.size() + " Results");
                    mAdapter.setItemsList(itemList);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are handled; the query is set without submitting, and the
        // text-change listener runs the search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_item_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        // Binds the view to this activity's searchable configuration, so a submit launches an
        // ACTION_SEARCH intent that arrives at launch or in onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(false);
        // Opens the field already expanded, so typing can start without tapping the search icon.
        searchView.onActionViewExpanded();
        TextView searchSrcText = searchView.findViewById(R.id.search_src_text);
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView carry out its default submit action; results
                // already come from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every text change, so each keystroke from the third character on sends a
                // request, and the serverTime check sorts out their order.
                refreshItemsList(newText);
                return false;
            }
        });
        // Opened with a search: its query fills the field, and the text-change listener searches.
        Intent i = getIntent();
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            searchView.setQuery(i.getStringExtra(SearchManager.QUERY), false);
        }

        return true;
    }
}
