/*
 * Shows one product's detail page: an image carousel, name, prices with a computed discount
 * percentage, and a description and specification with expandable read-more controls, plus buy,
 * favorite and share actions. init resolves the item id from either a browsable link's item_id
 * query parameter or an ITEM_ID extra, and closes the screen when none is found. setUpItemDetails
 * pulls the item from ItemManager by that id and fills the views. If the item is not available
 * yet, the screen waits for ItemManager's itemsListChanged callback and fills them then. While
 * resumed, the activity listens to ItemManager, and to CartManager only when a perishable token is
 * stored; it unregisters both in onPause.
 */
package com.zallatro.veemart.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import cn.lightsky.infiniteindicator.IndicatorConfiguration;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.Page;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.SubCategory;
import com.zallatro.veemart.utilities.PicassoLoader;
import com.zallatro.veemart.utilities.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemDetailActivity extends BaseActivity implements CartManager.NotificationListenerCart, ItemManager.NotificationListenerItem {
    /**
     * Id taken from the launching intent; 0 means none was found and the screen finishes.
     */
    private int mItemId;
    /**
     * Last cart pushed by CartManager through cartChanged.
     */
    private Cart mCart;
    /**
     * Null until ItemManager returns details for mItemId; the click handlers check it and the
     * read-more toggles read from it.
     */
    private Item mItem;
    private View mBuyNowButton;
    private InfiniteIndicator mAnimCircleIndicator;
    private TextView mItemDescriptionTextView;
    private TextView mOfferTextView;
    private TextView mMrpTextView;
    private TextView mOfferPriceTextView;
    private TextView mItemNameTextView;
    private View mShareLayout;
    /**
     * Bitmap delivered by Glide in setUpItemDetails and kept only for the share action.
     */
    private Bitmap mItemImage;
    private TextView mReadMoreView;
    private TextView mReadMoreSpecificView;
    private AppCompatImageView mFavoriteImageView;
    private AppCompatImageView mFavoriteSelectedImageView;
    private View mFavoriteLayout;
    private TextView mItemSpecificationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When init finishes the activity, view setup is skipped; the platform then does not run
        // onResume or onPause, which use the views set in initViews.
        if (init()) {
            initViews();
            setupViews();
            setListeners();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setListeners() {
        mBuyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the item is loaded, or on a sold-out item, are ignored.
                if (mItem == null || mItem.isSoldOut()) {
                    return;
                }

                ItemDetailActivity context = ItemDetailActivity.this;
                // The item is added only once CartManager confirms the user may add to the cart;
                // the true flag is passed through to increaseCartCountExternal.
                if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
                    CartManager.getInstance(context).increaseCartCountExternal(mItem, context, true);
                }
            }
        });

        mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem == null) {
                    return;
                }
                // ItemManager flips the favorite state; the icon on this screen is chosen in
                // setUpItemDetails from getFavoriteItemWithId.
                ItemManager.getInstance().toggleFavoriteItem(mItem,ItemDetailActivity.this);
            }
        });

        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mItemImage is set only once Glide delivers the bitmap, so a tap before that
                // passes null. Taps before the item is loaded are ignored.
                if (mItem == null) {
                    return;
                }
                Utilities.shareItem(ItemDetailActivity.this, mItem, Utilities.getLocalBitmapUri(view.getContext(),mItemImage));
            }
        });

        // Posted so the line count is read after the TextView has been laid out, since
        // getLineCount returns 0 before layout. A description of two lines or fewer hides the
        // read-more control.
        mItemDescriptionTextView.post(new Runnable() {
            @Override
            public void run() {
                int lines = mItemDescriptionTextView.getLineCount();
                Log.v("LINE_NUMBERS", lines + "");
                if (lines <= 2) {
                    mReadMoreView.setVisibility(View.GONE);
                } else {
                    mReadMoreView.setVisibility(View.VISIBLE);
                    readmoreAction();
                }
            }
        });

        // Same check for the specification, which this code also caps at two lines when it is
        // longer.
        mItemSpecificationTextView.post(new Runnable() {
            @Override
            public void run() {
                int lines = mItemSpecificationTextView.getLineCount();
                Log.v("LINE_NUMBERS", lines + "");
                if (lines <= 2) {
                    mReadMoreSpecificView.setVisibility(View.GONE);
                } else {
                    mItemSpecificationTextView.setMaxLines(2);
                    mReadMoreSpecificView.setVisibility(View.VISIBLE);
                    specreadmoreAction();
                }
            }
        });
    }

    /**
     * Arms the specification's expand handler. A tap lifts the line cap, relabels the control and
     * installs the collapse handler, so successive taps alternate between the two listeners.
     */
    private void specreadmoreAction() {
        mReadMoreSpecificView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReadMoreSpecificView.setVisibility(View.INVISIBLE);
                mItemSpecificationTextView.setMaxLines(Integer.MAX_VALUE);
                mItemSpecificationTextView.setText(mItem.getSpecification());
                mReadMoreSpecificView.setText("Read Less");
                mReadMoreSpecificView.setVisibility(View.VISIBLE);
                specreadlessAction();
            }
        });
    }

    /**
     * Collapse handler: restores the two-line cap and the Read More label, then hands the control
     * back to specreadmoreAction.
     */
    private void specreadlessAction() {
        mReadMoreSpecificView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReadMoreSpecificView.setVisibility(View.VISIBLE);
                mItemSpecificationTextView.setMaxLines(2);
                mItemSpecificationTextView.setText(mItem.getSpecification());
                mReadMoreSpecificView.setText("Read More");
                specreadmoreAction();
            }
        });
    }

    /**
     * Description counterpart of specreadmoreAction; the expand and collapse handlers replace each
     * other on every tap.
     */
    private void readmoreAction() {
        mReadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReadMoreView.setVisibility(View.INVISIBLE);
                mItemDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
                mItemDescriptionTextView.setText(mItem.getDescription());
                mReadMoreView.setText("Read Less");
                mReadMoreView.setVisibility(View.VISIBLE);
                readlessAction();
            }
        });
    }

    /**
     * Restores the description to two lines; setText is called again with the same text after the
     * cap changes.
     */
    private void readlessAction() {
        mReadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReadMoreView.setVisibility(View.VISIBLE);
                mItemDescriptionTextView.setMaxLines(2);
                mItemDescriptionTextView.setText(mItem.getDescription());
                mReadMoreView.setText("Read More");
                readmoreAction();
            }
        });
    }

    /**
     * Returns false, after calling finish, when no usable item id is found, and the caller then
     * skips view setup.
     */
    private boolean init() {
        Intent itemIntent = getIntent();
        // Links carry the id as a query parameter, so ?item_id=42 gives 42. A missing or
        // non-numeric value makes Integer.valueOf throw, and the id is left at 0.
        if (itemIntent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            Uri uri = itemIntent.getData();
            String itemId = uri.getQueryParameter("item_id");
            try {
                mItemId = Integer.valueOf(itemId);
            } catch (Exception e) {
                mItemId = 0;
            }
        }
        else {
            // Without the browsable category, the id comes from the ITEM_ID extra and defaults to
            // 0 when absent.
            mItemId = getIntent().getIntExtra("ITEM_ID", 0);
        }

        if (mItemId == 0) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        mItemDescriptionTextView = findViewById(R.id.itemDescriptionTextView);
        mMrpTextView = findViewById(R.id.mrpTextView);
        // Adds strike-through to the MRP while keeping the view's other paint flags.
        mMrpTextView.setPaintFlags(mMrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mOfferPriceTextView = findViewById(R.id.offerPriceTextView);
        mOfferTextView = findViewById(R.id.offerTextView);
        mItemNameTextView = findViewById(R.id.itemNameTextView);
        mBuyNowButton = findViewById(R.id.buyNowButton);
        mAnimCircleIndicator = findViewById(R.id.infinite_anim_circle);
        mFavoriteImageView = findViewById(R.id.favoriteImageView);
        mFavoriteSelectedImageView = findViewById(R.id.favoriteSelectedImageView);
        mFavoriteLayout = findViewById(R.id.llFavorite);
        mShareLayout = findViewById(R.id.llShare);
        mReadMoreView = findViewById(R.id.readMoreTextView);
        mReadMoreSpecificView = findViewById(R.id.speciReadmoreTextView);
        mItemSpecificationTextView = findViewById(R.id.specificationTextView);
    }

    private void setupViews() {
        setUpItemDetails();
    }

    /**
     * Reloads the item by id and fills every view. It is called from setupViews and again from
     * itemsListChanged, so it must work when run more than once.
     */
    private void setUpItemDetails() {
        mItem = ItemManager.getInstance().getItemDetailWithId(this, mItemId);
        // The item is not loaded yet, so the views stay empty until itemsListChanged calls this
        // again.
        if (mItem == null) {
            return;
        }

        List<String> bannerImages = mItem.getImages();
        ArrayList<Page> bannerForIndicator = new ArrayList<>();
        for (String image : bannerImages) {
            bannerForIndicator.add(new Page("Banner", image));
        }
        // With no gallery images, the carousel still shows one page built from the main image.
        if (bannerForIndicator.isEmpty()) {
            bannerForIndicator.add(new Page("Banner", mItem.getImage()));
        }

        IndicatorConfiguration indicatorConfiguration = new IndicatorConfiguration.Builder()
                .imageLoader(new PicassoLoader())
                .isStopWhileTouch(true)
                .direction(0)
                .position(IndicatorConfiguration.IndicatorPosition.Center_Bottom)
                .build();

        mAnimCircleIndicator.init(indicatorConfiguration);
        mAnimCircleIndicator.notifyDataChange(bannerForIndicator);
        mItemDescriptionTextView.setText(mItem.getDescription());
        mMrpTextView.setText("MRP " + Utilities.getRupeeString(mItem.getMrp()));
        mOfferPriceTextView.setText("DEAL " + Utilities.getRupeeString(mItem.getPrice()));


        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setRoundingMode(RoundingMode.FLOOR);
        // Discount as a percentage of MRP, floored to one decimal place. With floating-point
        // values, a discount of 10 on an MRP of 30 gives 33.333…, shown as 33.3.
        String stringPercent= df.format(mItem.getDiscount()/mItem.getMrp()*100);




        mOfferTextView.setText(stringPercent + "% OFF");
        mItemNameTextView.setText(mItem.getName());
        mItemSpecificationTextView.setText(mItem.getSpecification());

        // The favorite icons reflect whether ItemManager holds a favorite entry for this item's
        // model id.
        if(ItemManager.getInstance().getFavoriteItemWithId(mItem.getModelId()) == null){
            setFavoriteIconColor(false);
        }else {
            setFavoriteIconColor(true);
        }

        // Stores the decoded bitmap in mItemImage for sharing; nothing on screen is drawn from it.
        CustomTarget customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mItemImage = resource;
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        // Glide is asked to load only when the main image URL is non-null and non-empty. Any
        // exception it throws is printed, and the share image stays null.
        if(mItem.getImage() != null && !mItem.getImage().equals("")){
            try {
                Glide.with(this).asBitmap().load(mItem.getImage()).into(customTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows exactly one of the two favorite icons: the selected one when isFavorite is true,
     * otherwise the plain one.
     */
    private void setFavoriteIconColor(boolean isFavorite){
        if(isFavorite){
            mFavoriteSelectedImageView.setVisibility(View.VISIBLE);
            mFavoriteImageView.setVisibility(View.GONE);
        }else {
            mFavoriteSelectedImageView.setVisibility(View.GONE);
            mFavoriteImageView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mAnimCircleIndicator.start();
        // The cart listener is added only when the stored perishable token is non-empty, while
        // onPause removes it either way.
        if (!SharedPreferenceManager.getInstance().getPerishableToken(this).equalsIgnoreCase(""))
            CartManager.getInstance(this).addCartChangedListener(this);
        ItemManager.getInstance().addItemListener(this,this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAnimCircleIndicator.stop();
        CartManager.getInstance(this).removeCartChangedListener(this);
        ItemManager.getInstance().removeItemListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Every menu item is reported as handled, not only the Up button.
        return true;
    }

    @Override
    public void cartChanged(Cart cart) {
        mCart = cart;
    }

    @Override
    public void itemsListChanged(List<Item> itemsList, Context context) {
        // Records whether details were missing before this refresh.
        boolean firstDetails = mItem == null;
        setUpItemDetails();
        // Details that arrive after onCreate are measured again for the read-more controls.
        if (firstDetails && mItem != null) setListeners();
    }

    @Override
    public SubCategory getSubCategory() {
        return null;
    }
}
