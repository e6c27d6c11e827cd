/*
 * Adds a gallery pane and a public entry point for switching media to the add-watermark editor it
 * extends. selectMedia builds a new editMedia model for the chosen item, loads video metadata for
 * type 70, resets the filter editor and then calls setupListeners. setupListeners wires the back,
 * settings and save buttons and binds the controls and preview fragments when the item has a
 * content path. It also adds the gallery fragment only once and, when the resolution is zero,
 * retries it for type 71 before offering to close the screen.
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
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.LayoutHelper;

import java.util.ArrayList;

public class EditMediaActivityAddWaterMarkTablets extends EditMediaActivityAddWaterMark  {

	/**
	 * Returns early when the item equals the one already being edited, so selecting it again keeps
	 * the current edits.
	 */
	public void selectMedia(GalleryContentModel model, int mediaType) {
		if(editMedia != null && editMedia.EditingMedia != null && editMedia.EditingMedia.equals(model)) {
			return;
		}
		findViewById(R.id.txt_tablet_instruction).setVisibility(View.GONE);
		findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		// Type 71 hides the settings button and any other type shows it.
		if(mediaType == 71) {
			findViewById(R.id.btn_settings).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_settings).setVisibility(View.VISIBLE);
		}
		// A fresh model replaces the previous one, so no edit state from the earlier item is kept.
		editMedia = new EditMediaModel();
		editMedia.EditingMedia = model;
		editMedia.MediaType = mediaType;

		if(editMedia.MediaType == 70) {
			// loadVideoMetadata may yield null, which the check below reports as an invalid media
			// file instead of binding views.
			editMedia.EditingMedia = AppUtilities.loadVideoMetadata(this, editMedia.EditingMedia);
		}
		if (filterFragment != null) {
			filterFragment.resetEditor();
		}
		if (editMedia != null && editMedia.EditingMedia != null) {
			setupListeners();
		} else {

			WATERMARKManagerApplication.getInstance().showToast("Invalid media file", Constants.ToastTypeWarning, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Must run with editMedia set, as selectMedia guarantees, because EditingMedia is dereferenced
	 * at once. A missing or empty content path hides save, settings and the controls container and
	 * binds no editor fragments.
	 */
	@Override
	protected void setupListeners() {
		findViewById(R.id.btn_back).setOnClickListener(v -> EditMediaActivityAddWaterMarkTablets.this.finish());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(editMedia.EditingMedia == null || editMedia.EditingMedia.ContentPath == null || editMedia.EditingMedia.ContentPath.length() == 0) {
			findViewById(R.id.btn_settings).setVisibility(View.GONE);
			findViewById(R.id.tv_save).setVisibility(View.GONE);
			findViewById(R.id.fl_watermark_controls_container).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.fl_watermark_controls_container).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a filter fragment the dialog receives templates null and a watermark
					// size of 0 by 0.
					int watermarkWidth = 0;
					int watermarkHeight = 0;
					ArrayList<Template> templates = null;
					if(filterFragment != null) {
						templates = filterFragment.getTemplates();
						watermarkWidth = filterFragment.getMotionViewWidth();
						watermarkHeight = filterFragment.getMotionViewHeight();
					}
					VideoSettingsDialog dialog = VideoSettingsDialog.newInstance(editMedia.MediaType, templates, watermarkWidth, watermarkHeight);
					dialog.show(getSupportFragmentManager(), VideoSettingsDialog.class.getName());
				}
			});
			findViewById(R.id.tv_save).setOnClickListener(v -> EditMediaActivityAddWaterMarkTablets.this.saveAndFinish());
			bindControlsFragment(fragmentManager);
			// A false result from bindPreviewFragment leads to handing the new model to the
			// existing previewFragment directly.
			if(!bindPreviewFragment(fragmentManager)) {
				previewFragment.setMedia(editMedia);
			}
		}
		// Looked up by tag so the gallery is added once, even though this method runs again for
		// every selected item.
		if(fragmentManager.findFragmentByTag(MediaGalleryFragment.class.getName()) == null) {
			MediaGalleryFragment fragment = MediaGalleryFragment.newInstance(editMedia.MediaType);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fl_gallery_fragment_container, fragment, MediaGalleryFragment.class.getName());
			ft.commit();
		}

		// A zero width or height triggers a second probe, but only type 71 is reloaded through
		// loadResolution; other types are rechecked unchanged.
		if(editMedia != null && editMedia.EditingMedia != null && (editMedia.EditingMedia.Height == 0 || editMedia.EditingMedia.Width == 0)){
			AppUtilities.logMessage("Unable to determine resolution of image trying ffmpeg");
			if(editMedia.MediaType == 71) {
				editMedia.EditingMedia = AppUtilities.loadResolution(this, editMedia.EditingMedia);
			}
			// A null result from loadResolution counts as width 0 and short-circuits before Height
			// is read, so the dialog appears; its callback closes the activity.
			if((editMedia.EditingMedia != null ? editMedia.EditingMedia.Width : 0) == 0 || editMedia.EditingMedia.Height == 0) {
				AppUtilities.logMessage("Unable to determine resolution of image with ffmpeg");
				AlertDialogs.showMessageWithCallback(this, "", "Unable to determine resolution of image, please try again.", "OK", new Runnable() {
					@Override
					public void run() {
						EditMediaActivityAddWaterMarkTablets.this.finish();
					}
				});
			}
		}
	}
	@Override
	protected void loadAd() {
		// Layouts without an fl_ad container show no banner.
		if(findViewById(R.id.fl_ad) != null) {
			LayoutHelper.showBannerAd(this, (FrameLayout) findViewById(R.id.fl_ad));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadAd runs once per creation, after the parent's onCreate has finished.
		loadAd();
	}
}
