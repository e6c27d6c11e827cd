/*
 * Callbacks for the consent form held in the splash's consentForm field. That field must hold a
 * ConsentForm when a() runs, because it is cast here. Closing the form both persists the choice
 * and navigates, so nothing else has to run afterwards.
 */
package com.briderio.addremovewatermark.activity;

import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.PreferenceHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;

/**
 * Shows the consent form once loaded; when it closes, stores the choice and opens the main screen,
 * asking there for the premium offer when the ad-free choice was taken.
 */
class ConsentFormListener extends com.google.ads.consent.ConsentFormListener {
    final SplashScreenActivity activity;

    ConsentFormListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        ((ConsentForm) activity.consentForm).b();
    }

    @Override
    public void c(ConsentStatus status, Boolean userPrefersAdFree) {
        // Stored with the same ConsentConstants values that ConsentInfoCallback writes under this
        // key.
        PreferenceHelper.put("gdpr_consent", consentConstant(status));
        // A null userPrefersAdFree counts as false, so the premium flag is true only on an
        // explicit true.
        new NavigateTask(activity, userPrefersAdFree != null && userPrefersAdFree).run();
    }

    /**
     * The ConsentConstants value of a chosen status: personalised ads are consent granted.
     */
    static int consentConstant(ConsentStatus status) {
        // Every status except PERSONALIZED, including NON_PERSONALIZED and UNKNOWN, maps to
        // ConsentNotGranted.
        return status == ConsentStatus.PERSONALIZED
                ? Constants.ConsentConstants.ConsentGranted : Constants.ConsentConstants.ConsentNotGranted;
    }
}
