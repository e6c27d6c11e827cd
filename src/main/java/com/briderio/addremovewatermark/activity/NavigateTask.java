/*
 * Final step of the splash: it opens MainActivity, passing a premium flag, and closes the splash.
 * ConsentFormListener creates it with the user's ad-free choice.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;

/**
 * Opens the main screen and closes the splash.
 */
class NavigateTask implements Runnable {
    final SplashScreenActivity activity;
    final boolean premiumPreferred;

    NavigateTask(SplashScreenActivity activity) {
        // Without a choice, the premium flag is false.
        this(activity, false);
    }

    NavigateTask(SplashScreenActivity activity, boolean premiumPreferred) {
        this.activity = activity;
        this.premiumPreferred = premiumPreferred;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        // The extra is always set, and it is false when no ad-free choice was made.
        intent.putExtra("IntentDataUserPreferredPremium", premiumPreferred);
        activity.startActivity(intent);
        // Finishing after startActivity takes the splash off the back stack, so Back from the main
        // screen does not return to it.
        activity.finish();
    }
}
