/*
 * Restores one purchase. run() passes the token to billingClient.c with this task as the callback,
 * and the answer arrives in a(C). That callback always ends the splash and opens the main screen,
 * whatever the result.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;

import com.android.billingclient.api.C;
import com.android.billingclient.api.b;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.PurchaseHelper;

/**
 * Acknowledges a purchase that was not acknowledged yet, then saves the PRO version and goes on.
 */
class PurchaseRestoreTask implements Runnable, b {
    final SplashScreenActivity activity;
    final String purchaseToken;

    PurchaseRestoreTask(SplashScreenActivity activity, String purchaseToken) {
        this.activity = activity;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        activity.billingClient.c(purchaseToken, this);
    }

    @Override
    public void a(C billingResult) {
        // Only a result code of 0 saves the PRO version; any other code still goes on to the main
        // screen without it.
        if (billingResult.a() == 0) {
            PurchaseHelper.saveVersion(Constants.AppVersions.PROVersion);
        }
        // proceed() runs before the splash finishes, on both the success and the failure path.
        activity.proceed();
        activity.finish();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
