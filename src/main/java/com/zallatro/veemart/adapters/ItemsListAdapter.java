/*
 * Shows product cards with price, discount percentage, image, sold-out marker and favorite state,
 * taken from either a plain item list or a recent-items list. Each setter clears the other list,
 * so at most one is held, and binding and counting choose the source by whether the item list is
 * null. Card taps open ItemDetailActivity with the item id, the cart button goes through
 * CartManager, and either favorite icon toggles the item in ItemManager. Sold-out items ignore
 * card and cart taps. An optional items-per-row value fixes each card's width to a share of the
 * screen.
 */
package com.zallatro.veemart.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.ItemDetailActivity;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Cart;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.models.db.RecentItem;
import com.zallatro.veemart.utilities.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ItemsListAdapter extends RecyclerView.Adapter<ItemsListAdapter.ViewHolder> {

	private List<Item> mItemsList;
	private List<RecentItem> mRecentItemsList;
	/**
	 * -1 keeps the inflated layout's own size; any other value divides the screen width into
	 * cells.
	 */
	private final float mItemsPerRow;

	public ItemsListAdapter(float itemsPerRow) {
		mItemsPerRow = itemsPerRow;
	}

	public ItemsListAdapter() {
		this(-1);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout_item, parent, false);
		if (mItemsPerRow != -1) {
			// Requires the parent's context to be an Activity for the screen-width lookup. For
			// example, a 1080 px screen with 2.5 items per row gives 432 px cells, each as tall as
			// the product_list_height dimension.
			int cellWidth = (int) (Utilities.getScreenWidth((Activity) parent.getContext()) / mItemsPerRow);
			int cellHeight = (int) parent.getContext().getResources().getDimension(R.dimen.product_list_height);
			view.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
		}
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Context context = holder.itemView.getContext();
		final Item item;
		if (mItemsList == null) {
			// A recent item is resolved to an Item through the context at bind time and may yield
			// null, which is handled below.
			item = mRecentItemsList.get(position).getItem(context);
		} else {
			item = mItemsList.get(position);
		}

		// A recent item that no longer resolves is not bound, and its row is hidden so that a
		// recycled row shows and acts on no other item.
		holder.itemView.setVisibility(item == null ? View.GONE : View.VISIBLE);
		if (item == null)
			return;

		holder.mItemNameTextView.setText(item.getName());
		holder.mMrpTextView.setText("MRP " + Utilities.getRupeeString(item.getMrp()));
		holder.mOfferPriceTextView.setText("DEAL " + Utilities.getRupeeString(item.getPrice()));
		if (item.isSoldOut()) {
			holder.mSoldOutView.setVisibility(View.VISIBLE);
		} else {
			holder.mSoldOutView.setVisibility(View.GONE);
		}
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(1);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		// The ratio is truncated to a whole percent before formatting; for example, a discount of
		// 10 on an MRP of 30 gives 33.33, shown as "33% OFF". A zero MRP gives an infinite or NaN
		// ratio, which the int cast turns into Integer.MAX_VALUE or 0.
		String percentage = decimalFormat.format((int) ((item.getDiscount().floatValue() / item.getMrp().floatValue()) * 100));
		holder.mOfferTextView.setText(percentage + "% OFF");

		if (item.getImage() != null && !item.getImage().equals("")) {
			// Exceptions thrown while setting up the Glide request are caught and only printed.
			try {
				Glide.with(context).load(item.getImage())
						.placeholder(R.drawable.photo_default)
						.into(holder.mItemImageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Glide.with(context).load(R.drawable.no_image_availiable)
					.placeholder(R.drawable.no_image_availiable)
					.into(holder.mItemImageView);
		}

		// The icons reflect ItemManager's favorite lookup at bind time, so a toggle shows up on
		// the row's next bind.
		if (ItemManager.getInstance().getFavoriteItemWithId(item.getModelId()) == null) {
			setFavoriteIconColor(false,holder);
		}else {
			setFavoriteIconColor(true,holder);
		}
		holder.mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sold-out items stay visible but do not open details.
				if (item.isSoldOut())
					return;
				Intent intent = new Intent(context, ItemDetailActivity.class);
				intent.putExtra("ITEM_ID", item.getModelId());
				context.startActivity(intent);
			}
		});
		holder.mShareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares whatever bitmap the image view holds at tap time, which may still be the
				// placeholder if loading has not finished.
				Utilities.shareItem(context, item, Utilities.getLocalBitmapUri(holder.mItemImageView));
			}
		});

		holder.mCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSoldOut())
					return;
				if (CartManager.getInstance(context).isLoggedInForCarting(context)) {
					CartManager.getInstance(context).increaseCartCountExternal(item, context, false);
				}
			}
		});
		// Only one of the two favorite icons is visible at a time, and both make the same toggle
		// call, so whichever one the user sees performs it.
		holder.mFavoriteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ItemManager.getInstance().toggleFavoriteItem(item,context);
			}
		});
		holder.mFavoriteSelectedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ItemManager.getInstance().toggleFavoriteItem(item,context);
			}
		});
	}

	/**
	 * Shows the selected icon and hides the plain one when isFav is true, and the reverse
	 * otherwise. Both views are set every time because holders are recycled.
	 */
	private void setFavoriteIconColor(boolean isFav,ViewHolder holder){
		if (isFav){
			holder.mFavoriteSelectedImageView.setVisibility(View.VISIBLE);
			holder.mFavoriteImageView.setVisibility(View.GONE);
		}else {
			holder.mFavoriteSelectedImageView.setVisibility(View.GONE);
			holder.mFavoriteImageView.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public int getItemCount() {
		// Both lists are null before any setter runs or after a setter is passed null; this gives
		// an empty list.
		if (mItemsList == null && mRecentItemsList == null) {
			return 0;
		} else if (mItemsList == null) {
			return mRecentItemsList.size();
		} else {
			return mItemsList.size();
		}

	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		private final View mRootView;
		private final ImageView mItemImageView;
		private final TextView mOfferTextView;
		private final TextView mItemNameTextView;
		private final TextView mMrpTextView;
		private final TextView mOfferPriceTextView;

		private final ImageView mShareImageView;
		private final View mCartButton;
		private final AppCompatImageView mFavoriteImageView;
		private final AppCompatImageView mFavoriteSelectedImageView;
		private final View mSoldOutView;

		ViewHolder(final View itemView) {
			super(itemView);
			mRootView = itemView.findViewById(R.id.rootView);
			mItemImageView = itemView.findViewById(R.id.itemImageView);
			mOfferTextView = itemView.findViewById(R.id.offerTextView);
			mItemNameTextView = itemView.findViewById(R.id.itemNameTextView);
			mMrpTextView = itemView.findViewById(R.id.mrpTextView);
			mMrpTextView.setPaintFlags(mMrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mOfferPriceTextView = itemView.findViewById(R.id.offerPriceTextView);
			mShareImageView = itemView.findViewById(R.id.shareImageView);
			mCartButton = itemView.findViewById(R.id.tvAddToCart);
			mFavoriteImageView = itemView.findViewById(R.id.favoriteImageView);
			mFavoriteSelectedImageView = itemView.findViewById(R.id.favoriteSelectedImageView);
			mSoldOutView = itemView.findViewById(R.id.flSoldout);
		}
	}

	/**
	 * Switches to the recent-items source and drops the plain list, which makes binding read from
	 * recent items.
	 */
	public void setRecentItemsList(List<RecentItem> recentItemsList) {
		mRecentItemsList = recentItemsList;
		mItemsList = null;
		notifyDataSetChanged();
	}

	public void setItemsList(List<Item> itemsList) {
		mItemsList = itemsList;
		mRecentItemsList = null;
		notifyDataSetChanged();
	}

	/**
	 * The cart argument is not read; the call only rebinds every row so that the cards are
	 * redrawn.
	 */
	public void setCart(Cart cart) {
		notifyDataSetChanged();
	}
}
