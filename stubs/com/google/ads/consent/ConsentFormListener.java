// Stand-in for the Google consent SDK's ConsentFormListener: a() loaded, c(status, userPrefersAdFree) closed;
// both empty until overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void c(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
