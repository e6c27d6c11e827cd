/*
 * Serializable description of one edit job: the media and its type, the output path, the logo
 * removal mode and areas, and an optional time range.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EditMediaModel implements Serializable {
    public int MediaType;
    public GalleryContentModel EditingMedia;
    public String OutputPath;
    public int RemoveLOGOFilterType;
    public ArrayList<RemoveWatermarkModel> RemoveWatermarkModels;
    // Milliseconds, 0 = unset.
    public long StartTime;
    public long EndTime;
}
