// Stand-in for the Google consent SDK's ConsentInfoUpdateListener: a(status) = onConsentInfoUpdated.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);
}
