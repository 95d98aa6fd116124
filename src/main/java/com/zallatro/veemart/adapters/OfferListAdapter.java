/*
 * Binds a list of offers to card rows showing thumbnail, title, message, dates, expiry text, page
 * and viewer counts, and a read marker on the eye icon. setOfferList swaps in a new list and
 * redraws every row; until it is called the list is null and getItemCount reports zero. A tap on a
 * row opens OfferActivity with the offer's modelId. The share and reminder buttons hand the offer
 * to the OffersManager singleton. Because rows are recycled, every bind sets both states of each
 * tinted or coloured view.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.OfferActivity;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.models.Offer;
import com.zallatro.veemart.models.OfferImage;

import java.util.List;

public class OfferListAdapter extends RecyclerView.Adapter<OfferListAdapter.ViewHolder> {

    /**
     * Used for Glide loads, colour lookups and starting OfferActivity.
     */
    private Context context;
    private List<Offer> offerList;

    /**
     * The caller's list is kept as given, so changes made to it later show only after another
     * notify call.
     */
    public void setOfferList(List<Offer> offerList) {
        this.offerList = offerList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView mImageView;
        private final AppCompatTextView mTitleView;
        private final AppCompatTextView mDescriptionView;
        private final AppCompatTextView mTvDates;
        private final AppCompatTextView mTvExpiryInfo;
        private final View mBtShare;
        private final View mBtReminder;
        private final AppCompatTextView mTvPagesCount;
        private final AppCompatTextView mTvViewersCount;
        private final AppCompatImageView ivEye;

        public ViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.imageView);
            mTitleView = view.findViewById(R.id.titleView);
            mDescriptionView = view.findViewById(R.id.descriptionView);
            mTvDates = view.findViewById(R.id.tvDates);
            mTvPagesCount = view.findViewById(R.id.tvPagesCount);
            mTvExpiryInfo = view.findViewById(R.id.tvExpiryInfo);
            mBtShare = view.findViewById(R.id.btShare);
            mBtReminder = view.findViewById(R.id.btReminder);
            mTvViewersCount = view.findViewById(R.id.tvViewersCount);
            ivEye = view.findViewById(R.id.ivEye);
        }
    }

    public OfferListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public OfferListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_offer_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferListAdapter.ViewHolder holder, int position) {
        Offer offer = offerList.get(position);

        OfferImage thumbImage = offer.getThumpImage();

        // Without a thumbnail no load is started, and the image view is cleared.
        if (thumbImage != null) {
            Glide.with(context)
                    .load(thumbImage.imageUrl)
                    .into(holder.mImageView);
        } else {
            Glide.with(context).clear(holder.mImageView);
        }

        holder.mTitleView.setText(offer.title);
        holder.mDescriptionView.setText(offer.message);
        holder.mTvExpiryInfo.setText(offer.getExpiryInfoString());
        holder.mTvDates.setText(offer.getDatesString());

        // Concatenating with "" turns the count into a String, so the CharSequence overload of
        // setText is the one chosen.
        holder.mTvPagesCount.setText(offer.numberOfPages + "");
        holder.mTvViewersCount.setText(offer.viewers + "");
        // An unread offer tints the eye icon red. A read one has any tint removed, so a recycled
        // row does not keep the previous offer's red.
        if (offer.isRead) {
            holder.ivEye.clearColorFilter();
        } else {
            holder.ivEye.setColorFilter(ContextCompat.getColor(context, R.color.red));
        }

        // Exactly one day left shows the expiry text in red. Any other value, including 0, sets
        // blue; for example daysLeft 2 gives blue. Setting a colour on both paths stops a recycled
        // row from keeping red.
        if (offer.daysLeft == 1) {
            holder.mTvExpiryInfo.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {

            int color = holder
                    .mTvExpiryInfo
                    .getContext()
                    .getResources()
                    .getColor(R.color.veemart_blue);
            holder.mTvExpiryInfo.setTextColor(color);
        }

        // The listeners are set again on every bind so they capture this position's offer, not the
        // one a recycled row showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OfferActivity.class);
                intent.putExtra("OFFER_ID", offer.modelId);
                context.startActivity(intent);
            }
        });

        holder.mBtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share call receives the row's thumbnail view together with the offer.
                OffersManager.getInstance().shareOffer(holder.mImageView, offer);
            }
        });

        holder.mBtReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder call gets the clicked view's context and only the offer's modelId.
                OffersManager.getInstance().setOfferReminder(v.getContext(), offer.modelId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null until setOfferList has first been called.
        if (offerList == null) {
            return 0;
        } else {
            return offerList.size();
        }
    }
}
