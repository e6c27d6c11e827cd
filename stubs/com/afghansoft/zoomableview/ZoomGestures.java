// Part of the stand-in for afghansoft's zoomable views: pinch-zoom and drag-pan into one matrix (identity unzoomed).
package com.afghansoft.zoomableview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class ZoomGestures extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final float MAX_SCALE = 5f;
    final Matrix matrix = new Matrix();
    private final View view;
    private final Runnable onChange;
    private final ScaleGestureDetector detector;
    private float scale = 1f, lastX, lastY;

    ZoomGestures(View view, Runnable onChange) {
        this.view = view;
        this.onChange = onChange;
        detector = new ScaleGestureDetector(view.getContext(), this);
    }

    boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int index = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            index = 1; // follow the finger that stays down
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !detector.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            fit();
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
        scale = newScale;
        fit();
        return true;
    }

    void reset() {
        scale = 1f;
        matrix.reset();
        onChange.run();
    }

    // Keeps the zoomed content covering the whole view.
    private void fit() {
        if (scale <= 1f) {
            matrix.reset();
        } else {
            RectF r = new RectF(0, 0, view.getWidth(), view.getHeight());
            matrix.mapRect(r);
            float dx = r.left > 0 ? -r.left : Math.max(0, view.getWidth() - r.right);
            float dy = r.top > 0 ? -r.top : Math.max(0, view.getHeight() - r.bottom);
            matrix.postTranslate(dx, dy);
        }
        onChange.run();
    }
}
