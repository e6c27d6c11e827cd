// Stand-in for the Google consent SDK's ConsentFormListener: a() loaded, b() opened,
// c(status, userPrefersAdFree) closed, d(reason) error; all empty until overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void b() {
    }

    public void c(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void d(String reason) {
    }
}
