/*
 * Listener that moves the splash on when billing fails. Its a() calls the splash's proceed() first
 * and then checkConsent(), in that order.
 */
package com.briderio.addremovewatermark.activity;

import com.android.billingclient.api.i;

/**
 * Billing unavailable: goes on without purchases.
 */
class BillingFailListener implements i {
    final SplashScreenActivity activity;

    BillingFailListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.proceed();
        activity.checkConsent();
    }
}
