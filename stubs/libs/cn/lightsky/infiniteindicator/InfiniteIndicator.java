// Stand-in for InfiniteIndicator's cn.lightsky.infiniteindicator.InfiniteIndicator: an image
// carousel. A FrameLayout holding an androidx ViewPager with one ImageView per Page (each image
// loaded through the configuration's ImageLoader) and a row of page dots. init(configuration)
// must come before notifyDataChange(pages). start() scrolls one page every 3 s (wrapping round)
// until stop(); scrollOnce() scrolls one page now; with isStopWhileTouch, a touch pauses the
// scrolling until it ends.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class InfiniteIndicator extends FrameLayout {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Page> pages = new ArrayList<>();
    private IndicatorConfiguration configuration;
    private boolean running;
    private boolean touching;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!touching) scrollOnce();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public InfiniteIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Adapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(IndicatorConfiguration configuration) {
        this.configuration = configuration;
        ((LayoutParams) dots.getLayoutParams()).gravity = configuration.position.gravity;
        dots.requestLayout();
    }

    /** Shows these pages (a copy of the list), from the first. */
    public void notifyDataChange(List<Page> newPages) {
        if (configuration == null) throw new IllegalStateException("call init(configuration) first");
        pages.clear();
        pages.addAll(newPages);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        dots.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, params);
        }
        updateDots();
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Moves one page on in the configured direction, wrapping round at the ends. */
    public void scrollOnce() {
        int count = pages.size();
        if (count < 2) return;
        int step = configuration != null && configuration.direction != 0 ? -1 : 1;
        int next = (pager.getCurrentItem() + step + count) % count;
        pager.setCurrentItem(next, Math.abs(next - pager.getCurrentItem()) == 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (configuration != null && configuration.stopWhileTouch) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) touching = true;
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touching = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        running = false;
        super.onDetachedFromWindow();
    }

    private void updateDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == pager.getCurrentItem() ? 1f : 0.4f);
        }
    }

    private final class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            configuration.imageLoader.load(container.getContext(), image, pages.get(position).res);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
