/*
 * Launch screen that shows the app title sized to the screen, connects to billing and, from the
 * purchases reported, either opens MainActivity directly or runs a consent check first. onCreate
 * builds the billing client and connects it. The purchase callback a(...) saves the PRO or trial
 * version and may hand a purchase token to a restore task. It then calls proceed() and either
 * finishes into MainActivity or calls checkConsent. checkConsent requests consent info unless the
 * stored status says consent is not applicable, then posts a check task one second later.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.C;
import com.android.billingclient.api.E;
import com.briderio.addremovewatermark.AppFlags;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.components.DottedProgressBar;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.AdHelper;
import com.briderio.addremovewatermark.utilities.PreferenceHelper;
import com.briderio.addremovewatermark.utilities.PurchaseHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity: once the splash has been shown in this process, later
     * launches skip straight to MainActivity.
     */
    private static boolean contentShown = false;
    long startTime = 0;

    int consentStatus = 0;
    Object consentForm = null;

    @Override
    public void onBackPressed() {
        finish();
        // Terminates the whole process after finishing, so backing out of the splash quits the app
        // entirely.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A splash started on top of an existing task is discarded so the running task is left as
        // it is.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (contentShown || AppFlags.restarting) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // copy.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivity);
            finish();
            return;
        }

        setContentView(R.layout.splash_screen_activity);
        contentShown = true;

        if (!PurchaseHelper.isTrialRunning()) {
            AdHelper.showAd(this);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Before the first layout the root's width is zero, so this call can end up registering a
        // layout listener rather than sizing the text now.
        fitSplashText(findViewById(R.id.rl_root).getWidth());

        final DottedProgressBar progressBar = findViewById(R.id.dotsProgressBar);
        progressBar.start();

        com.android.billingclient.api.g.a_2 billingBuilder = com.android.billingclient.api.g.a(this);
        billingBuilder.a(this);
        billingBuilder.b();
        billingClient = billingBuilder.a();

        connectBilling(new BillingStartListener(this), new BillingFailListener(this));
    }

    final void checkConsent() {
        int oldConsentStatus = (Integer) PreferenceHelper.get("gdpr_consent", 0);
        // A stored not-applicable status skips the request and is taken as the current status; any
        // other stored value asks for consent info again.
        if (oldConsentStatus != Constants.ConsentConstants.ConsentNotApplicable) {
            requestConsentInfo();
        } else {
            consentStatus = Constants.ConsentConstants.ConsentNotApplicable;
        }

        // The start time is recorded just before the check task is queued one second later on the
        // main handler.
        startTime = new Date().getTime();
        WATERMARKManagerApplication.getInstance().mainHandler.postDelayed(new ConsentCheckTask(this), 1000);
    }

    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.a(this);
        consentInformation.a(new String[] {"pub-0000000000000000"}, new ConsentInfoCallback(this));
    }

    final Runnable getNavigationTask() {
        return new NavigateTask(this);
    }

    final void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/home");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(SplashScreenActivity.this, privacyUrl);

        consentForm = builder.a(new ConsentFormListener(this))
                .d()
                .c()
                .b()
                .a();
        ((ConsentForm) consentForm).a();
    }


    void fitSplashText(int layoutWidth) {
        if (layoutWidth > 0) {
            // A cached size of 0 means not yet measured; the first run measures and stores a size,
            // and later runs reuse the stored value.
            int desiredPixelSize = (Integer) PreferenceHelper.get("splash_screen_text_size", 0);
            final Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/azosans_regular.otf");
            if (desiredPixelSize == 0) {
                final Paint textPaint = new Paint();
                final Rect bounds = new Rect();

                textPaint.setTypeface(typeface);
                String textToFit = getString(R.string.app_name);
                // Measuring starts from 25 px and steps one pixel at a time in the needed
                // direction.
                int pixelSize = 25;
                textPaint.setTextSize(pixelSize);
                textPaint.getTextBounds(textToFit, 0, textToFit.length(), bounds);
                int textWidth = bounds.width();

                // Adjust the size until the title width is within 80px of the layout width
                if (textWidth > layoutWidth) {
                    // Example: layout 600 px and title 700 px wide at 25 px, so the size drops
                    // until the width is below 680 px.
                    while (textWidth >= layoutWidth + 80) {
                        pixelSize--;
                        textPaint.setTextSize(pixelSize);
                        textPaint.getTextBounds(textToFit, 0, textToFit.length(), bounds);
                        textWidth = bounds.width();
                    }
                } else {
                    // Example: layout 1000 px and title 200 px wide at 25 px, so the size grows
                    // until the width exceeds 920 px.
                    while (textWidth <= layoutWidth - 80) {
                        pixelSize++;
                        textPaint.setTextSize(pixelSize);
                        textPaint.getTextBounds(textToFit, 0, textToFit.length(), bounds);
                        textWidth = bounds.width();
                    }
                }

                desiredPixelSize = pixelSize;
                PreferenceHelper.put("splash_screen_text_size", desiredPixelSize);
            }

            ((TextView)findViewById(R.id.txt_splash)).setTypeface(typeface);
            ((TextView)findViewById(R.id.txt_splash)).setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredPixelSize);
        } else {
            // Sizing is deferred until the root is laid out and has a width.
            findViewById(R.id.rl_root).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        }
    }

    /**
     * Receives a billing result and purchase list; the list is inspected only when it is non-null
     * and the result code is zero.
     */
    @Override
    public void a(C billingResult, List<E> purchases) {
        boolean targetFound = false;
        boolean continueAvailableCheck = true;

        if (purchases != null) {
            if (billingResult.a() == 0) {
                for (E purchase : purchases) {
                    // A purchase counts only if it passes both the status check and PurchaseHelper
                    // validation.
                    if (purchase.b() == 1 && PurchaseHelper.isValidPurchase(purchase)) {
                        if (purchase.e()) {
                            targetFound = true;
                            PurchaseHelper.saveVersion(Constants.AppVersions.PROVersion);
                        } else {
                            String purchaseToken = purchase.c();
                            // The restore task takes this purchase's token, and the flow below is
                            // not continued from here.
                            runBillingTask(new PurchaseRestoreTask(this, purchaseToken));
                            continueAvailableCheck = false;
                        }
                    }
                }

                // With no purchases the app is saved as trial; the trial check for the ad reads
                // the state before this save.
                if (purchases.size() == 0 && !targetFound ) {
                    if (PurchaseHelper.isTrialRunning()) {
                        AdHelper.showAd(this);
                    }

                    int version = Constants.AppVersions.TrialVersion;
                    PurchaseHelper.saveVersion(version);
                }
            }
        }

        if (continueAvailableCheck) {
            // Reached on a null list or a nonzero result too, so the splash moves on unless a
            // restore task was started.
            proceed();
            // A PRO purchase skips consent and opens MainActivity directly; otherwise the consent
            // check runs first.
            if (!targetFound) {
                checkConsent();
            } else {
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

        }
    }
}
