/*
 * Touch overlay for editing one crop rectangle in view coordinates. The rectangle is created
 * lazily by ensureRect from getLimits (the bitmap rect, or else the whole view), so it exists only
 * once that has a size. Every touch, draw and getter goes through ensureRect. ACTION_DOWN decides
 * which edges, or the whole rectangle, the gesture drags and takes a snapshot. Each ACTION_MOVE
 * rebuilds the rectangle from that snapshot plus the total finger offset, clamped to the limits
 * and minSize. Getters return copies and setCurrentRect copies its argument, so no caller shares
 * the live rectangle.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropOverlayView extends View {

    /**
     * One crop rectangle, at first the whole bitmap rect. Its edges and corners are dragged to
     * resize it and a drag inside moves it; it never leaves the bitmap rect.
     */
    private RectF cropRect = null;
    private Rect bitmapRect = null;

    /**
     * The edges the current gesture drags, or moving for a whole-rectangle drag; all are false
     * between gestures.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    /**
     * The rectangle as it was at ACTION_DOWN.
     */
    private RectF startRect = new RectF();
    private float downX, downY;
    /**
     * touchSlop is the grab distance around an edge, and minSize is the shortest side a resize may
     * leave.
     */
    private float touchSlop, minSize;
    private Paint borderPaint, dimPaint, handlePaint;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 24 dp in pixels, for example 72 px at density 3.
        touchSlop = 24 * getResources().getDisplayMetrics().density;
        minSize = touchSlop;

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        // Fill drawn over the parts of the limits outside the crop.
        dimPaint.setColor(Color.parseColor("#B0000000"));

        // Keeps the border paint's antialiasing and colour but fills instead of stroking, for the
        // corner dots.
        handlePaint = new Paint(borderPaint);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    // The crop is always free: the only caller passes false.
    public void setFixedAspectRatio(boolean fixed) {
    }

    /**
     * The crop is kept inside this rect (view coordinates); the whole view when unset or empty.
     */
    public void setBitmapRect(Rect rect) {
        // The rect is kept by reference, and the crop is not refitted here; applyCrop does that.
        bitmapRect = rect;
        invalidate();
    }

    /**
     * Back to the whole bitmap rect.
     */
    public void reset() {
        // Cleared rather than rebuilt, so the next ensureRect takes whatever limits apply at that
        // time.
        cropRect = null;
        // Also ends a gesture in progress, so its later ACTION_MOVE events do nothing.
        endDrag();
        invalidate();
    }

    /**
     * Ends any drag and fits the crop into the bitmap rect (back to the whole rect when outside).
     */
    public void applyCrop() {
        endDrag();
        // RectF.intersect shrinks cropRect to the overlap in place and returns false when there is
        // none. For example, a crop of 0,0-100,100 against limits 50,50-200,200 becomes
        // 50,50-100,100, while a crop entirely outside is dropped and later rebuilt as the whole
        // limits.
        if (ensureRect() != null && !cropRect.intersect(getLimits()))
            cropRect = null;
        invalidate();
    }

    /**
     * Copies: callers map them in place.
     */
    public ArrayList<RectF> getBoundingRects() {
        ArrayList<RectF> rects = new ArrayList<>();
        // The list is empty while neither the view nor the bitmap rect has a size; otherwise it
        // holds exactly one rect.
        if (ensureRect() != null)
            rects.add(new RectF(cropRect));
        return rects;
    }

    public RectF getCurrentRect() {
        // Null in the same no-size case.
        return ensureRect() == null ? null : new RectF(cropRect);
    }

    public void setCurrentRect(RectF rect) {
        // A null argument brings back the whole limits on next use, as reset() does; a rectangle
        // passed in is not clamped here.
        cropRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    private RectF getLimits() {
        // A new RectF on each call, so callers may change it.
        if (bitmapRect != null && !bitmapRect.isEmpty())
            return new RectF(bitmapRect);
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Made on demand because the bounds may be unknown (zero) at reset.
     */
    private RectF ensureRect() {
        if (cropRect == null) {
            RectF limits = getLimits();
            // In a zero-sized view, for example before layout, cropRect stays null and every
            // caller then does nothing.
            if (limits.width() > 0 && limits.height() > 0)
                cropRect = limits;
        }
        return cropRect;
    }

    private void endDrag() {
        dragLeft = dragTop = dragRight = dragBottom = moving = false;
    }

    private boolean isDragging() {
        return moving || dragLeft || dragTop || dragRight || dragBottom;
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF r = ensureRect();
        // Returning false before the rectangle exists lets the gesture go to other views.
        if (r == null) return false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer of two edges wins when the rectangle is small
                boolean inY = y > r.top - touchSlop && y < r.bottom + touchSlop;
                // An edge counts only when the touch lies within touchSlop of the rectangle's span
                // on the other axis, so touching far out along an edge's extension does not grab
                // it.
                boolean inX = x > r.left - touchSlop && x < r.right + touchSlop;
                // At a corner, one horizontal and one vertical flag are set, so a corner resizes
                // both ways. For example, with touchSlop 72 and left and right at 100 and 300,
                // x=150 is 50 from the left and 150 from the right, so the left edge is dragged.
                dragLeft = inY && Math.abs(x - r.left) < touchSlop && Math.abs(x - r.left) <= Math.abs(x - r.right);
                dragRight = inY && !dragLeft && Math.abs(x - r.right) < touchSlop;
                dragTop = inX && Math.abs(y - r.top) < touchSlop && Math.abs(y - r.top) <= Math.abs(y - r.bottom);
                dragBottom = inX && !dragTop && Math.abs(y - r.bottom) < touchSlop;
                // A move needs a touch inside the rectangle and clear of every edge band.
                moving = !isDragging() && r.contains(x, y);
                // Touches outside all bands return false, so the overlay gets none of that
                // gesture's later events.
                if (!isDragging())
                    return false;
                // Snapshot for the whole gesture; every ACTION_MOVE starts from it.
                startRect.set(r);
                downX = x;
                downY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                // A reset or applyCrop during the gesture ends it
                if (!isDragging()) return true;
                // Limits are read on every move, so a bitmap rect changed mid-gesture takes effect
                // at once.
                RectF limits = getLimits();
                // Offsets are measured from the down point, not from the last move.
                float dx = x - downX;
                float dy = y - downY;
                // Restoring the snapshot first makes each move absolute, so clamped steps do not
                // build up an error.
                r.set(startRect);
                if (moving) {
                    // The offset is clamped so the whole rectangle stays inside the limits. For
                    // example, with limits 0-1000 and a start of left 100, right 400, a dx of -300
                    // becomes -100 and a dx of 700 becomes 600.
                    r.offset(clamp(dx, limits.left - startRect.left, limits.right - startRect.right),
                            clamp(dy, limits.top - startRect.top, limits.bottom - startRect.bottom));
                } else {
                    // Each edge stops at the limit and at minSize from the opposite edge. For
                    // example, with left 100, right 400, minSize 72 and dx 300, left becomes
                    // min(328, 400) = 328.
                    if (dragLeft) r.left = clamp(startRect.left + dx, limits.left, r.right - minSize);
                    // dragRight is never set together with dragLeft, so r.left here is still the
                    // snapshot's value.
                    if (dragRight) r.right = clamp(startRect.right + dx, r.left + minSize, limits.right);
                    // dragTop and dragBottom exclude each other in the same way, so the opposite
                    // edge here is the snapshot's.
                    if (dragTop) r.top = clamp(startRect.top + dy, limits.top, r.bottom - minSize);
                    if (dragBottom) r.bottom = clamp(startRect.bottom + dy, r.top + minSize, limits.bottom);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; the rectangle keeps its last position.
                endDrag();
                return true;
        }
        // Other actions, such as extra pointers, are consumed and ignored.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing also creates the rectangle, so the first draw with a size fixes it to the limits
        // of that moment.
        RectF r = ensureRect();
        if (r == null) return;
        RectF limits = getLimits();

        // Dim what the crop cuts away
        canvas.drawRect(limits.left, limits.top, limits.right, r.top, dimPaint);
        // The top and bottom bands span the full width, while the side bands cover only the crop's
        // height, so no area is dimmed twice.
        canvas.drawRect(limits.left, r.bottom, limits.right, limits.bottom, dimPaint);
        canvas.drawRect(limits.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, limits.right, r.bottom, dimPaint);

        canvas.drawRect(r, borderPaint);
        // The handle dots have a third of the grab distance as radius, for example 24 px at
        // touchSlop 72.
        float radius = touchSlop / 3;
        canvas.drawCircle(r.left, r.top, radius, handlePaint);
        canvas.drawCircle(r.right, r.top, radius, handlePaint);
        canvas.drawCircle(r.right, r.bottom, radius, handlePaint);
        canvas.drawCircle(r.left, r.bottom, radius, handlePaint);
    }
}
