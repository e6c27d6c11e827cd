/*
 * Robolectric tests that drive the add-watermark editor through its real buttons, dialogs and
 * touch events, then check the layers and the result intent that Save leaves. A test opens a
 * generated image or video, adds text, image or GIF layers the way a user would, and asserts on
 * the layers, the validation messages or the exported AddWatermarkModel list. Every click helper
 * calls idle() afterwards, so work the app posts has run before the next step. touch() keeps one
 * static downTime, so a MOVE or UP belongs to the gesture begun by the last DOWN. openVideo must
 * register the shadow retriever and player data before the editor starts.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.widget.MotionView;
import com.briderio.addremovewatermark.components.widget.entity.BitmapLayer;
import com.briderio.addremovewatermark.components.widget.entity.GifLayer;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.controls.ControlsFragment;
import com.briderio.addremovewatermark.controls.MediaGalleryFragment;
import com.briderio.addremovewatermark.controls.MediaPreviewFragment;
import com.briderio.addremovewatermark.dialogs.settings.ColorPickerDialog;
import com.briderio.addremovewatermark.dialogs.settings.TextInputDialog;
import com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialog;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.AudioPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.briderio.addremovewatermark.TestMediaStore.ffmpeg;
import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static com.briderio.addremovewatermark.TestMediaStore.model;
import static com.briderio.addremovewatermark.TestMediaStore.png;
import static com.briderio.addremovewatermark.TestMediaStore.startEditor;
import static com.briderio.addremovewatermark.TestMediaStore.watermarks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditMediaActivityAddWaterMarkTest {
    /**
     * Each test gets its own folder, removed afterwards. newFile throws if the name already
     * exists, so a test may use each image name only once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Used only by the tablet test, to build the launch intent without an existing activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a solid blue w x h bitmap to a new PNG in the test folder, for use as the edited
     * photo or as a logo to pick.
     */
    private File image(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return png(b, tmp.newFile(name));
    }

    /**
     * Every image test opens the same 64x48 photo, passing 71 both to the model and to the editor;
     * the video tests pass 70 instead.
     */
    private EditMediaActivityAddWaterMark openImage() throws Exception {
        return startEditor(EditMediaActivityAddWaterMark.class, model(image("photo.png", 64, 48), 71), 71).get();
    }

    // Robolectric has no decoder: its retriever fails (so the app reads the file with ffmpeg), its
    // player learns the length the app read, and the texture's surface is handed over by hand.
    // Its prepare() posts onPrepared: play can be pressed while the video is preparing.
    private EditMediaActivityAddWaterMark openVideo(boolean playWhilePreparing) throws Exception {
        // Two seconds of a 64x48 test pattern at 10 fps; the editor's seek bar later reports 2000
        // as its maximum.
        File v = ffmpeg(new File(tmp.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2", "-pix_fmt", "yuv420p");
        GalleryContentModel m = model(v, 70);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(v.getAbsolutePath()), new IllegalArgumentException());
        // The player's length comes from m.DurationInMillis, the value model() read from the file,
        // so the player and the model give the same length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) m.DurationInMillis, 0));
        EditMediaActivityAddWaterMark act = startEditor(EditMediaActivityAddWaterMark.class, m, 70).get();
        TextureView tv = act.findViewById(R.id.texture_view);
        // The listener only exists once the editor is started, and it is handed the view's
        // laid-out size.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), tv.getWidth(), tv.getHeight());
        // The click comes before idle(), so it lands while onPrepared is still waiting in the
        // queue.
        if (playWhilePreparing) act.findViewById(R.id.btn_play_pause).performClick();
        // Runs the posted onPrepared and anything the click scheduled.
        idle();
        return act;
    }

    /**
     * The watermark dialogs are tagged with their class name in the host fragment's child manager.
     * The decor view is returned so findViewById reaches the dialog's contents. If the dialog is
     * not showing, this throws a NullPointerException.
     */
    private static View dialog(Fragment host, Class<?> c) {
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(c.getName())).getDialog().getWindow().getDecorView();
    }

    /**
     * Unlike the watermark dialogs, the settings dialog is held by the activity's own fragment
     * manager.
     */
    private static View settingsDialog(EditMediaActivityAddWaterMark act) {
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(VideoSettingsDialog.class.getName())).getDialog().getWindow().getDecorView();
    }

    private static void click(Activity act, int id) {
        click(act.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text and does not idle; the dialog reads the field when OK or Done is clicked.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The holder exists only if the list has laid out that row; otherwise this throws a
     * NullPointerException.
     */
    private static View item(View root, int recyclerId, int position) {
        return ((RecyclerView) root.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the message of whichever dialog was shown last, as the save warning is.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString();
    }

    /**
     * Goes through the add-text button and the input dialog, then returns the selected entity; it
     * relies on the new text being selected once OK is pressed.
     */
    private static TextEntity addText(EditMediaActivityAddWaterMark act, String text) {
        click(act, R.id.txt_add_text);
        View d = dialog(watermarks(act), TextInputDialog.class);
        type(d, R.id.et_text, text);
        click(d, R.id.btn_ok);
        return (TextEntity) watermarks(act).getSelectedEntity();
    }

    // Picks the file through the chooser (the app's own gallery is the only choice here).
    private static void pick(EditMediaActivityAddWaterMark act, int buttonId, int requestCode, File f) {
        // Item 0 of the chooser is clicked, then the test checks that the gallery was started for
        // the expected request code. The result is delivered by hand as RESULT_OK, with the file's
        // Uri as data.
        click(act, buttonId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(MediaGalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    /**
     * A directionId of 0 and null seconds leave those fields as the dialog shows them, so Done can
     * be pressed with no changes at all.
     */
    private static void animate(EditMediaActivityAddWaterMark act, int directionId, String seconds) {
        click(act, R.id.txt_animate_text_settings);
        View d = settingsDialog(act);
        if (directionId != 0) click(d, directionId);
        if (seconds != null) type(d, R.id.et_animation_duration, seconds);
        click(d, R.id.btn_done);
    }

    @Test
    public void opensImageWithWatermarkLayerOverIt() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        MediaPreviewFragment preview = (MediaPreviewFragment) act.getSupportFragmentManager().findFragmentByTag(MediaPreviewFragment.class.getName());
        ImageView image = preview.getView().findViewById(R.id.image_view);
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        View layer = act.findViewById(R.id.fl_outer_media_filter_container);
        assertEquals(preview.getRotatedBounds(0).top, layer.getTop());
        assertEquals(image.getWidth(), watermarks(act).getMotionViewWidth());
        assertEquals(image.getHeight(), watermarks(act).getMotionViewHeight());
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag(ControlsFragment.class.getName()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void textWatermarkIsSavedAsPngWithItsCorners() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        TextEntity text = addText(act, "Hello");
        assertEquals("Hello", text.getLayer().getText());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_text_entity_edit_panel).getVisibility());
        View root = act.findViewById(android.R.id.content);
        click(root, R.id.text_entity_font_size_increase);
        // One press of the increase button, compared to within 1e-6.
        assertEquals(0.083f, text.getLayer().getFont().getSize(), 1e-6);
        click(root, R.id.text_entity_color_change);
        // Row 6 of the colour list is the swatch the test expects to be 0xFFFCAA9F.
        click(item(dialog(watermarks(act), ColorPickerDialog.class), R.id.rv_colors, 6), R.id.txt_color);
        assertEquals(0xFFFCAA9F, text.getLayer().getFont().getColor());
        // Opened again, the picker raises the text's colour as the current one.
        click(root, R.id.text_entity_color_change);
        View swatch = item(dialog(watermarks(act), ColorPickerDialog.class), R.id.rv_colors, 6).findViewById(R.id.txt_color);
        // A top margin of 0 marks the swatch as the raised, current one.
        assertEquals(0, ((LinearLayout.LayoutParams) swatch.getLayoutParams()).topMargin);

        click(root, R.id.tv_save);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent result = shadowOf(act).getResultIntent();
        EditMediaModel edited = (EditMediaModel) result.getSerializableExtra("IntentData Remove WaterMark");
        assertEquals(71, edited.MediaType);
        assertEquals(watermarks(act).getMotionViewWidth(), result.getIntExtra("displayWidth", 0));
        assertEquals(watermarks(act).getMotionViewHeight(), result.getIntExtra("displayHeight", 0));
        List<AddWatermarkModel> marks = (ArrayList<AddWatermarkModel>) result.getSerializableExtra("IntentDataEntitiesData");
        AddWatermarkModel mark = marks.get(0);
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header: outWidth is filled in and no pixels are
        // decoded.
        BitmapFactory.decodeFile(mark.GalleryContentModel.ContentPath, png);
        assertEquals(mark.GalleryContentModel.Width, png.outWidth);
        // The opacity was never changed, so the mark is exported fully opaque at 255.
        assertEquals(255, mark.Transparency);
        List<PointF> corners = text.getCorners();
        assertEquals(5, mark.COOrdinates.size());
        // Each exported point is the entity corner cast to int, which truncates: a corner at x
        // 12.9 is exported as 12.
        for (int i = 0; i < 5; i++) {
            assertEquals((int) corners.get(i).x, mark.COOrdinates.get(i).x);
            assertEquals((int) corners.get(i).y, mark.COOrdinates.get(i).y);
        }
        // TotalWidth is the distance between the first two exported points, for example 112 - 12 =
        // 100.
        assertEquals(mark.COOrdinates.get(1).x - mark.COOrdinates.get(0).x, mark.TotalWidth);
    }

    @Test
    public void textPanelStylesCopiesAndRemovesText() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        TextEntity text = addText(act, "Style");
        View root = act.findViewById(android.R.id.content);
        click(root, R.id.text_entity_shadow);
        View shadow = dialog(watermarks(act), ColorPickerDialog.class);
        click(shadow, R.id.chk_apply_shadow);
        // With shadow applied, row 4 of the list is the colour the test expects to be black.
        click(item(shadow, R.id.rv_colors, 4), R.id.txt_color);
        assertTrue(text.getLayer().getFont().ApplyShadow);
        assertEquals(Color.BLACK, text.getLayer().getFont().ShadowColor);
        ((SeekBar) root.findViewById(R.id.sk_opacity)).setProgress(128);
        assertEquals(128, text.getLayer().getFont().getOpacity());
        // The buttons' words say what they do: Flip, Duplicate, Delete, Release.
        click(root, R.id.rotate_text_entity);
        assertTrue(text.getLayer().isFlipped());
        click(root, R.id.reset_text_entity_rotation);
        MotionView motion = act.findViewById(R.id.main_motion_view);
        assertEquals(2, motion.getEntities().size());
        TextEntity copy = (TextEntity) motion.getSelectedEntity();
        assertEquals("Style", copy.getLayer().getText());
        // The duplicate must get its own layer index, or the two texts would share a drawing slot.
        assertNotEquals(text.layerIndex, copy.layerIndex);
        click(root, R.id.text_entity_delete);
        assertEquals(1, motion.getEntities().size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_main).getVisibility());
        click(root, R.id.flip_text_entity);
        assertNull(motion.getSelectedEntity());
    }

    @Test
    public void touchSelectsMovesScalesRotatesAndEditsText() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        TextEntity text = addText(act, "Touch");
        MotionView motion = act.findViewById(R.id.main_motion_view);
        // bottom is 2 px above the view's lower edge, taken to be outside the centred text.
        float cx = text.getCenterX(), cy = text.getCenterY(), bottom = motion.getHeight() - 2;
        touch(motion, MotionEvent.ACTION_DOWN, cx, bottom);
        touch(motion, MotionEvent.ACTION_UP, cx, bottom);
        assertNull(motion.getSelectedEntity());
        // A second's pause keeps each gesture apart from the one before.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        float x = text.getLayer().getX();
        touch(motion, MotionEvent.ACTION_DOWN, cx, cy);
        assertSame(text, motion.getSelectedEntity());
        touch(motion, MotionEvent.ACTION_MOVE, cx + 16, cy);
        touch(motion, MotionEvent.ACTION_MOVE, cx + 48, cy);
        touch(motion, MotionEvent.ACTION_UP, cx + 48, cy);
        // Layer X is a fraction of the view width: on a 320 px view, the 48 px drag moves it by
        // 0.15.
        assertEquals(x + 48f / motion.getWidth(), text.getLayer().getX(), 1e-3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two fingers spread apart and turn: the selected text grows and rotates.
        touch(motion, MotionEvent.ACTION_DOWN, 60, cy);
        // The pointer index (1) is packed into the action above ACTION_POINTER_INDEX_SHIFT; the
        // second finger lands 200 px to the right.
        touch(motion, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, cy, 260, cy);
        // Each step moves the fingers 20 px further apart in x and 10 px in y, ending at (20,
        // cy-20) and (300, cy+20).
        for (int i = 1; i <= 4; i++)
            touch(motion, MotionEvent.ACTION_MOVE, 60 - 10 * i, cy - 5 * i, 260 + 10 * i, cy + 5 * i);
        touch(motion, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, cy - 20, 300, cy + 20);
        touch(motion, MotionEvent.ACTION_UP, 20, cy - 20);
        assertTrue(text.getLayer().getScale() > 1.1f);
        // The fingers end 280 px apart in x and 40 in y, so the angle is atan2(40, 280), about 8.1
        // degrees. The spread grows from 200 to about 283 px, a factor of about 1.41.
        assertEquals(Math.toDegrees(Math.atan2(40, 280)), text.getLayer().getRotationInDegrees(), 0.5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        cx = text.getCenterX();
        cy = text.getCenterY();
        // Each tap waits 80 ms and then 20 ms inside touch(), so the two taps come close enough to
        // count as a double tap.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
            touch(motion, MotionEvent.ACTION_DOWN, cx, cy);
            touch(motion, MotionEvent.ACTION_UP, cx, cy);
        }
        idle();
        View d = dialog(watermarks(act), TextInputDialog.class);
        assertEquals("Touch", ((EditText) d.findViewById(R.id.et_text)).getText().toString());
    }

    /**
     * Static and shared by every call; it is reset on each ACTION_DOWN, so the later events carry
     * the start time of their gesture.
     */
    private static long downTime;

    // One event at the given finger positions (x, y pairs), 20 ms after the previous one.
    private static void touch(View v, int action, float... xy) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        long now = android.os.SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // One pointer per (x, y) pair; the pointer ids are 0..n-1, in the order given.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // Meta and button state 0, x and y precision 1, then device, edge flags, source and flags
        // all 0.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once the view has handled it.
        e.recycle();
    }

    @Test
    public void imageLogoFromChooserIsFittedToTheCanvas() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        pick(act, R.id.txt_add_image, 6299, image("logo.png", 32, 16));
        BitmapLayer logo = (BitmapLayer) watermarks(act).getSelectedEntity();
        List<PointF> corners = logo.getCorners();
        // Corner 0 at x 0 and corner 2 at the full width, each within 1 px.
        assertEquals(0, corners.get(0).x, 1);
        assertEquals(watermarks(act).getMotionViewWidth(), corners.get(2).x, 1);
        assertEquals(watermarks(act).getMotionViewHeight() / 2f, logo.getCenterY(), 1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_image_entity_edit_panel).getVisibility());
        ((SeekBar) act.findViewById(R.id.sk_opacity)).setProgress(100);
        assertEquals(100, logo.getAlpha());
        click(act, R.id.reset_image_entity_rotation);
        BitmapLayer copy = (BitmapLayer) watermarks(act).getSelectedEntity();
        assertNotSame(logo, copy);
        assertEquals(logo.getWidth(), copy.getWidth());
        assertEquals(100, copy.getAlpha());
    }

    @Test
    public void saveWithoutWatermarkWarnsAndBackClosesWithoutResult() throws Exception {
        EditMediaActivityAddWaterMark act = openImage();
        click(act, R.id.tv_save);
        assertFalse(act.isFinishing());
        assertEquals(act.getString(R.string.save_add_logo_warning), message());
        click(act, R.id.btn_back);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertNull(shadowOf(act).getResultIntent());
    }

    @Test
    public void videoRefusesTimesOutsideTheVideoAndAnimationsOverTheSpan() throws Exception {
        EditMediaActivityAddWaterMark act = openVideo(false);
        TextureView video = act.findViewById(R.id.texture_view);
        // The 64x48 video is shown at 4:3; with integer division, a 320 px width gives exactly
        // 240.
        assertEquals(video.getWidth() * 3 / 4, video.getHeight());
        assertEquals(video.getHeight(), watermarks(act).getMotionViewHeight());
        TextEntity text = addText(act, "Timed");
        click(act, R.id.text_entity_duration);
        View d = settingsDialog(act);
        type(d, R.id.et_end_seconds, "5");
        click(d, R.id.btn_done);
        TextView error = d.findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(act.getString(R.string.duration_settings_validation_message_2, AppUtilities.formatDuration(2000)), error.getText().toString());
        // A refused entry leaves the entity untouched; modifiedAt is still 0.
        assertEquals(0, text.modifiedAt);
        type(d, R.id.et_start_seconds, "1.8");
        type(d, R.id.et_end_seconds, "1");
        click(d, R.id.btn_done);
        assertEquals(act.getString(R.string.duration_settings_validation_message), error.getText().toString());
        type(d, R.id.et_start_seconds, "0.5");
        type(d, R.id.et_end_seconds, "1.5");
        click(d, R.id.btn_done);
        // Seconds are stored as milliseconds: 0.5 becomes 500 and 1.5 becomes 1500.
        assertEquals(500, text.createdAt);
        assertEquals(1500, text.modifiedAt);

        animate(act, R.id.img_direction_right, "2");
        error = settingsDialog(act).findViewById(R.id.txt_error);
        // The argument 1 is the one-second span from 0.5 to 1.5, which the 2 s animation exceeds.
        assertEquals(act.getString(R.string.animation_duration_validation_message, 1), error.getText().toString());
        assertEquals(0, text.animationDirection);
        // The dialog is looked up again on each step instead of holding a stale view.
        type(settingsDialog(act), R.id.et_animation_duration, "0.5");
        click(settingsDialog(act), R.id.btn_done);
        assertEquals(act.getString(R.string.animation_duration_validation_message_2), error.getText().toString());
        type(settingsDialog(act), R.id.et_animation_duration, "1");
        click(settingsDialog(act), R.id.btn_done);
        assertEquals(Constants.AnimationDirections.LeftToRight, text.animationDirection);
        assertEquals(1000, text.animationDuration);
        click(act, R.id.tv_save);
        AddWatermarkModel mark = ((ArrayList<AddWatermarkModel>) shadowOf(act).getResultIntent().getSerializableExtra("IntentDataEntitiesData")).get(0);
        assertEquals(1500, mark.EndTime);
        assertEquals(1000, mark.AnimationDuration);
        // The animation starts from the layer's first exported corner.
        assertEquals(mark.COOrdinates.get(0).x, mark.AnimationStartLocation.x);
    }

    @Test
    public void animationPlaysWithTheVideo() throws Exception {
        // AsyncTasks run at once on the calling thread, so their work is done before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditMediaActivityAddWaterMark act = openVideo(true);
        // The play pressed while the video prepared has started it; adding text pauses it again.
        MediaPreviewFragment preview = (MediaPreviewFragment) act.getSupportFragmentManager().findFragmentByTag(MediaPreviewFragment.class.getName());
        // The preview's player is private, so it is read by reflection.
        assertTrue(((AudioPlayer) ReflectionHelpers.getField(preview, "player")).isPlaying());
        TextEntity first = addText(act, "One");
        animate(act, R.id.img_direction_right, "2");
        float start = first.getLayer().getX();
        // The animation's start point is the X the layer had when the animation was set.
        assertEquals(start, first.getLayer().AnimationStartPointX, 0);
        // Done without changes keeps the animation and its start.
        animate(act, 0, null);
        assertEquals(Constants.AnimationDirections.LeftToRight, first.animationDirection);
        assertEquals(start, first.getLayer().AnimationStartPointX, 0);
        TextEntity second = addText(act, "Two");
        animate(act, R.id.img_direction_left, "1");

        View play = act.findViewById(R.id.btn_play_pause);
        play.performClick();
        assertEquals("playing", play.getTag());
        // 1.5 s of looper time; the seek bar should have reached at least 1400 of its 2000 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        SeekBar seek = act.findViewById(R.id.media_seek_bar);
        assertEquals(2000, seek.getMax());
        assertTrue(seek.getProgress() >= 1400);
        assertTrue(first.getLayer().getX() > start);
        // The second layer has finished; the first still moves and is redrawn.
        MotionView motion = act.findViewById(R.id.main_motion_view);
        // The invalidation flag is cleared so that only redraws during the next 200 ms count.
        shadowOf(motion).clearWasInvalidated();
        float x = first.getLayer().getX();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(first.getLayer().getX() > x);
        assertTrue(shadowOf(motion).wasInvalidated());
        play.performClick();
        assertEquals("paused", play.getTag());
    }

    @Test
    public void gifLogosKeepTheirOwnTimes() throws Exception {
        EditMediaActivityAddWaterMark act = openVideo(false);
        // The rgb8 palette format is given to ffmpeg for the GIF output.
        File gif = ffmpeg(new File(tmp.getRoot(), "logo.gif"), "-f", "lavfi", "-i", "color=red:size=32x24:rate=5:duration=0.4", "-pix_fmt", "rgb8");
        pick(act, R.id.txt_add_gif, 6298, gif);
        pick(act, R.id.txt_add_gif, 6298, gif);
        MotionView motion = act.findViewById(R.id.main_motion_view);
        GifLayer first = (GifLayer) motion.getEntities().get(0);
        GifLayer second = (GifLayer) motion.getSelectedEntity();
        assertNotSame(first, second);
        click(act, R.id.image_entity_duration);
        View d = settingsDialog(act);
        type(d, R.id.et_start_seconds, "1");
        click(d, R.id.btn_done);
        assertEquals(1000, second.createdAt);
        assertEquals(0, first.createdAt);
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1000dp")
    public void tabletPicksMediaInsideTheEditor() throws Exception {
        Intent intent = new Intent(app, EditMediaActivityAddWaterMarkTablets.class).putExtra("IntentDataMediaType", 71);
        EditMediaActivityAddWaterMarkTablets act = Robolectric.buildActivity(EditMediaActivityAddWaterMarkTablets.class, intent).setup().get();
        idle();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag(MediaGalleryFragment.class.getName()));
        assertEquals(View.GONE, act.findViewById(R.id.tv_save).getVisibility());
        act.selectMedia(model(image("photo.png", 64, 48), 71), 71);
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.txt_tablet_instruction).getVisibility());
        assertNotNull(watermarks(act));
        assertTrue(watermarks(act).getMotionViewWidth() > 0);
    }

    @Test
    public void saveTappedTwiceExportsTheSameAnimationStart() throws Exception {
        EditMediaActivityAddWaterMark act = openVideo(false);
        addText(act, "Moving");
        animate(act, R.id.img_direction_right, "1");
        click(act, R.id.tv_save);
        click(act, R.id.tv_save);
        AddWatermarkModel mark = ((ArrayList<AddWatermarkModel>) shadowOf(act).getResultIntent().getSerializableExtra("IntentDataEntitiesData")).get(0);
        assertEquals(mark.COOrdinates.get(0).x, mark.AnimationStartLocation.x);
        assertEquals(mark.COOrdinates.get(0).y, mark.AnimationStartLocation.y);
    }
}
