/*
 * Listener that continues the billing flow. Its a(C) never reads billingResult, so every result
 * goes on to billingClient.b, with the splash itself as the receiver.
 */
package com.briderio.addremovewatermark.activity;

import com.android.billingclient.api.C;
import com.android.billingclient.api.h;

/**
 * Billing connected: asks for the in-app purchases, which come back to the splash's a(C, List).
 */
class BillingStartListener implements h {
    final SplashScreenActivity activity;

    BillingStartListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(C billingResult) {
        activity.billingClient.b(activity);
    }
}
