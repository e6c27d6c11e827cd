/*
 * Exercises the media gallery screen under Robolectric against the fake store set up by
 * TestMediaStore. Each test writes real image or video files with ffmpeg, registers them in the
 * images or videos table with an ordering number, starts the activity with a picking intent and
 * reads the laid-out rows back. The helpers chain: start builds and idles the activity, rows idles
 * the main looper and collects row texts, row finds one titled row, and menu long-presses a row
 * and picks an item of the dialog it opens. setUp must run before all of them, because it grants
 * storage permission and installs the store that every add relies on.
 */
package com.briderio.addremovewatermark.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps every row of these short lists laid out, since rows and row see only the
 * RecyclerView's attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MediaGalleryActivityTest {
    /**
     * Table URIs passed to TestMediaStore.add and to count; the id that add returns for the videos
     * table forms the content URI asserted in the GET_CONTENT test.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Application app;
    /**
     * DCIM under external storage holds ordinary camera files, as opposed to the app's own export
     * folders from AppUtilities, which the pickers leave out.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the grant in place the activity lists at once; listsOnceStoragePermissionIsGranted
        // revokes it again to test the request path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Must come before any TestMediaStore.add in a test.
        TestMediaStore.install();
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    private static File png(File out) throws Exception {
        // One red 64x48 frame, so a picked image reports width 64.
        return TestMediaStore.ffmpeg(out, "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1");
    }

    private static File copy(File from, File to) throws Exception {
        // Export folders may not exist yet; Files.copy also throws if the target exists, so each
        // test uses every name only once.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
        return to;
    }

    private MediaGalleryActivity start(Intent intent) {
        intent.setClass(app, MediaGalleryActivity.class);
        // setup drives the activity through create, start and resume, and TestMediaStore.idle then
        // runs before any row is read.
        MediaGalleryActivity activity = Robolectric.buildActivity(MediaGalleryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rv_media_gallery);
    }

    /** Titles and section headers in list order. */
    private static List<String> rows(Activity activity) {
        // One simulated second lets posted list updates and layout finish before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txt_mediaName);
            // A section header has no txt_mediaName and is itself a TextView, so its own text
            // ("Recent", "All") is taken.
            rows.add(title != null ? title.getText().toString() : ((TextView) row).getText().toString());
        }
        return rows;
    }

    private static View row(Activity activity, String title) {
        // Called only to idle and lay out the list; headers have no title view and never match.
        rows(activity);
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_mediaName);
            if (text != null && text.getText().toString().equals(title))
                return list.getChildAt(i);
        }
        // The error carries the missing title.
        throw new AssertionError(title);
    }

    /** Long-presses a row and picks an entry of its menu. */
    private static void menu(Activity activity, String title, int choice) {
        row(activity, title).performLongClick();
        idle();
        // Item indexes as these tests use them: in the exported gallery 0 deletes, 1 shares and 2
        // renames; in the GIF picker 1 shares.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
    }

    private static void confirmDelete() {
        // btn_options_a is the button that confirms the delete in these tests.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_options_a).performClick();
        idle();
    }

    private int count(Uri table) {
        // No projection or selection, so every row counts, including rows whose file is gone.
        try (Cursor rows = app.getContentResolver().query(table, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void picksImageNewestFirstLeavingOutGifsAndExports() throws Exception {
        // Values 100, 200, 300 and 400 go to older, newer, the GIF and the exported file; only the
        // two plain camera images show, newer (200) above older (100), even though the GIF and the
        // export carry higher values.
        File older = png(new File(camera, "older.png"));
        File newer = copy(older, new File(camera, "newer.png"));
        TestMediaStore.add(IMAGES, older, 100);
        TestMediaStore.add(IMAGES, newer, 200);
        TestMediaStore.add(IMAGES, TestMediaStore.ffmpeg(new File(camera, "anim.gif"), "-f", "lavfi", "-i", "color=c=blue:s=64x48:d=0.2:r=10"), 300);
        // A file in the app's images folder is left out when IntentDataDoNotSelectMediaInDirectory
        // is set.
        TestMediaStore.add(IMAGES, copy(older, new File(AppUtilities.getImagesFolder(app), "done.png")), 400);

        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataMediaType", 71)
                .putExtra("IntentDataDoNotSelectMediaInDirectory", true));
        assertEquals(Arrays.asList("newer", "older"), rows(activity));
        row(activity, "newer").performClick();

        // A tap picks at once: RESULT_OK with a GalleryContentModel under the "IntentData Remove
        // WaterMark" extra, and the activity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GalleryContentModel picked = (GalleryContentModel) shadowOf(activity).getResultIntent().getSerializableExtra("IntentData Remove WaterMark");
        assertEquals(newer.getAbsolutePath(), picked.ContentPath);
        assertEquals(64, picked.Width);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksVideoAsMediaUriForGetContent() throws Exception {
        // A one-second clip at 10 frames per second, so the row shows 00:00:01.
        File clip = TestMediaStore.ffmpeg(new File(camera, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=s=64x48:d=1:r=10", "-pix_fmt", "yuv420p");
        long id = TestMediaStore.add(VIDEOS, clip, 100);
        // The copy in the app's videos folder is left out, so only "clip" lists.
        TestMediaStore.add(VIDEOS, copy(clip, new File(AppUtilities.getVideosFolder(app), "done.mp4")), 200);

        MediaGalleryActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"));
        assertEquals(Arrays.asList("clip"), rows(activity));
        assertEquals("00:00:01", ((TextView) row(activity, "clip").findViewById(R.id.txt_duration)).getText().toString());
        row(activity, "clip").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // For ACTION_GET_CONTENT the result is a media content URI built from the row id, not a
        // file path.
        assertEquals(Uri.parse("content://media/external/video/media/" + id), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void pickedGifIsRecentInGifPickerOnly() throws Exception {
        // Six GIFs g0 to g5 with values 100 to 105; the GIF picker lists them highest first.
        File first = TestMediaStore.ffmpeg(new File(camera, "g0.gif"), "-f", "lavfi", "-i", "color=c=blue:s=64x48:d=0.2:r=10");
        for (int i = 0; i < 6; i++)
            TestMediaStore.add(IMAGES, i == 0 ? first : copy(first, new File(camera, "g" + i + ".gif")), 100 + i);
        Intent pickGif = new Intent(Intent.ACTION_GET_CONTENT).setType("image/gif");

        MediaGalleryActivity activity = start(pickGif);
        // GIF rows show an animated GifDrawable instead of a still thumbnail.
        assertTrue(((ImageView) row(activity, "g0").findViewById(R.id.img_gif_thumbnail)).getDrawable() instanceof GifDrawable);
        row(activity, "g0").performClick();

        // The second start finds g0 from the first pick under "Recent", above "All" with every
        // GIF.
        activity = start(pickGif);
        assertEquals(Arrays.asList("Recent", "g0", "All", "g5", "g4", "g3", "g2", "g1", "g0"), rows(activity));
        // The GIF pick is not written to the recent-videos list.
        assertTrue(PreferenceStore.getList(Constants.PreferenceRecentVideos).isEmpty());

        menu(activity, "g1", 1);
        // The started activity is a chooser whose EXTRA_INTENT carries the share, typed with the
        // GIF MIME type.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
    }

    @Test
    public void listsOnceStoragePermissionIsGranted() throws Exception {
        TestMediaStore.add(IMAGES, png(new File(camera, "a.png")), 100);
        // Revokes the grant from setUp, so the activity asks with request code 1445 and shows an
        // empty list until the result comes in.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataMediaType", 71));
        assertEquals(1445, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(), rows(activity));

        // Delivers the grant directly, as the system would once the user accepts, and the list
        // then fills.
        activity.onRequestPermissionsResult(1445, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("a"), rows(activity));

        // the type asked for by MIME type, not folder selection
        activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        activity.onRequestPermissionsResult(1445, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("a"), rows(activity));
    }

    @Test
    public void withoutStorageShowsErrorAndCloses() throws Exception {
        // With external storage reported removed, the activity opens the media error dialog
        // instead of a list, and its positive button finishes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataMediaType", 71));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_media_error), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.rl_btn_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myGalleryListsExportedImagesAndDeletes() throws Exception {
        // The ordering values are a 100, b 200, gone 300 (registered but never written) and
        // outside 400 in DCIM.
        File folder = new File(AppUtilities.getImagesFolder(app));
        File a = png(new File(folder, "a.png"));
        TestMediaStore.add(IMAGES, a, 100);
        TestMediaStore.add(IMAGES, copy(a, new File(folder, "b.png")), 200);
        TestMediaStore.add(IMAGES, new File(folder, "gone.png"), 300);
        TestMediaStore.add(IMAGES, copy(a, new File(camera, "outside.png")), 400);

        // IntentDataSelectMediaInDirectoryOnly opens on the folder choice; its first child opens
        // the exported images.
        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataSelectMediaInDirectoryOnly", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_folder_selection).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.ll_folder_selection)).getChildAt(0).performClick();
        // Only files in the images folder list, highest first; outside (400) is left out, and gone
        // lists although its file never existed.
        assertEquals(Arrays.asList("gone", "b", "a"), rows(activity));

        menu(activity, "a", 0);
        // The confirm message quotes the title without the extension.
        assertEquals("Delete \"a\"?", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_message)).getText().toString());
        confirmDelete();
        assertFalse(a.exists());
        assertEquals(Arrays.asList("gone", "b"), rows(activity));

        // A row whose file is gone offers Delete only, and it removes the row.
        row(activity, "gone").performLongClick();
        idle();
        // The menu for a missing file holds a single item.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        menu(activity, "gone", 0);
        confirmDelete();
        assertEquals(Arrays.asList("b"), rows(activity));
        // Four entries less the two deleted ones leaves b and outside, so delete also removes the
        // store entry.
        assertEquals(2, count(IMAGES));

        // Back from a folder list returns to the folder choice without finishing.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_folder_selection).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void renameRefusesDuplicateName() throws Exception {
        File folder = new File(AppUtilities.getImagesFolder(app));
        File a = png(new File(folder, "a.png"));
        TestMediaStore.add(IMAGES, a, 100);
        TestMediaStore.add(IMAGES, copy(a, new File(folder, "b.png")), 200);
        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataSelectMediaInDirectoryOnly", true));
        // Opens the exported images list directly, without tapping the folder row.
        activity.onSelectImages(null);

        menu(activity, "a", 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView input = dialog.findViewById(R.id.et_input);
        input.setText("b.png");
        dialog.findViewById(R.id.btn_positive).performClick();
        // The name of an existing file is refused with an error on the input; the dialog stays
        // open and the file is kept.
        assertEquals(app.getString(R.string.message_duplicate_file_name), input.getError().toString());
        assertTrue(dialog.isShowing() && a.exists());

        input.setText("c.png");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing() || a.exists());
        assertTrue(new File(folder, "c.png").exists());
        // b (200) still lists above the renamed c, which came from a (100).
        assertEquals(Arrays.asList("b", "c"), rows(activity));
    }

    @Test
    public void exportedVideoIsSharedAndOpenedThroughFileProvider() throws Exception {
        // Written straight into the app's videos folder, so it lists in the exported gallery.
        File clip = TestMediaStore.ffmpeg(new File(AppUtilities.getVideosFolder(app), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=s=64x48:d=1:r=10", "-pix_fmt", "yuv420p");
        TestMediaStore.add(VIDEOS, clip, 100);
        MediaGalleryActivity activity = start(new Intent().putExtra("IntentDataSelectMediaInDirectoryOnly", true));
        ((ViewGroup) activity.findViewById(R.id.ll_folder_selection)).getChildAt(1).performClick();
        // The file provider URI puts the clip's path relative to the external storage root after
        // the /external/ segment.
        String uri = "content://com.briderio.addremovewatermark.provider/external/" + Environment.getExternalStorageDirectory().toURI()
                .relativize(clip.toURI()).getPath();

        menu(activity, "clip", 1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // Sharing sends the provider URI as the stream, with a generic video type.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Android resolves the type of a content URI through its provider; Robolectric does not.
        Intent typed = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), app.getContentResolver().getType(Uri.parse(uri)));
        // Each activity that handles the typed intent is registered for the untyped one, so a
        // lookup with only the URI finds them.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(typed, 0))
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        row(activity, "clip").performClick();
        idle();
        // Tapping an exported video opens a dialog whose first item starts the in-app player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult view = shadowOf(activity).getNextStartedActivityForResult();
        // The player is started for a result with request code 123 and receives the provider URI.
        assertEquals(123, view.requestCode);
        assertEquals(VideoPlayerActivity.class.getName(), view.intent.getComponent().getClassName());
        assertEquals(uri, view.intent.getData().toString());
    }
}
