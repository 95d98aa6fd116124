// Stand-in for ScratchCardLayout's in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout: a
// FrameLayout whose children are hidden under a grey scratch surface until scratched off. While
// covered it takes every touch: a finger down and its moves scratch a 30 dp wide stroke. The
// surface is tracked as a grid of small cells (no bitmap), so the scratched percent is exact and
// needs no real drawing. The ScratchListener hears onScratchStarted at the first touch,
// onScratchProgress(this, percent) whenever the whole percent grows, and onScratchComplete once
// 70 % is scratched; the rest of the surface then clears and touches reach the children.
package in.codeshuffle.scratchcardlayout.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import in.codeshuffle.scratchcardlayout.listener.ScratchListener;

public class ScratchCardLayout extends FrameLayout {
    private static final float BRUSH_WIDTH_DP = 30f;
    private static final int REVEAL_AT_PERCENT = 70;

    private final Paint coverPaint = new Paint();
    private final float radius;
    private final float cell;
    private ScratchListener listener;
    /** scratched[row][column]; null until the view has a size. */
    private boolean[][] scratched;
    private int scratchedCount;
    private int percent;
    private boolean started;
    private boolean revealed;
    private float lastX;
    private float lastY;

    public ScratchCardLayout(Context context) {
        this(context, null);
    }

    public ScratchCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        coverPaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
        radius = BRUSH_WIDTH_DP * getResources().getDisplayMetrics().density / 2f;
        cell = Math.max(1f, radius / 3f);
    }

    public void setScratchListener(ScratchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scratched = new boolean[(int) Math.ceil(h / cell)][(int) Math.ceil(w / cell)];
        scratchedCount = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !revealed || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || scratched == null) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!started) {
                    started = true;
                    if (listener != null) listener.onScratchStarted();
                }
                scratchLine(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratchLine(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        report();
        return true;
    }

    /** Marks every cell whose centre lies within the brush radius of the segment. */
    private void scratchLine(float x0, float y0, float x1, float y1) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / cell));
        for (int s = 0; s <= steps; s++) {
            float cx = x0 + (x1 - x0) * s / steps;
            float cy = y0 + (y1 - y0) * s / steps;
            int rowFrom = Math.max(0, (int) ((cy - radius) / cell));
            int rowTo = Math.min(scratched.length - 1, (int) ((cy + radius) / cell));
            for (int r = rowFrom; r <= rowTo; r++) {
                int colFrom = Math.max(0, (int) ((cx - radius) / cell));
                int colTo = Math.min(scratched[r].length - 1, (int) ((cx + radius) / cell));
                for (int c = colFrom; c <= colTo; c++) {
                    float dx = (c + 0.5f) * cell - cx;
                    float dy = (r + 0.5f) * cell - cy;
                    if (!scratched[r][c] && dx * dx + dy * dy <= radius * radius) {
                        scratched[r][c] = true;
                        scratchedCount++;
                    }
                }
            }
        }
        invalidate();
    }

    private void report() {
        int total = scratched.length == 0 ? 0 : scratched.length * scratched[0].length;
        int now = total == 0 ? 0 : (int) (100L * scratchedCount / total);
        if (now > percent) {
            percent = now;
            if (listener != null) listener.onScratchProgress(this, percent);
        }
        if (percent >= REVEAL_AT_PERCENT) {
            revealed = true;
            invalidate();
            if (listener != null) listener.onScratchComplete();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (revealed) return;
        if (scratched == null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
            return;
        }
        for (int r = 0; r < scratched.length; r++) {
            int c = 0;
            while (c < scratched[r].length) {
                if (scratched[r][c]) {
                    c++;
                    continue;
                }
                int start = c;
                while (c < scratched[r].length && !scratched[r][c]) c++;
                canvas.drawRect(start * cell, r * cell, Math.min(getWidth(), c * cell), Math.min(getHeight(), (r + 1) * cell), coverPaint);
            }
        }
    }
}
