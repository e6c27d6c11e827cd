/*
 * Runs the home screen flow: choose image or video, choose add or remove watermark, edit, then
 * process, with each step chained through startActivityForResult and onActivityResult. Two int
 * fields hold the current choices and are carried across recreation by the saved-instance bundle.
 * When the activity is opened by an ACTION_SEND share, intentMedia lets the flow skip the picking
 * step. Picked media return under 987 or 988. The editor's result under 989 is forwarded to
 * MediaProcessingActivity under 990, and a reprocess result from there reopens the editor. The
 * drawer offers feedback, rate, share and consent entries, and a banner ad goes in once its holder
 * has been laid out.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.ExtendedFile;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.GalleryUtils;
import com.briderio.addremovewatermark.utilities.LayoutHelper;
import com.briderio.addremovewatermark.utilities.MarketLinks;
import com.briderio.addremovewatermark.utilities.PreferenceStore;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

// Media types: 70 video, 71 image.
// Request codes: 987 video picked, 988 image picked, 989 editor, 990 processing.
public class MainActivity extends BaseActivity {

    // 126 add watermark, 127 remove watermark
    private int selectedWatermarkType = -1;
    // 124 image, 125 video
    private int selectedMediaType = -1;
    /**
     * Only handleSharedMedia sets this, so a non-null value means the launch was a share with a
     * non-null MIME type. onAddLOGO and onRemoveLOGO rely on that when they call
     * getIntent().getType().
     */
    private GalleryContentModel intentMedia;
    /**
     * Set in onCreate from the IntentDataUserPreferredPremium extra and consumed once in onResume,
     * which runs after onCreate.
     */
    private boolean premiumRequested = false;
    /**
     * Kept in a field because the form's listener calls back into it after the builder chain has
     * returned.
     */
    private ConsentForm consentForm;

    /**
     * Any selectedWatermarkType other than 127, including the initial -1, opens the add-watermark
     * editor, whose result returns under 989.
     */
    private void launchEditor(GalleryContentModel model, int mediaType) {
        Intent intent = new Intent(this,
                selectedWatermarkType == 127
                        ? EditMediaRemoveWaterMarkActivity.class : EditMediaActivityAddWaterMark.class);
        intent.putExtra("IntentData Remove WaterMark", model);
        intent.putExtra("IntentDataMediaType", mediaType);
        startActivityForResult(intent, 989);
    }

    private void setupDrawerHeader() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        findViewById(R.id.btn_overflow).setOnClickListener(v -> ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START));

        if (headerView != null) {
            headerView.findViewById(R.id.txt_feedback).setOnClickListener(v -> {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                openFeedbackLink();
            });

            // Rate us is offered only when a market prefix exists, and even then it is hidden once
            // PreferenceReviewSubmitted is true.
            if (MarketLinks.marketUrlPrefix.length() > 0) {
                headerView.findViewById(R.id.txt_rate_us).setOnClickListener(v -> {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    startActivity(new Intent(this, ReviewAppActivity.class));
                });

                if ((Boolean) AppUtilities.getPreference("PreferenceReviewSubmitted", false)) {
                    headerView.findViewById(R.id.txt_rate_us).setVisibility(View.GONE);
                }
            } else {
                headerView.findViewById(R.id.txt_rate_us).setVisibility(View.GONE);
            }

            // The share text is built from webMarketUrl, so without one the entry is hidden
            // instead of getting a handler.
            if (MarketLinks.webMarketUrl == null || MarketLinks.webMarketUrl.length() <= 0) {
                headerView.findViewById(R.id.txt_share_app).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.txt_share_app).setOnClickListener(v -> {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    shareApp();
                });
            }

            // Reads the value that showGdprSettings stores under the same key, defaulting to 0
            // when nothing has been stored yet.
            int consent = (int) PreferenceStore.getPreference("gdpr_consent", 0);
            // The entry shows for not-granted or unknown consent in any build, and for granted
            // consent only when the app is not the pro version.
            if (!AppUtilities.isProVersion() && consent == Constants.ConsentConstants.ConsentGranted
                    || consent == Constants.ConsentConstants.ConsentNotGranted
                    || consent == Constants.ConsentConstants.ConsentStatusNotKnown) {
                headerView.findViewById(R.id.txt_gdpr_settings).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.txt_gdpr_settings).setOnClickListener(v -> {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    showGdprSettings();
                });
            }
        }
    }

    private void handleSharedMedia() {
        // The MIME type picks the media kind: "video/mp4" gives 70, and anything else, such as
        // "image/png", gives 71.
        intentMedia = GalleryUtils.getGalleryContentModel(this,
                getIntent()
                        .getParcelableExtra(Intent.EXTRA_STREAM),
                getIntent().getType().startsWith("video/") ? 70 : 71);
        // On success the media-type step is skipped and the add/remove panel is shown directly. On
        // failure the share cannot go on, so the activity closes.
        if (intentMedia != null) {
            showLogoOptions();
        } else {
            WATERMARKManagerApplication.getInstance().showToast(getString(R.string.message_try_again), Constants.ToastTypeWarning, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * A share launch needs ACTION_SEND plus a type. The type check is what lets later code call
     * getType().startsWith without a null test.
     */
    private boolean isShareIntent() {
        return    getIntent() != null
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_SEND)
                && getIntent().getType() != null;
    }

    /**
     * Called from onCreate and again by GlobalLayoutWaiter after a layout pass, so the banner is
     * added only once the holder reports isLaidOut.
     */
    final void runDeferredSetup() {
        FrameLayout adHolder = findViewById(R.id.fl_ad_holder);
        // The banner goes in once the holder is laid out.
        if (!adHolder.isLaidOut()) {
            // The waiter removes itself and calls back here, where the laid-out holder now takes
            // the else branch.
            adHolder.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutWaiter(this, adHolder));
        } else {
            LayoutHelper.showBannerAd(this, adHolder);
        }
    }

    private void showGdprSettings() {
        try {
            consentForm = new ConsentForm.Builder(this, new URL("https://privacy-policy.example/home"))
                    .a(new com.google.ads.consent.ConsentFormListener() {
                        @Override
                        public void a() {
                            consentForm.b();
                        }

                        @Override
                        public void c(ConsentStatus status, Boolean userPrefersAdFree) {
                            // Writes the same gdpr_consent key that setupDrawerHeader reads, so
                            // the consent entry's visibility follows the latest choice the next
                            // time the header is set up.
                            PreferenceStore.putPreference("gdpr_consent", ConsentFormListener.consentConstant(status));
                            // The Boolean may be null, so it is checked before unboxing. Only an
                            // explicit true leads to the premium offer.
                            if (userPrefersAdFree != null && userPrefersAdFree) {
                                showPremiumOffer();
                            }
                        }
                    })
                    .d()
                    .c()
                    .b()
                    .a();
            consentForm.a();
        } catch (MalformedURLException e) {
            // A bad URL is only logged: no form is shown and consentForm keeps its previous value.
            AppUtilities.logException(e);
        }
    }

    private void openFeedbackLink() {
        // Opens with ACTION_VIEW the URI obtained by Base64-decoding the embedded string.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT)))));
    }

    private void showPremiumOffer() {
        billingClient = com.android.billingclient.api.g.a(this).a(this).b().a();
        // The purchase result comes back to a(C, List).
        connectBilling(result -> {
            if (result.a() == 0) {
                billingClient.f(this);
            }
        }, () -> {});
    }

    private void shareApp() {
        // Fills the format string with a line break followed by webMarketUrl, "=" and this app's
        // package name.
        final String msg = String.format(getString(R.string.share_application_text), System.getProperty("line.separator") + Uri.parse(MarketLinks.webMarketUrl + "=" + getPackageName()));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.all_share_using));
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // Wrapping the intent in a chooser shows the app picker every time instead of using a
        // remembered default.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.all_share_using)));
    }

    /**
     * Swaps the two panels. The add and remove handlers then read selectedMediaType or intentMedia
     * to decide what to pick or edit.
     */
    private void showLogoOptions() {
        findViewById(R.id.ll_select_media_type).setVisibility(View.GONE);
        findViewById(R.id.ll_select_logo_type).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_remove_logo).setOnClickListener(this::onRemoveLOGO);
        findViewById(R.id.btn_add_logo).setOnClickListener(this::onAddLOGO);
    }

    private void showMediaTypeSelection() {
        // Resetting to -1 returns the flow to its first step. onBackPressed uses -1 to recognise
        // that step, and onCreate uses it to choose which panel to restore.
        selectedMediaType = -1;
        findViewById(R.id.ll_select_media_type).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_select_video).setOnClickListener(this::onSelectVideo);
        findViewById(R.id.btn_select_image).setOnClickListener(this::onSelectImage);
        findViewById(R.id.btn_open_gallery).setOnClickListener(this::onOpenGallery);
        findViewById(R.id.ll_select_logo_type).setVisibility(View.GONE);
    }

    private void pickImage() {
        if (AppUtilities.isTablet(this)) {
            // On tablets no chooser is shown. The panel resets to media-type selection and the
            // tablet editor opens with only the media type and no picked media, reporting back
            // under 989.
            showMediaTypeSelection();
            Intent intent = new Intent(this, selectedWatermarkType == 127 ? EditMediaActivityRemoveWaterMarkTablets.class : EditMediaActivityAddWaterMarkTablets.class);
            intent.putExtra("IntentDataMediaType", 71);
            startActivityForResult(intent, 989);
            return;
        }
        Intent picIntent = new Intent();
        picIntent.putExtra("playButtonActionText", getString(R.string.message_select));
        picIntent.putExtra("IntentDataMediaType", 71);
        picIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // The picker's result returns under 988, and onActivityResult turns it into a
        // GalleryContentModel for the editor.
        AppUtilities.launchIntentWithChooser(this, Intent.ACTION_GET_CONTENT, null, "image/*", getString(R.string.message_select_image_using), 988, null, getString(R.string.error_message_select_image_app_error), picIntent);
    }

    private void pickVideo() {
        if (AppUtilities.isTablet(this)) {
            showMediaTypeSelection();
            Intent intent = new Intent(this, selectedWatermarkType == 127 ? EditMediaActivityRemoveWaterMarkTablets.class : EditMediaActivityAddWaterMarkTablets.class);
            intent.putExtra("IntentDataMediaType", 70);
            startActivityForResult(intent, 989);
            return;
        }

        Intent videoPickIntent = new Intent();
        videoPickIntent.putExtra("playButtonActionText", getString(R.string.message_select));
        videoPickIntent.putExtra("IntentDataMediaType", 70);
        videoPickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        AppUtilities.launchIntentWithChooser(this, Intent.ACTION_GET_CONTENT, null, "video/*", getString(R.string.message_select_video_using), 987, null, getString(R.string.error_message_select_video_app_error), videoPickIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GalleryContentModel contentModel = null;
        if (requestCode == 987 && resultCode == RESULT_OK) {
            try {
                // A result that already carries a serialized model under the shared key is used
                // directly. Otherwise the returned URI is resolved as a video (70).
                contentModel = !data.hasExtra("IntentData Remove WaterMark")
                        ? GalleryUtils.getGalleryContentModel(this, data.getData(), 70)
                        : (GalleryContentModel) data.getSerializableExtra("IntentData Remove WaterMark");
            } catch (Exception e) {}

            // Any exception above leaves contentModel null. A null model or empty path falls back
            // to the in-app gallery under the same request code, excluding the export directory,
            // so its result comes back into this branch.
            if (contentModel == null || contentModel.ContentPath == null || contentModel.ContentPath.length() == 0) {
                WATERMARKManagerApplication.getInstance().showToast(getString(R.string.error_message_select_video_app_error), Constants.ToastTypeWarning, Toast.LENGTH_LONG);
                Intent videoSelIntent = new Intent(this, MediaGalleryActivity.class);
                videoSelIntent.putExtra("IntentDataMediaType", 70);
                videoSelIntent.putExtra("IntentDataDoNotSelectMediaInDirectory", AppUtilities.getExportDirectory(this));
                startActivityForResult(videoSelIntent, 987);
                return;
            }
            // The panel is reset before the editor opens, so returning from the editor starts at
            // media-type selection.
            showMediaTypeSelection();
            launchEditor(contentModel, 70);
        } else if (requestCode == 988 && resultCode == RESULT_OK) {
            try {
                // Same resolution as the video branch, with 71 for images and 988 as the request
                // code.
                contentModel = !data.hasExtra("IntentData Remove WaterMark")
                        ? GalleryUtils.getGalleryContentModel(this, data.getData(), 71)
                        : (GalleryContentModel) data.getSerializableExtra("IntentData Remove WaterMark");
            } catch (Exception e) {}

            if (contentModel == null || contentModel.ContentPath == null || contentModel.ContentPath.length() == 0) {
                WATERMARKManagerApplication.getInstance().showToast(getString(R.string.error_message_select_image_app_error), Constants.ToastTypeWarning, Toast.LENGTH_LONG);
                Intent imageSelIntent = new Intent(this, MediaGalleryActivity.class);
                imageSelIntent.putExtra("IntentDataMediaType", 71);
                imageSelIntent.putExtra("IntentDataDoNotSelectMediaInDirectory", AppUtilities.getExportDirectory(this));
                startActivityForResult(imageSelIntent, 988);
                return;
            }

            showMediaTypeSelection();
            launchEditor(contentModel, 71);
        } else if (requestCode != 987 && requestCode != 988) {
            if (requestCode == 989 && resultCode == RESULT_OK) {
                // The editor returns an EditMediaModel under the same key that carries
                // GalleryContentModel elsewhere.
                EditMediaModel editMediaModel = (EditMediaModel) data.getSerializableExtra("IntentData Remove WaterMark");
                ExtendedFile sourceFile = new ExtendedFile(editMediaModel.EditingMedia.ContentPath);
                // The output goes into the media folder for the model's type and reuses the
                // source's name from ExtendedFile.getFileName.
                editMediaModel.OutputPath = new File(AppUtilities.getMediaFolder(editMediaModel.MediaType, this), sourceFile.getFileName()).getAbsolutePath();
                // The editor's result intent is reused: it is retargeted to
                // MediaProcessingActivity so its other extras travel along, and the output path
                // and operation type are added.
                data.setClass(this, MediaProcessingActivity.class);
                data.putExtra("IntentData Remove WaterMark", editMediaModel);
                // Anything but 127 is sent as 126, so -1 counts as adding a watermark.
                data.putExtra("IntentDataOperationType", selectedWatermarkType == 127 ? 127 : 126);
                startActivityForResult(data, 990);
            } else if (requestCode == 990) {
                // RESULT_REPROCESS reopens the editor with the same media and type. Any other
                // result closes the activity only when it was started by a share.
                if (resultCode == Constants.RESULT_REPROCESS) {
                    EditMediaModel editMediaModel = (EditMediaModel) data.getSerializableExtra("IntentData Remove WaterMark");
                    launchEditor(editMediaModel.EditingMedia, editMediaModel.MediaType);
                } else if (isShareIntent()) {
                    finish();
                }
            }
        } else {
            showMediaTypeSelection();
        }
    }

    /**
     * With no shared media, pickImage runs only for 124. Any other selectedMediaType, including
     * -1, picks a video.
     */
    public void onAddLOGO(View view) {
        selectedWatermarkType = 126;
        if (intentMedia == null) {
            if (selectedMediaType == 124) {
                pickImage();
            } else {
                pickVideo();
            }
        } else if (AppUtilities.isTablet(this)) {
            // intentMedia is non-null only after a share, so getType() is set here. The MIME check
            // mirrors the one in handleSharedMedia.
            int mediaType = getIntent().getType().startsWith("video/") ? 70 : 71;
            Intent intent = new Intent(this, EditMediaActivityAddWaterMarkTablets.class);
            intent.putExtra("IntentData Remove WaterMark", intentMedia);
            intent.putExtra("IntentDataMediaType", mediaType);
            startActivityForResult(intent, 989);
        } else {
            int mediaType = getIntent().getType().startsWith("video/") ? 70 : 71;
            Intent intent = new Intent(this, EditMediaActivityAddWaterMark.class);
            intent.putExtra("IntentData Remove WaterMark", intentMedia);
            intent.putExtra("IntentDataMediaType", mediaType);
            startActivityForResult(intent, 989);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one step in order: close the drawer, leave a share flow, return
        // from the add/remove panel to media-type selection (which sets selectedMediaType back to
        // -1), and finally default back handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isShareIntent()) {
            finish();
        } else if (selectedMediaType != -1) {
            showMediaTypeSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Restores the choices that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            selectedWatermarkType = savedInstanceState.getInt("currentSelectedWatermarkType");
            selectedMediaType = savedInstanceState.getInt("currentSelectedMediaType");
        }

        if (isShareIntent()) {
            // Shared media is read only once storage permission is held. Otherwise the 878 request
            // is answered in onRequestPermissionsResult, which calls handleSharedMedia when the
            // permission is granted.
            if (AppUtilities.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                handleSharedMedia();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 878);
            }
        } else {
            // A restored media type means the user had passed the first step, so the add/remove
            // panel is shown again.
            if (selectedMediaType != -1) {
                showLogoOptions();
            } else {
                showMediaTypeSelection();
            }
            if (getIntent() != null && getIntent().getBooleanExtra("IntentDataUserPreferredPremium", false)) {
                premiumRequested = true;
            }
        }
        // Drawer and banner setup run for share launches and normal launches alike.
        setupDrawerHeader();
        runDeferredSetup();
    }

    @Override
    protected void onDestroy() {
        FrameLayout adHolder = findViewById(R.id.fl_ad_holder);
        for (int i = 0; i < adHolder.getChildCount(); i++) {
            if (adHolder.getChildAt(i) != null) {
                adHolder.getChildAt(i);
            }
        }
        super.onDestroy();
    }

    public void onOpenGallery(View view) {
        if (AppUtilities.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Intent galleryIntent = new Intent(this, MediaGalleryActivity.class);
            // The gallery is limited to the directory returned by AppUtilities.getExportDirectory.
            galleryIntent.putExtra("IntentDataSelectMediaInDirectoryOnly", new String[]{AppUtilities.getExportDirectory(this)});
            startActivity(galleryIntent);
            return;
        }
        // When granted, onRequestPermissionsResult calls this method again through request code
        // 877.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 877);
    }

    /**
     * Mirrors onAddLOGO, using type 127 and the remove-watermark editors.
     */
    public void onRemoveLOGO(View view) {
        selectedWatermarkType = 127;
        if (intentMedia == null) {
            if (selectedMediaType == 124) {
                pickImage();
            } else {
                pickVideo();
            }
        } else if (AppUtilities.isTablet(this)) {
            int mediaType = getIntent().getType().startsWith("video/") ? 70 : 71;
            Intent intent = new Intent(this, EditMediaActivityRemoveWaterMarkTablets.class);
            intent.putExtra("IntentData Remove WaterMark", intentMedia);
            intent.putExtra("IntentDataMediaType", mediaType);
            startActivityForResult(intent, 989);
        } else {
            int mediaType = getIntent().getType().startsWith("video/") ? 70 : 71;
            Intent intent = new Intent(this, EditMediaRemoveWaterMarkActivity.class);
            intent.putExtra("IntentData Remove WaterMark", intentMedia);
            intent.putExtra("IntentDataMediaType", mediaType);
            startActivityForResult(intent, 989);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only 877 and 878 are acted on, each only when the first permission was granted. An empty
        // grantResults, which a cancelled request can produce, is ignored.
        if (requestCode != 877) {
            if (requestCode == 878 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleSharedMedia();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onOpenGallery(findViewById(R.id.btn_open_gallery));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the offer is shown, so a later resume does not show it again.
        if (premiumRequested) {
            premiumRequested = false;
            showPremiumOffer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore which panel to show after recreation.
        outState.putInt("currentSelectedWatermarkType", selectedWatermarkType);
        outState.putInt("currentSelectedMediaType", selectedMediaType);
    }

    public void onSelectImage(View view) {
        // Without storage permission the tap only requests it under 1234, and nothing here resumes
        // the step on grant, so the user taps again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1234);
            return;
        }
        selectedMediaType = 124;
        showLogoOptions();
    }

    /**
     * Same as onSelectImage, using 125 and request code 123.
     */
    public void onSelectVideo(View view) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            selectedMediaType = 125;
            showLogoOptions();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 123);
    }
}
