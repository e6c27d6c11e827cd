/*
 * Gives the MediaStore content URI and column names for either videos or images, so one query can
 * serve both kinds. The choice is made once, in the constructor.
 */
package com.briderio.addremovewatermark.model;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * MediaStore columns for a media type: 70 video, anything else (71 image, 73 GIF) images.
 */
public class MediaSelectionColumns {
    private final boolean video;

    public MediaSelectionColumns(int mediaType) {
        // Only exactly 70 selects video; every other value, unknown ones included, gets the image
        // columns.
        video = mediaType == 70;
    }

    public Uri getExternalContentURI() {
        return video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public String getIDColumn() {
        return video ? MediaStore.Video.Media._ID : MediaStore.Images.Media._ID;
    }

    public String getDataColumn() {
        return video ? MediaStore.Video.Media.DATA : MediaStore.Images.Media.DATA;
    }

    public String getDateModifiedColumn() {
        return video ? MediaStore.Video.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_MODIFIED;
    }
}
