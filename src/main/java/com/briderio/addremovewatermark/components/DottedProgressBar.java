/*
 * Draws a horizontal row of equal dots across the view's width, with one highlighted dot that
 * steps left to right on a timer while running. During measure, computeDotCount works out how many
 * dots fit and the left offset that centres them, and onDraw reads both values. The start method
 * posts a self-reposting tick on a Handler, and each tick moves the active index and redraws.
 * Detaching from the window removes the tick, and attaching again restarts it if start was called
 * before. Each dot is drawn either as a filled circle in a color or as a drawable, depending on
 * the attribute's type.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briderio.addremovewatermark.R;

/**
 *  Dotted Progress Bar
 */
public class DottedProgressBar extends View {

    /**
     * Both are in pixels: the size is the width and height of one dot, and the spacing is the gap
     * between neighbours.
     */
    private final float dotSize;
    private final float dotSpacing;

    /**
     * Created without a Looper argument, so ticks run on the Looper of the thread that built the
     * view.
     */
    private Handler handler;
    private Runnable tickRunnable;
    private int dotCount;
    private boolean activeIsDrawable = false;
    private boolean inactiveIsDrawable = false;
    private boolean running;

    private int activeColor;
    private int inactiveColor;

    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    /**
     * Slot of the highlighted dot. The start method sets it to -1 so that the first tick, posted
     * at once, lands on slot 0.
     */
    private int activeIndex;
    /**
     * Set by computeDotCount during measure, and half of the width left over after whole dots is
     * used to centre the row.
     */
    private int startOffset;
    private Paint paint;
    private final int delayMillis;

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each tick moves the active dot one slot to the right, wrapping to 0 after the last one,
        // then reposts itself. Only removeCallbacks stops the loop, as on detach.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Before the first measure dotCount is 0, so the modulo would divide by zero; in
                // that case the index is left as it is.
                if (dotCount != 0){
                    activeIndex = (activeIndex + 1) % dotCount;
                }
                invalidate();
                handler.postDelayed(this, delayMillis);
            }
        };
        running = false;
        handler = new Handler();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DottedProgressBar, 0, 0);
        try {
            TypedValue drawableTypedValue = new TypedValue();
            a.getValue(R.styleable.DottedProgressBar_activeDot, drawableTypedValue);
            // A color type is used as a plain color (data holds it, from a literal or a color
            // resource) and a string type is loaded as a drawable. Any other type leaves the
            // defaults: color 0 and not a drawable.
            if (drawableTypedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && drawableTypedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                activeIsDrawable = false;
                activeColor = drawableTypedValue.data;
            } else if (drawableTypedValue.type == TypedValue.TYPE_STRING) {
                activeIsDrawable = true;
                activeDrawable = getResources().getDrawable(drawableTypedValue.resourceId);
            }

            a.getValue(R.styleable.DottedProgressBar_inactiveDot, drawableTypedValue);
            if (drawableTypedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && drawableTypedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                inactiveIsDrawable = false;
                inactiveColor = drawableTypedValue.data;
            } else if (drawableTypedValue.type == TypedValue.TYPE_STRING) {
                inactiveIsDrawable = true;
                inactiveDrawable = getResources().getDrawable(drawableTypedValue.resourceId);
            }

            // The defaults of 5 and 10 are used when the attributes are absent, and
            // getDimensionPixelSize treats them as pixels.
            dotSize = a.getDimensionPixelSize(R.styleable.DottedProgressBar_dotSize, 5);
            dotSpacing = a.getDimensionPixelSize(R.styleable.DottedProgressBar_spacing, 10);
            activeIndex = a.getInteger(R.styleable.DottedProgressBar_activeDotIndex, 0);
            // Delay between ticks in milliseconds, 500 when the attribute is absent.
            delayMillis = a.getInt(R.styleable.DottedProgressBar_jumpingSpeed, 500);


            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        } finally {
            a.recycle();
        }
    }

    /**
     * Example: with a width of 100, a dot size of 5 and a spacing of 10, the step is 15, so 6 dots
     * fit; the remainder 100 % 15 = 10 gives a startOffset of 5.
     */
    private int computeDotCount(int widthAvailable) {
        float dotStep = dotSize + dotSpacing;
        float emptySpace = widthAvailable % dotStep;
        startOffset = (int) (emptySpace / 2);
        return (int) (widthAvailable / dotStep);
    }
    public void start() {
        running = true;
        // removeCallbacks drops any pending tick first; without it, a second call would run two
        // loops and the dot would move twice as fast.
        activeIndex = -1;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a loop that detaching stopped.
        if (running)
            start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running flag stays set, so onAttachedToWindow can resume the loop.
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot also gets half a spacing on its left. With the numbers above and no padding,
        // startX is 10 and the dots start at 10, 25, 40 and so on up to 85.
        float startX = getPaddingLeft() + startOffset + dotSpacing / 2;
        // draw the dots
        for (int i = 0; i < dotCount; i++) {
            int left = (int) (startX + i * (dotSize + dotSpacing));
            if (inactiveIsDrawable) {
                inactiveDrawable.setBounds(left, getPaddingTop(), left + (int) dotSize,
                        getPaddingTop() + (int) dotSize);
                inactiveDrawable.draw(canvas);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawCircle(left + dotSize / 2, getPaddingTop() + dotSize / 2,
                        dotSize / 2, paint);
            }
        }
        // The active dot is drawn after the inactive ones so that it covers the dot in its slot,
        // and only while the loop is running.
        if (running) {
            int left = (int) (startX + activeIndex * (dotSize + dotSpacing));
            if (activeIsDrawable) {
                activeDrawable.setBounds(left, getPaddingTop(), left + (int) dotSize,
                        getPaddingTop() + (int) dotSize);
                activeDrawable.draw(canvas);
            } else {
                paint.setColor(activeColor);
                canvas.drawCircle(left + dotSize / 2, getPaddingTop() + dotSize / 2,
                        dotSize / 2, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size whatever the mode. The height ignores the spec and is the
        // vertical padding plus one dot.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int measuredHeight = paddingHeight + (int)(dotSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size that super.onMeasure stored. dotCount is then recomputed from the
        // width inside the padding, so a resize changes the number of dots.
        setMeasuredDimension(width, measuredHeight);
        dotCount = computeDotCount(width - paddingWidth);
    }
}
