/*
 * Drives the main screen under Robolectric through each of its user flows. The image flow goes
 * from a chooser pick (request 988), through the add-watermark editor (989), to processing (990),
 * and a reprocess result reopens the editor. Other tests cover an image shared in at launch, back
 * navigation between the media and logo panels, the gallery button, drawer header entries, and a
 * premium launch. Each result is fed back with receiveResult on the intent the activity started,
 * so the activity sees the request code it chose. Before each test the static app version status
 * is reset, and start optionally grants storage permission first.
 */
package com.briderio.addremovewatermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the picked PNG files and the absent file of the fallback test, and is emptied after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void versionNotReadYet() {
        // The field is static, so without this reset a value set during an earlier test could
        // carry over into the next one.
        WATERMARKManagerApplication.appVersionStatus = Constants.AppVersions.StatusNotDetermined;
    }

    private static MainActivity start(Intent intent, boolean storageGranted) {
        if (storageGranted) {
            // Permission is granted before the activity is built, so checks made during setup
            // already see it. When it is not granted, the permission stays denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Uri png(int width, int height) throws Exception {
        // The file name matters: the processing step derives its output path from it, which is
        // asserted as ".../pick.png".
        return Uri.fromFile(TestMediaStore.png(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), tmp.newFile("pick.png")));
    }

    private static View header(Activity activity, int id) {
        // The drawer entries live in the navigation view's first header, so lookups go through
        // getHeaderView(0).
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    // Lets the drawer's slide finish: the frames that would draw it are not drawn here.
    private static void settle(DrawerLayout drawer) {
        // Advancing the main looper by one second lets the drawer's timed callbacks run.
        // computeScroll then applies the settled position, and the final idle runs anything that
        // step posted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    private static IntentForResult pickImageThroughChooser(MainActivity activity) {
        // The image button alone starts nothing. The add-logo button then opens a chooser dialog,
        // whose first item launches the pick for result.
        activity.findViewById(R.id.btn_select_image).performClick();
        activity.findViewById(R.id.btn_add_logo).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        shadowOf(chooser).clickOnItem(0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void badPickFallsBackToOwnGallery() {
        MainActivity activity = start(null, true);
        IntentForResult pick = pickImageThroughChooser(activity);

        // The returned URI names a file that was never created under the temporary folder, so the
        // pick cannot be read.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(tmp.getRoot(), "gone.png"))));

        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The fallback gallery is started with the same request code as the original pick, so its
        // result goes through the same handling.
        assertEquals(988, gallery.requestCode);
        assertEquals(MediaGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionChoosingAsksForIt() {
        MainActivity activity = start(null, false);

        activity.findViewById(R.id.btn_select_video).performClick();

        // Choosing a media type without the permission requests it with code 123 and leaves the
        // media selection panel showing, rather than moving on to the logo panel.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_media_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_select_logo_type).getVisibility());
    }

    @Test
    public void imagePickOpensAddEditorWhoseResultGoesToProcessingAndReprocessReopensIt() throws Exception {
        MainActivity activity = start(null, true);
        IntentForResult pick = pickImageThroughChooser(activity);
        assertEquals(988, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A real 64x48 PNG is returned so that the model sent to the editor carries dimensions
        // read from the file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(64, 48)));
        IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(989, editor.requestCode);
        assertEquals(EditMediaActivityAddWaterMark.class.getName(), editor.intent.getComponent().getClassName());
        // Image picks reach the editor with media type 71 under the key "IntentDataMediaType". The
        // default of 0 makes a missing extra fail the check.
        assertEquals(71, editor.intent.getIntExtra("IntentDataMediaType", 0));
        GalleryContentModel model = (GalleryContentModel) editor.intent.getSerializableExtra("IntentData Remove WaterMark");
        assertEquals(64, model.Width);
        assertEquals(48, model.Height);
        // Starting the editor does not switch panels; the media selection panel is still visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_media_type).getVisibility());

        EditMediaModel edit = new EditMediaModel();
        edit.MediaType = 71;
        edit.EditingMedia = model;
        // The editor's result is an EditMediaModel under the same extra key used for the editor's
        // input.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("IntentData Remove WaterMark", edit));

        IntentForResult processing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(990, processing.requestCode);
        assertEquals(MediaProcessingActivity.class.getName(), processing.intent.getComponent().getClassName());
        // Processing is asked for operation type 126. The request carries an output path built
        // from the media folder for type 71 and the picked file's name.
        assertEquals(126, processing.intent.getIntExtra("IntentDataOperationType", 0));
        EditMediaModel sent = (EditMediaModel) processing.intent.getSerializableExtra("IntentData Remove WaterMark");
        assertEquals(new File(AppUtilities.getMediaFolder(71, activity), "pick.png").getAbsolutePath(), sent.OutputPath);

        // RESULT_REPROCESS with the sent model sends the user back to the add-watermark editor
        // under request code 989, not to processing again.
        shadowOf(activity).receiveResult(processing.intent, Constants.RESULT_REPROCESS, new Intent().putExtra("IntentData Remove WaterMark", sent));

        IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(989, again.requestCode);
        assertEquals(EditMediaActivityAddWaterMark.class.getName(), again.intent.getComponent().getClassName());
    }

    @Test
    public void sharedImageOpensLogoPanelAndBackLeaves() throws Exception {
        // The shared PNG arrives at launch through EXTRA_STREAM, so the activity skips the media
        // selection step.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png(64, 48));
        MainActivity activity = start(share, true);

        assertEquals(View.GONE, activity.findViewById(R.id.ll_select_media_type).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_logo_type).getVisibility());
        activity.findViewById(R.id.btn_remove_logo).performClick();
        IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The remove-logo button on that panel opens the remove editor with the shared image's
        // model, whose width of 64 comes from the file.
        assertEquals(EditMediaRemoveWaterMarkActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(64, ((GalleryContentModel) editor.intent.getSerializableExtra("IntentData Remove WaterMark")).Width);

        // When the logo panel was reached through a share, back finishes the activity. After an
        // in-app choice, it returns to media selection instead, as the next test checks.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromLogoPanelReturnsToMediaSelection() {
        MainActivity activity = start(null, true);
        activity.findViewById(R.id.btn_select_video).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_logo_type).getVisibility());

        activity.onBackPressed();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_media_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_select_logo_type).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void myGalleryOpensExportFolderOnly() {
        MainActivity activity = start(null, true);

        activity.findViewById(R.id.btn_open_gallery).performClick();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the export directory as the only entry it checks, the first element
        // of "IntentDataSelectMediaInDirectoryOnly".
        assertEquals(AppUtilities.getExportDirectory(activity), gallery.getStringArrayExtra("IntentDataSelectMediaInDirectoryOnly")[0]);
    }

    @Test
    public void drawerOpensAndItsEntriesAct() {
        // Consent is stored as granted before launch, which keeps the consent settings entry
        // visible and lets the later click record a different choice.
        AppUtilities.putPreference("gdpr_consent", Constants.ConsentConstants.ConsentGranted);
        MainActivity activity = start(null, true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.btn_overflow).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it instead of leaving the screen.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        header(activity, R.id.txt_feedback).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        header(activity, R.id.txt_rate_us).performClick();
        assertEquals(ReviewAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        header(activity, R.id.txt_share_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps a send intent whose text contains the package name directly
        // after an equals sign.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("=" + activity.getPackageName()));

        // the consent form (stand-in) closes with the non-personalised choice
        assertEquals(View.VISIBLE, header(activity, R.id.txt_gdpr_settings).getVisibility());
        header(activity, R.id.txt_gdpr_settings).performClick();
        // The looper is idled so the consent form's closing callback runs before the stored
        // preference is read. The default of 0 is used if nothing was saved.
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.ConsentConstants.ConsentNotGranted, (int) (Integer) AppUtilities.getPreference("gdpr_consent", 0));
    }

    @Test
    public void rateUsHiddenOnceReviewedAndGdprHiddenWhenNotApplicable() {
        // Both preferences are written before launch, because the header's visibility is checked
        // straight after setup with no further user action.
        AppUtilities.putPreference("PreferenceReviewSubmitted", true);
        AppUtilities.putPreference("gdpr_consent", Constants.ConsentConstants.ConsentNotApplicable);
        MainActivity activity = start(null, true);

        assertEquals(View.GONE, header(activity, R.id.txt_rate_us).getVisibility());
        assertEquals(View.GONE, header(activity, R.id.txt_gdpr_settings).getVisibility());
    }

    @Test
    public void premiumOfferEndsUnpaid() {
        MainActivity activity = start(new Intent().putExtra("IntentDataUserPreferredPremium", true), true);
        // The looper is idled so the purchase flow started by "IntentDataUserPreferredPremium"
        // completes before the checks.
        ShadowLooper.idleMainLooper();

        // the purchase flow was started; the user cancelled it
        assertFalse(AppUtilities.isProVersion());
        // An unpaid purchase leaves the app on the main screen instead of closing it.
        assertFalse(activity.isFinishing());
    }
}
