/*
 * Receives the result of a consent information update. It sets the splash's consentStatus, the
 * value that ConsentCheckTask polls to choose between showing the form and navigating.
 */
package com.briderio.addremovewatermark.activity;

import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.PreferenceHelper;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Turns the consent information into a ConsentConstants status and stores it under "gdpr_consent".
 */
class ConsentInfoCallback implements ConsentInfoUpdateListener {
    final SplashScreenActivity activity;

    ConsentInfoCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ConsentStatus status) {
        // ConsentInformation.a(activity).b() is checked first; when it is false, the status is
        // ConsentNotApplicable whatever status came in.
        if (!ConsentInformation.a(activity).b()) {
            activity.consentStatus = Constants.ConsentConstants.ConsentNotApplicable;
        } else if (status == ConsentStatus.UNKNOWN) {
            // Only this branch leads ConsentCheckTask to show the form.
            activity.consentStatus = Constants.ConsentConstants.ConsentStatusNotKnown;
        } else {
            // Known statuses reuse the form listener's mapping: PERSONALIZED becomes
            // ConsentGranted and anything else ConsentNotGranted.
            activity.consentStatus = ConsentFormListener.consentConstant(status);
        }
        PreferenceHelper.put("gdpr_consent", activity.consentStatus);
    }
}
