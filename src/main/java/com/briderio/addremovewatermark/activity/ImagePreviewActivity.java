/*
 * Shows the image from the intent's data URI full screen, with an ad holder managed by
 * LayoutHelper. Decoding waits for the first global layout so the ImageView's measured size is
 * known. A still image is then loaded scaled to that size, and a GIF is decoded with a sample size
 * worked out from its bounds. A missing URI or a failed load shows a retry toast.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.utilities.ImageUtils;
import com.briderio.addremovewatermark.utilities.LayoutHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawableBuilder;

public class ImagePreviewActivity extends Activity {

    /**
     * Reads only the image bounds, then raises the sample size one step at a time, not by powers
     * of two. For a 2000x1600 image in a 500x400 view, the halves are 1000x800: size 1 passes (800
     * >= 400, 1000 >= 500), size 2 passes (400 >= 400, 500 >= 500), and size 3 fails, so it
     * returns 3. Unreadable bounds leave the sizes at -1, which returns 1.
     */
    private int calculateSampleSize(Uri imageUri, int width, int height) throws FileNotFoundException {
        InputStream imageStream = getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        if (imageStream != null) {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int sampleSize = 1;
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (imageHeight > height || imageWidth > width) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;

            while (((halfHeight / sampleSize) >= height)
                    && ((halfWidth / sampleSize) >= width)) {
                sampleSize++;
            }

        }
        return sampleSize;
    }

    private Uri getImageUri() {
        return getIntent().getData();
    }

    private void loadAd() {
        if (findViewById(R.id.fl_ad_holder) != null) {
            LayoutHelper.hideAd(this, findViewById(R.id.fl_ad_holder));
        }
    }

    /**
     * Back always reports RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_preview_activity);
        final Uri imageUri = getImageUri();
        if (imageUri == null) {
            Toast.makeText(this, R.string.message_try_again, Toast.LENGTH_LONG).show();
        } else {
            loadAd();
            // The listener removes itself on its first call, so decoding happens once, using the
            // method name that matches the running API level.
            findViewById(R.id.image_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    try {
                        View imageView = findViewById(R.id.image_view);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int imageViewWidth = imageView.getMeasuredWidth();
                        int imageViewHeight = imageView.getMeasuredHeight();

                        // A GIF is recognised only by a ".gif" ending on the URI's last path
                        // segment, in any letter case; anything else is decoded as a still bitmap.
                        boolean isGIF = imageUri.getLastPathSegment() != null && imageUri.getLastPathSegment().toLowerCase().endsWith(".gif");

                        if (!isGIF) {
                            ((ImageView) findViewById(R.id.image_view)).setImageBitmap(
                                    ImageUtils.loadScaledBitmap(imageUri, imageView.getContext(), imageViewHeight, imageViewWidth, -1));
                        } else {
                            GifDrawableBuilder gifBuilder = new GifDrawableBuilder();
                            gifBuilder.from(getContentResolver(),
                                    imageUri);
                            // calculateSampleSize opens the URI a second time just to read bounds,
                            // which can throw the outer IOException handled below.
                            gifBuilder.sampleSize(calculateSampleSize(imageUri, imageViewWidth, imageViewHeight));
                            try {
                                ((ImageView) findViewById(R.id.image_view)).setImageDrawable(gifBuilder.build());
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(ImagePreviewActivity.this, R.string.message_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                        loadAd();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ImagePreviewActivity.this, R.string.message_try_again, Toast.LENGTH_LONG).show();
                    }


                }
            });
        }
    }

    @Override
    public void onDestroy() {
        FrameLayout adFrameLayout = findViewById(R.id.fl_ad_holder);
        LayoutHelper.checkChildViews(adFrameLayout);
        super.onDestroy();
    }

}
