/*
 * Global-layout listener that waits until rl_root has been laid out, then sizes the splash text to
 * its width.
 */
package com.briderio.addremovewatermark.activity;

import android.view.ViewTreeObserver;

import com.briderio.addremovewatermark.R;

/**
 * Fits the splash title once the root has its width, on the first layout pass only.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SplashScreenActivity activity;

    LayoutReadyListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before fitting, so a relayout caused by fitSplashText does not call the listener
        // again.
        activity.findViewById(R.id.rl_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.fitSplashText(activity.findViewById(R.id.rl_root).getWidth());
    }
}
