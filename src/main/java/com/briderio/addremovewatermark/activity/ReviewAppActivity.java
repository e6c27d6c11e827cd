/*
 * Screen that asks for a star rating and an optional written review, then acts on the rating.
 * Ratings of four or more copy any typed text to the clipboard, record the current time and open
 * the store page with request code 622. onActivityResult then measures how long that page stayed
 * open before marking the review as submitted. Lower ratings show a progress bar and disable the
 * button, and three seconds later thank the user, close the screen and store the same preference.
 */
package com.briderio.addremovewatermark.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.MarketLinks;

import java.util.Date;

public class ReviewAppActivity extends AppCompatActivity {
    private long lastReviewTime;

    /**
     * SRC_IN keeps the drawable's own alpha and replaces only its colour, which tints the star
     * shapes on older releases without the compat call.
     */
    private void tintDrawable(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setupViews() {
        // A RatingBar's progress drawable has three layers: the background and secondary layers (0
        // and 1) get alto, and the filled stars (layer 2) get the accent colour.
        LayerDrawable drawable = (LayerDrawable) ((RatingBar) findViewById(R.id.rating_bar)).getProgressDrawable();
        tintDrawable(drawable.getDrawable(2), ContextCompat.getColor(this, R.color.colorAccent));
        tintDrawable(drawable.getDrawable(1), ContextCompat.getColor(this, R.color.alto));
        tintDrawable(drawable.getDrawable(0), ContextCompat.getColor(this, R.color.alto));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewAppActivity.this.finish();
            }
        });
        findViewById(R.id.rl_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // High ratings are sent on to the store page, with the typed review copied for pasting
                if (((RatingBar) ReviewAppActivity.this.findViewById(R.id.rating_bar)).getRating() >= 4.0f) {
                    String reviewText = ((EditText) ReviewAppActivity.this.findViewById(R.id.txt_quick_complements_hint)).getText().toString().trim();
                    // The text is already trimmed, so whitespace alone counts as empty; the
                    // clipboard and toast are then skipped, but the store page still opens.
                    if (reviewText.trim().length() > 0) {
                        ClipboardManager clipboardManager = (ClipboardManager) ReviewAppActivity.this.getSystemService("clipboard");
                        ClipData reviewClip = ClipData.newPlainText("app_review", reviewText);
                        // getSystemService can return null, in which case the clip is dropped but
                        // the toast below still shows.
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(reviewClip);
                        }
                        WATERMARKManagerApplication.getInstance().showToast(ReviewAppActivity.this.getString(R.string.review_copied_for_playstore_paste_text), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                    }
                    // Start time in epoch milliseconds; onActivityResult subtracts it from the
                    // return time.
                    ReviewAppActivity.this.lastReviewTime = new Date().getTime();
                    // Request code 622 must match the check in onActivityResult, or the elapsed
                    // time is never measured.
                    ReviewAppActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(MarketLinks.marketUrlPrefix + ReviewAppActivity.this.getPackageName())), 622);
                    return;
                }
                ReviewAppActivity.this.findViewById(R.id.pb_submitting_review).setVisibility(View.VISIBLE);
                // Removing the listener stops repeated taps from queuing more delayed thank-you
                // runs while the first one waits.
                ReviewAppActivity.this.findViewById(R.id.rl_review).setOnClickListener(null);
                // The runnable goes on the application's main handler, so it still fires after
                // three seconds even if the screen was already left with back.
                WATERMARKManagerApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WATERMARKManagerApplication.getInstance().showToast(ReviewAppActivity.this.getString(R.string.thanks_for_review_text), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                        ReviewAppActivity.this.finish();
                        AppUtilities.putPreference("PreferenceReviewSubmitted", true);
                    }
                }, 3000L);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 622) {
            // The review counts as submitted when the store page stayed open for more than ten seconds
            if (this.lastReviewTime > 0) {
                // The same field now holds the elapsed milliseconds. For example, leaving at
                // 1,000,000 and returning at 1,012,500 gives 12,500, which is above 10,000, so the
                // preference is stored. A field still at 0 after the activity was recreated skips
                // this step.
                this.lastReviewTime = new Date().getTime() - this.lastReviewTime;
                if (this.lastReviewTime > 10000) {
                    AppUtilities.putPreference("PreferenceReviewSubmitted", true);
                }
            }
            // The screen closes whatever the elapsed time was.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be inflated before setupViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.review_app_activity);
        setupViews();
    }
}
