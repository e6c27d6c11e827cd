/*
 * Works as a one-shot global-layout callback. On the first layout pass it removes itself from the
 * view's observer, then calls MainActivity.runDeferredSetup, which checks the layout again.
 */
package com.briderio.addremovewatermark.activity;

import android.view.View;
import android.view.ViewTreeObserver;

class GlobalLayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;
    final View view;

    GlobalLayoutWaiter(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.runDeferredSetup();
    }
}
