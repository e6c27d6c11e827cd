/*
 * Renders a text layer into a bitmap as wide as the width field and places it as a drawable layer
 * through the transform inherited from BaseLayer. renderText sets the shared paint from the
 * layer's font, wraps the text with a centered StaticLayout and draws it centered vertically in a
 * bitmap at least 13% of the height field tall, reusing the previous bitmap when its size matches.
 * updateBitmap swaps in the new bitmap, recycles the old one and resets fitScale and the source
 * corner points. refresh re-renders while keeping the on-screen center, and saveAsImage writes the
 * text to a PNG and records it as the layer's model.
 */
package com.briderio.addremovewatermark.components.widget.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.TextLayer;
import com.briderio.addremovewatermark.utilities.FontProvider;
import com.briderio.addremovewatermark.utilities.ImageUtils;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.io.File;
import java.io.Serializable;

public class TextEntity
        extends BaseLayer implements Serializable
{
    private transient Bitmap textBitmap;
    private final transient TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextEntity(@NonNull TextLayer layer, int canvasWidth, int canvasHeight)
    {
        super(layer, canvasWidth, canvasHeight, null);
        updateBitmap(false);
    }

    @NonNull
    private Bitmap renderText(@NonNull TextLayer textLayer, @Nullable Bitmap previousBitmap)
    {
        final int w = width, h = height;
        paint.setStyle(Paint.Style.FILL);

        // Font size is a fraction of the width, so a size of 0.1 with a width of 1080 gives 108 px
        // text.
        paint.setTextSize(textLayer.getFont().getSize() * w);
        paint.setColor(textLayer.getFont().getColor());
        paint.setTypeface(FontProvider.getTypeface(textLayer.getFont().getTypeface()));

        // Called after setColor because setColor also replaces the alpha, so the font opacity wins
        // over the color's own alpha.
        paint.setAlpha(textLayer.getFont().getOpacity());

        // The shadow always uses radius 10 and offset (3, 3); clearShadowLayer keeps a shadow from
        // an earlier render off the shared paint.
        if (textLayer.getFont().ApplyShadow)
            paint.setShadowLayer(10, 3, 3, textLayer.getFont().ShadowColor);
        else
            paint.clearShadowLayer();

        // Wraps the text at the full width, centers each line, and uses a spacing multiplier of 1,
        // 1 px of extra spacing and font padding.
        StaticLayout layout = new StaticLayout(textLayer.getText(), paint, w, Layout.Alignment.ALIGN_CENTER, 1, 1, true);

        // With a height of 1000 and text 80 px tall, the area is max(0.13, 0.08) * 1000 = 130 px;
        // text 300 px tall gives a 300 px area.
        int textHeight = layout.getHeight();

        int areaWidth = w;

        // area is at least 13% of the canvas height
        int areaHeight = (int) (h * Math.max(0.13f, ((textHeight * 1.0f) / h)));

        Bitmap areaBitmap = null;

        // The old bitmap is reused only when both sizes match exactly; it is erased because its
        // old pixels would otherwise show under the new text.
        if (previousBitmap != null &&
                previousBitmap.getWidth() == areaWidth &&
                previousBitmap.getHeight() == areaHeight)
        {
            areaBitmap = previousBitmap;
            areaBitmap.eraseColor(Color.TRANSPARENT);
        }
        else
        {
            areaBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(areaBitmap);
        canvas.save();

        if (textHeight < areaHeight)
        {
            // Centers the text in the taller area, e.g. (130 - 80) / 2 = 25 px from the top; when
            // the text fills the area it starts at 0.
            canvas.translate(0, ((areaHeight - textHeight) / 2));
        }

        layout.draw(canvas);
        canvas.restore();

        return areaBitmap;
    }

    private void updateBitmap(boolean keepCenter)
    {
        // The center is read before re-rendering because the bitmap height, and so the center, may
        // change.
        PointF center = getCenter();
        Bitmap previousBitmap = textBitmap;
        textBitmap = renderText(getLayer(), textBitmap);

        // The old bitmap is recycled only when renderText allocated a new one; a reused bitmap is
        // the current one and must stay alive.
        if (previousBitmap != null && previousBitmap != textBitmap && !previousBitmap.isRecycled())
            previousBitmap.recycle();

        // The bitmap is always as wide as the width field, so fitScale maps it to that width and
        // its height follows.
        final float bitmapWidth = textBitmap.getWidth();
        final float bitmapHeight = textBitmap.getHeight();
        //always full width
        fitScale = width / bitmapWidth;

        // Corners as x,y pairs going top-left, top-right, bottom-right, bottom-left, in bitmap
        // pixels.
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;
        sourcePoints[2] = bitmapWidth;
        sourcePoints[3] = 0;
        sourcePoints[4] = bitmapWidth;
        sourcePoints[5] = bitmapHeight;
        sourcePoints[6] = 0;
        sourcePoints[7] = bitmapHeight;
        sourcePoints[8] = 0;
        sourcePoints[8] = 0;
        if (keepCenter)
            moveCenterTo(center);
    }

    public boolean saveAsImage(Context context, int id)
    {
        // Passing textBitmap lets renderText draw into it again when the size is unchanged, so the
        // saved bitmap can be the live one.
        Bitmap bitmap = renderText(getLayer(), textBitmap);

        File outputFile = new File(AppUtilities.getTrashDirectory(context),
                "text_image_" + id + ".png");

        GalleryContentModel galleryContentModel = new GalleryContentModel();

        // On a failed save the model is left untouched and false is returned.
        if (textBitmap != null && ImageUtils.saveBitmapAsPng(bitmap, outputFile))
        {
            galleryContentModel.ContentPath = outputFile.getAbsolutePath();
            galleryContentModel.Height = textBitmap.getHeight();
            galleryContentModel.Width = textBitmap.getWidth();
            setModel(galleryContentModel);
            return  true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas, Paint drawingPaint)
    {
        // Drawn through the inherited transform, which carries position, scale, rotation and flip.
        if (textBitmap != null)
            canvas.drawBitmap(textBitmap, transform, drawingPaint);
    }

    @Override
    @IntRange(from = 0)
    public int getHeight()
    {
        return (textBitmap != null) ? textBitmap.getHeight() : 0;
    }

    @Override
    @NonNull
    public TextLayer getLayer()
    {
        return (TextLayer) layer;
    }

    @Override
    public float[] getPadding() {
        // Measures with the paint as the last render left it, so the padding matches the current
        // font size and typeface.
        String text = getLayer().getText();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(),bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        int width = getWidth();
        int height = getHeight();
        // Half the unused space on each side, e.g. a 1080 px bitmap with text 400 px wide gives
        // 340 px left and right.
        float horizontalPadding = (width - textWidth) / 2f;
        float verticalPadding = (height - textHeight) / 2f;
        return new float[] {horizontalPadding, verticalPadding, horizontalPadding, verticalPadding};
    }

    @Override
    @IntRange(from = 0)
    public int getWidth()
    {
        return (textBitmap != null) ? textBitmap.getWidth() : 0;
    }

    @Override
    public void release()
    {
        // Checked before recycling so a second release call does not recycle the bitmap twice.
        if (textBitmap != null && !textBitmap.isRecycled())
            textBitmap.recycle();
    }

    /**
     * Re-renders after the layer's text or font changed, keeping the center, and calls
     * resetAnimation(false) when animationDirection is nonzero.
     */
    public void refresh()
    {
        updateBitmap(true);
        if (animationDirection != 0)
            resetAnimation(false);
    }
}
