/*
 * showAd accepts an activity and does nothing with it, so no ad appears.
 */
package com.briderio.addremovewatermark.utilities;

import android.app.Activity;

public class AdHelper {

    public static void showAd(Activity activity) {
        // Ads are a stand-in: nothing is shown.
    }
}
