/*
 * Decodes images from a content resolver uri into rotated, scaled bitmaps and writes them as PNG
 * files. loadScaledBitmap reads the bounds first, picks a sample size, decodes again and applies
 * rotation and scale in one matrix. saveCroppedScaledImage uses it at full size, then resizes,
 * cuts and caps alpha pixel by pixel. Every read opens a fresh stream through open, which turns a
 * null stream into an IOException; readExifRotation is shared with GalleryUtils.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image at uri (file:// or content://), turns it by rotationDeg (-1 reads the EXIF
     * orientation) and scales it to fit reqWidth x reqHeight with its aspect kept. A box side of
     * 0 or less leaves the image unscaled. Returns null when the image cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(Uri uri, Context context, int reqHeight, int reqWidth, int rotationDeg) throws IOException {
        if (rotationDeg == -1)
            rotationDeg = readExifRotation(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // A 90 or 270 degree turn swaps the sides, so the sample size and scale are worked out on
        // the orientation that will be shown.
        boolean sideways = rotationDeg % 180 != 0;
        int shownWidth = sideways ? options.outHeight : options.outWidth;
        int shownHeight = sideways ? options.outWidth : options.outHeight;
        // Decode at a power-of-two reduction that still covers the box.
        options.inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Each doubling must keep both shown sides at or above the box. A 4000x3000 photo
            // turned 90 degrees shows 3000x4000; for a box 1080 wide and 1920 high the sample size
            // stops at 2, since 3000/4 is below 1080.
            while (shownWidth / (options.inSampleSize * 2) >= reqWidth && shownHeight / (options.inSampleSize * 2) >= reqHeight)
                options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The bounds pass used up its stream, so this decode opens the uri a second time.
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDeg);
        if (reqWidth > 0 && reqHeight > 0) {
            float decodedWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
            float decodedHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();
            // The smaller ratio makes the image fit inside the box. The 4000x3000 example decodes
            // at 2000x1500 and shows as 1500x2000; min(1080/1500, 1920/2000) = 0.72 gives
            // 1080x1440. The scale goes above 1 when the image is smaller than the box.
            float scale = Math.min(reqWidth / decodedWidth, reqHeight / decodedHeight);
            matrix.postScale(scale, scale);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same bitmap when the matrix changes nothing, and recycling
        // it then would destroy the result.
        if (result != bitmap)
            bitmap.recycle();
        return result;
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppUtilities.logException(e);
            return false;
        }
    }

    /**
     * Scales the image (turned by rotation) to exactly targetWidth x targetHeight; with crop only
     * the given part of the scaled image is kept, cut at the image edges. No pixel keeps more than
     * alpha (0-255): a text PNG, already drawn at its opacity, stays as it is. The result is written
     * as a PNG to outPng. False when nothing can be written.
     */
    public static boolean saveCroppedScaledImage(Uri uri, Context context, int targetHeight, int targetWidth, int rotation, String outPng,
                                                 boolean crop, int cropLeft, int cropTop, int cropWidth, int cropHeight, int alpha) throws IOException {
        if (targetWidth <= 0 || targetHeight <= 0)
            return false;
        // Only turned here; scaling, cutting and alpha use plain bitmap calls (no Canvas).
        Bitmap source = loadScaledBitmap(uri, context, 0, 0, rotation);
        if (source == null)
            return false;
        // The source is stretched to exactly the target size, so its aspect ratio may change.
        Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        Rect part = new Rect(0, 0, targetWidth, targetHeight);
        // intersect shrinks part to the overlap. For a 200x100 target, a 100x100 crop at (150, 50)
        // keeps 150..200 by 50..100, a 50x50 image; no overlap at all returns false.
        if (crop && !part.intersect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight))
            return false;
        int w = part.width(), h = part.height();
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, part.left, part.top, w, h);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (Math.min(pixels[i] >>> 24, alpha) << 24) | (pixels[i] & 0xFFFFFF);
        return saveBitmapAsPng(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), new File(outPng));
    }

    /**
     * Clockwise degrees from the EXIF orientation, 0 when there is none or it cannot be read.
     */
    static int readExifRotation(Context context, Uri uri) {
        // Flip orientations and any other value fall through to 0, as does any failure to open or
        // read the stream.
        try (InputStream in = open(context, uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                return 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                return 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                return 270;
        } catch (Exception e) {
            AppUtilities.logException(e);
        }
        return 0;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = open(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("Cannot open " + uri);
        return in;
    }
}
