/*
 * Robolectric tests of the remove-watermark editor, run with native graphics so bitmaps hold real
 * pixels for the preview and magnifier checks. The helpers at the end build the media (an image
 * with two red logos, an EXIF-turned JPEG, an ffmpeg video registered with the shadow retriever
 * and player), open the editor, and send drags or multi-finger events to the overlays. saved()
 * presses Save and copies the result through Java serialization, the way a receiving activity
 * would get it. Screen coordinates divided by 5 give the media-pixel values the assertions check.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.PencilOverlayView;
import com.briderio.addremovewatermark.components.RectangleOverlayView;
import com.briderio.addremovewatermark.controls.MediaGalleryFragment;
import com.briderio.addremovewatermark.controls.MediaPreviewFragment;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static com.briderio.addremovewatermark.TestMediaStore.ffmpeg;
import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static com.briderio.addremovewatermark.TestMediaStore.model;
import static com.briderio.addremovewatermark.TestMediaStore.png;
import static com.briderio.addremovewatermark.TestMediaStore.startEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remove-watermark editor on a 64x48 image (shown at 320x240) and a 64x48 video, both made
 * here. Touches go to the overlays in their own coordinates, 5 screen px per media px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMediaRemoveWaterMarkActivityTest {

    @Test
    public void rectanglesAddDeleteAndSaveInMediaPixels() throws Exception {
        // Covers drawing, moving and resizing a rectangle, adding it, then drawing and deleting a
        // second one; only the first is saved.
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.tv_save);
        // no area: the validation message, the screen stays
        assertEquals(a.getString(R.string.remove_logo_validation_message), dialogMessage());
        assertFalse(a.isFinishing());

        View overlay = a.findViewById(R.id.rectangle_overlay_view);
        // Screen rectangle 40..120 by 40..100.
        drag(overlay, 40, 40, 120, 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add).getVisibility());
        // preview is offered only after more than 15 conversions
        assertEquals(View.GONE, a.findViewById(R.id.btn_preview).getVisibility());
        drag(overlay, 80, 70, 100, 80);     // moved by (20, 10)
        drag(overlay, 140, 110, 160, 120);  // its bottom-right corner dragged
        // The moves make it 60..160 by 50..120; add keeps it as a finished area.
        click(a, R.id.btn_add);
        drag(overlay, 200, 150, 280, 200);
        // Removes the rectangle just drawn at 200..280 by 150..200.
        click(a, R.id.btn_delete);

        EditMediaModel m = saved(a);
        assertEquals(Constants.RemoveLOGOFilterDelogo, m.RemoveLOGOFilterType);
        assertEquals(1, m.RemoveWatermarkModels.size());
        // 60/5 = 12, 50/5 = 10, 160/5 = 32, 120/5 = 24.
        assertRect(12, 10, 32, 24, m.RemoveWatermarkModels.get(0).LOGORectangle);
    }

    @Test
    public void pencilPathUndoAndSave() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.btn_delogo_path);
        PencilOverlayView pencil = a.findViewById(R.id.pencil_overlay_view);
        // the magnifier shows the media under the finger: the red logo at (100, 100)
        assertEquals(Color.RED, a.getBitmapArea(new Point(100, 100), 100, 100).getPixel(50, 50));

        // A closed square from 100..200 by 60..160 on screen, which is 20..40 by 12..32 in media
        // pixels.
        drag(pencil, 100, 60, 200, 60, 200, 160, 100, 160, 100, 60);
        assertEquals(1, pencil.getCompletedPaths().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
        click(a, R.id.btn_delete);
        assertEquals(0, pencil.getCompletedPaths().size());
        assertEquals(View.GONE, a.findViewById(R.id.btn_delete).getVisibility());

        drag(pencil, 100, 60, 200, 60, 200, 160, 100, 160, 100, 60);
        EditMediaModel m = saved(a);
        assertEquals(Constants.RemoveLOGOFilterDelogo, m.RemoveLOGOFilterType);
        assertEquals(1, m.RemoveWatermarkModels.size());
        RectF bounds = new RectF();
        // The bounds are read only after drawThisPath has been called on the path that came back
        // from serialization.
        m.RemoveWatermarkModels.get(0).LOGOPath.drawThisPath();
        m.RemoveWatermarkModels.get(0).LOGOPath.computeBounds(bounds, true);
        assertRect(20, 12, 40, 32, bounds);
    }

    @Test
    public void cropBackToDelogoAndCropSaved() throws Exception {
        // Switching to crop and back swaps the overlays; the crop is then saved as a single
        // crop-type area.
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.img_crop);
        assertNotNull(a.findViewById(R.id.overlay_view));
        click(a, R.id.img_delogo);
        assertNotNull(a.findViewById(R.id.rectangle_overlay_view));
        assertEquals(null, a.findViewById(R.id.overlay_view));

        click(a, R.id.img_crop);
        View crop = a.findViewById(R.id.overlay_view);
        // Grabs the left edge at mid-height and moves it to x 80, which is media x 16.
        drag(crop, 0, 120, 80, 120);   // left edge to x 80
        // Grabs the top edge at mid-width and moves it to y 60, which is media y 12.
        drag(crop, 160, 0, 160, 60);   // top edge to y 60
        EditMediaModel m = saved(a);
        assertEquals(Constants.RemoveLOGOFilterCrop, m.RemoveLOGOFilterType);
        assertEquals(1, m.RemoveWatermarkModels.size());
        // right and bottom are pulled inside the frame
        assertRect(16, 12, 63, 47, m.RemoveWatermarkModels.get(0).LOGORectangle);
    }

    @Test
    public void zoomKeepsAreasAndBack() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        drag(a.findViewById(R.id.rectangle_overlay_view), 40, 40, 120, 100);
        click(a, R.id.btn_zoom_area);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_crop).getVisibility());
        click(a, R.id.btn_zoom_area);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_save).getVisibility());
        assertRect(8, 8, 24, 20, saved(a).RemoveWatermarkModels.get(0).LOGORectangle);
    }

    @Test
    public void previewRemovesTheLogosInsideTheAreas() throws Exception {
        // Stores 16 conversions in the default shared preferences, above the 15 needed for Preview
        // to show.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putInt("PreferenceTotalVideosConverted", 16).commit();
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        // a rectangle (delogo) round the left logo, a pencil path (removelogo mask) round the right one
        drag(a.findViewById(R.id.rectangle_overlay_view), 30, 70, 130, 170);
        click(a, R.id.btn_delogo_path);
        // Screen 190..290 by 70..170 is media 38..58 by 14..34, which covers the right logo.
        drag(a.findViewById(R.id.pencil_overlay_view), 190, 70, 290, 70, 290, 170, 190, 170, 190, 70);
        preview(a);
        // the areas take no touches under the preview
        assertFalse(a.findViewById(R.id.rectangle_overlay_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        Bitmap out = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
        a.onBackPressed();  // closes the preview, not the screen
        assertFalse(a.isFinishing());
        Bitmap in = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // the red logos take the blue around them; outside the areas the frame stays blue
        for (int x : new int[]{80, 240}) {
            assertEquals(Color.RED, in.getPixel(x, 120));
            // The thresholds allow blending: the logo pixel only has to turn mostly blue, not pure
            // blue.
            assertTrue(x + ": " + Integer.toHexString(out.getPixel(x, 120)), Color.red(out.getPixel(x, 120)) < 100 && Color.blue(out.getPixel(x, 120)) > 150);
        }
        // Screen point (160, 20) is media (32, 4), outside both areas, so it must stay almost pure
        // blue.
        assertTrue(Color.red(out.getPixel(160, 20)) < 30 && Color.blue(out.getPixel(160, 20)) > 220);
    }

    @Test
    public void videoOpensAndCarriesTimeRange() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(video("clip.mp4"), 70);
        assertFalse(a.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        surfaceReady(a);
        // the timeline (230 px, 12 px handles) maps 12..218 to 0..2000 ms
        View timeline = a.findViewById(R.id.v_timeline);
        click(a, R.id.txt_custom_duration);
        // The left handle is grabbed at 6 and moved to 63.5: (63.5 - 12) / 206 * 2000 = 500 ms.
        drag(timeline, 6, 24, 63.5f, 24);
        // The right handle is grabbed at 224 and moved to 166.5: (166.5 - 12) / 206 * 2000 = 1500
        // ms.
        drag(timeline, 224, 24, 166.5f, 24);
        click(a, R.id.btn_remove_duration_filter);
        assertEquals(View.GONE, a.findViewById(R.id.ll_timeline).getVisibility());
        // Removing the duration filter brings start plus end back to 0.
        assertEquals(0, a.editMediaModel.StartTime + a.editMediaModel.EndTime);

        click(a, R.id.txt_custom_duration);
        drag(timeline, 6, 24, 63.5f, 24);
        drag(timeline, 224, 24, 166.5f, 24);
        drag(a.findViewById(R.id.rectangle_overlay_view), 40, 40, 120, 100);
        EditMediaModel m = saved(a);
        assertEquals(500, m.StartTime);
        assertEquals(1500, m.EndTime);
        assertRect(8, 8, 24, 20, m.RemoveWatermarkModels.get(0).LOGORectangle);
    }

    @Test
    public void areasOfImageTurned180AreScaledToo() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(turned(ExifInterface.ORIENTATION_ROTATE_180), 71);
        assertEquals(180, a.editMediaModel.EditingMedia.Rotation);
        drag(a.findViewById(R.id.rectangle_overlay_view), 40, 40, 120, 100);
        assertRect(8, 8, 24, 20, saved(a).RemoveWatermarkModels.get(0).LOGORectangle);
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void tabletPicksVideosInItsOwnGallery() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMediaActivityRemoveWaterMarkTablets.class)
                .putExtra("IntentDataMediaType", 70);
        EditMediaActivityRemoveWaterMarkTablets a = Robolectric.buildActivity(EditMediaActivityRemoveWaterMarkTablets.class, intent).setup().get();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MediaGalleryFragment.class.getName()));
        assertEquals(View.GONE, a.findViewById(R.id.tv_save).getVisibility());

        a.selectMedia(model(video("first.mp4"), 70), 70);
        idle();
        surfaceReady(a);
        RectangleOverlayView rectangles = a.findViewById(R.id.rectangle_overlay_view);
        drag(rectangles, 40, 40, 120, 100);
        assertTrue(rectangles.hasRectangle());
        // another pick starts without the first video's areas
        a.selectMedia(model(video("second.mp4"), 70), 70);
        idle();
        assertFalse(rectangles.hasRectangle());
        click(a, R.id.btn_settings);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(VideoSettingsDialog.class.getName()));
    }

    @Test
    public void magnifierAndStrokesFollowEachFinger() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.btn_delogo_path);
        PencilOverlayView pencil = a.findViewById(R.id.pencil_overlay_view);
        // Pointer id 0 comes down at (160, 200) and moves to (240, 120).
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 160, 200));
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 240, 120));
        Bitmap shown = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        pencil.draw(new Canvas(shown));
        // the magnifier (96x72 at the top left) shows the right logo, now under the finger
        assertEquals(Color.RED, shown.getPixel(48, 36));
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 240, 120));

        // a second finger goes on drawing after the first one is lifted
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20, 20));
        // Pointer id 1 comes down at (100, 60) as pointer index 1.
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 20, 20, 1, 100, 60));
        // No index bits means pointer index 0, so id 0 is lifted and id 1 stays down.
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 20, 20, 1, 100, 60));
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 200, 60));
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 200, 160));
        pencil.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 100, 160));
        assertEquals(2, pencil.getCompletedPaths().size());
        RectF bounds = new RectF();
        pencil.getCompletedPaths().get(1).LOGOPath.computeBounds(bounds, true);
        // These completed paths are still in screen coordinates, running from id 1's landing point
        // to its last move.
        assertRect(100, 60, 200, 160, bounds);
    }

    @Test
    public void deletedAreaLeavesNoSelectionAndAreasOutliveReattaching() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.btn_delogo_path);
        PencilOverlayView pencil = a.findViewById(R.id.pencil_overlay_view);
        drag(pencil, 30, 70, 130, 70, 130, 170, 30, 170, 30, 70);
        drag(pencil, 190, 70, 290, 70, 290, 170, 190, 170, 190, 70);
        ViewGroup parent = (ViewGroup) pencil.getParent();
        int at = parent.indexOfChild(pencil);
        parent.removeView(pencil);
        parent.addView(pencil, at);
        assertEquals(2, pencil.getCompletedPaths().size());

        // A single point is a down and up in the same place, at media (16, 24), inside the first
        // square.
        drag(pencil, 80, 120);  // a tap selects the first area
        click(a, R.id.btn_delete);
        assertEquals(1, pencil.getCompletedPaths().size());
        assertNull(pencil.getSelectedArea());
    }

    @Test
    public void paddedCropOfImageTurned90ComesBackInStoredPixels() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(turned(ExifInterface.ORIENTATION_ROTATE_90), 71);
        click(a, R.id.img_crop);
        // shown upright (48x64): the left quarter cut is the stored frame's bottom quarter
        Rect shown = a.getPreviewRect(false);
        drag(a.findViewById(R.id.overlay_view), 0, shown.height() / 2f, shown.width() / 4f, shown.height() / 2f);
        // 48 - 48/4 = 36 is the new bottom; the right edge is pulled in to 63.
        assertRect(0, 0, 63, 36, a.cropFragment.getScaledBoundingRects(a.editMediaModel.EditingMedia, new Matrix(), true).get(0));
    }

    @Test
    public void pathModeSurvivesZoomAndUnzoom() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        click(a, R.id.btn_delogo_path);
        click(a, R.id.btn_zoom_area);
        click(a, R.id.btn_zoom_area);
        // still drawing paths: the empty rectangle overlay stays hidden
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rectangle_overlay_view).getVisibility());
    }

    @Test
    public void scalingAreasLeavesTheDrawnOnesInPlace() throws Exception {
        EditMediaRemoveWaterMarkActivity a = open(image(), 71);
        drag(a.findViewById(R.id.rectangle_overlay_view), 40, 40, 120, 100);
        click(a, R.id.btn_add);
        click(a, R.id.btn_delogo_path);
        drag(a.findViewById(R.id.pencil_overlay_view), 100, 60, 200, 60, 200, 160, 100, 160, 100, 60);
        // If this call changed the areas in place, the save below would divide them by 5 again,
        // for example 40 to 8 to 1.6.
        a.delogoFragment.getScaledModels(a.editMediaModel.EditingMedia, new Matrix(), false);
        // saving scales the areas once more, from what is on screen
        EditMediaModel m = saved(a);
        assertRect(8, 8, 24, 20, m.RemoveWatermarkModels.get(0).LOGORectangle);
        RectF bounds = new RectF();
        m.RemoveWatermarkModels.get(1).LOGOPath.computeBounds(bounds, true);
        assertRect(20, 12, 40, 32, bounds);
    }

    // --- helpers ---

    /** A touch event over the pointers given as id, x, y, ... */
    static MotionEvent touch(int action, float... idxy) {
        int n = idxy.length / 3;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = (int) idxy[3 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idxy[3 * i + 1];
            at[i].y = idxy[3 * i + 2];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** 64x48 blue with red logos at (8..24, 16..32) and (40..56, 16..32). */
    private static File image() throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 8; x < 56; x++)
            for (int y = 16; y < 32; y++)
                b.setPixel(x, y, x < 24 || x >= 40 ? Color.RED : Color.BLUE);
        // Every test writes the same cache file name, so each call overwrites the last one.
        return png(b, new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png"));
    }

    /** A 64x48 JPEG whose EXIF orientation turns it. */
    private static File turned(int exifOrientation) throws Exception {
        // The pixels are left as created; only the orientation tag matters, and saveAttributes
        // writes it back into the JPEG.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream o = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return jpeg;
    }

    /** 2 s of 64x48 at 10 fps; the platform's metadata reader and player are told about it. */
    static File video(String name) throws Exception {
        // The shadows are keyed by the file path. MediaInfo gives 2000 ms and no preparation
        // delay.
        File f = ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name),
                "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-t", "2", "-pix_fmt", "yuv420p");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return f;
    }

    static EditMediaRemoveWaterMarkActivity open(File media, int mediaType) {
        return startEditor(EditMediaRemoveWaterMarkActivity.class, model(media, mediaType), mediaType).get();
    }

    /** The platform hands the texture view its surface once drawn; the player then prepares. */
    static void surfaceReady(Activity a) {
        // The preview fragment itself takes the surface callback, with the 320x240 size the tests
        // expect.
        MediaPreviewFragment preview = (MediaPreviewFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag(MediaPreviewFragment.class.getName());
        preview.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        idle();
    }

    public static void click(Activity a, int id) {
        // performClick returns true only if a click listener ran, so a button with no listener
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    /** Presses Preview and waits until the preview is rendered. */
    public static void preview(Activity a) throws InterruptedException {
        click(a, R.id.btn_preview);
        for (int i = 0; i < 600 && a.findViewById(R.id.pb_loading).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Down at the first point, moves through the others, up at the last. */
    public static void drag(View v, float... xy) {
        // Each event is stamped t plus its array index, and the up comes after the last move. A
        // single point gives a plain tap.
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0);
        v.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    static String dialogMessage() {
        // Unlike message() in the add-watermark tests, this reads the latest AlertDialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_message)).getText().toString();
    }

    /** Saves and reads the result back the way another activity gets it: serialized. */
    static EditMediaModel saved(Activity a) throws Exception {
        // The screen must be finishing with RESULT_OK. Serialization fails with an exception if
        // anything in the model cannot be serialized.
        click(a, R.id.tv_save);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
            o.writeObject(shadowOf(a).getResultIntent().getSerializableExtra("IntentData Remove WaterMark"));
        }
        try (ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (EditMediaModel) i.readObject();
        }
    }

    static void assertRect(float l, float t, float r, float b, Object rect) {
        // A SerializableRect or a RectF is accepted; any other type throws ClassCastException.
        float[] got = rect instanceof SerializableRect
                ? new float[]{((SerializableRect) rect).left, ((SerializableRect) rect).top, ((SerializableRect) rect).right, ((SerializableRect) rect).bottom}
                : new float[]{((RectF) rect).left, ((RectF) rect).top, ((RectF) rect).right, ((RectF) rect).bottom};
        // All four sides are compared as one rounded string, so a failure shows them all; 11.6
        // rounds to 12 and passes for 12.
        assertEquals(l + "," + t + "," + r + "," + b, Math.round(got[0]) + ".0," + Math.round(got[1]) + ".0," + Math.round(got[2]) + ".0," + Math.round(got[3]) + ".0");
    }
}
