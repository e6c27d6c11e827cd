/*
 * Draws a bitmap as a canvas layer. The constructors size it to fit the canvas and describe its
 * corners in bitmap pixels. BaseLayer's transform then positions, rotates and scales it when
 * onDraw draws the bitmap through that matrix. Its alpha is pushed onto the paint on every draw,
 * and release recycles the bitmap.
 */
package com.briderio.addremovewatermark.components.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.Layer;
import com.briderio.addremovewatermark.model.Template;

public class BitmapLayer extends BaseLayer {
    private final transient Bitmap bitmap;
    private int alpha = 255;

    public BitmapLayer(Layer layer, Bitmap bitmap, int width, int height, GalleryContentModel model) {
        super(layer, width, height, model);
        this.bitmap = bitmap;

        final float picWidth = bitmap.getWidth();
        final float picHeight = bitmap.getHeight();

        // fit scale is used to fill the entire canvas
        final float widthFitScale = width * 1.0F / picWidth;
        final float heightFitScale = height * 1.0F / picHeight;
        // Taking the smaller ratio fits the whole bitmap inside the canvas. For example, a
        // 2160x1920 bitmap on a 1080x1920 canvas gives ratios 0.5 and 1.0, so fitScale is 0.5.
        fitScale = Math.min(widthFitScale, heightFitScale);

        // Coordinates are :(0,0);(width,0);(width,height);(0,height)
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;

        // Corners are in bitmap pixels; fitScale converts them to canvas size inside the
        // transform.
        sourcePoints[2] = picWidth;
        sourcePoints[3] = 0;

        sourcePoints[4] = picWidth;
        sourcePoints[5] = picHeight;

        sourcePoints[6] = 0;
        sourcePoints[7] = picHeight;

        sourcePoints[8] = 0;
        sourcePoints[8] = 0;
    }

    public BitmapLayer(Layer layer, Bitmap bitmap, int width, int height, Template template) {
        // Same setup as the other constructor, taking the content model from the template.
        super(layer, width, height, template.GalleryContentModel);
        this.bitmap = bitmap;

        final float picWidth = bitmap.getWidth();
        final float picHeight = bitmap.getHeight();

        // fit scale is used to fill the entire canvas
        final float widthFitScale = width * 1.0F / picWidth;
        final float heightFitScale = height * 1.0F / picHeight;
        fitScale = Math.min(widthFitScale, heightFitScale);

        // Coordinates are :(0,0);(width,0);(width,height);(0,height)
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;

        sourcePoints[2] = picWidth;
        sourcePoints[3] = 0;

        sourcePoints[4] = picWidth;
        sourcePoints[5] = picHeight;

        sourcePoints[6] = 0;
        sourcePoints[7] = picHeight;

        sourcePoints[8] = 0;
        sourcePoints[8] = 0;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onDraw(Canvas canvas, Paint drawingPaint) {
        // The given paint's alpha is overwritten and not restored, so a shared paint keeps this
        // layer's alpha after the call; with no paint, a new one is made on each draw.
        if (drawingPaint != null) {
            drawingPaint.setAlpha(alpha);
        } else {
            drawingPaint = new Paint();
            drawingPaint.setAlpha(alpha);
        }
        // Drawing through the matrix applies fitScale, position, rotation, flip and layer scale in
        // one step.
        canvas.drawBitmap(bitmap, transform, drawingPaint);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public float[] getPadding() {
        // Bitmaps are treated as having no transparent border.
        return new float[]{0, 0, 0, 0};
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void release() {
        // The check makes a second call, such as from finalize after an explicit release,
        // harmless; a recycled bitmap can no longer be drawn.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public int getAlpha() {
        return alpha;
    }
}
