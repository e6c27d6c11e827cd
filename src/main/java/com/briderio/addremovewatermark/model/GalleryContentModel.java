/*
 * Holds the details of one gallery item in public fields, with setters that store a raw value and
 * also build its display text.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GalleryContentModel implements Serializable {
    public int Height;
    public int Rotation;
    public int Width;
    public String ContentPath;
    public String Duration;
    public long DurationInMillis = 0;
    public String Resolution;
    public String FileSize;
    public long _FileSize;
    public long DateModified = 0;
    public String Title;
    public boolean IsPortrait;
    public boolean IsSection;
    public boolean IsGifLOGO;
    public Object NativeAd;
    public long GalleryItemId;

    /**
     * Formats as zero-padded hours, minutes and seconds and drops the milliseconds; for example
     * 3725000 ms gives "01:02:05".
     */
    public void setDuration(long value) {
        DurationInMillis = value;
        Duration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(value),
                TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)),
                TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
    }

    public void setFileSize(long bytes) {
        _FileSize = bytes;
        // Uses powers of 1000, and the exponent picks the letter: 1536000 bytes gives exponent 2,
        // "M" and "1.5 MB".
        if (bytes < 1000) {
            FileSize = String.format(Locale.US, "%d B", bytes);
        } else {
            double value = bytes, unit = 1000;
            int exp = (int) (Math.log(value) / Math.log(unit));
            String pre = String.valueOf("kMGTPE".charAt(exp - 1));
            FileSize = String.format(Locale.US, "%.1f %sB", value / Math.pow(unit, exp), pre);
        }
    }

    /**
     * Expects "widthxheight": "1080x1920" sets width 1080, height 1920 and portrait true. Text
     * that fails to parse leaves all three fields unchanged.
     */
    public void setIsPortrait(String resolution) {
        try {
            int width = Integer.parseInt(resolution.split("x")[0]);
            int height = Integer.parseInt(resolution.split("x")[1]);
            this.Width = width;
            this.Height = height;
            IsPortrait = (height > width);
        } catch (Exception e) {
        }
    }
}
