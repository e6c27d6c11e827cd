/*
 * Renders a still preview of watermark removal. It captures the current frame from the host
 * activity's preview view and saves it as a PNG. An ffmpeg delogo command is built from the
 * RemoveWatermarkModel list and run in a background AsyncTask, and the decoded output goes into
 * img_preview. setWatermarkModels and onActivityCreated start renders, and isRendering keeps a new
 * one from starting while one runs. When the task finishes it starts another render if the model
 * list reference changed meanwhile. showLoadingState sets isPreviewHidden, which suppresses
 * running and showing a render until the next task's onPreExecute clears it.
 */
package com.briderio.addremovewatermark.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivity;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.DelogoFilterModel;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.VideoMetadataParser;
import com.briderio.addremovewatermark.utilities.WatermarkMaskUtils;
import com.briderio.addremovewatermark.utilities.processing.WatermarkCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RemoveLogoPreviewFragment extends UiTaskFragment {

    private ArrayList<RemoveWatermarkModel> watermarkModels;
    /**
     * Volatile because both flags are written on the UI thread and on the background thread and
     * read on the other.
     */
    private volatile boolean isRendering = false, isPreviewHidden = false;
    /**
     * Created on the first render and reused after that.
     */
    private VideoMetadataParser logoRemover;

    public RemoveLogoPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the list and renders at once if the view exists and no render is running. Otherwise
     * onPostExecute sees the new list reference and renders it. Lists are compared by reference,
     * so editing the same list in place does not trigger a new render.
     */
    public void setWatermarkModels(ArrayList<RemoveWatermarkModel> models) {

        this.watermarkModels = models;
        // Before the view exists, onActivityCreated starts the first render.
        if (getView() == null) {
            return;
        }

        if (!isRendering) {
            new PreviewGenerationTask(this, this.watermarkModels).execute();
        }
    }


    /**
     * Clears and hides the image and shows the spinner. isPreviewHidden makes a render that has
     * not yet reached ffmpeg skip it, and keeps the result hidden.
     */
    public void showLoadingState(){
        if (getView() == null) {
            return;
        }

        isPreviewHidden = true;
        ImageView img_preview = getView().findViewById(R.id.img_preview);
        img_preview.setImageBitmap(null);
        img_preview.setVisibility(View.GONE);
        getView().findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }

        if (this.watermarkModels != null && !isRendering) {
            new PreviewGenerationTask(this, this.watermarkModels).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remove_logo_preview_fragment, container, false);
    }

    /**
     * Static, with a WeakReference, so a running task does not keep the fragment alive.
     */
    private static class PreviewGenerationTask extends AsyncTask<Void, Void, Bitmap> {

        private WeakReference<RemoveLogoPreviewFragment> fragmentRef;
        private ArrayList<RemoveWatermarkModel> removeModels;
        private Bitmap sourceBitmap;


        PreviewGenerationTask(RemoveLogoPreviewFragment fragment, ArrayList<RemoveWatermarkModel> logoModels) {
            fragmentRef = new WeakReference<>(fragment);
            removeModels = logoModels;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, where the frame is captured. The cast assumes the host is
            // EditMediaRemoveWaterMarkActivity. Any preview view other than a TextureView or
            // ImageView leaves sourceBitmap null, and no preview is made.
            EditMediaRemoveWaterMarkActivity activity = (EditMediaRemoveWaterMarkActivity) fragmentRef.get().getActivity();
            if(activity != null){
                View preview = activity.getPreviewView();
                if(preview instanceof TextureView){
                    sourceBitmap = ((TextureView)preview).getBitmap();
                }else if(preview instanceof ImageView){
                    sourceBitmap = ((BitmapDrawable)((ImageView)preview).getDrawable()).getBitmap();
                }
                fragmentRef.get().isPreviewHidden = false;
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                RemoveLogoPreviewFragment fragment = fragmentRef.get();
                // With no fragment or no frame the task returns null, and onPostExecute hides the
                // image.
                if (fragment == null || sourceBitmap == null) {
                    return bitmap;
                }

                fragment.isRendering = true;
                FragmentActivity activity = fragment.getActivity();

                if (sourceBitmap != null) {
                    try {
                        // The frame is written as PNG, where the quality value has no effect, to a
                        // fixed file that each render overwrites.
                        File previewInputFile = new File(AppUtilities.getTrashDirectory(activity), "remove_logo_preview_input.png");
                        FileOutputStream outputStream = new FileOutputStream(previewInputFile);
                        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();


                        EditMediaModel editMedia = new EditMediaModel();

                        // Describes the captured frame as the media being edited, sized from the
                        // bitmap, with rotation left at its default.
                        editMedia.EditingMedia = new GalleryContentModel();
                        editMedia.EditingMedia.ContentPath = previewInputFile.getAbsolutePath();
                        editMedia.EditingMedia.Width = sourceBitmap.getWidth();
                        editMedia.EditingMedia.Height = sourceBitmap.getHeight();

                        editMedia.RemoveWatermarkModels = this.removeModels;
                        editMedia.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDelogo;
                        editMedia.OutputPath = new File(AppUtilities.getTrashDirectory(activity), "remove_logo_preview.png").getAbsolutePath();

                        DelogoFilterModel filterModel = WatermarkMaskUtils.buildDelogoFilter(editMedia);
                        WatermarkCommand.Builder cmdBuilder = new WatermarkCommand.Builder(editMedia.EditingMedia.ContentPath,
                                editMedia.OutputPath,
                                71,
                                editMedia.EditingMedia.Rotation);
                        cmdBuilder.setEditMedia(editMedia);

                        // A mask image is added only when the filter has paths; the delogo
                        // rectangles are always set.
                        if (filterModel.PathToRemoveLogo != null && filterModel.PathToRemoveLogo.size() > 0) {
                            String maskFile = WatermarkMaskUtils.saveMaskImage(activity, editMedia.EditingMedia.Width, editMedia.EditingMedia.Height, "supportdex", filterModel.PathToRemoveLogo);
                            cmdBuilder.setRemoveLogoFile(maskFile);
                        }
                        cmdBuilder.setDelogoRects(filterModel.AreasToDelogo);

                        ArrayList<String> command = cmdBuilder.buildArgs();

                        if (fragment.logoRemover == null) {
                            fragment.logoRemover = new VideoMetadataParser();
                        }

                        // Skipped if showLoadingState ran in the meantime, so bitmap stays null.
                        if (!fragment.isPreviewHidden) {
                            fragment.logoRemover.runFfmpeg(command, null);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // decodeFile returns null if the output file is missing or unreadable,
                            // and then the image is hidden.
                            bitmap = BitmapFactory.decodeFile(editMedia.OutputPath, options);
                        }
                    } catch (Exception e) {
                        // A failed preview simply leaves no image
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so an exception does not block later renders.
                if (fragmentRef.get() != null) {
                    fragmentRef.get().isRendering = false;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            RemoveLogoPreviewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            View fragmentRootView = fragment.getView();
            if (fragmentRootView == null) {
                return;
            }
            // Models set while this one rendered were skipped by setWatermarkModels: render them.
            if (fragment.watermarkModels != removeModels) {
                new PreviewGenerationTask(fragment, fragment.watermarkModels).execute();
                return;
            }

            ImageView img_preview = fragmentRootView.findViewById(R.id.img_preview);
            // A missing bitmap, or a preview hidden during the render, leaves the image empty. The
            // spinner is hidden either way.
            if (bitmap == null || fragment.isPreviewHidden) {
                fragmentRootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
                img_preview.setVisibility(View.GONE);
                img_preview.setImageBitmap(null);
            } else {
                fragmentRootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
                img_preview.setVisibility(View.VISIBLE);
                img_preview.setImageBitmap(bitmap);
            }
        }
    }


}
