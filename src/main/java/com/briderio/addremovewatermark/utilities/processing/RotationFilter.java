/*
 * Maps an angle in degrees to an ffmpeg transpose filter string.
 */
package com.briderio.addremovewatermark.utilities.processing;

/**
 * ffmpeg filter for a right-angle rotation. Positive degrees turn clockwise, as on the Android
 * canvas: 90 gives "transpose=1", 180 "transpose=1,transpose=1", 270 or -90 "transpose=2".
 */
public class RotationFilter {
    private final int degrees;

    public RotationFilter(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Null for multiples of 360, which need no filter.
     */
    public String getFilter() {
        // The double modulo folds negatives into 0..359: -90 gives (-90 + 360) % 360 = 270, and
        // 450 gives 90. An angle such as 45 also ends at null.
        int clockwise = ((degrees % 360) + 360) % 360;
        if (clockwise == 90)
            return "transpose=1";
        else if (clockwise == 180)
            return "transpose=1,transpose=1";
        else if (clockwise == 270)
            return "transpose=2";
        return null;
    }
}
