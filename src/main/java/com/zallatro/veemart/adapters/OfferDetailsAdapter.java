/*
 * Shows each thumbnail image of a single offer as one list row, loading it with Glide into the
 * row's image view. The row count comes from the offer's thumbImages list. A tap opens
 * OfferImageActivity with the offer's modelId and the tapped row's index, so the image screen
 * receives the same picture's position.
 */
package com.zallatro.veemart.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.OfferImageActivity;
import com.zallatro.veemart.models.Offer;

public class OfferDetailsAdapter extends RecyclerView.Adapter<OfferDetailsAdapter.ViewHolder> {

    /**
     * Used both as the Glide load scope and as the context that starts the image activity.
     */
    private Context context;
    private Offer mOffer;

    public OfferDetailsAdapter(Context context, Offer offer) {
        this.mOffer = offer;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
        }
    }

    @NonNull
    @Override
    public OfferDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_layout_offer_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferDetailsAdapter.ViewHolder holder, int position) {
        // This is only reached for positions below getItemCount, which is zero when mOffer or its
        // thumbImages is null, so neither is read as null here.
        String imageUrl = mOffer.thumbImages.get(position).imageUrl;

        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.loading_image)
                .into(holder.mImageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OfferImageActivity.class);
                intent.putExtra("OFFER_ID", mOffer.modelId);
                // position is the value captured at bind time, and it is this row's index into
                // thumbImages.
                intent.putExtra("OFFER_IMAGE_INDEX", position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A missing offer or image list yields an empty list instead of an exception.
        if (mOffer == null || mOffer.thumbImages == null) {
            return 0;
        } else {
            return mOffer.thumbImages.size();
        }
    }
}
