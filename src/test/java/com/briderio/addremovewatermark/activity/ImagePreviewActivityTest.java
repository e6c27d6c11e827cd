/*
 * Drives the image preview screen under Robolectric with ACTION_VIEW intents whose data is a
 * content URI to a file that ffmpeg generates, then checks which drawable its image view ends up
 * holding. Before each test, TestMediaStore is installed. The show helper builds the activity,
 * calls TestMediaStore.idle and only then reads the view, so the assertions see the state after
 * loading. An intent with no data must instead raise the retry toast.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
    }

    private ImageView show(File media) {
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths, so test media has to be created under external storage.
        Uri uri = FileProvider.getUriForFile(app, "com.briderio.addremovewatermark.provider", media);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, view).setup().get();
        // Runs after setup and before the view lookup, so the drawable is read only once
        // TestMediaStore.idle has returned.
        TestMediaStore.idle();
        return activity.findViewById(R.id.image_view);
    }

    @Test
    public void showsImageScaledToScreen() throws Exception {
        // The lavfi color source with one output frame gives a single 64x48 red image.
        File image = TestMediaStore.ffmpeg(new File(Environment.getExternalStorageDirectory(), "a.png"),
                "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1");
        ImageView view = show(image);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap must fill the view's width and keep the 64:48 ratio. With a view 320 wide,
        // the height is 320 * 48 / 64 = 240, using the same integer division.
        assertEquals(view.getWidth(), shown.getWidth());
        assertEquals(view.getWidth() * 48 / 64, shown.getHeight());
    }

    @Test
    public void showsGifThroughGifDrawable() throws Exception {
        // A 0.2 second blue source at 10 frames per second yields two frames, so the file is an
        // animated GIF.
        File gif = TestMediaStore.ffmpeg(new File(Environment.getExternalStorageDirectory(), "a.gif"),
                "-f", "lavfi", "-i", "color=c=blue:s=64x48:d=0.2:r=10");
        assertTrue(show(gif).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void toastsWithoutImage() {
        // The ACTION_VIEW intent carries no URI, so there is nothing to show and the retry message
        // must be toasted.
        Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(app.getString(R.string.message_try_again), ShadowToast.getTextOfLatestToast());
    }
}
