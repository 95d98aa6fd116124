/*
 * Shows a carousel of banner images whose URLs come from the shop held by ShopManager, and reloads
 * it when the shop details change. onCreateView finds the indicator, configures it with a
 * Picasso-based image loader and feeds it the first set of pages. onStart and onStop start and
 * stop its auto-scrolling. onResume and onPause register and unregister this fragment for shop
 * updates, so shopDetailsChanged arrives only while the fragment is resumed.
 */
package com.zallatro.veemart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.lightsky.infiniteindicator.IndicatorConfiguration;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.Page;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.utilities.PicassoLoader;

import java.util.ArrayList;
import java.util.List;

public class OfferAreaFragment extends Fragment implements
        ShopManager.ShopDetailsListener {
    private InfiniteIndicator mAnimCircleIndicator;
    private ArrayList<Page> mPageViews;

    public OfferAreaFragment() {
        // Required empty public constructor
    }

    public static OfferAreaFragment newInstance(String param1, String param2) {
        OfferAreaFragment fragment = new OfferAreaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragViewLayout = inflater.inflate(
                R.layout.fragment_offer_area, container, false);

        initViews(fragViewLayout);
        setUpViews();
        setListeners();
        return fragViewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is balanced by removal in onPause, so the manager holds this fragment
        // only while it is resumed and never calls it back after it has paused.
        ShopManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShopManager.getInstance().removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAnimCircleIndicator is assigned in onCreateView, which runs before onStart, so the
        // carousel scrolls only while the fragment is started.
        mAnimCircleIndicator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnimCircleIndicator.stop();
    }

    private void initViews(View fragViewLayout) {
        mAnimCircleIndicator = fragViewLayout.findViewById(R.id.infinite_anim_circle);
    }

    private void setUpViews() {
        setupCarousalView();
    }

    private void setListeners() {

    }

    private void setupCarousalView() {
        // The carousel stops sliding while the user touches it, and its indicator sits centred at
        // the bottom.
        IndicatorConfiguration configuration = new IndicatorConfiguration.Builder()
                .imageLoader(new PicassoLoader())
                .isStopWhileTouch(true)
                .direction(0)
                .position(IndicatorConfiguration.IndicatorPosition.Center_Bottom)
                .build();
        // init must come before initCarousalData, because that method hands pages to the indicator
        // through notifyDataChange.
        mAnimCircleIndicator.init(configuration);
        initCarousalData();
    }

    private void initCarousalData() {
        // A new list is built on every call, so a reload from shopDetailsChanged replaces the
        // earlier pages instead of adding to them.
        mPageViews = new ArrayList<>();
        List<String> bannersUrl;
        Shop localShop = ShopManager.getInstance().getShop(getContext());

        // With no stored Shop object, the banner URLs come from ShopManager directly; otherwise
        // the shop's own banner list is used.
        if(localShop == null) {
            bannersUrl = ShopManager.getInstance().getShopBanners(getContext());
        } else {
            bannersUrl = localShop.getBanners();
        }

        for (int index = 0; index < bannersUrl.size(); index++) {
            // Each page is keyed by its position as a string, so three URLs become pages "0", "1"
            // and "2".
            mPageViews.add(new Page("" + index, bannersUrl.get(index)));
        }

        mAnimCircleIndicator.notifyDataChange(mPageViews);
    }

    @Override
    public void shopDetailsChanged(Shop shop) {
        // A null shop leaves the current pages in place.
        if(shop == null)
            return;

        initCarousalData();

        // These scrolls run only after notifyDataChange has handed over the rebuilt page list, so
        // they move through the new pages.
        mAnimCircleIndicator.scrollOnce();
        mAnimCircleIndicator.scrollOnce();
    }
}
