// Stand-in for android-gif-drawable's GifDrawable: draws the GIF's first frame scaled into its bounds.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable {
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    GifDrawable(Bitmap frame) {
        this.frame = frame;
    }

    // obfuscated int member (e.g. seekTo); a still frame needs nothing
    public void a(int value) {
    }

    /**
     * Each draw paints the same bitmap and nothing schedules a redraw to move on, so this stub
     * never animates, unlike the library's GifDrawable, which steps through the GIF's frames.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    public boolean isRecycled() {
        return frame.isRecycled();
    }

    public void recycle() {
        frame.recycle();
    }
}
