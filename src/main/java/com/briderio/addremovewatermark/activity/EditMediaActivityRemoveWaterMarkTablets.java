/*
 * Adds a gallery pane and a public selectMedia to the remove-watermark editor it extends,
 * switching which item is edited. The existing editMediaModel is reused: its removal regions and
 * start and end times are cleared. For type 70 the new media is then pushed into the controls,
 * crop and delogo fragments so their overlays are redrawn. setupViews binds the buttons and editor
 * fragments, adds the gallery fragment once, and probes video metadata again when the resolution
 * is zero.
 */
package com.briderio.addremovewatermark.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.controls.MediaGalleryFragment;
import com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialog;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.LayoutHelper;

import java.util.ArrayList;

public class EditMediaActivityRemoveWaterMarkTablets extends EditMediaRemoveWaterMarkActivity {
	/**
	 * Selecting the item already being edited is ignored, which keeps its drawn regions.
	 */
	public void selectMedia(GalleryContentModel model, int mediaType) {
        if(editMediaModel != null && editMediaModel.EditingMedia != null && editMediaModel.EditingMedia.equals(model)) {
            return;
        }

		findViewById(R.id.txt_tablet_instruction).setVisibility(View.GONE);
		findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		// The model is created only on the first selection and reused afterwards; the fields below
		// are overwritten each time.
		if(editMediaModel == null) {
			editMediaModel = new EditMediaModel();
		}

		if (mediaType == 71) {
			findViewById(R.id.btn_settings).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_settings).setVisibility(View.VISIBLE);
		}

		editMediaModel.EditingMedia = model;
		// A new empty list discards removal regions from the previous item, and StartTime and
		// EndTime are reset to 0 with it.
		editMediaModel.RemoveWatermarkModels = new ArrayList<>();
		editMediaModel.MediaType = mediaType;
		editMediaModel.StartTime = 0;
		editMediaModel.EndTime = 0;

		// A null result from loadVideoMetadata falls through to the invalid media toast below.
		if(editMediaModel.MediaType == 70) {
			editMediaModel.EditingMedia = AppUtilities.loadVideoMetadata(this, editMediaModel.EditingMedia);
		}
		if (editMediaModel.EditingMedia != null) {
			setupViews();
			// Only type 70 refreshes the fragments, and each one is skipped when it isn't
			// attached.
			if(editMediaModel.MediaType == 70) {
				if(controlsFragment != null) {
					controlsFragment.updateMedia(editMediaModel);
				}
				if(cropFragment != null) {
					cropFragment.applyCrop();
					cropFragment.refreshOverlay();
				}
				// Rectangles and pencil paths are cleared before refreshOverlays, so the redraw
				// shows none of the previous item's marks.
				if(delogoFragment != null) {
					delogoFragment.resetRectangles();
					delogoFragment.clearPencilPaths();
					delogoFragment.refreshOverlays();
				}
			}
		} else {

			WATERMARKManagerApplication.getInstance().showToast("Invalid media file", Constants.ToastTypeWarning, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Expects editMediaModel to be non-null on entry. With no content path it hides save and
	 * settings but leaves the controls container as it is, and no editor fragments are bound.
	 */
	@Override
	protected void setupViews() {
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(editMediaModel.EditingMedia == null || editMediaModel.EditingMedia.ContentPath == null || editMediaModel.EditingMedia.ContentPath.length() == 0) {
			findViewById(R.id.btn_settings).setVisibility(View.GONE);
			findViewById(R.id.tv_save).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_save).setOnClickListener(v -> finishWithResult());
			findViewById(R.id.btn_settings).setOnClickListener(v -> VideoSettingsDialog.newRemoveLogoInstance(true).show(getSupportFragmentManager(), VideoSettingsDialog.class.getName()));
			bindControlsFragment(fragmentManager);
			// A false result from bindPreviewFragment leads to giving the model to the existing
			// previewFragment directly.
			if(!bindPreviewFragment(fragmentManager)) {
				previewFragment.setMedia(editMediaModel);
			}
		}
		// The tag lookup keeps the gallery from being added again on later selections.
		if(fragmentManager.findFragmentByTag(MediaGalleryFragment.class.getName()) == null) {
			MediaGalleryFragment fragment = MediaGalleryFragment.newInstance(editMediaModel.MediaType);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fl_gallery_fragment_container, fragment, MediaGalleryFragment.class.getName());
			ft.commit();
		}

		// The retry calls loadVideoMetadata for every media type, not only type 70.
		if(editMediaModel != null && editMediaModel.EditingMedia != null && (editMediaModel.EditingMedia.Height == 0 || editMediaModel.EditingMedia.Width == 0)){
			AppUtilities.logMessage("Unable to determine resolution of image trying ffmpeg");
			editMediaModel.EditingMedia = AppUtilities.loadVideoMetadata(this, editMediaModel.EditingMedia);
			int width = 0;
			if(editMediaModel.EditingMedia != null) {
				width = editMediaModel.EditingMedia.Width;
			}
			// A null model leaves width at 0, so Height isn't read and the dialog whose callback
			// closes the activity is shown.
			if(width == 0 || editMediaModel.EditingMedia.Height == 0) {
				AppUtilities.logMessage("Unable to determine resolution of image with ffmpeg");
				AlertDialogs.showMessageWithCallback(this, "", "Unable to determine resolution of image, please try again.", "OK", new Runnable() {
					@Override
					public void run() {
						EditMediaActivityRemoveWaterMarkTablets.this.finish();
					}
				});
			}
		}
	}

	@Override
	protected void loadAd() {
		// Uses refreshAd instead of showBannerAd, and only when the layout provides an fl_ad
		// container.
		if(findViewById(R.id.fl_ad) != null) {
			LayoutHelper.refreshAd(this, (FrameLayout) findViewById(R.id.fl_ad));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad is requested once per creation, after the parent's onCreate returns.
		loadAd();
	}
}
