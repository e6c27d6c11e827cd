/*
 * Drives the watermark-adding editor under Robolectric to check its settings dialog. It covers the
 * video speed choice kept in preferences, templates saved to and listed from LogoTemplateStore,
 * long-press deletion of a template, and prefab logos copied from assets onto the canvas. Each
 * test starts an editor on a generated PNG through launchEditor, opens the dialog with the
 * editor's settings button, and presses views by id. It calls idle after each step, so posted work
 * and fragment transactions finish before the next assertion. The dialog is always looked up by
 * its class-name tag, so a null lookup means it has been dismissed.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static com.briderio.addremovewatermark.TestMediaStore.model;
import static com.briderio.addremovewatermark.TestMediaStore.png;
import static com.briderio.addremovewatermark.TestMediaStore.watermarks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.activity.EditMediaActivityAddWaterMark;
import com.briderio.addremovewatermark.adapter.dbadapters.LogoTemplateStore;
import com.briderio.addremovewatermark.components.widget.MotionView;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.components.widget.entity.BitmapLayer;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.ObjectCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsDialogTest {

    @Before
    public void freshStore() throws Exception {
        // The store is process-wide; each test has a new application and database directory.
        java.lang.reflect.Field instance = LogoTemplateStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field drops the store held from an earlier test. The row counts
        // asserted below rely on each test starting with no saved templates.
        instance.set(null, null);
    }

    /**
     * Shortcut for tests that need only the started activity, not its controller.
     */
    static EditMediaActivityAddWaterMark startEditor(int width, int height) throws Exception {
        return launchEditor(width, height).get();
    }

    /** The add editor, started as MainActivity.launchEditor does, on a width x height image. */
    static ActivityController<EditMediaActivityAddWaterMark> launchEditor(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file name carries the size, so two editors started in one test (64x48 and then
        // 48x64) write separate images into the cache directory.
        File image = png(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), new File(app.getCacheDir(), "photo" + width + "x" + height + ".png"));
        // 71 opens the editor on an image. That is why its settings dialog hides the speed group,
        // as savedTemplateIsListedAndAppliedScaledToAnotherCanvas checks.
        return TestMediaStore.startEditor(EditMediaActivityAddWaterMark.class, model(image, 71), 71);
    }

    static MotionView motionView(EditMediaActivityAddWaterMark editor) {
        // The canvas lives in the watermarks fragment's view, not in the activity's own layout, so
        // it is found through that fragment.
        return watermarks(editor).getView().findViewById(R.id.main_motion_view);
    }

    /** Adds a text layer through the editor's controls. */
    static void addText(EditMediaActivityAddWaterMark editor, String text) {
        // idle runs the click's posted work, so the new text layer exists before setTextContent
        // fills it.
        editor.findViewById(R.id.txt_add_text).performClick();
        idle();
        watermarks(editor).setTextContent(text);
    }

    private static VideoSettingsDialog settings(EditMediaActivityAddWaterMark editor) {
        // Returns null once the dialog is dismissed; the tests use that null to prove that a tap
        // closed it.
        return (VideoSettingsDialog) editor.getSupportFragmentManager().findFragmentByTag(VideoSettingsDialog.class.getName());
    }

    private static View openSettings(EditMediaActivityAddWaterMark editor) {
        // The settings button shows the dialog through a fragment transaction, which only
        // completes after idle. Looking the dialog up any earlier would give null.
        editor.findViewById(R.id.btn_settings).performClick();
        idle();
        return settings(editor).getView();
    }

    private static void saveTemplate(EditMediaActivityAddWaterMark editor, String name) {
        View dialog = openSettings(editor);
        // The first click reveals the name field and the final button. The name is typed before
        // the final save stores the template and closes the dialog.
        dialog.findViewById(R.id.btn_save_template).performClick();
        ((EditText) dialog.findViewById(R.id.et_template_name)).setText(name);
        dialog.findViewById(R.id.btn_save_template_final).performClick();
        idle();
    }

    private static RecyclerView openMyTemplates(EditMediaActivityAddWaterMark editor) {
        View dialog = openSettings(editor);
        // idle lets the template list's adapter bind its rows, so getChildAt returns real row
        // views.
        dialog.findViewById(R.id.btn_my_templates).performClick();
        idle();
        return dialog.findViewById(R.id.rv_logos);
    }

    @Test
    public void chosenSpeedIsSavedAndShownNextTime() throws Exception {
        EditMediaActivityAddWaterMark editor = startEditor(64, 48);
        // As the add editor opens it for a video.
        VideoSettingsDialog.newInstance(70, null, 320, 240).show(editor.getSupportFragmentManager(), VideoSettingsDialog.class.getName());
        idle();
        View dialog = settings(editor).getView();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_ultrafast_speed)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.rb_slow_speed)).setChecked(true);
        dialog.findViewById(R.id.btn_done).performClick();
        idle();

        assertNull(settings(editor));
        // Done stores the slow choice as 620 under PreferenceVideoSelectedSpeed. The fallback 622
        // would only come back if nothing had been written.
        assertEquals(620, AppUtilities.getPreference("PreferenceVideoSelectedSpeed", 622));
        // The remove editor's speed-only form shows the saved choice.
        VideoSettingsDialog.newRemoveLogoInstance(true).show(editor.getSupportFragmentManager(), VideoSettingsDialog.class.getName());
        idle();
        dialog = settings(editor).getView();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_slow_speed)).isChecked());
        // The remove form keeps only the speed group; the template and prefab sections are both
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_my_templates).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_prefeb_logo).getVisibility());
    }

    @Test
    public void savedTemplateIsListedAndAppliedScaledToAnotherCanvas() throws Exception {
        EditMediaActivityAddWaterMark first = startEditor(64, 48);
        addText(first, "Acme");
        View dialog = openSettings(first);
        // An image: no speed choice, and nothing saved yet to list.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_processing_speed).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_my_templates).getVisibility());
        // Dismissing here closes this dialog, so saveTemplate opens a fresh one through the
        // settings button.
        settings(first).dismiss();
        saveTemplate(first, "Logo");
        // Saving the same name twice keeps both rows, and the second one gets a _1 suffix, as the
        // toast shows.
        saveTemplate(first, "Logo");

        assertEquals("Template \"Logo_1\" saved.", ShadowToast.getTextOfLatestToast());
        assertNull(settings(first));
        List<LOGOSTemplates> rows = LogoTemplateStore.getInstance().getAll();
        assertEquals(2, rows.size());
        // The first row is the first save, still named plain Logo.
        LOGOSTemplates row = rows.get(0);
        assertEquals("Logo", row.Name);
        MotionView firstView = motionView(first);
        // The canvas size at the moment of saving is stored with the template, so the template can
        // be rescaled onto a canvas of another size.
        assertEquals(firstView.getWidth(), row.CanvasWidth);
        assertEquals(firstView.getHeight(), row.CanvasHeight);
        // Templates holds the encoded list of layer models. Decoding gives an ArrayList whose
        // first entry is the text layer.
        Template saved = ((ArrayList<Template>) ObjectCodec.decodeObject(row.Templates)).get(0);
        assertEquals("Acme", saved.Text);

        // A portrait image gives a canvas of another size.
        EditMediaActivityAddWaterMark second = startEditor(48, 64);
        MotionView secondView = motionView(second);
        // Both saved rows are listed. Tapping the first one applies it to the second editor and
        // closes the dialog.
        RecyclerView list = openMyTemplates(second);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Logo", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        idle();

        assertNull(settings(second));
        assertEquals(1, secondView.getEntities().size());
        TextEntity applied = (TextEntity) secondView.getEntities().get(0);
        assertEquals("Acme", applied.getLayer().getText());
        // Expected position: the saved top-left point scaled by the ratio of the new canvas size
        // to the saved one, then truncated to int.
        int x = (int) (saved.TopLeftPosition.x * (secondView.getWidth() * 1f / row.CanvasWidth));
        int y = (int) (saved.TopLeftPosition.y * (secondView.getHeight() * 1f / row.CanvasHeight));
        // The portrait canvas is taller than the landscape one it was saved on, so the y ratio is
        // above 1 and y grows.
        assertTrue(secondView.getHeight() != row.CanvasHeight && y > saved.TopLeftPosition.y);
        // The layer keeps its position as a fraction of the view size, so the scaled pixel offset
        // is divided back by the view's width and height.
        assertEquals(x * 1f / secondView.getWidth(), applied.getLayer().getX(), 1e-6);
        assertEquals(y * 1f / secondView.getHeight(), applied.getLayer().getY(), 1e-6);
    }

    @Test
    public void longPressDeletesTemplateAfterConfirmingWithoutApplyingIt() throws Exception {
        EditMediaActivityAddWaterMark editor = startEditor(64, 48);
        addText(editor, "Acme");
        saveTemplate(editor, "Logo");
        RecyclerView list = openMyTemplates(editor);

        // Records the view type of a template row, so the empty row can be told apart from it
        // later.
        int templateRow = list.getAdapter().getItemViewType(0);
        View row = list.getChildAt(0);
        // Both events share one down time, and the up event is stamped 1000 ms later.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by a second, while the finger is still down, passes the
        // long-press timeout. The long-press handler then fires instead of a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // Only the confirmation: the template is not applied and the settings stay open.
        assertEquals(1, motionView(editor).getEntities().size());
        assertTrue(settings(editor) != null);
        // btn_options_a confirms the deletion in the alert.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_options_a).performClick();
        idle();

        assertFalse(LogoTemplateStore.getInstance().hasTemplates());
        // The list falls back to its empty row.
        assertEquals(1, list.getAdapter().getItemCount());
        // A different view type shows that the remaining row is the placeholder, not a stale
        // template row.
        assertTrue(list.getAdapter().getItemViewType(0) != templateRow);
    }

    @Test
    public void prefabTapCopiesAssetAndAddsImageLayer() throws Exception {
        EditMediaActivityAddWaterMark editor = startEditor(64, 48);
        View dialog = openSettings(editor);
        // The prefab button switches the dialog to the prefab list, which holds ten bundled logos.
        dialog.findViewById(R.id.btn_prefab_logos).performClick();
        idle();
        RecyclerView prefabs = dialog.findViewById(R.id.rv_prefab_logo);
        assertEquals(10, prefabs.getAdapter().getItemCount());
        // Index 1 is the logo whose asset is prefab_subscribe_red.png, as the copy path below
        // shows.
        prefabs.getChildAt(1).performClick();
        idle();

        assertNull(settings(editor));
        // The tap copies the asset into the .prefabLOGOS folder under the export directory. The
        // byte comparison proves that the whole file was copied.
        File copy = new File(AppUtilities.getExportDirectory(editor), ".prefabLOGOS/prefab_subscribe_red.png");
        try (InputStream asset = editor.getAssets().open("prefab_logos/prefab_subscribe_red.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        List<BaseLayer> layers = motionView(editor).getEntities();
        assertEquals(1, layers.size());
        assertTrue(layers.get(0) instanceof BitmapLayer);
        // The image layer points at the copied file, not at the asset path.
        assertEquals(copy.getAbsolutePath(), layers.get(0).getModel().ContentPath);
    }

    @Test
    public void templatesAndPrefabsStillApplyAfterRotation() throws Exception {
        // The controller is kept so the activity can be recreated, as on a configuration change.
        ActivityController<EditMediaActivityAddWaterMark> controller = launchEditor(64, 48);
        addText(controller.get(), "Acme");
        saveTemplate(controller.get(), "Logo");
        openMyTemplates(controller.get());
        // The activity is torn down while the My templates list is open. The restored dialog must
        // still reach the new editor when a row is tapped.
        EditMediaActivityAddWaterMark editor = controller.recreate().get();
        idle();
        ((RecyclerView) settings(editor).getView().findViewById(R.id.rv_logos)).getChildAt(0).performClick();
        idle();
        assertNull(settings(editor));
        // Two entities: the text added before recreation, which was kept, plus the applied
        // template's text.
        assertEquals(2, motionView(editor).getEntities().size());

        openSettings(editor).findViewById(R.id.btn_prefab_logos).performClick();
        idle();
        // The same check for the prefab list: recreated while open, a tap on it must still add a
        // third layer.
        editor = controller.recreate().get();
        idle();
        ((RecyclerView) settings(editor).getView().findViewById(R.id.rv_prefab_logo)).getChildAt(1).performClick();
        idle();
        assertNull(settings(editor));
        assertEquals(3, motionView(editor).getEntities().size());
    }
}
