/*
 * Overlay for marking rectangles: one current rectangle being edited, plus finished ones kept as
 * RemoveWatermarkModel entries. Touches are taken only while active. ACTION_DOWN picks RESIZE on a
 * corner, MOVE inside the current rectangle, or DRAW elsewhere in the limits, and a DRAW becomes a
 * new current rectangle once both sides pass THRESHOLD. Finished rectangles come from clear(),
 * which builds a model through the IRemoveLOGOFilter, or from addRectangle. Edits are reported to
 * the update listener, and the end of a gesture with a current rectangle asks the filter for a
 * preview.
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

import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.model.interfaces.IRemoveLOGOFilter;

import java.util.ArrayList;

public class RectangleOverlayView extends View {

    /**
     * A drag inside the bitmap rect draws the current rectangle (replacing it); a drag inside it
     * moves it and a drag from a corner resizes it. clear() keeps it as a finished area.
     */
    public interface OnRectangleAreaUpdateListener {
        void onRectangleAreaUpdated(boolean makeTransparent);
    }

    /**
     * touchMode values. RESIZE is also used for a newly drawn rectangle, which grows from its
     * anchor.
     */
    private static final int NONE = 0, DRAW = 1, RESIZE = 2, MOVE = 3;
    // Both sides must exceed this (px) before a drag becomes a new rectangle, as in PencilOverlayView
    private static final int THRESHOLD = 15;

    /**
     * onDraw reads each model's LOGORectangle, so every model here needs one.
     */
    private ArrayList<RemoveWatermarkModel> completedRects = new ArrayList<>();
    /**
     * In view coordinates; null when no rectangle is being edited.
     */
    private RectF currentRect = null;
    // Model made for the current rectangle on first request, so it keeps one id
    private RemoveWatermarkModel currentModel = null;
    private Rect bitmapRect = null;
    private IRemoveLOGOFilter logoFilter = null;
    private OnRectangleAreaUpdateListener updateListener = null;
    /**
     * active gates touches and handles; applied gates all drawing.
     */
    private boolean active = false;
    private boolean applied = false;

    private int touchMode = NONE;
    /**
     * The anchor is the fixed corner for DRAW and RESIZE; the down point is the gesture start,
     * used by MOVE.
     */
    private float anchorX, anchorY, downX, downY;
    /**
     * The current rectangle at the start of a MOVE.
     */
    private RectF startRect = new RectF();
    private float touchSlop;
    private Paint currentPaint, finishedPaint, dimPaint, handlePaint;

    public RectangleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 24 dp in pixels, for example 72 at density 3; it sets both the corner grab radius and
        // the handle size.
        touchSlop = 24 * getResources().getDisplayMetrics().density;

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeWidth(4f);

        finishedPaint = new Paint(currentPaint);
        // Same stroke as the current rectangle but black, so finished areas look different from
        // the one being edited.
        finishedPaint.setColor(Color.BLACK);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.parseColor("#B0000000"));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public void setIRemoveLOGOFilter(IRemoveLOGOFilter filter) {
        logoFilter = filter;
    }

    public void setOnRectangleAreaUpdateListener(OnRectangleAreaUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Rectangles are kept inside this rect (view coordinates); the whole view when unset or empty.
     */
    public void setBitmapRect(Rect rect) {
        bitmapRect = rect;
        invalidate();
    }

    /**
     * Touches are taken only while active; the corner handles show only then.
     */
    public void setActive(boolean active) {
        this.active = active;
        // Also drops any gesture in progress, so the rest of that gesture changes nothing.
        touchMode = NONE;
        invalidate();
    }

    /**
     * Rectangles are drawn only while applied; drawing one applies them.
     */
    public void setApplied(boolean applied) {
        this.applied = applied;
        invalidate();
    }

    public boolean hasRectangle() {
        // True when there is a current rectangle or any finished one; this is the value the
        // listener receives.
        return currentRect != null || completedRects.size() > 0;
    }

    /**
     * Finished rectangles in a new list; the models are the live ones.
     */
    public ArrayList<RemoveWatermarkModel> getBoundingRects() {
        // Only the list is copied: adding or removing entries here does not change the view, but
        // editing a model does.
        return new ArrayList<>(completedRects);
    }

    /**
     * A fresh model for the rectangle being drawn, or null when there is none (or no filter to
     * make models). Callers map the returned rectangle in place.
     */
    public RemoveWatermarkModel getCurrentRect() {
        if (currentRect == null)
            return null;
        // The model is made once per current rectangle and cached, so repeated calls give the same
        // Id; a newly drawn rectangle clears it.
        if (currentModel == null && logoFilter != null)
            currentModel = logoFilter.createRemoveLOGOModel(null, new SerializableRect(currentRect));
        if (currentModel == null)
            return null;
        // A new model on each call, carrying the cached Id and the current bounds.
        RemoveWatermarkModel model = new RemoveWatermarkModel();
        model.Id = currentModel.Id;
        model.LOGORectangle = new SerializableRect(currentRect);
        return model;
    }

    public void setCurrentRect(RectF rect) {
        // currentModel is not touched here.
        currentRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    public void addRectangle(RemoveWatermarkModel model) {
        // Added as given, and the listener is not notified.
        completedRects.add(model);
        invalidate();
    }

    /**
     * Keeps the current rectangle as a finished one, so the next drag starts a new rectangle.
     */
    public void clear() {
        // With no filter, or no current rectangle, no model exists and the current rectangle is
        // simply dropped.
        RemoveWatermarkModel model = getCurrentRect();
        if (model != null)
            completedRects.add(model);
        currentRect = null;
        currentModel = null;
        invalidate();
        // The listener runs after the state changes, so hasRectangle() reflects the cleared view.
        notifyUpdate();
    }

    /**
     * Removes the current rectangle, or else the last finished one.
     */
    public void undo() {
        // The current rectangle is removed first, then finished ones from the end; on an empty
        // view the listener is still notified.
        if (currentRect != null) {
            currentRect = null;
            currentModel = null;
        } else if (completedRects.size() > 0) {
            completedRects.remove(completedRects.size() - 1);
        }
        invalidate();
        notifyUpdate();
    }

    public void clearAll() {
        completedRects.clear();
        currentRect = null;
        currentModel = null;
        // Also hides all drawing until a new rectangle is drawn. clearAll does not notify the
        // listener; reset() does.
        applied = false;
        touchMode = NONE;
        invalidate();
    }

    public void reset() {
        clearAll();
        notifyUpdate();
    }

    private void notifyUpdate() {
        // The listener learns whether any rectangle remains, for example false after undoing the
        // only one.
        if (updateListener != null)
            updateListener.onRectangleAreaUpdated(hasRectangle());
    }

    private RectF getLimits() {
        if (bitmapRect != null && !bitmapRect.isEmpty())
            return new RectF(bitmapRect);
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * On a corner of the current rectangle the opposite corner becomes the anchor.
     */
    private boolean grabCorner(float x, float y) {
        // Corners run top-left, top-right, bottom-right, bottom-left, so index (i + 2) % 4 is the
        // diagonal opposite. For example, grabbing top-right (1) anchors bottom-left (3).
        float[] xs = {currentRect.left, currentRect.right, currentRect.right, currentRect.left};
        float[] ys = {currentRect.top, currentRect.top, currentRect.bottom, currentRect.bottom};
        for (int i = 0; i < 4; i++) {
            // The first corner within touchSlop in straight-line distance wins, so on a rectangle
            // smaller than that, top-left is checked first.
            if (Math.hypot(x - xs[i], y - ys[i]) < touchSlop) {
                anchorX = xs[(i + 2) % 4];
                anchorY = ys[(i + 2) % 4];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When inactive, the view declines the gesture, so touches go to the views beneath.
        if (!active) return false;

        RectF limits = getLimits();
        // Positions are clamped into the limits, so drawn and resized edges never pass them; the
        // hit tests below use the raw position instead.
        float x = Math.max(limits.left, Math.min(limits.right, event.getX()));
        float y = Math.max(limits.top, Math.min(limits.bottom, event.getY()));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes even when
                // it is also inside the rectangle.
                if (currentRect != null && grabCorner(event.getX(), event.getY())) {
                    touchMode = RESIZE;
                } else if (currentRect != null && currentRect.contains(event.getX(), event.getY())) {
                    touchMode = MOVE;
                    startRect.set(currentRect);
                } else if (limits.contains(event.getX(), event.getY())) {
                    touchMode = DRAW;
                    anchorX = x;
                    // The anchor is the clamped down point, the fixed corner of the rectangle to
                    // be drawn.
                    anchorY = y;
                } else {
                    return false;
                }
                // Recorded in every mode, but only MOVE reads it.
                downX = x;
                downY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                // An undo or clear during the gesture removes what it edits
                if (touchMode != DRAW && currentRect == null) return true;
                // Both sides must pass THRESHOLD. For example, a 40 by 10 px drag stays a DRAW and
                // changes nothing, and the previous current rectangle remains.
                if (touchMode == DRAW && Math.abs(x - anchorX) > THRESHOLD && Math.abs(y - anchorY) > THRESHOLD) {
                    // A new rectangle replaces the current one; Add (clear) keeps it before that
                    currentRect = new RectF();
                    // The old rectangle's model goes with it, so the new one gets a new Id when
                    // next requested.
                    currentModel = null;
                    // Drawing a rectangle turns drawing back on after clearAll.
                    applied = true;
                    // From here on, the drag resizes against the fixed anchor, starting in this
                    // same step.
                    touchMode = RESIZE;
                }
                if (touchMode == RESIZE) {
                    // The rectangle spans the anchor and the finger in any direction. For example,
                    // anchor 200,200 and finger 120,260 give 120,200-200,260.
                    currentRect.set(Math.min(anchorX, x), Math.min(anchorY, y),
                            Math.max(anchorX, x), Math.max(anchorY, y));
                } else if (touchMode == MOVE) {
                    // Clamped so the whole rectangle stays inside. For example, with limits 0-800
                    // and a start of 600-750, a 100 px drag to the right moves it only 50.
                    float dx = Math.max(limits.left - startRect.left, Math.min(limits.right - startRect.right, x - downX));
                    float dy = Math.max(limits.top - startRect.top, Math.min(limits.bottom - startRect.bottom, y - downY));
                    // Rebuilt from the start snapshot on each move, so clamped steps do not build
                    // up.
                    currentRect.set(startRect);
                    currentRect.offset(dx, dy);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends any mode; the rectangle stays where it is.
                touchMode = NONE;
                invalidate();
                // Notifies even when the gesture changed nothing, as after a short tap.
                notifyUpdate();
                // The preview is requested only when a current rectangle exists, so a drag that
                // stayed below THRESHOLD with no rectangle triggers nothing.
                if (logoFilter != null && currentRect != null) {
                    logoFilter.onDrawLOGOAreaPreview();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, finished or current, until applied is set; clearAll hides everything
        // again.
        if (!applied) return;

        for (RemoveWatermarkModel model : completedRects) {
            SerializableRect r = model.LOGORectangle;
            // Finished areas get the same dim fill, with a black outline.
            canvas.drawRect(r.left, r.top, r.right, r.bottom, dimPaint);
            canvas.drawRect(r.left, r.top, r.right, r.bottom, finishedPaint);
        }

        if (currentRect != null) {
            canvas.drawRect(currentRect, dimPaint);
            canvas.drawRect(currentRect, currentPaint);
            // Handles show only while touches are taken, with a radius of a third of touchSlop.
            if (active) {
                float radius = touchSlop / 3;
                canvas.drawCircle(currentRect.left, currentRect.top, radius, handlePaint);
                canvas.drawCircle(currentRect.right, currentRect.top, radius, handlePaint);
                canvas.drawCircle(currentRect.right, currentRect.bottom, radius, handlePaint);
                canvas.drawCircle(currentRect.left, currentRect.bottom, radius, handlePaint);
            }
        }
    }
}
