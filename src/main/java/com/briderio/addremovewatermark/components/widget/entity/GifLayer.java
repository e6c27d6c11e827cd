/*
 * Shows an animated GIF from the model's content path as a canvas layer. The constructor decodes
 * it, downsampled toward a maximum size, and gives the drawable fixed bounds of that size. It
 * builds the corner points from those bounds, so width, height and fitScale all come from the
 * bounds, not the source file. Drawing concatenates BaseLayer's transform onto the canvas and lets
 * the drawable render into its bounds.
 */
package com.briderio.addremovewatermark.components.widget.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.Layer;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class GifLayer extends BaseLayer {
    private int alpha = 255;
    private transient GifDrawable gifDrawable;

    public GifLayer(Layer layer, int canvasWidth, int canvasHeight, int maxWidth, int maxHeight, GalleryContentModel model) throws IOException {
        super(layer, canvasWidth, canvasHeight, model);
        GifDrawableInit<GifDrawableBuilder> builder = new GifDrawableBuilder();
        builder.from(model.ContentPath);
        // The sample size is derived from the model's stored width and height, not read from the
        // file.
        builder.sampleSize(computeSampleSize(model, maxWidth, maxHeight));
        gifDrawable = builder.build();
        // These bounds define the layer's width and height for layout, hit testing and fitScale.
        gifDrawable.setBounds(0, 0, maxWidth, maxHeight);
        gifDrawable.a(0);
        // fit scale is used to fill the entire canvas
        float widthFitScale = canvasWidth * 1.0F / maxWidth;
        float heightFitScale = canvasHeight * 1.0F / maxHeight;
        // The smaller ratio fits the whole bounds inside the canvas.
        fitScale = Math.min(widthFitScale, heightFitScale);
        // Coordinates are :(0,0);(width,0);(width,height);(0,height)
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;

        // Corners use the bounds size rather than the decoded frame size.
        sourcePoints[2] = maxWidth;
        sourcePoints[3] = 0;

        sourcePoints[4] = maxWidth;
        sourcePoints[5] = maxHeight;

        sourcePoints[6] = 0;
        sourcePoints[7] = maxHeight;

        sourcePoints[8] = 0;
        sourcePoints[8] = 0;
    }

    private int computeSampleSize(GalleryContentModel model, int maxWidth, int maxHeight) {
        final int height = model.Height;
        final int width = model.Width;
        int inSampleSize = 1;

        // Content already within both limits keeps a sample size of 1.
        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Increase the sample size while both halved dimensions still reach
            // the requested height and width.
            while ((halfHeight / inSampleSize) >= maxHeight
                    && (halfWidth / inSampleSize) >= maxWidth) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint) {
        canvas.save();
        // The drawable paints within its own bounds, so the layer transform is concatenated onto
        // the canvas, and save/restore keeps it from affecting later drawing.
        canvas.concat(transform);
        // Alpha is set on the drawable itself on each draw.
        gifDrawable.setAlpha(alpha);
        gifDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return gifDrawable.getBounds().height();
    }

    @Override
    public float[] getPadding() {
        // No transparent border is reported for GIF frames.
        return new float[]{0, 0, 0, 0};
    }

    @Override
    public int getWidth() {
        return gifDrawable.getBounds().width();
    }

    @Override
    public void release() {
        // Guarded so repeated release calls, such as from finalize, do nothing.
        if (!gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
    }

    public int getAlpha() {
        return alpha;
    }

}
