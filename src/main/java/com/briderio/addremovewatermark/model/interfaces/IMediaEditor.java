/*
 * Callbacks telling an editor that media loaded, the playing video's time in milliseconds, and a
 * new seek position.
 */
package com.briderio.addremovewatermark.model.interfaces;

import com.briderio.addremovewatermark.model.GalleryContentModel;

public interface IMediaEditor {
    void onMediaLoaded(GalleryContentModel content);

    void onVideoPlaying(long currentTimeInMillis);

    void onMediaSeekPositionChanged(long position);
}
