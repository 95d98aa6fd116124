// Stand-in for InfiniteIndicator's cn.lightsky.infiniteindicator.ImageLoader: loads a Page's image
// (its res: a URL or a drawable id) into the page's ImageView (the app's PicassoLoader does this).
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView targetView, Object res);
}
