/*
 * Answers version and purchase questions by reading the status AppUtilities keeps, checking one
 * value on E, and passing a version on to AppUtilities.
 */
package com.briderio.addremovewatermark.utilities;

import com.android.billingclient.api.E;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;

public class PurchaseHelper {

    /**
     * True when the stored app version is the trial version. A PRO or not yet determined version
     * is not a running trial; this only reads the status and never changes it.
     */
    public static boolean isTrialRunning() {
        // isProVersion loads the stored status into appVersionStatus when it is not read yet.
        return !AppUtilities.isProVersion()
                && WATERMARKManagerApplication.appVersionStatus == Constants.AppVersions.TrialVersion;
    }

    /**
     * A purchase counts only in the purchased state (1).
     */
    public static boolean isValidPurchase(E purchase) {
        // Only a b() result of 1 passes; any other value gives false.
        return purchase.b() == 1;
    }

    /**
     * Stores the version status where AppUtilities.isProVersion reads it.
     */
    public static void saveVersion(int version) {
        AppUtilities.setGdprConsent(version);
    }
}
