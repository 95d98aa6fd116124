// Stand-in for InfiniteIndicator's cn.lightsky.infiniteindicator.IndicatorConfiguration: how an
// InfiniteIndicator shows its pages (image loader, auto-scroll direction, pausing while touched,
// where the page dots sit), made with IndicatorConfiguration.Builder.
package cn.lightsky.infiniteindicator;

import android.view.Gravity;

public final class IndicatorConfiguration {
    /** Where the page dots sit. */
    public enum IndicatorPosition {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    final ImageLoader imageLoader;
    final boolean stopWhileTouch;
    /** 0 scrolls to the next page, anything else to the previous one. */
    final int direction;
    final IndicatorPosition position;

    private IndicatorConfiguration(Builder builder) {
        imageLoader = builder.imageLoader;
        stopWhileTouch = builder.stopWhileTouch;
        direction = builder.direction;
        position = builder.position;
    }

    public static final class Builder {
        private ImageLoader imageLoader;
        private boolean stopWhileTouch;
        private int direction;
        private IndicatorPosition position = IndicatorPosition.Center_Bottom;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder isStopWhileTouch(boolean stopWhileTouch) {
            this.stopWhileTouch = stopWhileTouch;
            return this;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder position(IndicatorPosition position) {
            this.position = position;
            return this;
        }

        public IndicatorConfiguration build() {
            if (imageLoader == null) throw new IllegalStateException("IndicatorConfiguration needs an imageLoader");
            return new IndicatorConfiguration(this);
        }
    }
}
