/*
 * Plays a one-second file clip in the video player screen and steps it through what a viewer does.
 * Robolectric's video view does not play, so the test fires its prepared and completion listeners
 * by hand and reads the state from the shadow. A touch shows the controls and system bars,
 * play/pause toggles, four idle seconds hide the controls again with the fullscreen flag set, a
 * seek position survives pause and resume, and completion finishes with RESULT_OK. Without data
 * the screen only shows a toast.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.components.FullScreenVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsGivenVideoWithControlsAndKeepsPosition() throws Exception {
        // A one-second 64x48 test pattern written to the storage root and passed as a file URI.
        File clip = TestMediaStore.ffmpeg(new File(Environment.getExternalStorageDirectory(), "clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=s=64x48:d=1:r=10", "-pix_fmt", "yuv420p");
        Uri uri = Uri.fromFile(clip);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")).setup();
        VideoPlayerActivity activity = controller.get();
        FullScreenVideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(uri.toString(), player.getVideoURIString());

        // Preparing starts playback, so the state moves to START.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // A touch shows the controls with the system bars; they hide again after a while.
        View controls = ((FrameLayout) activity.findViewById(R.id.frm_surface_container)).getChildAt(1);
        View decor = activity.getWindow().getDecorView();
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Showing the controls clears all system UI flags, so the bars show too.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        controls.findViewById(R.id.btn_vc_play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        controls.findViewById(R.id.btn_vc_play_pause).performClick();
        // Four seconds outlast the delay before the controls hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, controls.getVisibility());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        video.seekTo(500);
        // The 500 ms position is kept across pause and resume, and playback restarts.
        controller.pause().resume();
        assertEquals(500, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Completion is fired with a null player.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toastsWithoutVideo() {
        // An ACTION_VIEW intent with no data gives the retry toast.
        Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_try_again), ShadowToast.getTextOfLatestToast());
    }
}
