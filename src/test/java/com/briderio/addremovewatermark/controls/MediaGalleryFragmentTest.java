/*
 * Checks that on a tablet configuration the add-watermark-removal editor shows the media gallery
 * itself and hands a tapped image to the editor. One camera image and one exported copy in the
 * app's images folder are registered; the gallery lists only the camera file. Tapping it hides the
 * tablet instruction and shows the save button.
 */
package com.briderio.addremovewatermark.controls;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.activity.EditMediaActivityRemoveWaterMarkTablets;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * The smallest-width qualifier picks the tablet layouts in which the editor holds the gallery
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h1400dp")
public class MediaGalleryFragmentTest {

    @Test
    public void tabletEditorGalleryHandsTappedImageToEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File image = TestMediaStore.ffmpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"),
                "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1");
        File exported = new File(AppUtilities.getImagesFolder(app), "done.png");
        Files.copy(image.toPath(), exported.toPath());
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image, 100);
        // The export has the higher value 200 yet does not list, because it lies in the app's
        // images folder.
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, exported, 200);

        // The same media type extra 71 as the phone gallery tests.
        EditMediaActivityRemoveWaterMarkTablets editor = Robolectric.buildActivity(EditMediaActivityRemoveWaterMarkTablets.class,
                new Intent(app, EditMediaActivityRemoveWaterMarkTablets.class).putExtra("IntentDataMediaType", 71)).setup().get();
        TestMediaStore.idle();
        RecyclerView list = editor.findViewById(R.id.rv_media_gallery);
        assertEquals(1, list.getChildCount());
        assertEquals("a", ((TextView) list.getChildAt(0).findViewById(R.id.txt_mediaName)).getText().toString());

        list.getChildAt(0).performClick();
        TestMediaStore.idle();
        assertEquals(View.GONE, editor.findViewById(R.id.txt_tablet_instruction).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_save).getVisibility());
    }
}
