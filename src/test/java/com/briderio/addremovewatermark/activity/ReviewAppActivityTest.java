/*
 * Drives the rating screen by setting stars and optional text, then tapping the review button. A
 * low rating shows a progress bar, then after a delay thanks the user with a toast, finishes and
 * stores PreferenceReviewSubmitted. A high rating copies the trimmed text to the clipboard and
 * opens the app's store page for a result; coming back at once finishes without storing the flag.
 */
package com.briderio.addremovewatermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.MarketLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewAppActivityTest {

    /**
     * Builds a new activity each time and sets both fields before the click.
     */
    private static ReviewAppActivity rate(float stars, String text) {
        ReviewAppActivity activity = Robolectric.buildActivity(ReviewAppActivity.class).setup().get();
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) activity.findViewById(R.id.txt_quick_complements_hint)).setText(text);
        activity.findViewById(R.id.rl_review).performClick();
        return activity;
    }

    @Test
    public void lowRatingThanksClosesAndCountsAsReviewed() {
        ReviewAppActivity activity = rate(2, "meh");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_submitting_review).getVisibility());
        assertFalse(activity.isFinishing());

        // Three simulated seconds run out the wait before the thanks and finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.thanks_for_review_text), ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) AppUtilities.getPreference("PreferenceReviewSubmitted", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void highRatingCopiesTextAndOpensStorePage() {
        ReviewAppActivity activity = rate(5, " Great app ");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding spaces are trimmed: " Great app " is stored as "Great app".
        assertEquals("Great app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 622 is where the store result comes back through receiveResult below.
        assertEquals(622, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        // The store link is MarketLinks.marketUrlPrefix followed by the package name.
        assertEquals(MarketLinks.marketUrlPrefix + activity.getPackageName(), store.intent.getDataString());

        // Back from the store page at once: closes, but the review is not counted (needs > 10 s there).
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertFalse((Boolean) AppUtilities.getPreference("PreferenceReviewSubmitted", false));
    }
}
