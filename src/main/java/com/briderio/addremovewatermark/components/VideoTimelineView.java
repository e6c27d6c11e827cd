/*
 * Draws a trim bar whose two handles mark a start and an end fraction of a video, and turns
 * touches into handle drags. A press picks the nearer handle within reach. Each move maps the
 * finger's x back to a fraction, clamped against the other handle, and every real change goes to
 * the delegate before the bar is redrawn. The two fractions are the only state: they stay within
 * 0..1 and at least MIN_GAP apart, and setVideoPath and reset put them back to 0 and 1.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoTimelineView extends View {

    /**
     * A bar standing for the whole video with a left and a right handle. Dragging a handle reports
     * its place as a fraction 0..1 of the video; the handles never cross.
     */
    public interface VideoTimelineDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    /**
     * Which handle the current gesture moves; with NONE, move events change nothing.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;
    // Smallest range the handles leave between them
    private static final float MIN_GAP = 0.01f;

    private VideoTimelineDelegate delegate = null;
    private String videoPath = null;
    private float progressLeft = 0f;
    private float progressRight = 1f;
    private int dragging = NONE;
    private float handleWidth, touchSlop;
    private Paint barPaint, rangePaint, handlePaint;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Sizes are given in dp and turned into pixels; for example, density 3 makes the handles
        // 36 px wide and the reach 72 px.
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        touchSlop = 24 * density;

        barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#80000000"));
        rangePaint = new Paint();
        rangePaint.setColor(Color.parseColor("#8000C853"));
        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Another video starts again from its whole length; the same one keeps the handles.
     */
    public void setVideoPath(String path) {
        // A null path always resets, even when the previous path was null too.
        if (path == null || !path.equals(videoPath)) {
            progressLeft = 0f;
            progressRight = 1f;
        }
        videoPath = path;
        invalidate();
    }

    public void setDelegate(VideoTimelineDelegate delegate) {
        this.delegate = delegate;
    }

    public void reset() {
        videoPath = null;
        progressLeft = 0f;
        progressRight = 1f;
        dragging = NONE;
        invalidate();
    }

    /**
     * The screen is left: a handle drag in progress ends where it is.
     */
    public void pause() {
        // Clearing the drag makes any further move events of that gesture do nothing.
        dragging = NONE;
    }

    /**
     * Maps a fraction to an x between the two handle margins; for example, a 1000 px width with 12
     * px handles gives 12 + 0.5 * 976 = 500 for 0.5.
     */
    private float xOf(float progress) {
        return handleWidth + progress * (getWidth() - 2 * handleWidth);
    }

    /**
     * Inverse of xOf, clamped to 0..1; when there is no room between the margins, as before
     * layout, it answers 0.
     */
    private float progressOf(float x) {
        float width = getWidth() - 2 * handleWidth;
        return width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - handleWidth) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances to the handle centres; the nearer one within reach is taken
                float left = Math.abs(x - (xOf(progressLeft) - handleWidth / 2));
                float right = Math.abs(x - (xOf(progressRight) + handleWidth / 2));
                // A tie goes to the left handle; a press out of reach of both returns false, so
                // the view gets no more events of that gesture.
                if (left <= right && left < touchSlop) {
                    dragging = LEFT;
                } else if (right < touchSlop) {
                    dragging = RIGHT;
                } else {
                    return false;
                }
                // Stops a scrolling parent from taking over the drag as the finger moves.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                float progress = progressOf(x);
                if (dragging == LEFT) {
                    // The clamp keeps the handles apart: with the right handle at 0.5, dragging
                    // the left one to 0.7 leaves it at 0.49.
                    progress = Math.min(progress, progressRight - MIN_GAP);
                    // Positions that don't change, such as a finger held against the other handle,
                    // are not reported again.
                    if (progress != progressLeft) {
                        progressLeft = progress;
                        if (delegate != null) delegate.onLeftProgressChanged(progressLeft);
                    }
                } else if (dragging == RIGHT) {
                    // The left handle never goes above 0.99, so this never pushes the right handle
                    // past 1.
                    progress = Math.max(progress, progressLeft + MIN_GAP);
                    if (progress != progressRight) {
                        progressRight = progress;
                        if (delegate != null) delegate.onRightProgressChanged(progressRight);
                    }
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float left = xOf(progressLeft);
        float right = xOf(progressRight);

        // The track is drawn first, then the chosen range over it, then the handles just outside
        // the range edges so they don't cover it.
        canvas.drawRect(handleWidth, 0, getWidth() - handleWidth, height, barPaint);
        canvas.drawRect(left, 0, right, height, rangePaint);
        canvas.drawRect(left - handleWidth, 0, left, height, handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, height, handlePaint);
    }
}
