// Stand-in for the Google consent SDK's ConsentInformation; no network: the device counts as outside the EEA,
// so an update answers ConsentStatus.UNKNOWN and b() (isRequestLocationInEeaOrUnknown) is false.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private ConsentInformation() {
    }

    // getInstance
    public static ConsentInformation a(Context context) {
        // Returns a fresh object on each call, unlike the real getInstance, which hands out one
        // shared instance.
        return new ConsentInformation();
    }

    // requestConsentInfoUpdate: answers on the main looper
    public void a(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(ConsentStatus.UNKNOWN);
            }
        });
    }

    // isRequestLocationInEeaOrUnknown
    public boolean b() {
        return false;
    }
}
