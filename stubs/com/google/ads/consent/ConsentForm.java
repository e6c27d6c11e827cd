// Stand-in for the Google consent SDK's ConsentForm: a() loads, b() shows; the shown form closes
// with the plain choice NON_PERSONALIZED and userPrefersAdFree false.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class Builder {
        private ConsentFormListener listener;

        /**
         * Context and privacy policy URL are ignored here, while the real builder uses them to
         * build its web-view form.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder a(ConsentFormListener formListener) {
            listener = formListener;
            return this;
        }

        // withAdFreeOption
        public Builder b() {
            return this;
        }

        // withNonPersonalizedAdsOption
        public Builder c() {
            return this;
        }

        // withPersonalizedAdsOption
        public Builder d() {
            return this;
        }

        public ConsentForm a() {
            return new ConsentForm(listener);
        }
    }

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    // load
    public void a() {
        // Reports loaded without any network or web view, so the real form's error callback never
        // fires in this stub.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    // show
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.c(ConsentStatus.NON_PERSONALIZED, false);
            }
        });
    }
}
