package com.zallatro.veemart.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zallatro.veemart.R;

import cn.lightsky.infiniteindicator.ImageLoader;

/**
 * The banner carousels' image loader: loads a page's image (a URL, or a drawable id) into its
 * view with Picasso, showing the loading image meanwhile and the no-image picture for an empty
 * URL or a failed load.
 */
public class PicassoLoader implements ImageLoader {

    /**
     * Built here rather than taken from Picasso.get(), which needs Picasso's own content provider
     * to have been started by the manifest.
     */
    private static Picasso sPicasso;

    @Override
    public void load(Context context, ImageView targetView, Object res) {
        if (sPicasso == null) sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        if (res instanceof Integer) {
            sPicasso.load((Integer) res).into(targetView);
        } else if (res == null || "".equals(res.toString())) {
            targetView.setImageResource(R.drawable.no_image_availiable);
        } else {
            sPicasso.load(res.toString()).placeholder(R.drawable.loading_image)
                    .error(R.drawable.no_image_availiable).into(targetView);
        }
    }
}
