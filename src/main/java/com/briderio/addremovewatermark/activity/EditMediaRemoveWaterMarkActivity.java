/*
 * Lets the user mark watermark areas on a photo or video and returns them, converted into the
 * media's own pixel coordinates, to the calling activity. A preview fragment shows the media, a
 * controls fragment holds the buttons, and a crop or delogo overlay fragment sits in a container
 * sized to the media's on-screen bounds. On save, the overlay's screen-space areas are mapped
 * through the preview's transform matrix and placed in the result intent. If a fragment commit
 * throws IllegalStateException, a pending flag is set; the flags are saved with the instance state
 * and retried in onResume. Preview mode stacks a RemoveLogoPreviewFragment on top, and back
 * dismisses it before leaving.
 */
package com.briderio.addremovewatermark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.VideoTimelineView;
import com.briderio.addremovewatermark.controls.CropFilterFragment;
import com.briderio.addremovewatermark.controls.DeLogoFilterFragment;
import com.briderio.addremovewatermark.controls.MediaPreviewFragment;
import com.briderio.addremovewatermark.controls.RemoveLogoFragment;
import com.briderio.addremovewatermark.controls.RemoveLogoPreviewFragment;
import com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialog;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePath;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.model.interfaces.IMediaEditor;
import com.briderio.addremovewatermark.model.interfaces.IMediaSettings;
import com.briderio.addremovewatermark.model.interfaces.IRemoveLOGOFilter;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.LayoutHelper;

import java.util.ArrayList;

public class EditMediaRemoveWaterMarkActivity extends AppCompatActivity
        implements IMediaEditor, IMediaSettings, IRemoveLOGOFilter

{

    protected MediaPreviewFragment previewFragment;
    protected CropFilterFragment cropFragment;
    protected DeLogoFilterFragment delogoFragment;
    protected RemoveLogoFragment controlsFragment;
    protected EditMediaModel editMediaModel = null;
    /**
     * Set when a commit fails with IllegalStateException; onSaveInstanceState saves it and
     * onResume retries the bind.
     */
    private boolean pendingRemoveControlsBind;
    private boolean pendingDelogoBind;
    private boolean pendingCropBind;
    /**
     * Overlay mode chosen in onMediaLoaded; onCreate sets it to the rectangle delogo mode before
     * setupViews.
     */
    private int filterType;
    /**
     * True only while the preview panel is in front; back and the other edit actions call
     * hidePreview first.
     */
    private boolean previewing = false;

    /**
     * Adds a new crop overlay only when none is tagged in the manager, so after a restore the
     * existing fragment is reused and only refreshed. Tagging by class name is what lets
     * showFilterFragment and this method find the same instance.
     */
    private void bindCropFragment(FragmentManager fragmentManager) {
        try {
            if (fragmentManager.findFragmentByTag(CropFilterFragment.class.getName()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                cropFragment = CropFilterFragment.newInstance(editMediaModel.EditingMedia);
                fragmentTransaction.add(R.id.fl_outer_media_filter_container, cropFragment, CropFilterFragment.class.getName());
                fragmentTransaction.commit();
            } else {
                cropFragment = (CropFilterFragment) fragmentManager.findFragmentByTag(CropFilterFragment.class.getName());
                cropFragment.refreshOverlay();
            }
        } catch (IllegalStateException ex) {
            pendingCropBind = true;
        }

    }

    /**
     * Same add-or-reuse pattern as the crop bind, but for the delogo overlay, whose overlays are
     * refreshed when it is reused.
     */
    private void bindDelogoFragment(FragmentManager fragmentManager) {
        try {
            if (fragmentManager.findFragmentByTag(DeLogoFilterFragment.class.getName()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                delogoFragment = DeLogoFilterFragment.newInstance(editMediaModel.EditingMedia);
                fragmentTransaction.add(R.id.fl_outer_media_filter_container, delogoFragment, DeLogoFilterFragment.class.getName());
                fragmentTransaction.commit();
            } else {
                delogoFragment = (DeLogoFilterFragment) fragmentManager.findFragmentByTag(DeLogoFilterFragment.class.getName());
                delogoFragment.refreshOverlays();
            }
        } catch (IllegalStateException ex) {
            pendingDelogoBind = true;
        }

    }

    /**
     * Uses replace, so whichever overlay is in the filter container is swapped out for the
     * requested one. An existing instance found by tag is reused. An IllegalStateException leaves
     * the container as it was and sets no pending flag.
     */
    private void showFilterFragment(int filterType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            if (filterType == Constants.RemoveLOGOFilterDelogo) {
                if (fragmentManager.findFragmentByTag(DeLogoFilterFragment.class.getName()) == null) {
                    delogoFragment = DeLogoFilterFragment.newInstance(editMediaModel.EditingMedia);
                } else {
                    delogoFragment = (DeLogoFilterFragment) fragmentManager.findFragmentByTag(DeLogoFilterFragment.class.getName());
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_outer_media_filter_container, delogoFragment, DeLogoFilterFragment.class.getName());

                transaction.commit();
            } else {
                if (fragmentManager.findFragmentByTag(CropFilterFragment.class.getName()) == null) {
                    cropFragment = CropFilterFragment.newInstance(editMediaModel.EditingMedia);
                } else {
                    cropFragment = (CropFilterFragment) fragmentManager.findFragmentByTag(CropFilterFragment.class.getName());
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_outer_media_filter_container, cropFragment, CropFilterFragment.class.getName());

                transaction.commit();
            }
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Does nothing unless a preview is showing. The panel is put back into its loading state. Then
     * the media container and the filter container are brought to the front in that order, so the
     * overlay ends up above the media and both cover the panel.
     */
    private void hidePreview() {
        if (previewing) {
            RemoveLogoPreviewFragment previewPanel = (RemoveLogoPreviewFragment) getSupportFragmentManager().findFragmentByTag(RemoveLogoPreviewFragment.class.getName());
            if (previewPanel != null) {
                previewPanel.showLoadingState();
            }

            AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_media_preview_container));
            AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_outer_media_filter_container));

            previewing = false;
        }
    }

    /**
     * Gives the overlay container the media's rotated on-screen size and offset, so overlay
     * coordinates line up with the shown pixels. The ad loads only when the top margin exceeds
     * 55dp: a 200px margin at density 3 is about 66.7dp and loads it, while 150px (50dp) does not.
     */
    private void positionFilterContainer() {
        Rect mediaRect = previewFragment.getRotatedBounds(0);
        if (mediaRect != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.fl_outer_media_filter_container).getLayoutParams();
            params.width = mediaRect.width();
            params.height = mediaRect.height();
            params.topMargin = mediaRect.top;
            params.bottomMargin = mediaRect.bottom;
            AppUtilities.setEndMargin(EditMediaRemoveWaterMarkActivity.this, params, mediaRect.left);

            findViewById(R.id.fl_outer_media_filter_container).requestLayout();

            // only show the ad when there is enough room above the media
            if (findViewById(R.id.fl_ad) != null && AppUtilities.pxToDp(params.topMargin, EditMediaRemoveWaterMarkActivity.this) > 55) {
                loadAd();
            }
        }
    }

    public Rect getPreviewRect(boolean useScrollValue) {
        return this.previewFragment.getMediaBounds(useScrollValue);

    }

    /**
     * Add-or-reuse bind for the controls fragment, which gets the whole edit model rather than
     * just the media.
     */
    protected void bindControlsFragment(FragmentManager fragmentManager) {
        try {
            if (fragmentManager.findFragmentByTag(RemoveLogoFragment.class.getName()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                controlsFragment = RemoveLogoFragment.newInstance(editMediaModel);
                fragmentTransaction.add(R.id.fl_remove_logo_controls_container, controlsFragment, RemoveLogoFragment.class.getName());
                fragmentTransaction.commit();
            } else {
                controlsFragment = (RemoveLogoFragment) fragmentManager.findFragmentByTag(RemoveLogoFragment.class.getName());
            }
        } catch (IllegalStateException ex) {
            pendingRemoveControlsBind = true;
        }

    }

    /**
     * Commits the transaction even when nothing was added. Returns true only when a new preview
     * fragment was created; after a restore the existing one is picked up by tag.
     */
    protected boolean bindPreviewFragment(FragmentManager fragmentManager) {
        boolean isNewFragmentAdded = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(MediaPreviewFragment.class.getName()) == null) {
            previewFragment = MediaPreviewFragment.newInstance(editMediaModel);
            fragmentTransaction.add(R.id.fl_media_preview_container, previewFragment, MediaPreviewFragment.class.getName());
            isNewFragmentAdded = true;
        } else {
            previewFragment = (MediaPreviewFragment) fragmentManager.findFragmentByTag(MediaPreviewFragment.class.getName());
        }
        fragmentTransaction.commit();
        return isNewFragmentAdded;
    }

    /**
     * Returns null until the delogo overlay has been bound.
     */
    @Override
    public RemoveWatermarkModel createRemoveLOGOModel(SerializablePath path, SerializableRect rect) {
        if (delogoFragment != null) {
            return delogoFragment.createModel(path, rect);
        }
        return null;
    }

    /**
     * Binds the overlay that matches filterType, then sizes its container to the loaded media.
     * Positioning comes after binding because the container bounds come from the preview
     * fragment's rotated media rect.
     */
    @Override
    public void onMediaLoaded(GalleryContentModel content) {
        if (filterType == Constants.RemoveLOGOFilterCrop) {
            bindCropFragment(getSupportFragmentManager());
        } else {
            bindDelogoFragment(getSupportFragmentManager());
            delogoFragment.setMode(filterType);
        }

        this.positionFilterContainer();
    }

    /**
     * Dispatches button ids and Constants action codes. The preview button builds a still preview
     * from the current frame. Every other action first dismisses any preview, then switches the
     * overlay or zoom state.
     */
    public void handleEditAction(int action) {

        if (action == R.id.btn_preview) {
            if (previewFragment == null) {
                return;
            }
            // Takes the frame currently shown, from a TextureView or the ImageView's bitmap. Any
            // other view type, or an ImageView without a bitmap, leaves this null and ends the
            // preview early.
            Bitmap previewBitmap = null;
            View previewView = previewFragment.getMediaView();
            if (previewView instanceof TextureView) {
                previewBitmap = ((TextureView) previewView).getBitmap();
            } else if (previewView instanceof ImageView && ((ImageView) previewView).getDrawable() instanceof BitmapDrawable) {
                previewBitmap = ((BitmapDrawable) ((ImageView) previewView).getDrawable()).getBitmap();
            }

            // Both a transform matrix and a frame are needed to scale the drawn areas, so a
            // missing one ends the preview silently.
            Matrix matrix = previewFragment.getTransformMatrix();
            if (matrix == null || previewBitmap == null) {
                return;
            }

            // Areas are scaled against the snapshot's pixel size, not the full media resolution
            // used on save.
            GalleryContentModel contentModel = new GalleryContentModel();
            contentModel.Width = previewBitmap.getWidth();
            contentModel.Height = previewBitmap.getHeight();

            ArrayList<RemoveWatermarkModel> watermarkModels = delogoFragment.getScaledModels(contentModel, matrix, false);

            if (watermarkModels == null || watermarkModels.size() <= 0) {
                return;
            }
            // Set only after areas exist, so back goes to hidePreview only when the panel was
            // really shown.
            previewing = true;
            if (previewFragment != null) {
                previewFragment.pauseVideo();
            }

            if (delogoFragment != null) {
                delogoFragment.disableOverlays();
            }

            RemoveLogoPreviewFragment previewPanel;

            // The preview container is raised before the panel is added or reused, so it covers
            // the media and overlay.
            AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_delogo_preview_container));

            FragmentManager fragmentManager = getSupportFragmentManager();


            previewPanel = (RemoveLogoPreviewFragment) fragmentManager.findFragmentByTag(RemoveLogoPreviewFragment.class.getName());
            if (previewPanel == null) {
                previewPanel = new RemoveLogoPreviewFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.add(R.id.fl_delogo_preview_container, previewPanel, RemoveLogoPreviewFragment.class.getName());
                fragmentTransaction.commit();

            }
            previewPanel.setWatermarkModels(watermarkModels);

        } else {
            hidePreview();
            // Both delogo drawing modes share one delogo fragment; the specific mode is applied
            // after it is shown.
            if (action == Constants.RemoveLOGOFilterDeLOGOUsingRectangle ||
                    action == Constants.RemoveLOGOFilterDeLOGOUsingPath) {
                editMediaModel.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
                AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_outer_media_filter_container));
                findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
                showFilterFragment(Constants.RemoveLOGOFilterDelogo);
                if (delogoFragment != null) {
                    delogoFragment.setMode(action);
                }
            } else if (action == R.id.img_crop) {
                AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_outer_media_filter_container));
                findViewById(R.id.tv_save).setVisibility(View.VISIBLE);

                showFilterFragment(Constants.RemoveLOGOFilterCrop);
                editMediaModel.RemoveLOGOFilterType = Constants.RemoveLOGOFilterCrop;
                // Choosing crop clears any start and end times held in the model.
                editMediaModel.StartTime = 0;
                editMediaModel.EndTime = 0;

            } else if (action == Constants.RemoveLOGOFilterZoomPreview) {
                findViewById(R.id.tv_save).setVisibility(View.INVISIBLE);
                AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_media_preview_container));
                delogoFragment.saveModels();
            } else if (action == Constants.RemoveLOGOFilterUnZoomPreview) {

                // Copies the zoomed transform before resetZoom, then applies that copy to the
                // saved delogo areas or to the crop rectangle.
                Matrix mediaMatrix = new Matrix();
                mediaMatrix.set(previewFragment.getTransformMatrix());
                previewFragment.resetZoom();

                if (editMediaModel.RemoveLOGOFilterType == Constants.RemoveLOGOFilterDelogo) {
                    delogoFragment.applyMatrixToModels(mediaMatrix);
                    delogoFragment.restoreModels();
                } else {
                    cropFragment.applyMatrixToCrop(mediaMatrix);
                }
                findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
                AppUtilities.bringToFrontAndRefresh(findViewById(R.id.fl_outer_media_filter_container));

            }

        }

    }

    /**
     * Forwards an action code to the controls fragment when it is bound.
     */
    public void updateControls(int action) {
        if (controlsFragment != null) {
            controlsFragment.handleActionMessage(action);
        }
    }

    /**
     * The part of the shown frame around center, for the pencil view's magnifier. The overlay lies
     * over the media view at the same size, so their coordinates match.
     */
    @Override
    public Bitmap getBitmapArea(Point center, int width, int height) {
        // Takes the shown frame the same way the preview action does: a TextureView gives a new
        // bitmap, and an ImageView gives its own drawable bitmap.
        View view = getPreviewView();
        Bitmap frame = null;
        if (view instanceof TextureView) {
            frame = ((TextureView) view).getBitmap();
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            frame = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        // Returns null when no frame is available or the frame is smaller than the requested area.
        if (frame == null || frame.getWidth() < width || frame.getHeight() < height) {
            return null;
        }
        // Clamps the area to lie inside the frame. For a 1080x1920 frame, a 200x200 area and
        // center (50, 1900): left = max(0, min(880, -50)) = 0 and top = max(0, min(1720, 1800)) =
        // 1720.
        int left = Math.max(0, Math.min(frame.getWidth() - width, center.x - width / 2));
        int top = Math.max(0, Math.min(frame.getHeight() - height, center.y - height / 2));
        Bitmap area = Bitmap.createBitmap(frame, left, top, width, height);
        // The TextureView's full frame is a fresh copy; the ImageView's bitmap stays in use.
        if (view instanceof TextureView && area != frame) {
            frame.recycle();
        }
        return area;
    }

    /**
     * Seeks the preview when the timeline position changes; ignored until the preview fragment
     * exists.
     */
    @Override
    public void onMediaSeekPositionChanged(long position) {
        if (previewFragment != null) {
            previewFragment.seekTo(position);
        }
    }

    @Override
    public void onVideoPlaying(long currentTimeInMillis) {

    }

    /**
     * Starting a new area clears the delogo rectangles.
     */
    @Override
    public void onAddNewRemoveLOGOArea() {
        if (delogoFragment != null) {
            delogoFragment.clearRectangles();
        }
    }

    @Override
    public void onLogoTemplateSelected(LOGOSTemplates template) {


    }

    /**
     * Deleting the selected area removes the most recent one through undoLast.
     */
    @Override
    public void onDeleteSelectedRemoveLOGOArea() {
        if (delogoFragment != null) {
            delogoFragment.undoLast();
        }
    }

    @Override
    public void onPrefabLogoSelected(GalleryContentModel prefabLOGO) {

    }

    @Override
    public void onDrawLOGOAreaPreview() {

    }

    @Override
    public void onShowTimeAdjustmentsForSelectedBlurArea() {

    }

    @Override
    public void onRemoveLOGOModeChanged(int mode) {

    }

    /**
     * Wires back, save and settings, then binds the controls fragment before the preview fragment,
     * both into their own containers. It then checks that the media has a non-zero resolution; if
     * it cannot get one, it shows a message whose callback finishes the activity.
     */
    protected void setupViews() {

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first dismisses the preview panel and finishes only when no preview is
                // showing.
                if (previewing) {
                    hidePreview();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        bindControlsFragment(fragmentManager);
        bindPreviewFragment(fragmentManager);

        if (editMediaModel != null) {
            // Media type 71 hides the settings button; every other type opens the remove-logo
            // settings dialog.
            if (editMediaModel.MediaType == 71) {
                findViewById(R.id.btn_settings).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoSettingsDialog.newRemoveLogoInstance(true).show(getSupportFragmentManager(), VideoSettingsDialog.class.getName());
                    }
                });
            }
            if (editMediaModel.EditingMedia.Height == 0 || editMediaModel.EditingMedia.Width == 0) {
                AppUtilities.logMessage("Unable to determine resolution of image trying ffmpeg:" + (editMediaModel.EditingMedia.ContentPath != null ? editMediaModel.EditingMedia.ContentPath : "N/A") + " Media Type:" + editMediaModel.MediaType);
                try {
                    // Only media type 71 gets a second attempt at the resolution through
                    // loadResolution.
                    if (editMediaModel.MediaType == 71) {
                        editMediaModel.EditingMedia = AppUtilities.loadResolution(this, editMediaModel.EditingMedia);
                    }

                    // A null EditingMedia counts as zero width, so a failed load also leads to the
                    // dialog.
                    if ((editMediaModel.EditingMedia != null ? editMediaModel.EditingMedia.Width : 0) == 0 || editMediaModel.EditingMedia.Height == 0) {
                        AppUtilities.logException(new Exception("Unable to determine resolution of image with ffmpeg,stopping edit meida activity"));
                        AlertDialogs.showMessageWithCallback(this, "", "Unable to determine resolution of image, please try again.", "OK", new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                } catch (Exception ex) {
                    AppUtilities.logException(ex);
                }
            }
        }


    }

    /**
     * Null until the preview fragment has been bound.
     */
    public View getPreviewView() {
        if (previewFragment != null) {
            return previewFragment.getMediaView();
        }
        return null;
    }


    /**
     * False when the delogo overlay is not bound or holds no paths.
     */
    public boolean hasDelogoSelection() {

        return delogoFragment != null && delogoFragment.hasPaths();
    }

    protected void loadAd() {
        FrameLayout adFrameLayout = findViewById(R.id.fl_ad);
        if (adFrameLayout != null) {
            LayoutHelper.hideAdInLayout(this, adFrameLayout, editMediaModel.MediaType);
        }
    }

    /**
     * Builds the result from the overlay in use. Crop rectangles are scaled to the full media
     * resolution and each is wrapped in a RemoveWatermarkModel that sets only LOGORectangle.
     * Delogo areas are scaled by the delogo fragment against the same media. With no areas, a
     * validation message is shown and the activity stays open.
     */
    protected void finishWithResult() {

        Intent intent = new Intent();

        Matrix mediaMatrix = previewFragment.getTransformMatrix();
        int errorMessageId = R.string.remove_logo_validation_message;
        boolean isOK = false;

        if (editMediaModel.RemoveLOGOFilterType == Constants.RemoveLOGOFilterCrop) {
            ArrayList<RectF> cropRects = cropFragment.getScaledBoundingRects(editMediaModel.EditingMedia, mediaMatrix, false);
            if (cropRects != null && cropRects.size() > 0) {
                editMediaModel.RemoveWatermarkModels = new ArrayList<>();
                for (RectF cropRect :
                        cropRects) {
                    RemoveWatermarkModel logoModel = new RemoveWatermarkModel();
                    logoModel.LOGORectangle = new SerializableRect(cropRect);
                    editMediaModel.RemoveWatermarkModels.add(logoModel);

                }

                isOK = true;
            }
        } else {

            editMediaModel.RemoveWatermarkModels = delogoFragment.getScaledModels(editMediaModel.EditingMedia, mediaMatrix, false);

            int removeLOGOSize = editMediaModel.RemoveWatermarkModels != null ? editMediaModel.RemoveWatermarkModels.size() : 0;
            isOK = removeLOGOSize > 0;


        }


        if (isOK) {
            // The result uses the same extra key that onCreate reads the input media from, but
            // here it holds the whole EditMediaModel.
            intent.putExtra("IntentData Remove WaterMark", editMediaModel);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            AlertDialogs.showMessage(this, "", getString(errorMessageId), getString(R.string.all_ok));
        }

    }

    /**
     * The hardware back key follows the same rule as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (previewing) {
            hidePreview();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On a fresh start it reads the media type (default 70) and the media from the intent; for
     * type 70 it loads video metadata first. If that metadata is null, it returns before
     * setupViews and finishes once the message is dismissed. On a restore, the model and
     * pending-bind flags come from the saved bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_editor_remove_logo_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (savedInstanceState == null) {
            editMediaModel = new EditMediaModel();
            editMediaModel.MediaType = getIntent().getIntExtra("IntentDataMediaType", 70);
            editMediaModel.EditingMedia = (GalleryContentModel) getIntent().getSerializableExtra("IntentData Remove WaterMark");
            try {
                if (editMediaModel.MediaType == 70 && editMediaModel.EditingMedia != null) {

                    editMediaModel.EditingMedia = AppUtilities.loadVideoMetadata(this, editMediaModel.EditingMedia);

                    if (editMediaModel.EditingMedia == null) {
                        AlertDialogs.showMessageWithCallback(this, getString(R.string.error_title_media_error), getString(R.string.error_message_invalid_media), getString(R.string.all_ok), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        return;
                    }

                }
            } catch (Exception ex) {
            }
        } else {
            editMediaModel = (EditMediaModel) savedInstanceState.getSerializable("editMediaModel");
            pendingCropBind = savedInstanceState.getBoolean("bindCropFragmentOnResume");
            pendingDelogoBind = savedInstanceState.getBoolean("bindDelogoFragmentOnResume");
            pendingRemoveControlsBind = savedInstanceState.getBoolean("bindRemoveWaterControlFragmentOnResume");

        }

        filterType = Constants.RemoveLOGOFilterDeLOGOUsingRectangle;
        setupViews();
    }

    /**
     * Runs the ad-container check before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        FrameLayout adFrameLayout = findViewById(R.id.fl_ad);
        LayoutHelper.checkChildViews(adFrameLayout);
        super.onDestroy();
    }

    /**
     * Pauses the timeline view when the layout has one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (findViewById(R.id.v_timeline) != null) {
            ((VideoTimelineView) findViewById(R.id.v_timeline)).pause();
        }

    }

    /**
     * Hands the video path to the timeline only when the timeline is visible and the media is type
     * 70 with a non-empty content path.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (findViewById(R.id.v_timeline) != null && findViewById(R.id.v_timeline).getVisibility() == View.VISIBLE) {
            if (editMediaModel != null && editMediaModel.MediaType == 70 &&
                    editMediaModel.EditingMedia != null && editMediaModel.EditingMedia.ContentPath != null &&
                    editMediaModel.EditingMedia.ContentPath.length() > 0) {
                ((VideoTimelineView) findViewById(R.id.v_timeline)).setVideoPath(editMediaModel.EditingMedia.ContentPath);

            }
        }

        // fragments that could not be committed before the state was saved are bound now
        if (pendingCropBind) {
            // Each flag is cleared before its retry, so a retry that fails again sets it anew.
            pendingCropBind = false;
            bindCropFragment(getSupportFragmentManager());
        }
        if (pendingRemoveControlsBind) {
            pendingRemoveControlsBind = false;
            bindControlsFragment(getSupportFragmentManager());
        }
        if (pendingDelogoBind) {
            pendingDelogoBind = false;
            bindDelogoFragment(getSupportFragmentManager());
        }
    }


    /**
     * The keys must match the ones onCreate reads; the controls flag key differs in name from the
     * field.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("editMediaModel", this.editMediaModel);
        savedInstanceState.putBoolean("bindCropFragmentOnResume", pendingCropBind);
        savedInstanceState.putBoolean("bindRemoveWaterControlFragmentOnResume", pendingRemoveControlsBind);
        savedInstanceState.putBoolean("bindDelogoFragmentOnResume", pendingDelogoBind);


    }
}
