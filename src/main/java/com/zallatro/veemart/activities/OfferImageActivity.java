/*
 * Shows an offer's images in a swipeable pager of zoomable views, starting at the index given in
 * the intent. The offer is looked up by id in OffersManager, and the screen finishes if the offer,
 * its image list or the index is not available. mImageIndex holds the current page. Swipes and the
 * left and right buttons update it, and it drives the "n/total" label and the image chosen for
 * sharing.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.models.Offer;
import com.zallatro.veemart.models.OfferImage;

public class OfferImageActivity extends BaseActivity {

    public static final String OFFER_ID = "OFFER_ID";
    public static final String OFFER_IMAGE_INDEX = "OFFER_IMAGE_INDEX";

    /**
     * Zero-based index of the page on screen. The onCreate check and the button handlers keep it
     * below the image count.
     */
    private int mImageIndex;
    private ViewPager mViewPager;
    private Offer mOffer;
    private AppCompatTextView tvPaginator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int id = getIntent().getIntExtra(OFFER_ID, 0);
        mImageIndex = getIntent().getIntExtra(OFFER_IMAGE_INDEX, 0);
        mOffer = OffersManager.getInstance().getOffer(id);
        // Finishes when the index is past the list. For example, with 3 images an index of 3 fails
        // the check.
        if (mOffer == null || mOffer.images == null || mOffer.images.size() <= mImageIndex) {
            finish();
            return;
        }
        initViews();
        setupViews();
        setListeners();
    }

    private void initViews() {
        mViewPager = findViewById(R.id.viewPager);
        tvPaginator = findViewById(R.id.tvPaginator);
    }

    private void setupViews() {
        // The adapter is set before openPageToCurrentIndex, so setCurrentItem has pages to move
        // to.
        mViewPager.setAdapter(new TouchImageAdapter());
        openPageToCurrentIndex();
    }

    private void setListeners() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the index and the label in step with swipes.
                mImageIndex = position; updatePageDetails(); }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Calls updatePageDetails directly as well, because setCurrentItem does not report a page
     * change when the page stays the same, as on the first open at index 0.
     */
    private void openPageToCurrentIndex() {
        mViewPager.setCurrentItem(mImageIndex);
        updatePageDetails();
    }

    private void updatePageDetails() {
        if (mOffer == null) return; // This shouldn't happen.
        int totalImages = mOffer.images.size();
        // Shows a one-based position. For example, index 0 of 4 images reads "1/4".
        tvPaginator.setText( (mImageIndex + 1) +"/"+totalImages);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void actionLeftButton(View view) {
        if (mImageIndex > 0) { mImageIndex--; openPageToCurrentIndex(); }
    }

    /**
     * Steps forward and then undoes the step if it runs past the end. With 4 images at index 3,
     * the index becomes 4, fails the check, returns to 3, and the page stays the same.
     */
    public void actionRightButton(View view) {
        mImageIndex++;
        if (mImageIndex < mOffer.images.size()){
            openPageToCurrentIndex();
        } else {
            mImageIndex--;
        }
    }

    public void actionShare(View view) {
        OffersManager.getInstance().shareOffer(this, mOffer, mImageIndex);
    }

    public void actionReminderButton(View view) {
        OffersManager.getInstance().setOfferReminder(this, mOffer.modelId);
    }

    /**
     * Creates a new TouchImageView for each page and loads its URL through Glide with a
     * placeholder. Because instantiateItem returns the view itself, isViewFromObject compares the
     * two directly and destroyItem removes that view.
     */
    private class TouchImageAdapter extends PagerAdapter {
        @Override
        public int getCount() { return (mOffer != null && mOffer.images != null) ? mOffer.images.size() : 0; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            // A position past the image list gets an empty view that is not added to the
            // container.
            if (position >= mOffer.images.size()) return img;
            OfferImage item = mOffer.images.get(position);
            Glide.with(container.getContext())
                    .load(item.imageUrl)
                    .placeholder(R.drawable.loading_image)
                    .into(img);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
