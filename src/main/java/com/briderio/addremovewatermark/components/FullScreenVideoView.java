/*
 * A VideoView that keeps the video's aspect ratio inside the space it is offered. When a URI is
 * set, it reads the frame size from the file's metadata and swaps width and height for 90 and 270
 * degree rotations; setVideoDimensions can override this. onMeasure then shrinks one side to match
 * that ratio. setFixedVideoSize scales the stored size to set the surface buffer.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

/**
 * Full Screen Video View
 */
public class FullScreenVideoView extends VideoView {

    private int videoWidth, videoHeight;
    private int rotation = 0;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These values replace the ones read from metadata and take effect at the next measure.
     */
    public void setVideoDimensions(int w, int h) {
        videoWidth = w;
        videoHeight = h;
    }

    public boolean hasVideoSize() {
        // False until both sizes are positive, which is the case after a failed metadata read.
        return videoWidth > 0 && videoHeight > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the video size is 0, getDefaultSize returns the spec size for AT_MOST and EXACTLY,
        // so the view fills the space offered.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        width = width - getPaddingLeft() - getPaddingRight();
        height = height - getPaddingTop() - getPaddingBottom();
        // Example: inside a 1000 by 1000 space, a 1920 by 1080 video gives 1920*1000 > 1000*1080,
        // so the height becomes 1000*1080/1920 = 562 and the width stays 1000.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            } else {
                Log.i("@@@av",  "aspect ratio is correct: " +
                        width + "/" + height + "=" +
                        videoWidth + "/" + videoHeight);
            }
        }
        // The measured size is the size without padding, because padding was subtracted above.
        setMeasuredDimension(width, height);
    }

    public void setFixedVideoSize(float factor) {
        // Uses the stored size, which is already swapped for rotation. A factor of 0.5 on 1920 by
        // 1080 gives a 960 by 540 buffer, truncated by the int cast.
        int width = (int) (videoWidth * factor);
        int height = (int) (videoHeight * factor);
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Cleared first, so a video whose size cannot be read takes the player's size.
        videoWidth = 0;
        videoHeight = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(getContext(), uri);
            // Any failure here, such as missing metadata, is swallowed. The URI is still set
            // below.
            rotation = Integer.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            );
            // Rotations other than 0, 90, 180 and 270 leave both sizes at 0.
            if (rotation == 0 || rotation == 180) {
                videoWidth = Integer.parseInt(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                );
                videoHeight = Integer.parseInt(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                );
            } else if (rotation == 90 || rotation == 270) {
                videoWidth = Integer.parseInt(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                );
                videoHeight = Integer.parseInt(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                );
            }
        } catch (Exception ignored) {

        }
        // Kept separate from the block above, so that the retriever is released even when reading
        // the metadata threw.
        try {
            mmr.release();
        } catch (Exception ignored) {
        }
        super.setVideoURI(uri);
    }
}
