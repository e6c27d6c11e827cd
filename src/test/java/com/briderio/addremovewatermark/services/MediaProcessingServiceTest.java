/*
 * Runs the whole processing path under Robolectric with the real ffmpeg and ffprobe binaries.
 * MediaProcessingActivity is opened with an editor's model and result extras, and it enqueues a
 * job. The test then runs MediaProcessingService.onHandleWork on a worker thread while feeding
 * each reported result back to the activity. Two shadows make this possible: one keeps enqueued
 * JobWorkItems in a static list, and the other turns createPendingResult into a broadcast whose
 * payloads land in another static list. Outputs are checked as raw gray bytes, one per pixel with
 * frames back to back, so for a 64x48 picture an index is frame * 3072 + row * 64 + column.
 */
package com.briderio.addremovewatermark.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcel;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivity;
import com.briderio.addremovewatermark.activity.MainActivity;
import com.briderio.addremovewatermark.activity.MediaProcessingActivity;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePoint;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.briderio.addremovewatermark.TestMediaStore.ffmpeg;
import static com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivityTest.click;
import static com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivityTest.drag;
import static com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivityTest.preview;
import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MediaProcessingActivity started as MainActivity starts it with an editor's result, and the job it
 * enqueues run as JobIntentService runs it, on media made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaProcessingServiceTest.KeptWorkScheduler.class, MediaProcessingServiceTest.PendingResultActivity.class})
public class MediaProcessingServiceTest {

    /** Robolectric's JobScheduler drops enqueued work; this keeps it for the test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so work enqueued from inside the activity is reachable from the test. setUp
         * clears it, and runJob takes items from the front.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // Still calls the base implementation, so the scheduler records the job as usual.
            return super.enqueue(job, item);
        }
    }

    /** Robolectric's createPendingResult gives null; this one collects what is sent to it. */
    @Implements(Activity.class)
    public static class PendingResultActivity extends ShadowActivity {
        /**
         * Each entry holds the requestCode, the result code and the intent, in arrival order. The
         * synchronized wrapper makes each add and remove atomic.
         */
        static final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());

        @Implementation
        protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
            // The action is unique to this activity instance, so one activity's receiver never
            // collects results meant for another. That matters when a test opens a second
            // MediaProcessingActivity.
            String action = "result" + System.identityHashCode(realActivity);
            realActivity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getResultCode reads the code passed when the PendingIntent is sent, the same
                    // value the activity gets in onActivityResult.
                    results.add(new Object[]{requestCode, getResultCode(), intent});
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            // FLAG_MUTABLE lets the sender fill in the extras of the result intent, which
            // onReceive then stores.
            return PendingIntent.getBroadcast(realActivity, requestCode, new Intent(action), PendingIntent.FLAG_MUTABLE);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MediaProcessingActivity> controller;
    private MediaProcessingActivity activity;

    @Before
    public void setUp() {
        KeptWorkScheduler.work.clear();
        PendingResultActivity.results.clear();
        // Processing writes into the app's media folders, so this permission is granted before
        // each test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void textWatermarkOnImage() throws Exception {
        // A single-frame 64x48 gray PNG made by ffmpeg's lavfi color source.
        String in = make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-frames:v", "1");
        // text at font opacity 128: its PNG is drawn at that opacity and Transparency is the same
        AddWatermarkModel text = layer(textImage("white@0x80"), false);
        text.Transparency = 128;
        // 71 marks the input as an image, so the output goes to the images folder under the
        // prefixed name.
        open(editModel(71, in, 0), added(text));
        runJob(null);

        String out = new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png").getPath();
        assertEquals("64x48", size(out));
        // the 40x20 text at (40,30) on the 128x96 canvas covers (20,15)-(40,25) of the image, and
        // shows half-way between the gray (128) and white, not at a quarter
        assertTrue(gray(in)[20 * 64 + 30] < 150);
        // Worked numbers: 128 + (255 - 128) * 128 / 255 is about 191.7. Applying the opacity twice
        // would land near 160, outside the tolerance of 10.
        assertEquals(191, gray(out)[20 * 64 + 30], 10);
        // Row 40, column 5 lies outside the layer and keeps the gray.
        assertTrue(gray(out)[40 * 64 + 5] < 150);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out, shadowOf(activity).getResultIntent().getStringExtra("IntentData Remove WaterMark"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On success the finished notification is posted and the ongoing one is removed.
        assertNotNull(shadowOf(notifications).getNotification(Constants.VideoProcessedNotificationId));
        assertNull(shadowOf(notifications).getNotification(Constants.VideoProcessingNotificationId));
    }

    @Test
    public void textWatermarkOnVideoThenShare() throws Exception {
        // Ten frames at 10 fps. Each frame is 64 * 48 = 3072 bytes in the gray dump, so the index
        // below is frame 5, row 20, column 30, inside the text.
        String in = make("in.mp4", "-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=1", "-pix_fmt", "yuv420p");
        open(editModel(70, in, 0), added(layer(textImage("white"), false)));
        runJob(null);

        String out = new File(AppUtilities.getVideosFolder(app), "com.briderio.addremovewatermark_in.mp4").getPath();
        assertEquals("64x48", size(out));
        assertTrue(gray(in)[5 * 3072 + 20 * 64 + 30] < 150);
        assertTrue(gray(out)[5 * 3072 + 20 * 64 + 30] > 200);

        // The share row tagged other starts a chooser. Its wrapped send intent carries the output
        // as a content URI from the app's provider.
        activity.getWindow().getDecorView().findViewWithTag("other").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.briderio.addremovewatermark.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/Videos/com.briderio.addremovewatermark_in.mp4"));
    }

    @Test
    public void flippedTurnedTextIsRenderedBeforeOverlay() throws Exception {
        String in = make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-frames:v", "1");
        // A white 40x20 text image whose left 10 columns are red, so the red end shows where
        // flipping and turning moved it.
        String png = make("text.png", "-f", "lavfi", "-i", "color=white:s=40x20", "-vf", "drawbox=x=0:y=0:w=10:h=20:c=red:t=fill", "-frames:v", "1");
        AddWatermarkModel text = layer(png, false);
        text.Flipped = true;
        text.Rotation = 90;
        text.COOrdinates.set(4, new SerializablePoint(50, 20)); // top left of the turned 20x40 layer
        open(editModel(71, in, 0), added(text));
        runJob(null);

        // mirrored, the red left end is on the right; turned clockwise, it is at the bottom
        int[] out = gray(new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png").getPath());
        // On the 64x48 image, the turned layer's top-left (50,20) halves to (25,10) and its 20x40
        // size to 10x20, covering rows 10-30 and columns 25-35. Row 12 is white, row 27 lies in
        // the red end, and column 22 is outside the layer and still gray.
        assertTrue(out[12 * 64 + 30] > 200);
        assertTrue(out[27 * 64 + 30] > 50 && out[27 * 64 + 30] < 100);
        assertTrue(out[20 * 64 + 22] > 100 && out[20 * 64 + 22] < 150);
    }

    @Test
    public void animatedTextOnVideoForAPeriod() throws Exception {
        // Twenty frames at 10 fps.
        String in = make("in.mp4", "-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=2", "-pix_fmt", "yuv420p");
        AddWatermarkModel text = slidingText();
        // From 1.5 s on, the text is no longer drawn.
        text.EndTime = 1500;
        open(editModel(70, in, 0), added(text));
        runJob(null);

        // slides from x 0 to the right edge (44) in 1.1 s, shown until 1.5 s
        int[] out = gray(new File(AppUtilities.getVideosFolder(app), "com.briderio.addremovewatermark_in.mp4").getPath());
        // 44 is (128 - 40) / 2 on the image. In frame 0 the text spans columns 0-20, so column 10
        // is white and 50 gray; by frame 10 (1.0 s) it has moved right and the two swap. In frame
        // 18 (1.8 s), past EndTime, column 50 is gray again.
        assertTrue(out[20 * 64 + 10] > 200);
        assertTrue(out[20 * 64 + 50] < 150);
        assertTrue(out[10 * 3072 + 20 * 64 + 10] < 150);
        assertTrue(out[10 * 3072 + 20 * 64 + 50] > 200);
        assertTrue(out[18 * 3072 + 20 * 64 + 50] < 150);
    }

    @Test
    public void gifLogoOnRotatedImage() throws Exception {
        String in = make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-frames:v", "1");
        // A white GIF logo, two frames at 5 fps over 0.4 s.
        String gif = make("logo.gif", "-f", "lavfi", "-i", "color=white:s=40x20:r=5:d=0.4");
        // Rotation 90 on the 64x48 source gives a 48x64 output, so rows are 48 wide in the indexes
        // below.
        open(editModel(71, in, 90), added(layer(gif, true)));
        runJob(null);

        // the image is turned upright before the logo goes on
        String out = new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png").getPath();
        assertEquals("48x64", size(out));
        // Row 20, column 30 lies inside the logo's (20,15)-(40,25) area; row 50, column 5 lies
        // outside it.
        assertTrue(gray(out)[20 * 48 + 30] > 200);
        assertTrue(gray(out)[50 * 48 + 5] < 150);
    }

    @Test
    public void delogoOnVideoRemovesEveryAreaFromStartTime() throws Exception {
        // Two white 8x8 marks, at (8,8) and at (44,30).
        String in = make("in.mp4", "-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=2", "-vf",
                "drawbox=x=8:y=8:w=8:h=8:c=white:t=fill,drawbox=x=44:y=30:w=8:h=8:c=white:t=fill", "-pix_fmt", "yuv420p");
        EditMediaModel model = editModel(70, in, 0);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        // Each rectangle encloses one mark with a margin of 3 pixels on every side.
        model.RemoveWatermarkModels = areas(new SerializableRect(5, 5, 19, 19), new SerializableRect(41, 27, 55, 41));
        // 1050 ms falls between frame 10 (1.0 s) and frame 11 (1.1 s), so frame 10 is the last one
        // left untouched.
        model.StartTime = 1050;
        open(model, new Intent());
        runJob(null);

        int[] out = gray(new File(AppUtilities.getVideosFolder(app), "com.briderio.addremovewatermark_in.mp4").getPath());
        // 20 frames of 3072 bytes: the output keeps the whole clip, not just the part from
        // StartTime on.
        assertEquals(20 * 3072, out.length);
        // before 1.05 s both logos stay, from then on both are gone
        for (int frame : new int[]{5, 10, 12}) {
            // (12,12) and (48,34) lie inside the two marks, and they are expected white only
            // before frame 11.
            assertEquals(frame < 11, out[frame * 3072 + 12 * 64 + 12] > 200);
            assertEquals(frame < 11, out[frame * 3072 + 34 * 64 + 48] > 200);
        }
    }

    @Test
    public void delogoAtEdgeOfRotatedVideoIsClampedOnRetry() throws Exception {
        String plain = make("plain.mp4", "-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=1", "-pix_fmt", "yuv420p");
        // Stream-copying with rotate metadata gives a 64x48 stream that is shown turned, upright
        // as 48x64.
        String in = make("in.mp4", "-i", plain, "-c", "copy", "-metadata:s:v:0", "rotate=90");
        EditMediaModel model = editModel(70, in, 90);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        // at the right edge of the upright 48x64 picture, which delogo refuses
        model.RemoveWatermarkModels = areas(new SerializableRect(40, 10, 48, 30));
        open(model, new Intent());
        runJob(null);

        // Only success and the upright 48x64 size of the output are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("48x64", size(new File(AppUtilities.getVideosFolder(app), "com.briderio.addremovewatermark_in.mp4").getPath()));
    }

    @Test
    public void cropOnRotatedImageThenReprocess() throws Exception {
        // a dark mark in the top left corner; the image is shown turned by 270 degrees, so the mark
        // is at the bottom left of the 48x64 picture the crop area was drawn on
        String in = make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-vf", "drawbox=x=0:y=0:w=8:h=8:c=black:t=fill", "-frames:v", "1");
        EditMediaModel model = editModel(71, in, 270);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterCrop;
        // The rectangle is in the upright 48x64 frame: x 0-24 and y 32-64, which gives a 24x32
        // output.
        model.RemoveWatermarkModels = areas(new SerializableRect(0, 32, 24, 64));
        open(model, new Intent());
        runJob(null);

        String out = new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png").getPath();
        assertEquals("24x32", size(out));
        // Row 28, column 3 lies in the dark mark, now at the bottom left; row 4, near the top, is
        // gray.
        assertTrue(gray(out)[28 * 24 + 3] < 60);
        assertTrue(gray(out)[4 * 24 + 3] > 100);

        // Reprocess returns the processed file as the new input, with its own 24x32 size and
        // rotation 0.
        activity.onReProcess(null);
        assertEquals(Constants.RESULT_REPROCESS, shadowOf(activity).getResultCode());
        EditMediaModel again = (EditMediaModel) shadowOf(activity).getResultIntent().getSerializableExtra("IntentData Remove WaterMark");
        assertEquals(out, again.EditingMedia.ContentPath);
        assertEquals(24, again.EditingMedia.Width);
        assertEquals(32, again.EditingMedia.Height);
        assertEquals(0, again.EditingMedia.Rotation);
    }

    @Test
    public void existingOutputOffersOverwriteOrSaveAsNew() throws Exception {
        String in = make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-frames:v", "1");
        File existing = new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png");
        // A three-byte file under the output's name, so the activity finds its target already
        // taken.
        Files.write(existing.toPath(), "old".getBytes());
        EditMediaModel model = editModel(71, in, 0);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        model.RemoveWatermarkModels = areas(new SerializableRect(10, 10, 30, 30));
        open(model, new Intent());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.all_overwrite), ((TextView) dialog.findViewById(R.id.btn_options_a)).getText().toString());
        assertEquals(app.getString(R.string.all_save_as_new), ((TextView) dialog.findViewById(R.id.btn_options_b)).getText().toString());
        // No job is enqueued while the choice is pending.
        assertTrue(KeptWorkScheduler.work.isEmpty());
        dialog.findViewById(R.id.btn_options_a).performClick();
        idle();
        runJob(null);

        // Overwrite replaces the file in place: the folder still holds only that name, now a real
        // 64x48 image.
        assertArrayEquals(new String[]{existing.getName()}, existing.getParentFile().list());
        assertEquals("64x48", size(existing.getPath()));
    }

    @Test
    public void stopReportsStopped() throws Exception {
        // A 30 s 320x240 test pattern, long enough that the run can be stopped part-way.
        String in = make("in.mp4", "-f", "lavfi", "-i", "testsrc2=s=320x240:r=25:d=30", "-preset", "ultrafast", "-pix_fmt", "yuv420p");
        AppUtilities.putPreference("PreferenceVideoSelectedSpeed", 621); // veryslow, so the run lasts
        EditMediaModel model = editModel(70, in, 0);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        model.RemoveWatermarkModels = areas(new SerializableRect(10, 10, 40, 40));
        open(model, new Intent());
        final boolean[] asked = {false};
        runJob(new Runnable() {
            @Override
            public void run() {
                // Stopping is asked for only once, after the progress bar shows the job reporting
                // progress; the flag keeps later polls from asking again.
                if (((ProgressBar) activity.findViewById(R.id.prgb)).getProgress() > 0 && !asked[0]) {
                    asked[0] = true;
                    // Back opens a confirmation, and btn_options_a in it confirms stopping.
                    activity.onBackPressed();
                    idle();
                    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_options_a).performClick();
                    idle();
                }
            }
        });

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A stopped run leaves no partial output in the videos folder.
        assertEquals(0, new File(AppUtilities.getVideosFolder(app)).list().length);
    }

    @Test
    public void brokenVideoReportsDamaged() throws Exception {
        String whole = make("whole.mp4", "-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=2", "-pix_fmt", "yuv420p");
        File in = new File(tmp.getRoot(), "in.mp4");
        byte[] bytes = Files.readAllBytes(new File(whole).toPath());
        Files.write(in.toPath(), Arrays.copyOf(bytes, bytes.length / 2)); // its index (moov) is at the end
        EditMediaModel model = editModel(70, in.getPath(), 0);
        model.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        model.RemoveWatermarkModels = areas(new SerializableRect(10, 10, 30, 30));
        open(model, new Intent());
        runJob(null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The damaged-file message is shown, and its positive button finishes the activity with
        // RESULT_CANCELED.
        assertEquals(app.getString(R.string.error_message_corrupted_video), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.rl_btn_positive).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pencilAreaAtEdgePreviewedInEditorIsRemoved() throws Exception {
        AppUtilities.putPreference("PreferenceTotalVideosConverted", 16);
        // a red logo in the top left corner of a blue 64x48 image, shown at 320x240
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // Fills a 12x8 red block in the top-left corner.
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 8; y++)
                image.setPixel(x, y, Color.RED);
        Uri in = Uri.fromFile(TestMediaStore.png(image, tmp.newFile("in.png")));
        // The image is shared into MainActivity, which starts the remove editor for a result. The
        // editor is then built from that captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, in)).setup().get();
        main.findViewById(R.id.btn_remove_logo).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        EditMediaRemoveWaterMarkActivity editor = Robolectric.buildActivity(EditMediaRemoveWaterMarkActivity.class, edit.intent).setup().get();
        idle();

        // drawn round the logo along the frame's edges, previewed, then saved
        click(editor, R.id.btn_delogo_path);
        // The pencil path is in view pixels. At 64/320 = 0.2, the 80 x 60 path is 16 x 12 image
        // pixels, a rectangle round the 12x8 logo that runs along the frame's top and left edges.
        drag(editor.findViewById(R.id.pencil_overlay_view), 0, 0, 80, 0, 80, 60, 0, 60, 0, 0);
        preview(editor);
        editor.onBackPressed();
        click(editor, R.id.tv_save);
        // Hands the editor's result to MainActivity as Android would. MainActivity then starts
        // MediaProcessingActivity, whose intent is captured and built.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller = Robolectric.buildActivity(MediaProcessingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
        idle();
        runJob(null);

        // red is gray 76, blue 29: the logo's inside takes the blue round it (its outer rows, at the
        // frame's edge, have only red to take)
        int[] out = gray(new File(AppUtilities.getImagesFolder(app), "com.briderio.addremovewatermark_in.png").getPath());
        // Row 4, column 6 lies inside the logo. The expected value 59, with a tolerance of 8,
        // falls between red's 76 and blue's 29.
        assertEquals(59, out[4 * 64 + 6], 8);
    }

    @Test
    public void animatedTextStartsAtTimeWithFewMilliseconds() throws Exception {
        // Thirty frames at 10 fps.
        String in = make("in.mp4", "-f", "lavfi", "-i", "color=gray:s=64x48:r=10:d=3", "-pix_fmt", "yuv420p");
        AddWatermarkModel text = slidingText();
        text.StartTime = 1050;
        text.EndTime = 2050;
        open(editModel(70, in, 0), added(text));
        runJob(null);

        // shown from 1.05 s to 2.05 s, sliding from x 0 to the right edge (44) until 2.15 s
        int[] out = gray(new File(AppUtilities.getVideosFolder(app), "com.briderio.addremovewatermark_in.mp4").getPath());
        // Frame 10 (1.0 s) comes before StartTime 1050, and frame 11 (1.1 s) shows the text at its
        // start near column 10. By frame 15 (1.5 s) it has moved right, so column 10 is gray and
        // 30 is white. Frame 22 (2.2 s) comes after EndTime 2050.
        assertTrue(out[10 * 3072 + 20 * 64 + 10] < 150);
        assertTrue(out[11 * 3072 + 20 * 64 + 10] > 200);
        assertTrue(out[15 * 3072 + 20 * 64 + 10] < 150);
        assertTrue(out[15 * 3072 + 20 * 64 + 30] > 200);
        assertTrue(out[22 * 3072 + 20 * 64 + 50] < 150);
    }

    @Test
    public void successIsCountedOnceAndErrorWithoutCodeIsShown() throws Exception {
        // The input file is never created; this test feeds results straight to onActivityResult.
        open(editModel(71, new File(tmp.getRoot(), "in.png").getPath(), 0), new Intent());
        // the success, then the screen resumes once more, as back from the share chooser
        controller.pause();
        // Result code 0 with a RESULT string marks success.
        shadowOf(activity).callOnActivityResult(MediaProcessingService.jobId, 0, new Intent().putExtra("RESULT", "Images||##/out.png||##out"));
        // The extra resume and pause cycles must not count the success again, so the counter stays
        // at 1.
        controller.resume().pause().resume();
        assertEquals(1, (int) AppUtilities.getPreference("PreferenceTotalVideosConverted", 0));

        // an error with a message and no result code
        open(editModel(71, new File(tmp.getRoot(), "in.png").getPath(), 0), new Intent());
        controller.pause();
        // Code 1 with a plain message and no code part shows the generic processing error.
        shadowOf(activity).callOnActivityResult(MediaProcessingService.jobId, 1, new Intent().putExtra("RESULT", "failed"));
        controller.resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_processing_media), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void jobAfterStoppedJobOfSameServiceFinishes() throws Exception {
        String in = make("in.mp4", "-f", "lavfi", "-i", "testsrc2=s=320x240:r=25:d=30", "-preset", "ultrafast", "-pix_fmt", "yuv420p");
        AppUtilities.putPreference("PreferenceVideoSelectedSpeed", 621); // veryslow, so the run lasts
        open(editModel(70, in, 0), added(layer(textImage("white"), false)));
        // Takes the first job's intent directly, without the parcel copy that runJob makes.
        final Intent first = KeptWorkScheduler.work.remove(0).getIntent();
        final MediaProcessingService service = Robolectric.buildService(MediaProcessingService.class, first).create().get();
        // onHandleWork blocks until ffmpeg ends, so it runs on its own thread while this thread
        // waits for the first result.
        Thread worker = new Thread(() -> service.onHandleWork(first));
        worker.start();
        while (PendingResultActivity.results.isEmpty()) { // until ffmpeg reports progress
            Thread.sleep(20);
            idle();
        }
        // The stop broadcast uses the service's own stopAction. join then waits until the stopped
        // job returns.
        app.sendBroadcast(new Intent(service.stopAction));
        idle();
        worker.join();

        EditMediaModel image = editModel(71, make("in.png", "-f", "lavfi", "-i", "color=gray:s=64x48", "-frames:v", "1"), 0);
        image.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
        image.RemoveWatermarkModels = areas(new SerializableRect(10, 10, 30, 30));
        open(image, new Intent());
        PendingResultActivity.results.clear();
        // The same service object handles the next job, and a success here shows that the earlier
        // stop does not end later work.
        service.onHandleWork(KeptWorkScheduler.work.remove(0).getIntent());
        idle();
        // the success result (code 0) comes back
        assertTrue(PendingResultActivity.results.stream().anyMatch(result -> (int) result[1] == 0));
    }

    // Model as the editors return it, with the output path MainActivity gives it.
    private EditMediaModel editModel(int mediaType, String path, int rotation) throws Exception {
        EditMediaModel model = new EditMediaModel();
        model.MediaType = mediaType;
        model.EditingMedia = new GalleryContentModel();
        model.EditingMedia.ContentPath = path;
        model.EditingMedia.Width = 64;
        model.EditingMedia.Height = 48;
        model.EditingMedia.Rotation = rotation;
        // Output path: the media folder for mediaType plus the input's file name. The expected
        // paths in the tests carry the app prefix added to that name.
        model.OutputPath = new File(AppUtilities.getMediaFolder(mediaType, app), new File(path).getName()).getPath();
        return model;
    }

    private static ArrayList<RemoveWatermarkModel> areas(SerializableRect... rects) {
        ArrayList<RemoveWatermarkModel> areas = new ArrayList<>();
        for (SerializableRect rect : rects) {
            // Only LOGORectangle is set, and each rectangle becomes one area to remove.
            RemoveWatermarkModel area = new RemoveWatermarkModel();
            area.LOGORectangle = rect;
            areas.add(area);
        }
        return areas;
    }

    // A layer of the add editor as AddWatermarkFragment exports it: 40x20 at (40,30) on a 128x96 canvas.
    private static AddWatermarkModel layer(String file, boolean gif) {
        AddWatermarkModel layer = new AddWatermarkModel();
        layer.GalleryContentModel = new GalleryContentModel();
        layer.GalleryContentModel.ContentPath = file;
        layer.GalleryContentModel.IsGifLOGO = gif;
        layer.CanvasWidth = 128;
        layer.CanvasHeight = 96;
        layer.TotalWidth = 40;
        layer.TotalHeight = 20;
        layer.Transparency = 255;
        // Five points: the four corners of the 40x20 box, clockwise from the top left, then the
        // top left again. The flipped test replaces index 4.
        layer.COOrdinates = new ArrayList<>(Arrays.asList(new SerializablePoint(40, 30), new SerializablePoint(80, 30),
                new SerializablePoint(80, 50), new SerializablePoint(40, 50), new SerializablePoint(40, 30)));
        return layer;
    }

    // A white text layer sliding left to right from x 0 for 1 s.
    private AddWatermarkModel slidingText() throws Exception {
        AddWatermarkModel text = layer(textImage("white"), false);
        text.AnimationDirection = Constants.AnimationDirections.LeftToRight;
        text.AnimationDuration = 1000;
        text.AnimationStartLocation = new SerializablePoint(0, 30);
        text.TextAnimationPadding = new SerializablePoint(0, 0);
        return text;
    }

    // A text layer is saved as a PNG in the trash directory (TextEntity.saveAsImage); here one colour.
    private String textImage(String color) throws Exception {
        // Always writes the same file name in the trash directory, so a second call in one test
        // replaces the earlier image.
        return ffmpeg(new File(AppUtilities.getTrashDirectory(app), "text_image_0.png"),
                "-f", "lavfi", "-i", "color=" + color + ":s=40x20,format=rgba", "-frames:v", "1").getPath();
    }

    // The add editor's result extras.
    private static Intent added(AddWatermarkModel layer) {
        // 128x96 is given as the display size, the same size as each layer's canvas.
        return new Intent().putExtra("IntentDataEntitiesData", new ArrayList<>(Collections.singletonList(layer)))
                .putExtra("displayWidth", 128).putExtra("displayHeight", 96);
    }

    private void open(EditMediaModel model, Intent editorResult) {
        editorResult.setClass(app, MediaProcessingActivity.class).putExtra("IntentData Remove WaterMark", model);
        // After setup, the job is enqueued, or the overwrite prompt is shown when the output
        // already exists.
        controller = Robolectric.buildActivity(MediaProcessingActivity.class, editorResult).setup();
        activity = controller.get();
        idle();
    }

    // Runs the enqueued work as JobIntentService does (a parcelled copy of the intent, onHandleWork on a
    // worker thread) and hands each result to the activity as Android does (pause, onActivityResult,
    // resume); duringRun is called between results.
    private void runJob(Runnable duringRun) throws Exception {
        Parcel parcel = Parcel.obtain();
        KeptWorkScheduler.work.remove(0).getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing to a Parcel and reading it back gives the service its own copy of the intent.
        // Any extras it relies on must survive parcelling, as they would on a device.
        final Intent work = Intent.CREATOR.createFromParcel(parcel);
        final MediaProcessingService service = Robolectric.buildService(MediaProcessingService.class, work).create().get();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
            }
        });
        worker.start();
        boolean running;
        do {
            // running is read before draining. After the worker has died, the loop therefore makes
            // one more pass and delivers the results sent just before it ended.
            running = worker.isAlive();
            idle();
            while (!PendingResultActivity.results.isEmpty()) {
                Object[] result = PendingResultActivity.results.remove(0);
                // Results arriving for an activity that is already finishing, as after a stop, are
                // dropped.
                if (!activity.isFinishing()) {
                    // onActivityResult is wrapped in pause and resume, the order Android uses when
                    // a result reaches a visible activity.
                    controller.pause();
                    shadowOf(activity).callOnActivityResult((int) result[0], (int) result[1], (Intent) result[2]);
                    controller.resume();
                    idle();
                }
            }
            if (duringRun != null) {
                duringRun.run();
            }
            // A short sleep between polls gives the worker time to run.
            Thread.sleep(20);
        } while (running);
    }

    private String make(String name, String... args) throws Exception {
        return ffmpeg(new File(tmp.getRoot(), name), args).getPath();
    }

    // Every frame of the file in gray levels 0-255, row by row.
    private static int[] gray(String path) throws Exception {
        // Decodes every frame to standard output as one byte per pixel; a nonzero exit fails the
        // test.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] bytes = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        int[] pixels = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masks to 0-255, since Java bytes are signed.
            pixels[i] = bytes[i] & 0xff;
        }
        return pixels;
    }

    private static String size(String path) throws Exception {
        // Prints the first video stream's size in the form 64x48.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0:s=x", path).start();
        String size = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return size;
    }
}
