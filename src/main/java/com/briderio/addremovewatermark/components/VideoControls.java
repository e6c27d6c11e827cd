/*
 * Media control overlay driven by a VisibilityListener player. show() makes the overlay visible,
 * runs progressTask, which refreshes the seek bar, button and time every 500 ms while the controls
 * show, and schedules hideTask after SHOW_TIMEOUT. Each show() first cancels both pending tasks,
 * so the timeout starts over. setMediaPlayer and setAnchorView must both have run before show()
 * does anything. The player must also be set before any button or seek bar event, because the
 * listeners call it without a null check.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briderio.addremovewatermark.R;

/**
 * Play/pause, seek bar and time overlay added to an anchor FrameLayout; each show() keeps it
 * visible for 3 s.
 */
public class VideoControls {

    public interface VisibilityListener {
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        void pause();
        void seekTo(int position);
        void start();
        void onControlsVisibilityChanged();
    }

    private static final int SHOW_TIMEOUT = 3000;

    /**
     * A main-looper handler, so both tasks update the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View root;
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private VisibilityListener player;
    /**
     * Tracks visibility, so the player is told only about real changes.
     */
    private boolean showing;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Stops rescheduling once hidden; hide() also removes any pending run.
            if (showing)
                handler.postDelayed(this, 500);
        }
    };

    public VideoControls(Context context) {
        // Inflated with no parent; its layout params come from setAnchorView.
        root = LayoutInflater.from(context).inflate(R.layout.video_controls, null);
        // Hidden until the first show().
        root.setVisibility(View.GONE);
        playPauseButton = root.findViewById(R.id.btn_vc_play_pause);
        seekBar = root.findViewById(R.id.sk_vc_progress);
        timeText = root.findViewById(R.id.txt_vc_time);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying())
                    player.pause();
                else
                    player.start();
                // Restarts the timeout and refreshes the button icon at once.
                show();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from updateProgress also arrive here,
                // with fromUser false, and are ignored.
                if (fromUser) {
                    player.seekTo(progress);
                    // The time text follows the thumb while progressTask is paused during the
                    // drag.
                    updateTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stays visible while dragging.
                handler.removeCallbacks(hideTask);
                handler.removeCallbacks(progressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes progress updates and restarts the hide timeout after the drag.
                show();
            }
        });
    }

    public void setMediaPlayer(VisibilityListener player) {
        this.player = player;
    }

    public void setAnchorView(FrameLayout anchor) {
        // A new prepare attaches again: leave the previous anchor first.
        if (root.getParent() != null)
            ((ViewGroup) root.getParent()).removeView(root);
        // Full width, wrapped height, pinned to the bottom of the anchor.
        anchor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        // Nothing to control before the player and anchor are set.
        if (player == null || root.getParent() == null)
            return;

        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(progressTask);
        if (!showing) {
            showing = true;
            root.setVisibility(View.VISIBLE);
            // Called only when the controls go from hidden to shown, not on every show().
            player.onControlsVisibilityChanged();
        }
        // Run at once to fill in the controls; it then reposts itself every 500 ms.
        progressTask.run();
        handler.postDelayed(hideTask, SHOW_TIMEOUT);
    }

    public boolean isShowing() {
        return showing;
    }

    private void hide() {
        handler.removeCallbacks(progressTask);
        // progressTask is removed before this check, so calling hide() on hidden controls does
        // nothing else.
        if (!showing)
            return;
        showing = false;
        root.setVisibility(View.GONE);
        player.onControlsVisibilityChanged();
    }

    private void updateProgress() {
        // A negative duration is treated as 0.
        int duration = Math.max(player.getDuration(), 0);
        int position = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The integer division runs first: a duration of 12345 ms at 50% gives 123 * 50 = 6150.
        seekBar.setSecondaryProgress(duration / 100 * player.getBufferPercentage());
        // The seek bar is enabled when either direction may be sought.
        seekBar.setEnabled(player.canSeekBackward() || player.canSeekForward());
        playPauseButton.setEnabled(player.canPause());
        playPauseButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        updateTime(position);
    }

    private void updateTime(int position) {
        // Both times are shown in whole seconds; for example, 65000 ms shows as 01:05.
        timeText.setText(DateUtils.formatElapsedTime(position / 1000) + " / "
                + DateUtils.formatElapsedTime(Math.max(player.getDuration(), 0) / 1000));
    }
}
