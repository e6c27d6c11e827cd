// Stand-in for the Google consent SDK's ConsentInfoUpdateListener: a(status) = onConsentInfoUpdated, b(reason) = onFailedToUpdateConsentInfo.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);

    void b(String reason);
}
