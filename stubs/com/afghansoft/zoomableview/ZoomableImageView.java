// Stand-in for afghansoft's ZoomableImageView: the zoom matrix is drawn on top of the image matrix.
package com.afghansoft.zoomableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
    private final ZoomGestures gestures = new ZoomGestures(this, new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Matrix getTransformMatrix() {
        return gestures.matrix;
    }

    public void resetZoom() {
        gestures.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(gestures.matrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
