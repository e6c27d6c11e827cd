/*
 * Shows the media of an EditMediaModel for editing: MediaType 70 inflates a texture-view layout
 * and plays the file through a MediaPlayer held by an AudioPlayer, and any other type loads a
 * scaled bitmap into an image view. After the first layout pass, setupView picks the branch. For
 * video, a new MediaPlayer is built when the texture's surface becomes available or when setMedia
 * swaps the media, and its OnPrepared listener then wires the seek, completion and error handling.
 * The play button's tag, the seek bar and the progress label hold the playback state, and
 * progressUpdater, seekTo, pauseVideo and the lifecycle callbacks keep them in step. The host must
 * implement IMediaEditor, which is told when media loads and where playback is, and the bounds and
 * matrix getters let it place overlays on the shown media.
 */
package com.briderio.addremovewatermark.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afghansoft.zoomableview.ZoomableImageView;
import com.afghansoft.zoomableview.ZoomableTextureView;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.interfaces.IMediaEditor;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.AudioPlayer;
import com.briderio.addremovewatermark.utilities.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the TextureView's surface listener, so the surface callbacks below create
 * the MediaPlayer and free the Surface.
 */
public class MediaPreviewFragment extends UiTaskFragment implements TextureView.SurfaceTextureListener {
    /**
     * Checked by the seek-complete listener to restart playback once a seek ends; the seek bar
     * handler sets it to false before each user seek, so a drag leaves the video paused.
     */
    private boolean resumeAfterSeek = false;
    /**
     * Reads the player position and copies it to the seek bar and the time label, then reports it
     * to the editor; started by play() and by each finished seek.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (getView() != null) {
                int currentPosition = player.getCurrentPosition();
                ((SeekBar) getView().findViewById(R.id.media_seek_bar)).setProgress(currentPosition);
                ((TextView) getView().findViewById(R.id.txt_video_progress)).setText(AppUtilities
                        .formatDuration(currentPosition));
                // Reschedules itself every 100 ms only while playing, so the loop ends on its own
                // after a pause or completion, and a later play() has to post it again.
                if (player.isPlaying())
                    getView().postDelayed(progressUpdater, 100);
                if (mediaEditor != null)
                    mediaEditor.onVideoPlaying(currentPosition);
            }
        }
    };
    /**
     * Position captured in onPause, written to the saved-state bundle, and used by onResume to
     * seek back; setMedia zeroes it, together with wasPlayingBeforeResume, when a new video is
     * set.
     */
    private int savedPosition;
    private boolean wasPlayingBeforeResume;
    private EditMediaModel media;
    /**
     * Surface wrapping the texture, kept so setMedia can attach it to a fresh MediaPlayer without
     * waiting for a new texture; released and set to null when the texture is destroyed.
     */
    private Surface surface;
    private ZoomableTextureView textureView;
    private ZoomableImageView imageView;
    /**
     * Created once in onSurfaceTextureAvailable and kept across media swaps; while it is null, the
     * play button and setMedia show a "wait for video load" toast instead of acting.
     */
    private AudioPlayer player;
    private IMediaEditor mediaEditor;
    /**
     * Full size of the area given to the texture view, cached on first use because
     * adjustTextureSize later shrinks the view itself; onViewCreated sets textureWidth to 0 to
     * force a fresh measurement.
     */
    private int textureWidth, textureHeight;

    /**
     * Needs the view already laid out, because the bitmap is scaled to the view's measured size
     * and centred with margins computed from what is left over.
     */
    private void loadImage(final View view) {
        imageView = view.findViewById(R.id.image_view);
        try {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            Uri uri = Uri.fromFile(new File(media.EditingMedia.ContentPath));
            Bitmap bitmap = ImageUtils.loadScaledBitmap(uri, view.getContext(),
                    viewHeight, viewWidth,
                    media.EditingMedia.Rotation);
            // The gap between view and bitmap decides the margins: half the horizontal gap becomes
            // the end margin, e.g. a 1080 px view and an 880 px bitmap give 100 px.
            int horizontalDiff = viewWidth - bitmap.getWidth();
            int verticalDiff = viewHeight - bitmap.getHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            AppUtilities.setEndMargin(view.getContext(), layoutParams, horizontalDiff / 2);
            // Vertical centring applies only when half the gap exceeds this limit; if the limit
            // came to 110 px and the gap were 200 px, half is 100, so the whole 200 px becomes the
            // top margin and the image sits at the bottom.
            int centreLimit = AppUtilities.dpToPx(55);
            if (verticalDiff / 2 > centreLimit)
                layoutParams.topMargin = verticalDiff / 2;
            else
                layoutParams.topMargin = verticalDiff;
            ((ImageView) view.findViewById(R.id.image_view)).setImageBitmap(bitmap);
            // One-shot listener: it removes itself on the first layout after the bitmap is set,
            // then tells the editor the media is loaded, so the editor reads bounds only once the
            // image has its final size.
            view.findViewById(R.id.image_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (getView() != null) {
                        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                        // releases only have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (getView().findViewById(R.id.image_view).getViewTreeObserver().isAlive())
                                getView().findViewById(R.id.image_view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            if (getView().findViewById(R.id.image_view).getViewTreeObserver().isAlive())
                                getView().findViewById(R.id.image_view).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (mediaEditor != null)
                            mediaEditor.onMediaLoaded(media.EditingMedia);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the model under the same key that onCreate reads back; a fragment made without these
     * arguments leaves media null, and onCreateView then fails.
     */
    public static MediaPreviewFragment newInstance(EditMediaModel media) {
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData Remove WaterMark", media);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * MediaType 70 takes the texture and player branch; every other value is shown as an image.
     */
    private void setupView(View view) {
        if (media.MediaType == 70)
            setupVideo(view);
        else {
            loadImage(view);
        }
    }

    /**
     * Wires the play button and the seek bar, then registers for surface events; it runs again on
     * each resetView, replacing the earlier listeners.
     */
    private void setupVideo(View view) {
        textureView = view.findViewById(R.id.texture_view);
        view.findViewById(R.id.btn_play_pause).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (player != null) {
                            // The button's tag string is its state: "paused" starts playback and
                            // switches to the pause icon, "playing" pauses and switches to the
                            // play icon, and any other tag does nothing.
                            if (v.getTag().toString()
                                    .equals("paused")) {
                                ((Button) v)
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.ic_pause,
                                                0, 0, 0);
                                play(v);
                            } else if (v.getTag().toString()
                                    .equals("playing")) {
                                ((Button) v)
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.ic_play_arrow,
                                                0, 0, 0);
                                player.pause();
                                v.setTag("paused");
                            }
                        } else {
                            // A click before onSurfaceTextureAvailable has created the player only
                            // gets this toast.
                            WATERMARKManagerApplication
                                    .getInstance()
                                    .showToast(
                                            getString(R.string.wait_for_video_load),
                                            Constants.ToastTypeInfo,
                                            Toast.LENGTH_LONG);
                        }
                    }
                });
        ((SeekBar) view.findViewById(R.id.media_seek_bar))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // setProgress calls from progressUpdater also land here, so without the
                        // fromUser check every progress tick would seek the player to where it
                        // already is.
                        if (fromUser && player != null) {
                            if (player.isPlaying()) {
                                player.pause();
                                // With the tag still "playing", this click runs the pause branch
                                // of the button handler, which swaps the icon and sets the tag to
                                // "paused" to match the paused player.
                                seekBar.getRootView().findViewById(R.id.btn_play_pause).performClick();
                            }
                            resumeAfterSeek = false;
                            // After the seek, the label and the editor get the new position
                            // directly, because progressUpdater no longer runs while playback is
                            // paused.
                            player.seekTo(progress);
                            ((TextView) seekBar.getRootView()
                                    .findViewById(R.id.txt_video_progress))
                                    .setText(AppUtilities
                                            .formatDuration(progress));
                            if (mediaEditor != null)
                                mediaEditor.onVideoPlaying(progress);
                        }
                    }
                });
        // From here, onSurfaceTextureAvailable builds the player once the texture exists.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Returns the controls to their starting state for new media: the video branch zeroes the seek
     * bar and label, sets the button to paused and re-wires it; the image branch clears the image
     * and reloads it.
     */
    private void resetView(View view) {
        if (media.MediaType == 70) {
            ((SeekBar) view.findViewById(R.id.media_seek_bar)).setProgress(0);
            ((TextView) view.findViewById(R.id.txt_video_progress)).setText("00:00");
            view.findViewById(R.id.btn_play_pause).setTag("paused");
            ((Button) view.findViewById(R.id.btn_play_pause)).
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow, 0, 0, 0);
            setupVideo(view);
        } else {
            ((ImageView) view.findViewById(R.id.image_view)).setImageURI(null);
            loadImage(view);
        }
    }

    /**
     * Setting the tag to "playing" keeps the next button click on the pause branch, and posting
     * progressUpdater restarts the position loop, which stops whenever playback stops.
     */
    private void play(View v) {
        player.play();
        v.setTag("playing");
        v.post(progressUpdater);
    }

    /**
     * Fits the video's aspect ratio inside the cached texture area and centres it with equal
     * margins on the short side; it does nothing for media that is not type 70.
     */
    private void adjustTextureSize() {
        if (media.MediaType == 70) {
            int videoWidth = media.EditingMedia.Width;
            int videoHeight = media.EditingMedia.Height;
            int rotation = media.EditingMedia.Rotation;
            // Quarter-turn rotations swap width and height by sums: 1920x1080 at 90 degrees gives
            // temp 3000, width 1080, then height 1920.
            if (rotation == 90 || rotation == 270) {
                int temp = videoWidth + videoHeight;
                videoWidth = temp - videoWidth;
                videoHeight = temp - videoWidth;
            }
            // The first call after layout records the full view size; later calls reuse it,
            // because once the layout params below are set, getWidth returns the shrunk size.
            if (textureWidth == 0) {
                textureWidth = textureView.getWidth();
                textureHeight = textureView.getHeight();
            }
            int newWidth = textureWidth;
            int newHeight = textureHeight;
            int margin_x = 0;
            int margin_y = 0;
            float ratio;
            // Landscape keeps the full width and derives the height: a 1920x1080 video in a
            // 1080x1500 area gets ratio 0.5625, height 607 and top and bottom margins of 446.
            if (videoWidth > videoHeight)// landscape
            {
                ratio = (float) videoHeight / (float) videoWidth;
                newHeight = (int) (newWidth * ratio);
                // If the height does not fit, the width drops one pixel at a time: in a 1080x500
                // area the loop stops at width 890, where 890 * 0.5625 truncates to 500.
                while (newHeight > textureHeight) {
                    newWidth--;
                    newHeight = (int) (newWidth * ratio);
                }
                margin_y = (textureHeight - newHeight) / 2;
            } else {
                // portrait
                ratio = (float) videoWidth / (float) videoHeight;
                // Square or portrait video keeps the full height: 1080x1920 in 1080x1500 gives
                // width 843 and side margins of 118; the loop below trims the height when the
                // width overflows.
                newWidth = (int) (newHeight * ratio);
                while (newWidth > textureWidth) {
                    newHeight--;
                    newWidth = (int) (newHeight * ratio);
                }
                margin_x = (textureWidth - newWidth) / 2;
            }
            // New params replace the view's old ones, so earlier margins do not carry over between
            // videos.
            LinearLayout.LayoutParams textureLayoutParams = new LinearLayout.LayoutParams(
                    newWidth, newHeight);
            textureLayoutParams.setMargins(margin_x, margin_y, margin_x,
                    margin_y);
            textureView.setLayoutParams(textureLayoutParams);
            textureView.invalidate();
        }
    }

    /**
     * Must run after player.setMediaPlayer, because the listeners attach to whichever MediaPlayer
     * the wrapper holds at that moment; the seek, completion and error listeners are installed
     * only once preparation has finished.
     */
    private void setupPlayerListeners() {
        player.getMediaPlayer().setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A duration already present in the model is kept; only 0 is replaced by
                        // the player's own value.
                        if (media.EditingMedia.DurationInMillis == 0)
                            media.EditingMedia.DurationInMillis = mp
                                    .getDuration();
                        if (mediaEditor != null)
                            mediaEditor.onMediaLoaded(media.EditingMedia);
                        // A play request made before preparation is honoured here, then cleared so
                        // it cannot fire again on a later prepare.
                        player.setPrepared(true);
                        if (player.isStartPending())
                            player.play();
                        player.setStartPending(false);
                        if (getView() != null)
                            ((SeekBar) getView()
                                    .findViewById(R.id.media_seek_bar))
                                    .setMax(mp.getDuration());
                        // Each finished seek restarts progress updates so the bar shows the landed
                        // position.
                        player.getMediaPlayer()
                                .setOnSeekCompleteListener(
                                        new MediaPlayer.OnSeekCompleteListener() {
                                            @Override
                                            public void onSeekComplete(
                                                    MediaPlayer mp) {
                                                postWhenReady(progressUpdater);
                                                if (resumeAfterSeek) {
                                                    if (getView() != null)
                                                        play(getView()
                                                                .findViewById(
                                                                        R.id.btn_play_pause));
                                                    resumeAfterSeek = false;
                                                }
                                            }
                                        });
                        // At the end of playback the tag is forced to "playing" so the click runs
                        // the pause branch, giving the play icon and a "paused" tag; then the
                        // player and the bar go back to the start.
                        player.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (getView() != null) {
                                    getView().findViewById(R.id.btn_play_pause).setTag("playing");
                                    getView().findViewById(R.id.btn_play_pause).performClick();
                                    player.seekTo(0);
                                    ((SeekBar) getView().findViewById(R.id.media_seek_bar)).setProgress(0);
                                    ((TextView) getView().findViewById(R.id.txt_video_progress))
                                            .setText(AppUtilities
                                                    .formatDuration(player.getCurrentPosition()));
                                }
                            }
                        });
                        // A position stored by onResume while the player was not ready is applied
                        // now instead of the preview, then cleared so the next prepare starts
                        // fresh.
                        if (player.getSeekPosition() != 0)
                            player.seekTo(player.getSeekPosition());
                        else
                            player.playPreview();
                        player.setSeekPosition(0);
                        // Maps the error codes to a label only to decide whether to show the
                        // dialog; a "what" value outside these three cases leaves the label empty
                        // and nothing is shown.
                        player.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                String error_type = "";
                                switch (what) {
                                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                        error_type = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                        error_type = "MEDIA_ERROR_SERVER_DIED";
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                        // For MEDIA_ERROR_UNKNOWN, the extra code tells malformed
                                        // input and timeouts apart from other failures.
                                        if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                                            error_type = "MEDIA_ERROR_MALFORMED";
                                        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                            error_type = "MEDIA_ERROR_TIMED_OUT";
                                        } else {
                                            error_type = "MEDIA_ERROR_UNKNOWN";
                                        }
                                        break;
                                }
                                if (error_type.length() > 0) {
                                    AlertDialogs.showMessageWithCallback(
                                            getActivity(),
                                            "",
                                            getString(R.string.error_message_video_preview_creation),
                                            getString(R.string.all_ok),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Once the user confirms the dialog, the MediaPlayer
                                                    // is released; it stays inside the wrapper.
                                                    if (player != null && player.getMediaPlayer() != null)
                                                        player.getMediaPlayer().release();
                                                }
                                            });
                                }
                                // By MediaPlayer's contract, returning true marks the error as
                                // handled, so the completion listener is not called for it.
                                return true;
                            }
                        });
                    }
                });
    }

    /**
     * Axis-aligned bounds, in the parent's coordinates, of the media view after turning it about
     * its centre; a 200x100 view at the origin turned 90 degrees gives (50, -50, 150, 150).
     * Degrees of 0 or less leave it unturned, and the float edges are truncated to int.
     */
    public Rect getRotatedBounds(int degree) {
        if (getView() != null) {
            View view;
            if (media.MediaType == 70)
                view = getView().findViewById(R.id.texture_view);
            else
                view = getView().findViewById(R.id.image_view);
            RectF r = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            if (degree > 0) {
                Matrix m = new Matrix();
                m.setRotate(degree,
                        r.left + (r.width() / 2),
                        r.top + (r.height() / 2));
                m.mapRect(r);
            }
            return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        } else
            return null;
    }

    /**
     * With useScrollValue the rect is the view's place in its parent, e.g. left 20, top 40,
     * 300x200 gives (20, 40, 320, 240); without it the same size starts at the origin. Returns
     * null when there is no view.
     */
    public Rect getMediaBounds(boolean useScrollValue) {
        if (getView() != null) {
            View parent = getView();
            int w, h, l, t;
            if (media.MediaType == 70) {
                View v = parent.findViewById(R.id.texture_view);
                w = v.getWidth();
                h = v.getHeight();
                t = v.getTop();
                l = v.getLeft();
            } else {
                View v = parent.findViewById(R.id.image_view);
                w = v.getWidth();
                h = v.getHeight();
                t = v.getTop();
                l = v.getLeft();
            }
            if (useScrollValue)
                return new Rect(l, t, w + l, h + t);
            else
                return new Rect(0, 0, w, h);
        } else
            return null;
    }

    /**
     * Moves the player, seek bar and label to the given position and always leaves playback
     * paused; the long is cast to int for both the player and the bar.
     */
    public void seekTo(final long position) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    player.seekTo((int) position);
                    ((SeekBar) getView().findViewById(R.id.media_seek_bar)).setProgress((int) position);
                    ((TextView) getView().findViewById(R.id.txt_video_progress)).setText(AppUtilities
                            .formatDuration(position));
                    View playButton = getView().findViewById(R.id.btn_play_pause);
                    // Only the icon and tag are switched here; pausing the player itself comes
                    // after.
                    if (playButton.getTag().toString().equals("playing")) {
                        ((Button) playButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow, 0, 0, 0);
                        playButton.setTag("paused");
                    }
                    if (player.isPlaying())
                        player.pause();
                }
            }
        });
    }

    /**
     * Swaps in new media: for video the restore state is cleared and the old MediaPlayer released
     * before the model changes, then the view is reset and, if the player wrapper exists, a fresh
     * MediaPlayer is prepared on the kept Surface.
     */
    public void setMedia(EditMediaModel editMedia) {
        if (editMedia.MediaType == 70) {
            savedPosition = 0;
            wasPlayingBeforeResume = false;

            if (player != null) {
                player.setPrepared(false);
                player.release();
            }
        }
        media = editMedia;
        View view = getView();
        if (view != null) {
            resetView(view);
            if (media.MediaType == 70) {
                if (player == null) {
                    WATERMARKManagerApplication.getInstance()
                            .showToast(
                                    getString(R.string.wait_for_video_load),
                                    Constants.ToastTypeWarning, Toast.LENGTH_LONG);
                } else
                    try {
                        // The order matters: the new MediaPlayer goes into the wrapper before
                        // setupPlayerListeners, which attaches to it, and the Surface and texture
                        // size are set before prepare.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        player.setMediaPlayer(mediaPlayer);
                        mediaPlayer.setDataSource(media.EditingMedia.ContentPath);
                        setupPlayerListeners();
                        player.getMediaPlayer().setSurface(surface);
                        adjustTextureSize();
                        // prepare() blocks until the source is ready; I/O and state errors are
                        // only printed, leaving the player unprepared.
                        player.getMediaPlayer().prepare();
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * The view that shows the media: the texture view for type 70, otherwise the image view, or
     * null when the view is gone.
     */
    public View getMediaView() {
        if (media.MediaType == 70)
            return textureView;
        else if (getView() != null && getView().findViewById(R.id.image_view) != null)
            return getView().findViewById(R.id.image_view);
        else
            return null;
    }

    /**
     * Current transform of the shown media, taken from the same view getMediaView picks, so the
     * host can map overlay points onto it.
     */
    public Matrix getTransformMatrix() {
        if (media.MediaType == 70) {
            return textureView.getTransformMatrix();
        } else if (getView() != null && getView().findViewById(R.id.image_view) != null) {
            return ((ZoomableImageView) getView().findViewById(R.id.image_view)).getTransformMatrix();
        } else
            return null;
    }

    /**
     * Pauses from the host's side and sets the button's icon and tag to match, so the next click
     * plays again.
     */
    public void pauseVideo() {
        View parent = getView();
        if (parent != null && parent.findViewById(R.id.btn_play_pause) != null) {
            View playButton = parent.findViewById(R.id.btn_play_pause);
            ((Button) playButton).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_play_arrow, 0, 0, 0);
            player.pause();
            playButton.setTag("paused");
        }
    }

    public void resetZoom() {
        if (media.MediaType == 70)
            textureView.resetZoom();
        else if (getView() != null && getView().findViewById(R.id.image_view) != null) {
            ((ZoomableImageView) getView().findViewById(R.id.image_view)).resetZoom();
        }
    }

    /**
     * Both attach variants keep the same IMediaEditor reference; a host that does not implement it
     * fails at once with a RuntimeException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IMediaEditor)
            mediaEditor = (IMediaEditor) activity;
        else
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IMediaEditor)
            mediaEditor = (IMediaEditor) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Restores the model from the arguments, and the position and playing flag saved before
     * recreation, so onResume can pick playback up again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            media = (EditMediaModel) getArguments().getSerializable(
                    "IntentData Remove WaterMark");
        }
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("videoPositionBeforeResume");
            wasPlayingBeforeResume = savedInstanceState.getBoolean("wasPlayingBeforeResume");
        }
    }

    /**
     * The layout is chosen from media, so the arguments from newInstance must be present before
     * the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (media.MediaType == 70)
            return inflater.inflate(R.layout.edit_video_preview_fragment,
                    container, false);
        else
            return inflater.inflate(R.layout.edit_image_preview_fragment,
                    container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releases the MediaPlayer but keeps the AudioPlayer wrapper
        if (media.MediaType == 70
                && player != null
                && player.getMediaPlayer() != null) {
            // Reset and release sit in separate try blocks so release is still tried if reset
            // throws; the wrapper is then marked unprepared with no MediaPlayer.
            try {
                player.getMediaPlayer().reset();
            } catch (Exception ex) {
            }
            try {
                player.getMediaPlayer().release();
            } catch (Exception ex) {
            }
            player.setMediaPlayer(null);
            player.setPrepared(false);
        }
    }

    /**
     * Cleared so late player callbacks, which all check for null, stop calling into a detached
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mediaEditor = null;
    }

    /**
     * Records where playback was and whether it was running before pausing, for onResume and
     * onSaveInstanceState.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            wasPlayingBeforeResume = player.isPlaying();
            player.pause();
        }
    }

    /**
     * Restores playback only if it was running or had moved past 0: with the tag set to "paused",
     * the click after play() runs the play branch again, giving the pause icon, a "playing" tag
     * and the progress loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if ((wasPlayingBeforeResume || savedPosition > 0) && player != null) {
                if (player.isReady()) {// Ready to seek
                    player.seekTo(savedPosition);
                    ((SeekBar) getView().findViewById(R.id.media_seek_bar)).setProgress(savedPosition);
                    ((TextView) getView().findViewById(R.id.txt_video_progress)).setText(AppUtilities
                            .formatDuration(savedPosition));
                    getView().findViewById(R.id.btn_play_pause).setTag("paused");
                    if (wasPlayingBeforeResume) {
                        player.play();
                        getView().findViewById(R.id.btn_play_pause).performClick();
                    }
                } else {
                    // When the player is not ready yet, the position waits in the wrapper, and
                    // onPrepared seeks to it instead of playing the preview.
                    player.setSeekPosition(savedPosition);
                }
            }
            // Redraws whichever media view exists so it is not left blank on return.
            if (textureView != null) {
                textureView.invalidate();
            } else if (imageView != null) {
                imageView.invalidate();
            }
        }
    }

    /**
     * Persists the values captured in onPause under the keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoPositionBeforeResume", savedPosition);
        outState.putBoolean("wasPlayingBeforeResume", wasPlayingBeforeResume);
    }

    /**
     * Builds a new MediaPlayer for the current media on each new texture, reusing the one
     * AudioPlayer wrapper.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        if (player == null)
            player = new AudioPlayer();
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            // Held before setDataSource, so a player whose source fails is still released.
            player.setMediaPlayer(mediaPlayer);
            mediaPlayer.setDataSource(
                    media.EditingMedia.ContentPath);
            setupPlayerListeners();
            // A new Surface is made when none is held or when AppUtilities.isTablet returns false;
            // otherwise the one already held is reused.
            if (this.surface == null
                    || !AppUtilities.isTablet(getActivity()))
                this.surface = new Surface(surface);
            player.getMediaPlayer().setSurface(this.surface);
            adjustTextureSize();
            // Argument and state errors from prepare are dropped, leaving the player unprepared;
            // only an IOException from the data source is printed.
            try {
                player.getMediaPlayer().prepare();
            } catch (IllegalArgumentException | IllegalStateException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null)
            player.release();
        // The Surface wrapping the texture goes with it; returning true lets the TextureView
        // release the SurfaceTexture. The next texture gets a new Surface.
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    /**
     * Size changes are not handled here; the texture is sized only by adjustTextureSize when a
     * player is set up.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    /**
     * New frames need no work; position updates come from progressUpdater.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Defers setup to the first layout pass, when the view has real width and height for scaling
     * the image or fitting the texture; the listener removes itself so setup runs once.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (view.getViewTreeObserver().isAlive())
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    if (view.getViewTreeObserver().isAlive())
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Zeroing the cached width makes adjustTextureSize measure the freshly laid-out
                // texture view.
                textureWidth = 0;
                setupView(view);
            }
        });
    }


}
