// Stand-in for afghansoft's ZoomableTextureView: the zoom matrix is the texture transform.
package com.afghansoft.zoomableview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {
    private final ZoomGestures gestures = new ZoomGestures(this, new Runnable() {
        @Override
        public void run() {
            setTransform(gestures.matrix);
        }
    });

    public ZoomableTextureView(Context context, AttributeSet attrs) {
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
}
