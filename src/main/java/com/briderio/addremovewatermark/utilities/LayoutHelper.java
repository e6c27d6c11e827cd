/*
 * Static helpers for ad containers that take a context and a layout. showAdInLayout and
 * hideAdInLayout both call AppUtilities.bringToFrontAndRefresh on the given frame layout.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LayoutHelper {

    public static void prepareAds(Context context) {

    }

    /**
     * The context and dpHeight are not used; only the frame layout is brought to front and
     * refreshed.
     */
    public static void showAdInLayout(final Context context, final FrameLayout frameLayout, int dpHeight) {
        AppUtilities.bringToFrontAndRefresh(frameLayout);
    }

    public static void showBannerAd(final Context context, final FrameLayout frameLayout) {

    }

    public static void refreshAd(final Context context, final FrameLayout frameLayout) {

    }

    public static void showLinearAd(final Context context, final LinearLayout linearLayout) {

    }


    public static void checkChildViews(ViewGroup vg) {
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); ++i) {
                View childView = vg.getChildAt(i);
                if (childView != null)
                {

                }
            }
        }
    }

    public static void hideAd(Context context, final FrameLayout frameLayout) {

    }

    /**
     * Same effect as showAdInLayout: dpHeight is not used, and the frame layout is brought to
     * front and refreshed.
     */
    public static void hideAdInLayout(Context context, FrameLayout frameLayout, int dpHeight) {
        AppUtilities.bringToFrontAndRefresh(frameLayout);
    }
}
