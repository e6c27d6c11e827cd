/*
 * Plays the video named by the launching intent's data in a full-screen VideoView, and acts as the
 * player that VideoControls drives. onCreate sets the URI and listeners, and onPrepared sizes the
 * view, attaches the controls and starts playback. onPause stores the position and playing state,
 * onResume seeks back and restarts, and onSaveInstanceState carries both through recreation.
 * Completion and back set RESULT_OK, while playback errors set 5. Each touch shows the controls,
 * and their visibility changes switch the system bars.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.components.FullScreenVideoView;
import com.briderio.addremovewatermark.components.VideoControls;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.LayoutHelper;

public class VideoPlayerActivity extends Activity implements VideoControls.VisibilityListener {
    /**
     * Created in onCreate and attached to the player and anchor only once the video is prepared.
     */
    private VideoControls mediaControls;
    /**
     * Position in milliseconds at the last pause; 0 marks a fresh start.
     */
    private int savedPosition;
    private boolean wasPlayingBeforeResume;

    /**
     * Null when the intent carries no data, which makes onCreate show an error toast instead of
     * playing.
     */
    private Uri getVideoUri() {
        if (getIntent().getData() != null) {
            return getIntent().getData();
        }
        return null;
    }

    private void loadAdBanner() {
        LayoutHelper.showLinearAd(this, findViewById(R.id.ad_view_holder));
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Always reports no buffering to the controls.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Each of these queries looks the view up by id, so they only work after setContentView.
        VideoView videoView = findViewById(R.id.video_view);
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        VideoView videoView = findViewById(R.id.video_view);
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        VideoView videoView = findViewById(R.id.video_view);
        return videoView.isPlaying();
    }

    @Override
    public void onBackPressed() {
        // Back and normal completion both return RESULT_OK; errors return 5.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onControlsVisibilityChanged() {
        // The system bars come and go with the controls.
        getWindow().getDecorView().setSystemUiVisibility(this.mediaControls.isShowing()
                ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature must be requested before setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_player_activity);
        if (bundle != null) {
            // For example, rotating while playing at 42,000 ms restores 42000 and true here.
            this.wasPlayingBeforeResume = bundle.getBoolean("wasPlayingBeforeResume");
            this.savedPosition = bundle.getInt("videoPositionBeforeResume");
        }
        this.mediaControls = new VideoControls(this);
        Uri videoUri = getVideoUri();
        if (videoUri != null) {
            // The ad banner is loaded only when there is a video to play.
            loadAdBanner();
            ((VideoView) findViewById(R.id.video_view)).setVideoURI(videoUri);
            ((VideoView) findViewById(R.id.video_view)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // An existing size on the view is kept; otherwise the decoded frame size is
                    // used.
                    if (!((FullScreenVideoView) VideoPlayerActivity.this.findViewById(R.id.video_view)).hasVideoSize()) {
                        ((FullScreenVideoView) VideoPlayerActivity.this.findViewById(R.id.video_view)).setVideoDimensions(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    }
                    // This activity supplies the player methods that the controls call.
                    VideoPlayerActivity.this.mediaControls.setMediaPlayer(VideoPlayerActivity.this);
                    VideoPlayerActivity.this.mediaControls.setAnchorView(VideoPlayerActivity.this.findViewById(R.id.frm_surface_container));
                    // A fresh start plays; a video prepared again after the screen returns plays
                    // only if it was playing when the screen was left.
                    if (VideoPlayerActivity.this.wasPlayingBeforeResume || VideoPlayerActivity.this.savedPosition == 0) {
                        ((FullScreenVideoView) VideoPlayerActivity.this.findViewById(R.id.video_view)).start();
                    }
                }
            });
            ((VideoView) findViewById(R.id.video_view)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    VideoPlayerActivity.this.setResult(RESULT_OK);
                    VideoPlayerActivity.this.finish();
                }
            });
            ((VideoView) findViewById(R.id.video_view)).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    try {
                        // stop can throw when the player is already in an error state, so any
                        // exception is swallowed and the activity still finishes.
                        mediaPlayer.stop();
                    } catch (Exception e) {
                    }
                    VideoPlayerActivity.this.setResult(5);
                    VideoPlayerActivity.this.finish();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and overwrite result 5 with RESULT_OK.
                    return true;
                }
            });
        } else {
            WATERMARKManagerApplication.getInstance().showToast(getString(R.string.message_try_again), Constants.ToastTypeError, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        // The ad holder is checked while the views still exist, before the superclass tears the
        // activity down.
        LayoutHelper.checkChildViews(findViewById(R.id.ad_view_holder));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.savedPosition = ((VideoView) findViewById(R.id.video_view)).getCurrentPosition();
        // The playing state is read before pause below; reversed, it would always be false and the
        // video would never restart on resume.
        this.wasPlayingBeforeResume = ((VideoView) findViewById(R.id.video_view)).isPlaying();
        ((VideoView) findViewById(R.id.video_view)).pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no saved position and no playback, onPrepared handles the start. Paused at 30,000
        // ms while playing, the video seeks back and plays; paused by hand at 30,000 ms, it only
        // seeks.
        if (this.wasPlayingBeforeResume || this.savedPosition > 0) {
            ((VideoView) findViewById(R.id.video_view)).seekTo(this.savedPosition);
            if (this.wasPlayingBeforeResume) {
                ((VideoView) findViewById(R.id.video_view)).start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys match the ones read back in onCreate.
        bundle.putInt("videoPositionBeforeResume", this.savedPosition);
        bundle.putBoolean("wasPlayingBeforeResume", this.wasPlayingBeforeResume);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.mediaControls.show();
        // Returning false leaves the touch unconsumed, while the controls are shown on every
        // touch.
        return false;
    }

    /**
     * The player callbacks all act directly on the VideoView found by id.
     */
    @Override
    public void pause() {
        ((VideoView) findViewById(R.id.video_view)).pause();
    }

    @Override
    public void seekTo(int position) {
        ((VideoView) findViewById(R.id.video_view)).seekTo(position);
    }

    @Override
    public void start() {
        ((VideoView) findViewById(R.id.video_view)).start();
    }
}
