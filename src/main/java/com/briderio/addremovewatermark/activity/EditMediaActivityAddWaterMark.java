/*
 * Hosts the screen where text, picked images, GIFs and saved logo templates are laid as watermarks
 * over a video or image, and hands the placed watermarks back to the caller as the activity
 * result. onCreate builds or restores the edited media model, then setupListeners binds the
 * controls and preview fragments. Only when the preview reports its media loaded is the
 * watermark-layer fragment bound and its container resized to the media's on-screen bounds.
 * Control events arrive through onFilterTypeSelected, which forwards edits to the layer fragment,
 * opens timing dialogs or launches pickers whose results return in onActivityResult. Media picked
 * before the layer view is ready waits in pendingMedia until onMediaLoaded or onFragmentLoaded
 * applies it.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.activity.ad.EditMediaActivityAddWatermarkADInterface;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.controls.AddWatermarkFragment;
import com.briderio.addremovewatermark.controls.ControlsFragment;
import com.briderio.addremovewatermark.controls.MediaPreviewFragment;
import com.briderio.addremovewatermark.dialogs.settings.DurationSettingsFragment;
import com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialog;
import com.briderio.addremovewatermark.dialogs.settings.WatermarkAnimationSettingsDialog;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.Font;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.briderio.addremovewatermark.model.SerializablePoint;
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.model.TextLayer;
import com.briderio.addremovewatermark.model.interfaces.IFragmentLoader;
import com.briderio.addremovewatermark.model.interfaces.IMediaEditor;
import com.briderio.addremovewatermark.model.interfaces.IMediaSettings;
import com.briderio.addremovewatermark.model.interfaces.IOnAnimationSettingsDefined;
import com.briderio.addremovewatermark.model.interfaces.IOnDurationSettingsDefined;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.GalleryUtils;
import com.briderio.addremovewatermark.utilities.ImageUtils;
import com.briderio.addremovewatermark.utilities.LayoutHelper;
import com.briderio.addremovewatermark.utilities.ObjectCodec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity used to add text, image and GIF watermarks to a video or image.
 * The media type it is started with decides which controls are shown.
 */
public class EditMediaActivityAddWaterMark extends EditMediaActivityAddWatermarkADInterface implements IMediaEditor, IMediaSettings, IFragmentLoader, IOnDurationSettingsDefined, IOnAnimationSettingsDefined {
    /**
     * Set when binding the filter fragment failed; the fragment is bound again on resume.
     */
    private boolean bindOnResume;

    /**
     * Request code used when picking a GIF.
     */
    private int gifRequestCode = 6298;

    /**
     * Media that has been selected whilst the filter fragment or UI was not yet initialised.
     * After loading is completed apply this media.
     */
    private GalleryContentModel pendingMedia;

    /**
     * Request code used when picking an image.
     */
    private int imageRequestCode = 6299;

    /**
     * The media being edited.
     */
    protected EditMediaModel editMedia = null;

    /**
     * Fragment used to preview the media being edited.
     */
    protected MediaPreviewFragment previewFragment;

    /**
     * Fragment hosting the watermark layers placed over the media.
     */
    protected AddWatermarkFragment filterFragment;

    /**
     * Fragment showing the controls for adding watermarks.
     */
    protected ControlsFragment controlsFragment;

    /**
     * Apply images to the filter
     *
     * @param model image to set
     */
    private void applyMediaModel(GalleryContentModel model) {
        // Placement needs the layer fragment and a ready motion view, because the container's
        // measured size drives the scaling below; otherwise the model is stashed in pendingMedia
        // and applied later by onMediaLoaded or onFragmentLoaded.
        if (filterFragment != null && filterFragment.isMotionViewReady()) {
            View viewById = findViewById(R.id.fl_outer_media_filter_container);

            int availableWidth = viewById.getWidth();
            int availableHeight = viewById.getHeight();

            AppUtilities.logMessage("availableWidth:" + availableWidth + " availableHeight:" + availableHeight);

            int imageWidth = model.Width;
            int imageHeight = model.Height;

            AppUtilities.logMessage("imageWidth:" + imageWidth + " imageHeight:" + imageHeight);

            // Fit the logo inside the container and keep its aspect ratio: with a 1080x600
            // container and a 2000x1000 image, scaleX is 0.54 and scaleY is 0.6, so the smaller
            // 0.54 wins and the entity is sized 1080x540.
            float scaleX = availableWidth / (float) imageWidth;
            float scaleY = availableHeight / (float) imageHeight;

            float scale = Math.min(scaleX, scaleY);

            AppUtilities.logMessage("scale:" + scale);

            // GIFs are handed over with only their target size for the layer fragment to decode;
            // still images are decoded here into a bitmap scaled to that size.
            if (model.IsGifLOGO) {
                filterFragment.addGifEntity(model, (int) (imageWidth * scale), (int) (imageHeight * scale));
            } else {
                try {
                    Bitmap bitmap = ImageUtils.loadScaledBitmap(Uri.fromFile(new File(model.ContentPath)), this, (int) (imageHeight * scale), (int) (imageWidth * scale), model.Rotation);
                    if (bitmap != null) {
                        filterFragment.addImageEntity(bitmap, model);
                    } else {
                        AlertDialogs.showMessage(this, getString(R.string.image_selection_message), getString(R.string.image_selection_error_message), getString(R.string.all_ok));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtilities.logException(e);
                }
            }
            // Switch the controls to the image editing panel and clear the stash so the same media
            // is not applied a second time.
            onFilterTypeSelected(Constants.FilterTypeShowImageArea, model);
            pendingMedia = null;
        } else {
            pendingMedia = model;
        }
    }

    /**
     * Template media to use to reapply Image and GIF bitmaps
     *
     * @param template Template to add
     */
    private void applyTemplateMedia(Template template) {
        // Only the fragment's presence is checked here, so the container size read below is
        // whatever it measures at call time.
        if (filterFragment != null) {
            View viewById = findViewById(R.id.fl_outer_media_filter_container);

            int availableWidth = viewById.getWidth();
            int availableHeight = viewById.getHeight();

            int imageWidth = template.GalleryContentModel.Width;
            int imageHeight = template.GalleryContentModel.Height;

            int rotation = template.GalleryContentModel.Rotation;
            // Sizes are swapped before fitting so the scale matches the displayed orientation,
            // e.g. a 1000x2000 file with rotation 90 is fitted as 2000x1000.
            if (rotation == 90 || rotation == 270) {
                // If image shows sideways swap width and height for rest of calculations
                imageWidth = template.GalleryContentModel.Height;
                imageHeight = template.GalleryContentModel.Width;
            }

            float scaleX = availableWidth / (float) imageWidth;
            float scaleY = availableHeight / (float) imageHeight;

            float scale = Math.min(scaleX, scaleY);

            // The template itself is passed along so the layer fragment can take its saved
            // placement and settings, not just the media.
            if (template.GalleryContentModel.IsGifLOGO) {
                filterFragment.addGifEntityFromTemplate(template.GalleryContentModel, (int) (imageWidth * scale), (int) (imageHeight * scale), template);
            } else {
                try {
                    Bitmap bitmap = ImageUtils.loadScaledBitmap(Uri.fromFile(new File(template.GalleryContentModel.ContentPath)), this, (int) (imageHeight * scale), (int) (imageWidth * scale), template.GalleryContentModel.Rotation);
                    if (bitmap != null) {
                        filterFragment.addImageEntityFromTemplate(bitmap, template);
                    } else {
                        AlertDialogs.showMessage(this, getString(R.string.image_selection_message), getString(R.string.image_selection_error_message), getString(R.string.all_ok));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtilities.logException(e);
                }
            }
        }
    }

    /**
     * Template text to use to reapply text to the filter
     *
     * @param template Template to apply
     */
    private void applyTemplateText(Template template) {
        // Templates without a Font carry no text and are skipped; a new Font is filled from the
        // template's values so the new layer does not share the template's Font object.
        if (filterFragment != null && template.Font != null) {
            TextLayer textLayer = new TextLayer();
            Font font = new Font();
            font.setColor(template.Font.getColor());
            font.setSize(template.Font.getSize());
            font.setTypeface(template.Font.getTypeface());
            font.setOpacity(template.Font.getOpacity());
            textLayer.setFont(font);
            textLayer.setFlipped(template.Flipped);
            textLayer.setText(template.Text);
            filterFragment.addTextEntityFromTemplate(textLayer, template);
        }
    }

    /**
     * Adds a fragment to host the watermark layers
     *
     * @param fragmentManager Context fragment manager
     */
    private void bindFilterFragment(FragmentManager fragmentManager) {
        try {
            // Lookup by class-name tag lets a recreated activity reuse the fragment the
            // FragmentManager restored instead of adding a second one over it.
            if (fragmentManager.findFragmentByTag(AddWatermarkFragment.class.getName()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                filterFragment = new AddWatermarkFragment();
                fragmentTransaction.add(R.id.fl_outer_media_filter_container, filterFragment, AddWatermarkFragment.class.getName());
                fragmentTransaction.commit();
            } else {
                filterFragment = (AddWatermarkFragment) fragmentManager.findFragmentByTag(AddWatermarkFragment.class.getName());
            }
        } catch (IllegalArgumentException e) {
            // If binding throws IllegalArgumentException, the flag makes onResume retry; it is
            // also saved with instance state, so the retry survives recreation.
            bindOnResume = true;
        }
    }

    /**
     * Resize and reposition the FrameLayout that hosts the filter to be same as the size and location of the video being played.
     */
    private void updateMediaContainerLayout() {
        // Bounds of the media as drawn in the preview; while they are null the container layout is
        // left as it is.
        Rect rect = previewFragment.getRotatedBounds(0);

        if (rect != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.fl_outer_media_filter_container).getLayoutParams();

            // Matching the container to the media's bounds makes watermark positions relative to
            // the visible picture rather than the whole preview area.
            lp.width = rect.width();
            lp.height = rect.height();

            lp.topMargin = rect.top;
            lp.bottomMargin = rect.bottom;

            AppUtilities.setEndMargin(this, lp, rect.left);

            findViewById(R.id.fl_outer_media_filter_container).requestLayout();

            // The ad loads only when the space above the media exceeds 55 dp: a top margin of 240
            // px at 3 px per dp is 80 dp and loads it, while 120 px (40 dp) does not.
            if (findViewById(R.id.fl_ad) != null) {
                float dpTopMargin = AppUtilities.pxToDp(lp.topMargin, this);
                if (dpTopMargin > 55) {
                    loadAd();
                }
            }
        }
    }

    /**
     * Dispatches control actions by filter type. Text edits go straight to the layer fragment,
     * image and GIF requests pause playback and open a system chooser whose result returns in
     * onActivityResult, and the Show*Area types only switch the panel in the controls fragment.
     * Types with no branch are ignored, and branches that need a fragment do nothing when it is
     * null.
     */
    public void onFilterTypeSelected(int filterType, Object data) {
        if (filterType == Constants.FilterTypeText) {
            if (filterFragment != null) {
                filterFragment.addTextEntity();
            }
        } else if (filterType == Constants.FilterTypeGIF) {
            // Pause so the video does not keep playing behind the picker.
            if (previewFragment != null) {
                previewFragment.pauseVideo();
            }
            Intent picImageIntent = new Intent();
            picImageIntent.putExtra("playButtonActionText", getString(R.string.message_select));
            // 73: GIF media
            picImageIntent.putExtra("IntentDataMediaType", 73);
            picImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // The "image/gif" filter and local-only flag limit the chooser to GIF files on the
            // device; the result is matched by gifRequestCode.
            AppUtilities.launchIntentWithChooser(this, Intent.ACTION_GET_CONTENT, null, "image/gif", getString(R.string.message_select_image_using), gifRequestCode, null, getString(R.string.error_message_select_image_app_error), picImageIntent);
        } else if (filterType == Constants.FilterTypeImage) {
            if (previewFragment != null) {
                previewFragment.pauseVideo();
            }

            Intent picImageIntent = new Intent();

            picImageIntent.putExtra("playButtonActionText", getString(R.string.message_select));
            // 71: image media
            picImageIntent.putExtra("IntentDataMediaType", 71);
            picImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            AppUtilities.launchIntentWithChooser(this, Intent.ACTION_GET_CONTENT, null, "image/*", getString(R.string.message_select_image_using), imageRequestCode, null, getString(R.string.error_message_select_image_app_error), picImageIntent);
        } else if (filterType == Constants.FilterTypeTextColorSelected) {
            if (filterFragment != null) {
                if (previewFragment != null) {
                    previewFragment.pauseVideo();
                }
                filterFragment.showTextColorPicker();
            }
        } else if (filterType == Constants.FilterTypeTextShadowSelected) {
            if (filterFragment != null) {
                filterFragment.showShadowPicker();
            }
        } else if (filterType == Constants.FilterTypeTextDecreaseSize) {
            if (filterFragment != null) {
                filterFragment.decreaseTextSize();
            }
        } else if (filterType == Constants.FilterTypeTextIncreaseSize) {
            if (filterFragment != null) {
                filterFragment.increaseTextSize();
            }
        } else if (filterType == Constants.FilterTypeTextFontSelected) {
            if (filterFragment != null) {
                filterFragment.showFontPicker();
            }

        } else if (filterType == Constants.FilterTypeTextSelected) {
            if (filterFragment != null) {
                filterFragment.showTextInputDialog();
            }

        } else if (filterType == Constants.FilterTypeDeleted) {
            if (filterFragment != null) {
                filterFragment.deleteSelectedEntity();
            }
        } else if (filterType == Constants.FilterTypeAnimate) {
            if (filterFragment != null) {
                // Timing dialogs open only when a layer is selected.
                BaseLayer ent = filterFragment.getSelectedEntity();
                if (ent != null) {
                    if (previewFragment != null) {
                        previewFragment.pauseVideo();
                    }

                    // A layer with modifiedAt 0 has no end time yet, so the whole media length is
                    // offered; otherwise its visible span is, e.g. createdAt 2000 and modifiedAt
                    // 7000 give 5000 ms. The choice comes back through onAnimationSettingsDefined.
                    long duration = ent.modifiedAt == 0 ? editMedia.EditingMedia.DurationInMillis : ent.modifiedAt - ent.createdAt;
                    WatermarkAnimationSettingsDialog.newInstance(duration, ent, this)
                            .show(getSupportFragmentManager(), VideoSettingsDialog.class.getName());

                }
            }
        } else if (filterType == Constants.FilterTypeDuration) {
            if (filterFragment != null) {
                BaseLayer ent = filterFragment.getSelectedEntity();
                if (ent != null) {
                    if (previewFragment != null) {
                        previewFragment.pauseVideo();
                    }
                    // The duration dialog always gets the full media length so the layer can be
                    // placed anywhere in it; the result comes back through
                    // onDurationSettingsDefined.
                    DurationSettingsFragment.newInstance(editMedia.EditingMedia.DurationInMillis, ent, this)
                            .show(getSupportFragmentManager(), VideoSettingsDialog.class.getName());

                }
            }
        } else if (filterType == Constants.FilterTypeOpacity) {
            if (filterFragment != null) {
                // For this type data must be an Integer opacity; another object fails the cast,
                // and null fails when unboxed.
                filterFragment.setEntityOpacity((int) data);
            }
        } else if (filterType == Constants.FilterTypeShowMainArea) {

            if (controlsFragment != null) {

                controlsFragment.onFilterChanged(Constants.FilterTypeShowMainArea, null);
            }
        } else if (filterType == Constants.FilterTypeShowTextArea) {

            if (controlsFragment != null) {

                controlsFragment.onFilterChanged(Constants.FilterTypeShowTextArea, data);
            }
        } else if (filterType == Constants.FilterTypeShowImageArea || filterType == Constants.FilterTypeShowGIFArea) {

            // Image and GIF layers share one controls panel, so both are forwarded as the image
            // area type.
            if (controlsFragment != null) {

                controlsFragment.onFilterChanged(Constants.FilterTypeShowImageArea, data);
            }
        } else if (filterType == Constants.FilterTypeRotate) {
            if (filterFragment != null) {
                filterFragment.flipSelectedEntity();
            }
        } else if (filterType == Constants.FilterTypeResetRotate) {
            if (filterFragment != null) {
                filterFragment.duplicateSelectedEntity();
            }
        } else if (filterType == Constants.FilterTypeFlip) {
            if (filterFragment != null) {
                filterFragment.cancelSelectedEdit();
            }
        }

    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        // The other containers become INVISIBLE rather than GONE, so they keep their layout space
        // while the spinner shows and the filter container's measured size is still there
        // afterwards.
        findViewById(R.id.pb_busy_wait).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_ad).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.fl_media_preview_container).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.fl_outer_media_filter_container).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.fl_watermark_controls_container).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Adds fragment to display media preview on screen
     *
     * @param fragmentManager Activity context manager
     */
    protected boolean bindPreviewFragment(FragmentManager fragmentManager) {
        // Returns true only when a new preview fragment was created from editMedia; a fragment
        // already held by the FragmentManager is reused with its restored state.
        boolean fragmentAdded = false;
        if (fragmentManager.findFragmentByTag(MediaPreviewFragment.class.getName()) == null) {
            previewFragment = MediaPreviewFragment.newInstance(editMedia);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_media_preview_container, previewFragment, MediaPreviewFragment.class.getName());
            fragmentTransaction.commit();
            fragmentAdded = true;
        } else {
            previewFragment = (MediaPreviewFragment) fragmentManager.findFragmentByTag(MediaPreviewFragment.class.getName());
        }
        return fragmentAdded;
    }

    /**
     * Adds fragment to display controls to add watermarks
     *
     * @param fragmentManager Activity context manager
     */
    protected void bindControlsFragment(FragmentManager fragmentManager) {
        // Like the other fragments, the controls fragment is found by tag first so a recreated
        // activity does not add a duplicate.
        if (fragmentManager.findFragmentByTag(ControlsFragment.class.getName()) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // 70: video media
            controlsFragment = ControlsFragment.newInstance(editMedia.MediaType == 70);
            fragmentTransaction.add(R.id.fl_watermark_controls_container, controlsFragment, ControlsFragment.class.getName());
            fragmentTransaction.commit();

        } else {
            controlsFragment = (ControlsFragment) fragmentManager.findFragmentByTag(ControlsFragment.class.getName());
        }
    }

    protected void setupListeners() {
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a layer fragment the dialog receives null templates and a 0x0 view size.
                ArrayList<Template> templates = null;
                int vwidth = 0;
                int vheight = 0;
                if (filterFragment != null) {
                    templates = filterFragment.getTemplates();
                    vwidth = filterFragment.getMotionViewWidth();
                    vheight = filterFragment.getMotionViewHeight();
                }

                if (previewFragment != null) {
                    previewFragment.pauseVideo();
                }

                VideoSettingsDialog
                        .newInstance(editMedia.MediaType, templates, vwidth, vheight)
                        .show(getSupportFragmentManager(), VideoSettingsDialog.class.getName());
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        // Bind sub fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Controls are bound before the preview; the layer fragment is bound later in
        // onMediaLoaded, once the preview knows the media's bounds.
        bindControlsFragment(fragmentManager);
        bindPreviewFragment(fragmentManager);

        // Verify image size is set and not zero
        if (editMedia != null && (editMedia.EditingMedia.Height == 0 || editMedia.EditingMedia.Width == 0)) {
            AppUtilities.logMessage("Unable to determine resolution of image trying ffmpeg:" + (editMedia.EditingMedia.ContentPath == null ? "N/A" : editMedia.EditingMedia.ContentPath) + " Media Type:" + editMedia.MediaType);
            try {

                // Only image media (type 71) is probed again here; for other types a zero size
                // goes straight to the check below.
                if (editMedia.MediaType == 71) {
                    editMedia.EditingMedia = AppUtilities.loadResolution(this, editMedia.EditingMedia);
                }

                // A size that is still missing ends the screen once the dialog is dismissed, since
                // every fitting calculation divides by the media's width and height.
                if (editMedia.EditingMedia == null || editMedia.EditingMedia.Width == 0 || editMedia.EditingMedia.Height == 0) {
                    AppUtilities.logMessage("Unable to determine resolution of image with ffmpeg");
                    AlertDialogs.showMessageWithCallback(EditMediaActivityAddWaterMark.this, "", "Unable to determine resolution of image, please try again.", "OK", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                // Failures while probing are logged and the activity stays open.
                AppUtilities.logException(e);
            }
        }
    }

    protected void loadAd() {
        if (findViewById(R.id.fl_ad) != null) {
            // The ad container is filled for the current media type.
            LayoutHelper.showAdInLayout(this, (FrameLayout) findViewById(R.id.fl_ad), editMedia.MediaType);
        }
    }

    protected void saveAndFinish() {
        // The edited media model always goes into the result under the same key the activity was
        // started with.
        Intent intent = new Intent();
        intent.putExtra("IntentData Remove WaterMark", editMedia);

        ArrayList<AddWatermarkModel> watermarkModels = null;

        if (filterFragment != null) {
            watermarkModels = filterFragment.getWatermarkModels();
            intent.putExtra("IntentDataEntitiesData", watermarkModels);
        }

        // Saving needs at least one watermark; with none, a warning is shown, no result is set and
        // the activity stays open.
        if (watermarkModels != null && watermarkModels.size() > 0) {

            View viewById = findViewById(R.id.fl_outer_media_filter_container);

            int availableWidth = viewById.getWidth();
            int availableHeight = viewById.getHeight();

            // The container's pixel size at save time is stored with the models, matching the
            // space their positions were placed in.
            intent.putExtra("displayWidth", availableWidth);
            intent.putExtra("displayHeight", availableHeight);

            setResult(RESULT_OK, intent);
            finish();
        } else {
            AlertDialogs.showMessage(this, getString(R.string.message_add_logo), getString(R.string.save_add_logo_warning), getString(R.string.all_ok));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picks and GIF picks follow the same steps: build the model from extras or the Uri,
        // fall back to the in-app gallery, fill in a missing resolution, validate, mark GIFs and
        // apply. Cancelled results fall through both branches and are ignored.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            GalleryContentModel imageModel = null;
            if (data != null) {
                // Use the model passed in the extras, else load it from the Uri
                if (!data.hasExtra("IntentData Remove WaterMark")) {
                    imageModel = GalleryUtils.getGalleryContentModel(this, data.getData(), 71);
                } else {
                    imageModel = ((GalleryContentModel) data.getSerializableExtra("IntentData Remove WaterMark"));
                }
            }

            // No usable path, let the user pick from the in-app gallery
            if (imageModel == null || imageModel.ContentPath == null || imageModel.ContentPath.length() == 0) {
                // The in-app gallery is started with the same request code, so its result comes
                // back to this branch; the app's export directory is passed under
                // IntentDataDoNotSelectMediaInDirectory.
                Intent intent = new Intent(this, MediaGalleryActivity.class);
                intent.putExtra("IntentDataMediaType", 71);
                intent.putExtra("IntentDataDoNotSelectMediaInDirectory", AppUtilities.getExportDirectory(this));
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, imageRequestCode);
            } else {
                // Did not get resolution
                if (imageModel.Width == 0 || imageModel.Height == 0) {
                    // fetch using ffmpeg
                    imageModel = AppUtilities.loadResolution(this, imageModel);
                }

                // With still no path or size, the controls go back to the main panel and the
                // message names the source app.
                if (imageModel == null || imageModel.ContentPath == null || imageModel.ContentPath.length() == 0 || imageModel.Width == 0 || imageModel.Height == 0) {
                    if (controlsFragment != null) {
                        controlsFragment.onFilterChanged(Constants.FilterTypeShowMainArea, null);
                    }

                    String appName = "This ";
                    // The text of pendingMessage before its first colon becomes the quoted app
                    // name, e.g. "Gallery:details" gives "'Gallery' "; an empty message keeps
                    // "This ". The trailing space joins the name to the following words of the
                    // format string.
                    if (WATERMARKManagerApplication.getInstance().pendingMessage.length() > 0) {
                        appName = "'" + WATERMARKManagerApplication.getInstance().pendingMessage.split(":")[0] + "' ";
                    }

                    AlertDialogs.showMessage(this, getString(R.string.image_selection_message), String.format(AppUtilities.getUsLocale(), getString(R.string.image_selection_app_error), appName), getString(R.string.all_ok));
                    return;
                }

                // A lower-cased ".gif" extension marks the model as a GIF so applyMediaModel takes
                // the GIF entity path, even for a file picked through the image chooser.
                if (imageModel.ContentPath.toLowerCase().endsWith(".gif")) {
                    imageModel.IsGifLOGO = true;
                }

                applyMediaModel(imageModel);
            }

        } else if (requestCode == gifRequestCode && resultCode == RESULT_OK) {
            // Mirrors the image branch; only the request code and the fallback gallery's media
            // type 73 differ, while the Uri is still resolved with type 71.
            GalleryContentModel imageModel = null;
            if (data != null) {
                // Use the model passed in the extras, else load it from the Uri
                if (!data.hasExtra("IntentData Remove WaterMark")) {
                    imageModel = GalleryUtils.getGalleryContentModel(this, data.getData(), 71);
                } else {
                    imageModel = ((GalleryContentModel) data.getSerializableExtra("IntentData Remove WaterMark"));
                }
            }

            // No usable path, let the user pick from the in-app gallery
            if (imageModel == null || imageModel.ContentPath == null || imageModel.ContentPath.length() == 0) {
                Intent intent = new Intent(this, MediaGalleryActivity.class);
                intent.putExtra("IntentDataMediaType", 73);
                intent.putExtra("IntentDataDoNotSelectMediaInDirectory", AppUtilities.getExportDirectory(this));
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, gifRequestCode);
            } else {
                // Did not get resolution
                if (imageModel.Width == 0 || imageModel.Height == 0) {
                    // fetch using ffmpeg
                    imageModel = AppUtilities.loadResolution(this, imageModel);
                }

                if (imageModel == null || imageModel.ContentPath == null || imageModel.ContentPath.length() == 0 || imageModel.Width == 0 || imageModel.Height == 0) {
                    if (controlsFragment != null) {
                        controlsFragment.onFilterChanged(Constants.FilterTypeShowMainArea, null);
                    }

                    String appName = "This ";
                    if (WATERMARKManagerApplication.getInstance().pendingMessage.length() > 0) {
                        appName = "'" + WATERMARKManagerApplication.getInstance().pendingMessage.split(":")[0] + "' ";
                    }

                    AlertDialogs.showMessage(this, getString(R.string.image_selection_message), String.format(AppUtilities.getUsLocale(), getString(R.string.image_selection_app_error), appName), getString(R.string.all_ok));
                    return;
                }

                if (imageModel.ContentPath.toLowerCase().endsWith(".gif")) {
                    imageModel.IsGifLOGO = true;
                }

                applyMediaModel(imageModel);
            }
        }
    }

    @Override
    public void onAnimationSettingsDefined(int changeType, BaseLayer entity) {
        if (filterFragment != null) {

            // The layer's own direction turns animation on or off; change type 2 (direction changed)
            // is passed to resetAnimation as true. Off clears the start point to the -1 marker.
            if (entity.animationDirection > 0) {
                // Keep the existing start point only if both coordinates are set
                if (entity.getLayer().AnimationStartPointX != -1 && entity.getLayer().AnimationStartPointY != -1) {
                    entity.resetAnimation(changeType == 2);
                } else {
                    entity.saveAnimationStart();
                }
                // Showing the outline and redrawing makes the new animation state visible at once.
                entity.setOutlineShown(true);
                filterFragment.invalidateMotionView();
            } else {
                entity.getLayer().AnimationStartPointX = -1;
                entity.getLayer().AnimationStartPointY = -1;
            }

            // Runs for every change type, including when animation is switched off.
            filterFragment.updateEntityTimes(entity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call in setupListeners.
        setContentView(R.layout.media_editor_add_logo_activity);

        // Attempt to prevent screen from turning off during add watermark
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A fresh start reads the media from the launching intent, defaulting the type to 70 when
        // the extra is absent; a restore reads the model and retry flag from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            editMedia = new EditMediaModel();
            editMedia.MediaType = getIntent().getIntExtra("IntentDataMediaType", 70);
            editMedia.EditingMedia = ((GalleryContentModel) getIntent().getSerializableExtra("IntentData Remove WaterMark"));

            try {
                if (editMedia.MediaType == 70 && editMedia.EditingMedia != null) {
                    // Load the video metadata of the editing media
                    editMedia.EditingMedia = AppUtilities.loadVideoMetadata(this, editMedia.EditingMedia);
                    if (editMedia.EditingMedia == null) {
                        AlertDialogs.showMessageWithCallback(this, getString(R.string.error_title_media_error), getString(R.string.error_message_invalid_media), getString(R.string.all_ok), new Runnable() {
                            @Override
                            public void run() {
                                EditMediaActivityAddWaterMark.this.finish();
                            }
                        });

                        // Returning here skips setupListeners, so no fragments are bound for
                        // unusable media; the dialog's button then finishes the activity.
                        return;
                    }

                }
            } catch (Exception e) {
            }

        } else {
            editMedia = (EditMediaModel) savedInstanceState.getSerializable("editMediaModel");
            bindOnResume = savedInstanceState.getBoolean("bindWatermarkFragmentOnResume");
        }

        setupListeners();
    }

    @Override
    public void onDestroy() {
        // The ad container is checked before super.onDestroy tears the views down.
        LayoutHelper.checkChildViews((FrameLayout) findViewById(R.id.fl_ad));
        super.onDestroy();
    }

    @Override
    public void onDurationSettingsDefined(BaseLayer entity) {
        if (filterFragment != null) {
            // Only animated layers, with a non-zero direction, need their animation fitted to the
            // new time span.
            int animationDirection = entity.animationDirection;
            boolean animationOutline = false;
            if (animationDirection != 0) {
                long visibleSpan = (entity.modifiedAt - entity.createdAt);

                // Clamp the animation duration to the layer's time span and reset the animation
                if (entity.animationDuration > visibleSpan) {
                    entity.animationDuration = visibleSpan;
                    entity.resetAnimation(false);
                    animationOutline = true;
                }
            }

            // New times are pushed to the layer fragment for every layer, animated or not.
            filterFragment.updateEntityTimes(entity);

            if (animationOutline) {
                entity.setOutlineShown(true);
                filterFragment.invalidateMotionView();
            }
        }
    }

    @Override
    public void onFragmentLoaded(String fragmentTag) {
        // Only the layer fragment's load matters, and only when media is stashed; notices from
        // other fragments are ignored.
        if (pendingMedia != null && fragmentTag.equals(AddWatermarkFragment.class.getName())) {
            if (filterFragment != null && filterFragment.isMotionViewReady()) {
                applyMediaModel(pendingMedia);
                pendingMedia = null;
            }
        }
    }

    @Override
    public void onLogoTemplateSelected(LOGOSTemplates template) {
        try {
            // The template list is stored serialized; if decoding fails, the stack trace is
            // printed and no template is applied.
            ArrayList<Template> templates = (ArrayList<Template>) ObjectCodec.decodeObject(template.Templates);
            for (Template temp : templates) {
                // Positions are rescaled from the canvas the template was saved on to the current
                // view: a 1000x500 canvas shown in a 500x250 view gives 0.5 on both axes, moving
                // (400,200) to (200,100). Only the top-left point is scaled here.
                float scaleWidth = filterFragment.getMotionViewWidth() * 1.0f / template.CanvasWidth;
                float scaleHeight = filterFragment.getMotionViewHeight() * 1.0f / template.CanvasHeight;

                temp.TopLeftPosition = new SerializablePoint((int) (temp.TopLeftPosition.x * scaleWidth), (int) (temp.TopLeftPosition.y * scaleHeight));
                // Animation is kept only for video with a non-zero duration; otherwise direction 0
                // turns it off.
                if (editMedia.MediaType != 70 || temp.AnimationDuration == 0) {
                    temp.AnimationDirection = 0;
                } else {
                    // Adjust duration if already defined
                    long duration;
                    // A trimmed range takes priority: StartTime 1000 and EndTime 4000 give 3000
                    // ms, so a 5000 ms template animation is cut to 3000; with no trim the full
                    // media length is used.
                    if (editMedia.StartTime > 0 || editMedia.EndTime > 0) {
                        duration = editMedia.EndTime - editMedia.StartTime;
                    } else {
                        duration = editMedia.EditingMedia.DurationInMillis;
                    }

                    if (temp.AnimationDuration > duration) {
                        temp.AnimationDuration = duration;
                    }
                }
                // A media layer needs its file to still exist; otherwise the template goes to the
                // text path, which also skips it when it has no font.
                if (temp.GalleryContentModel == null || !new File(temp.GalleryContentModel.ContentPath).exists()) {
                    applyTemplateText(temp);
                } else {
                    applyTemplateMedia(temp);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaLoaded(GalleryContentModel contentModel) {
        // The layer fragment is bound only now, after the preview has loaded, so its container can
        // be sized to the media bounds straight away.
        bindFilterFragment(getSupportFragmentManager());
        updateMediaContainerLayout();

        findViewById(R.id.fl_media_preview_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFragment != null) {
                    // Tapping the preview outside a watermark deselects it.
                    filterFragment.deselectEntity();
                }
            }
        });

        // Media picked before loading finished is applied now; if the motion view is still not
        // ready, applyMediaModel stashes it again for onFragmentLoaded.
        if (pendingMedia != null) {
            applyMediaModel(pendingMedia);
        }
    }

    @Override
    public void onMediaSeekPositionChanged(long position) {

    }

    @Override
    public void onPrefabLogoSelected(GalleryContentModel logoModel) {
        // Prefab logos go through the same fitting and readiness check as picked images.
        applyMediaModel(logoModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bindOnResume) {
            // The flag is cleared before retrying so a new failure can set it again.
            bindOnResume = false;
            bindFilterFragment(getSupportFragmentManager());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreate when the activity is recreated.
        outState.putSerializable("editMediaModel", editMedia);
        outState.putBoolean("bindWatermarkFragmentOnResume", bindOnResume);
    }

    @Override
    public void onVideoPlaying(long currentTimeInMillis) {
        if (filterFragment != null) {
            // Each playback time update drives the layers' animation to match the current video
            // position.
            filterFragment.updateAnimation(currentTimeInMillis);
        }
    }


}
