/*
 * One polling step of the splash's consent check, rerun on the application's main handler. Each
 * run reads the splash's consentStatus, which ConsentInfoCallback sets, and its startTime.
 * startTime must be set before the first run, or the elapsed time is already large.
 */
package com.briderio.addremovewatermark.activity;

import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;

import java.util.Date;

/**
 * Waits for the consent status: an unknown status shows the form, any other navigates; with no
 * answer it checks again every second, for at most five seconds.
 */
class ConsentCheckTask implements Runnable {
    final SplashScreenActivity activity;

    ConsentCheckTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.consentStatus == Constants.ConsentConstants.ConsentStatusNotKnown) {
            activity.showConsentForm();
        } else if (activity.consentStatus != 0 || new Date().getTime() - activity.startTime > 5000) {
            activity.getNavigationTask().run();
        } else {
            WATERMARKManagerApplication.getInstance().mainHandler.postDelayed(this, 1000);
        }
    }
}
