/*
 * Checks the splash screen's handover to the main screen and what it stores about the app version.
 * Each test begins from a fresh state: the static contentShown flag is cleared by reflection, the
 * cached version status and test purchases are reset, and a cached title size is stored.
 * startSplash runs the activity and steps the main looper until it starts the next activity;
 * storedPro then rereads the version from storage. The tests cover an unpaid start, a registered
 * purchase, one that grants nothing, and the progress dots stopping when the screen goes away.
 */
package com.briderio.addremovewatermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.E;
import com.android.billingclient.api.g;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.components.DottedProgressBar;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.PreferenceHelper;
import com.briderio.addremovewatermark.utilities.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void freshProcess() throws Exception {
        // contentShown is a private static flag, so it outlives one activity; resetting it keeps
        // one test's splash from changing the next.
        Field shown = SplashScreenActivity.class.getDeclaredField("contentShown");
        shown.setAccessible(true);
        shown.set(null, false);
        // Clears the cached status so the splash determines the version again.
        WATERMARKManagerApplication.appVersionStatus = Constants.AppVersions.StatusNotDetermined;
        g.clearPurchasesForTest();
        // A later launch: the title size is cached (measuring it needs native graphics, which
        // Robolectric lacks on Linux Arm; the launcher covers the first launch).
        PreferenceHelper.put("splash_screen_text_size", 40);
    }

    @After
    public void clearPurchases() {
        g.clearPurchasesForTest();
        WATERMARKManagerApplication.appVersionStatus = Constants.AppVersions.StatusNotDetermined;
    }

    // Starts the splash and returns the activity it hands over to (consent check included).
    private Intent startSplash() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = null;
        // Up to ten one-second steps; returns null if nothing was started within ten simulated
        // seconds.
        for (int i = 0; i < 10 && next == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    // Reads the stored version again, as a new process would.
    private static boolean storedPro() {
        WATERMARKManagerApplication.appVersionStatus = Constants.AppVersions.StatusNotDetermined;
        return AppUtilities.isProVersion();
    }

    @Test
    public void unpaidStartSavesTrialAndOpensMainScreen() {
        // With no purchases the splash still reaches MainActivity, starts the trial and stores
        // ConsentNotApplicable under gdpr_consent, read with 0 as default.
        Intent next = startSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(storedPro());
        assertTrue(PurchaseHelper.isTrialRunning());
        assertEquals(Constants.ConsentConstants.ConsentNotApplicable, (int) (Integer) AppUtilities.getPreference("gdpr_consent", 0));
    }

    @Test
    public void unacknowledgedPurchaseIsAcknowledgedAndGrantsPro() {
        // The object registered through g.addPurchaseForTest is checked afterwards through its own
        // e() and through a fresh read of the stored version.
        E purchase = new E("token-1", 1, false);
        g.addPurchaseForTest(purchase);

        Intent next = startSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(purchase.e());
        assertTrue(storedPro());
    }

    @Test
    public void pendingPurchaseGrantsNothing() {
        // Same as the previous test apart from the token and the second constructor argument 2.
        g.addPurchaseForTest(new E("token-2", 2, false));

        Intent next = startSplash();

        // A list with no purchased item neither grants PRO nor saves the trial.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(storedPro());
        assertFalse(PurchaseHelper.isTrialRunning());
    }

    @Test
    public void progressDotsTakeLiteralColorsAndStopWithTheScreen() {
        // Both colors are literal hex strings rather than resource references, and the constructor
        // must accept them.
        new DottedProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.activeDot, "#FF0000").addAttribute(R.attr.inactiveDot, "#00FF00").build());

        // Runs the splash through its whole lifecycle to destroy.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Nothing is left to run: the dots' tick is not posted again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
