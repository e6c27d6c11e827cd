/*
 * Keeps a MediaPlayer and a prepared flag set from outside, and passes play, seek and position
 * reads to the player only when it exists and is prepared. Until then play only records a pending
 * start and seekTo only records a position, which getCurrentPosition reports instead. Applying
 * those stored values is left to whoever later calls setPrepared(true), isStartPending and
 * getSeekPosition; release drops the player and clears both flags.
 */
package com.briderio.addremovewatermark.utilities;

import android.media.MediaPlayer;

/**
 * Wraps a MediaPlayer that may be missing or not prepared yet. Play and seek requests made before
 * it is prepared are kept (start pending, seek position) for the prepared listener to apply.
 */
public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startPending;
    private int seekPosition;

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * An IllegalStateException from start is logged and swallowed; with no prepared player the
     * request is remembered instead.
     */
    public void play() {
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                AppUtilities.logException(e);
            }
        } else {
            startPending = true;
        }
    }

    public void pause() {
        // Clearing the pending start first cancels a play requested before preparation, even when
        // there is no player to pause.
        startPending = false;
        try {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } catch (IllegalStateException e) {
            AppUtilities.logException(e);
        }
    }

    public boolean isPlaying() {
        try {
            // Unlike play, this does not check prepared; a player in a bad state counts as not
            // playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getCurrentPosition() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : seekPosition;
        } catch (IllegalStateException e) {
            return seekPosition;
        }
    }

    /**
     * A seek on a ready player does not update seekPosition, so the stored value only tracks
     * requests made while unready.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException e) {
                AppUtilities.logException(e);
            }
        } else {
            seekPosition = position;
        }
    }

    /**
     * Shows the first frame without starting playback.
     */
    public void playPreview() {
        seekTo(0);
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isReady() {
        return mediaPlayer != null && prepared;
    }

    public boolean isStartPending() {
        return startPending;
    }

    public void setStartPending(boolean startPending) {
        this.startPending = startPending;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Resets and releases the inner player and drops it. Never throws.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            // A failing reset still lets release run, because each call has its own try.
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        // seekPosition is not cleared, so getCurrentPosition keeps reporting the last position
        // stored while unready.
        mediaPlayer = null;
        prepared = false;
        startPending = false;
    }
}
