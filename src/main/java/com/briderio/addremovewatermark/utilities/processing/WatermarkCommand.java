/*
 * Turns editing settings into an ffmpeg argument list that either overlays image or GIF watermarks
 * on a video or hides a logo with crop, removelogo or delogo filters. The nested Builder fills a
 * private WatermarkCommand through its setters. scaleWatermarks rescales each watermark, writes a
 * scaled PNG for non-GIF images and keeps only the watermarks that got a media path, and the clamp
 * methods pull rectangles inside the displayed frame. buildArgs then reads all of this state, with
 * appendAnimation turning the scale factors stored by scaleWatermarks into overlay positions.
 * setMetaData has to come before buildArgs and the clamp methods, which read the video resolution,
 * rotation or codec from it.
 */
package com.briderio.addremovewatermark.utilities.processing;

import android.content.Context;
import android.net.Uri;

import com.briderio.addremovewatermark.FeatureFlags;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.MediaMetaData;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePoint;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Holds the settings that Builder.buildArgs turns into arguments; it has no methods of its own, so
 * every field is filled by the nested Builder.
 */
public class WatermarkCommand {

    private int mediaType;
    private MediaMetaData metaData;
    private EditMediaModel editMedia;
    private String inputPath;
    private String outputPath;
    private ArrayList<AddWatermarkModel> watermarks;

    private String extraOption;
    private String audioBitrate;
    private String videoBitrate;
    private String removeLogoFile;
    private int crfValue;
    private int rotation;
    private String audioCodec;
    private String videoCodec;
    private ArrayList<SerializableRect> delogoRects;

    /**
     * When true, the main video is scaled down to even width and height before the first overlay,
     * so a 1081-pixel side becomes 1080.
     */
    private boolean needsEvenScale = false;
    /**
     * No code in this class sets this to false, so -b:v and -b:a are added whenever their bitrate
     * strings are non-empty.
     */
    private boolean includeBitrate = true;

    public static class Builder {
        /**
         * The factors from the last scaleWatermarks call, also read by appendAnimation for
         * animated positions; at the default of 1 the coordinates pass through unchanged.
         */
        private float scaleX = 1.0f;
        private float scaleY = 1.0f;
        /**
         * Zero leaves -max_muxing_queue_size out of the command; each increaseMuxQueue call raises
         * it by 1024.
         */
        private int muxQueueSize = 0;
        private WatermarkCommand command;

        /**
         * A mediaType of 71 switches buildArgs to the rotation
         * path and leaves out the audio map, codec, bitrate, preset and CRF options.
         */
        public Builder(String inputPath, String outputPath, int mediaType, int rotation) {
            command = new WatermarkCommand();
            command.inputPath = inputPath;
            command.outputPath = outputPath;
            command.mediaType = mediaType;
            command.rotation = rotation;
        }

        /**
         * Adds -crf only when the metadata reports an x264 stream and crfValue is positive, so it
         * reads command.metaData, which must already be set.
         */
        private void addCrf(ArrayList<String> ffmpegCmd) {
            if (command.metaData.isX264Codec() && command.crfValue > 0){
                ffmpegCmd.add("-crf");
                ffmpegCmd.add(String.valueOf(command.crfValue));
            }
        }

        /**
         * Maps the stored speed preference to an x264 preset name: 622, also the default when the
         * preference is unset, gives ultrafast, 619 fast, 620 slow and 621 veryslow.
         */
        private void addPreset(ArrayList<String> ffmpegCmd) {
            if (command.metaData.isX264Codec()){
                int selectedSpeed = (int) AppUtilities.getPreference("PreferenceVideoSelectedSpeed", 622);
                //618 means no preset
                if (selectedSpeed == 618) return;
                ffmpegCmd.add("-preset");


                if (selectedSpeed == 622) {
                    ffmpegCmd.add("ultrafast");
                } else if (selectedSpeed == 619) {
                    ffmpegCmd.add("fast");
                }else if (selectedSpeed == 620) {
                    ffmpegCmd.add("slow");
                }else if (selectedSpeed == 621) {
                    ffmpegCmd.add("veryslow");
                }
            }
        }
        /**
         * The metadata supplies the resolution, rotation and codec checks used by appendAnimation,
         * addPreset, addCrf and both clamp methods.
         */
        public Builder setMetaData(MediaMetaData metaData) {
            command.metaData = metaData;
            return this;
        }

        /**
         * Calls add up, so two calls give a queue size of 2048.
         */
        public void increaseMuxQueue() {
            muxQueueSize += 1024;
        }

        /**
         * Each watermark needs at least five coordinate points: index 0 is the top-left, 1 the far
         * corner and 4 the position used for a static overlay. Points 0 and 4 are rescaled in
         * place, so the objects in the caller's list change too. command.watermarks is replaced,
         * not appended to.
         */
        public void scaleWatermarks(Context applicationContext, ArrayList<AddWatermarkModel> watermarks, float widthFactor, float heightFactor){
            //put the ratio
            command.watermarks = new ArrayList<>();
            this.scaleX = widthFactor;
            this.scaleY = heightFactor;
            for (int w = 0; w < watermarks.size(); w++){
                AddWatermarkModel watermark = watermarks.get(w);
                ArrayList<SerializablePoint> coOrdinate = watermark.COOrdinates;
                SerializablePoint firstPoint = coOrdinate.get(0);
                SerializablePoint finalPoint = coOrdinate.get(1);
                SerializablePoint resizePoint = coOrdinate.get(4);

                int cropWidth;
                int cropHeight;
                int cropLeft = 0;
                int cropTop = 0;
                boolean shouldCrop = false;


                // When the far corner passes the canvas edge, only the visible span from the first
                // point to the last canvas column is kept. Canvas width 1000, first x 800 and
                // scale 0.5 give (999 - 800) * 0.5 = 99.5, truncated to 99; first x -100 gives
                // (999 + 100) * 0.5, truncated to 549.
                if (finalPoint.x > watermark.CanvasWidth){
                    shouldCrop = true;
                    cropWidth = (int) ((firstPoint.x >= 0 ? (watermark.CanvasWidth - 1) - firstPoint.x : (watermark.CanvasWidth - 1) + firstPoint.x * -1) * scaleX);
                }else{
                    cropWidth = (int) (watermark.TotalWidth * scaleX);
                }
                // The height is worked out in the same way as the width above, and when the
                // watermark fits, the full TotalHeight is scaled instead.
                if (finalPoint.y > watermark.CanvasHeight){
                    shouldCrop = true;
                    cropHeight = (int) ((finalPoint.y >= 0 ? (watermark.CanvasHeight - 1) - firstPoint.y : (watermark.CanvasHeight - 1) + firstPoint.y * -1) * scaleY);
                }else{
                    cropHeight = (int) (watermark.TotalHeight * scaleY);

                }


                // A watermark that starts left of the canvas is drawn from x = 0, and cropLeft
                // records the scaled amount cut off its left side. First x -40 at scale 0.5 gives
                // cropLeft 20.
                if (firstPoint.x < 0)  {
                    cropLeft = (int) ((firstPoint.x * -1) * scaleX);
                    firstPoint.x = 0;
                    shouldCrop = true;
                }else{
                    firstPoint.x = (int) (firstPoint.x * scaleX);
                }


                // Same as x: a watermark above the canvas starts at y = 0 and cropTop records how
                // much of its top is cut off.
                if (firstPoint.y < 0){
                    cropTop = (int) ((firstPoint.y *-1) * scaleY);
                    firstPoint.y = 0; // set it to zero
                    shouldCrop = true;
                }else{
                    firstPoint.y = (int) (firstPoint.y * scaleY);
                }

                // The overlay position is clamped to 0 without setting any crop, otherwise scaled;
                // y 300 at scale 0.5 becomes 150.
                if (resizePoint.y < 0){
                    resizePoint.y = 0;
                }else{
                    resizePoint.y = (int) (resizePoint.y * scaleY);
                }
                if (resizePoint.x < 0) {
                    resizePoint.x = 0;
                }else{
                    resizePoint.x = (int) (resizePoint.x * scaleX);
                }



                // The output image size is the whole watermark scaled, with truncation: TotalWidth
                // 401 at scale 0.5 gives 200.
                int imgWidth = (int) (watermark.TotalWidth *  scaleX);
                int imgHeight = (int) (watermark.TotalHeight * scaleY);
                // GIFs are not rasterized here. Point 1 is set to the target size, and points 2
                // and 3 are set to -1 so that the crop check in buildArgs, which needs point 3
                // above 0, adds no crop. The source file itself becomes the processed path.
                if (watermark.GalleryContentModel.IsGifLOGO){
                    //resize the position point to match the intended width and height
                    watermark.COOrdinates.set(1, new SerializablePoint(imgWidth, imgHeight));
                    //set crop points to -1
                    watermark.COOrdinates.set(2, new SerializablePoint(-1, -1));
                    watermark.COOrdinates.set(3, new SerializablePoint(-1, -1));

                    watermark.ProcessedMediaPath = watermark.GalleryContentModel.ContentPath;
                }else{
                    // The file name comes from the index in the caller's list, so each watermark
                    // writes its own PNG and a later call reuses the same names.
                    String scaledImagePath = new File(AppUtilities.getTrashDirectory(applicationContext), "scaled_image_" + w + ".png").getAbsolutePath();
                    try {
                        Uri selectedImage = Uri.fromFile(new File(watermark.GalleryContentModel.ContentPath));
                        boolean result = ImageUtils.saveCroppedScaledImage(selectedImage, applicationContext, imgHeight, imgWidth,
                                watermark.GalleryContentModel.Rotation, scaledImagePath, shouldCrop,
                            cropLeft, cropTop, cropWidth, cropHeight, watermark.Transparency);
                        // On failure ProcessedMediaPath is left as it was, and the check below
                        // decides whether the watermark is kept.
                        if (result){
                            watermark.ProcessedMediaPath = scaledImagePath;
                        }else{
                            AppUtilities.logMessage("Failed to scale the image before sending to ffmpeg process");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtilities.logMessage("Error while scaling the image before sending to ffmpeg process");
                        AppUtilities.logException(e);
                    }
                }

                // Only watermarks with a non-empty path are kept, so an entry's position in
                // command.watermarks can be lower than its index in the caller's list; buildArgs
                // numbers its ffmpeg inputs by the former.
                if (watermark.ProcessedMediaPath != null && watermark.ProcessedMediaPath.length() > 0){
                    command.watermarks.add(watermark);
                }
            }

        }

        /**
         * Writes the x= and y= overlay options. Each animated expression has the form
         * if(lt(t-end,0), start+(finish-start)*(t-s)/(end-s), x): before the end time the position
         * is interpolated linearly, and afterwards it evaluates to x, which the overlay filter
         * gives as the previous computed value, so the watermark stays where it stopped. The
         * escaped commas keep the commas inside the expression instead of splitting the filter
         * chain.
         */
        private void appendAnimation(AddWatermarkModel watermark, StringBuilder xAnim, StringBuilder yAnim){

            // Direction 0 places the watermark at point 4, which scaleWatermarks has already
            // scaled, so no scale factor is applied here.
            if (watermark.AnimationDirection == 0){
                //no animation, static position
                xAnim.append("x=");
                xAnim.append(watermark.COOrdinates.get(4).x);

                yAnim.append("y=");
                yAnim.append(watermark.COOrdinates.get(4).y);
            }else{
                String xStart = null;
                String xEnd = null;
                String yStart = null;
                String yEnd = null;

                // The frame edges used as slide targets come from the video resolution, with its
                // sides swapped for 90 and 270 degree rotation.
                SerializablePoint resolution = command.metaData.VideoResolution;
                if(command.metaData.Rotation == 90 || command.metaData.Rotation == 270){
                    //rotated, switch the sides
                    resolution = new SerializablePoint(resolution.y, resolution.x);
                }

                // Milliseconds are split into whole seconds and leftover microseconds: a start of
                // 1500 ms becomes 1 and 500000, formatted as "1.500000" in the US locale so the
                // decimal mark is a point.
                long startSeconds = TimeUnit.MILLISECONDS.toSeconds(watermark.StartTime);
                long startMicros = TimeUnit.MILLISECONDS.toMicros(watermark.StartTime - TimeUnit.SECONDS.toMillis(startSeconds));
                String animationStart = String.format(AppUtilities.getUsLocale(), "%d.%06d", startSeconds, startMicros);
                // The slide ends 100 ms after StartTime plus AnimationDuration; a start of 1500 ms
                // with a 2000 ms duration ends at 3600 ms, written "3.600000".
                long endSeconds = TimeUnit.MILLISECONDS.toSeconds(watermark.StartTime + watermark.AnimationDuration + 100);
                long endMicros = TimeUnit.MILLISECONDS.toMicros(watermark.StartTime + watermark.AnimationDuration + 100 - TimeUnit.SECONDS.toMillis(endSeconds));

                String animationEnd = String.format(AppUtilities.getUsLocale(), "%d.%06d", endSeconds, endMicros);

                int dir = watermark.AnimationDirection;

                if (dir == Constants.AnimationDirections.RightToLeft || dir == Constants.AnimationDirections.LeftToRight){
                    if (watermark.AnimationDirection == Constants.AnimationDirections.RightToLeft){
                        xStart = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);
                        // Zero padding stops at the left edge: start x 200 at scale 0.5 gives
                        // xStart "100.0" and the expression 100.0+(0-100.0)*(t-s)/(e-s).
                        if (watermark.TextAnimationPadding.x == 0){
                            //stop at the left edge
                            xEnd = String.valueOf(0);

                            xAnim.append("x='if(lt(t-");
                            xAnim.append(animationEnd);
                            xAnim.append("\\,0)\\,");
                            xAnim.append(xStart);
                            xAnim.append("+(");
                            xAnim.append(xEnd);
                            xAnim.append("-");
                            xAnim.append(xStart);
                            xAnim.append(")*(t-");
                            xAnim.append(animationStart);
                            xAnim.append(")/(");
                            xAnim.append(animationEnd);
                            xAnim.append("-");
                            xAnim.append(animationStart);
                            xAnim.append(")\\,x)'");

                        }else{
                            //go fully off the canvas
                            // The slide distance is the scaled start plus the scaled padding, so
                            // the end position is -padding * scaleX. Start 100, padding 50 and
                            // scale 1 move the watermark from 100 to -50.
                            float slideDistance = watermark.AnimationStartLocation.x * this.scaleX + watermark.TextAnimationPadding.x * this.scaleX;
                            //multiply it by -1 to make it so
                            xAnim.append("x='if(lt(t-");
                            xAnim.append(animationEnd);
                            xAnim.append("\\,0)\\,");
                            xAnim.append(xStart);
                            xAnim.append("+(");
                            xAnim.append(slideDistance * -1);
                            xAnim.append("*(t-");
                            xAnim.append(animationStart);
                            xAnim.append(")/(");
                            xAnim.append(animationEnd);
                            xAnim.append("-");
                            xAnim.append(animationStart);
                            xAnim.append("))\\,x)'");
                        }
                    }
                    else {

                        //animation from left to right
                        xStart = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);
                        // The end x is the frame width minus the part of the watermark that should
                        // remain visible. Width 1280, TotalWidth 300, padding 0 and scale 1 end at
                        // 980 with the right edge on the frame edge; a padding of 300 ends at
                        // 1280, fully off the frame.
                        xEnd = String.valueOf(resolution.x - (watermark.TotalWidth - watermark.TextAnimationPadding.x) * this.scaleX);

                        xAnim.append("x='if(lt(t-");
                        xAnim.append(animationEnd);
                        xAnim.append("\\,0)\\,");
                        xAnim.append(xStart);
                        xAnim.append("+(");
                        xAnim.append(xEnd);
                        xAnim.append("-");
                        xAnim.append(xStart);
                        xAnim.append(")*(t-");
                        xAnim.append(animationStart);
                        xAnim.append(")/(");
                        xAnim.append(animationEnd);
                        xAnim.append("-");
                        xAnim.append(animationStart);
                        xAnim.append(")\\,x)'");
                    }

                    //y stays static
                    yStart = String.valueOf(watermark.AnimationStartLocation.y * this.scaleY);
                    yEnd = String.valueOf(watermark.AnimationStartLocation.y * this.scaleY);

                    yAnim.append("y='if(lt(t-");
                    yAnim.append(animationEnd);
                    yAnim.append("\\,0)\\,");
                    yAnim.append(yStart);
                    yAnim.append("+(");
                    yAnim.append(yEnd);
                    yAnim.append("-");
                    yAnim.append(yStart);
                    yAnim.append(")*(t-");
                    yAnim.append(animationStart);
                    yAnim.append(")/(");
                    yAnim.append(animationEnd);
                    yAnim.append("-");
                    yAnim.append(animationStart);
                    yAnim.append(")\\,y)'");
                }
                else if (dir == Constants.AnimationDirections.BottomToTop){

                    //x stays static
                    xStart = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);
                    xEnd = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);


                    xAnim.append("x='if(lt(t-");
                    xAnim.append(animationEnd);
                    xAnim.append("\\,0)\\,");
                    xAnim.append(xStart);
                    xAnim.append("+(");
                    xAnim.append(xEnd);
                    xAnim.append("-");
                    xAnim.append(xStart);
                    xAnim.append(")*(t-");
                    xAnim.append(animationStart);
                    xAnim.append(")/(");
                    xAnim.append(animationEnd);
                    xAnim.append("-");
                    xAnim.append(animationStart);
                    xAnim.append(")\\,x)'");

                    //from bottom to top, start at the left bottom then end at the top
                    yStart = String.valueOf(watermark.AnimationStartLocation.y * this.scaleY);


                    //if padding is zero, stop at the top edge
                    if (watermark.TextAnimationPadding.y == 0){
                        yEnd = String.valueOf(0);

                        yAnim.append("y='if(lt(t-");
                        yAnim.append(animationEnd);
                        yAnim.append("\\,0)\\,");
                        yAnim.append(yStart);
                        yAnim.append("+(");
                        yAnim.append(yEnd);
                        yAnim.append("-");
                        yAnim.append(yStart);
                        yAnim.append(")*(t-");
                        yAnim.append(animationStart);
                        yAnim.append(")/(");
                        yAnim.append(animationEnd);
                        yAnim.append("-");
                        yAnim.append(animationStart);
                        yAnim.append(")\\,y)'");

                    }else{
                        //go fully off the canvas
                        float slideOffset = (watermark.AnimationStartLocation.y + watermark.TextAnimationPadding.y) * this.scaleY * -1;
                        //multiply it by -1 to make it so
                        yAnim.append("y='if(lt(t-");
                        yAnim.append(animationEnd);
                        yAnim.append("\\,0)\\,");
                        yAnim.append(yStart);
                        yAnim.append("+(");
                        yAnim.append(slideOffset);
                        yAnim.append("*(t-");
                        yAnim.append(animationStart);
                        yAnim.append(")/(");
                        yAnim.append(animationEnd);
                        yAnim.append("-");
                        yAnim.append(animationStart);
                        yAnim.append("))\\,y)'");
                    }

                }else{

                    //x stays static
                    xStart = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);
                    xEnd = String.valueOf(watermark.AnimationStartLocation.x * this.scaleX);


                    xAnim.append("x='if(lt(t-");
                    xAnim.append(animationEnd);
                    xAnim.append("\\,0)\\,");
                    xAnim.append(xStart);
                    xAnim.append("+(");
                    xAnim.append(xEnd);
                    xAnim.append("-");
                    xAnim.append(xStart);
                    xAnim.append(")*(t-");
                    xAnim.append(animationStart);
                    xAnim.append(")/(");
                    xAnim.append(animationEnd);
                    xAnim.append("-");
                    xAnim.append(animationStart);
                    xAnim.append(")\\,x)'");

                    //from top to bottom, start at the top left then end at the bottom left
                    yStart = String.valueOf(watermark.AnimationStartLocation.y * this.scaleY);
                    // Mirrors the left-to-right case: height 720, TotalHeight 100, padding 0 and
                    // scale 1 end at 620, with the bottom edge on the frame edge.
                    yEnd = String.valueOf(resolution.y - (watermark.TotalHeight - watermark.TextAnimationPadding.y) * this.scaleY);

                    yAnim.append("y='if(lt(t-");
                    yAnim.append(animationEnd);
                    yAnim.append("\\,0)\\,");
                    yAnim.append(yStart);
                    yAnim.append("+(");
                    yAnim.append(yEnd);
                    yAnim.append("-");
                    yAnim.append(yStart);
                    yAnim.append(")*(t-");
                    yAnim.append(animationStart);
                    yAnim.append(")/(");
                    yAnim.append(animationEnd);
                    yAnim.append("-");
                    yAnim.append(animationStart);
                    yAnim.append(")\\,y)'");
                }
            }
        }

        /**
         * clampCropRect does nothing while this is null, and the removal path of buildArgs reads
         * it, so it has to be set before either when no watermarks are added.
         */
        public void setEditMedia(EditMediaModel editMedia) {
            command.editMedia = editMedia;
        }


        public void setAudioCodec(String audioCodec) {
            command.audioCodec = audioCodec;
        }

        /**
         * The rectangles are kept by reference; clampDelogoRects and buildArgs change them in
         * place.
         */
        public void setDelogoRects(ArrayList<SerializableRect> delogoRects) {
            command.delogoRects = delogoRects;
        }

        public Builder setExtraOption(String extraOption) {
            command.extraOption = extraOption;
            return this;
        }

        /**
         * Only acts on the crop filter type and only on the first remove model. An edge that
         * reaches or passes the last pixel is moved there: on a 1920-wide displayed frame, left
         * 1800 with width 200 gives 2000 >= 1919, so right becomes 1919. Any exception, such as
         * missing metadata, is logged and the rectangle keeps whatever was changed before it.
         */
        public void clampCropRect() {
            try {
                if (command.editMedia != null &&
                        command.editMedia.RemoveLOGOFilterType == Constants.RemoveLOGOFilterCrop &&
                        command.editMedia.RemoveWatermarkModels != null && command.editMedia.RemoveWatermarkModels.size() > 0){
                    RemoveWatermarkModel removeModel = command.editMedia.RemoveWatermarkModels.get(0);
                    if (removeModel != null){
                        SerializableRect cropRect = removeModel.LOGORectangle;
                        SerializablePoint frame = displayedResolution();

                        if ((cropRect.left + cropRect.width()) >= (frame.x - 1)){
                            cropRect.right = frame.x - 1;
                        }

                        if ((cropRect.top + cropRect.height()) >= frame.y - 1){
                            cropRect.bottom = frame.y - 1;
                        }

                        removeModel.LOGORectangle = cropRect;
                        command.editMedia.RemoveWatermarkModels.set(0, removeModel);
                    }
                }
            }catch (Exception ex){
                AppUtilities.logException(ex);
            }

        }

        /**
         * Replaces the path given to the constructor; the last value set is the one buildArgs
         * writes as the final argument.
         */
        public Builder setOutputPath(String outputPath) {
            command.outputPath = outputPath;
            return this;
        }

        /**
         * Arguments come in this order: optional -hide_banner, -y, the main input, the watermark
         * inputs with their filter graph and maps (or a single -vf chain), codec and bitrate
         * options, preset and CRF, the mux queue size, then the output path. Input 0 is the video
         * and the watermark at position w becomes input w + 1, which the filter graph relies on.
         */
        public ArrayList<String> buildArgs() {

            ArrayList<String> ffmpegCmd = new ArrayList<>();
            ArrayList<String> inputTempList = new ArrayList<>();

            if (!FeatureFlags.DISABLED) {
                ffmpegCmd.add("-hide_banner");
            }
            ffmpegCmd.add("-y");

            ffmpegCmd.add("-i");
            ffmpegCmd.add(command.inputPath);


            //if watermark.size > 0, then use watermarking
            if (command.watermarks != null && command.watermarks.size() > 0) {

                for (AddWatermarkModel watermark : command.watermarks) {
                    if (watermark.ProcessedMediaPath != null && watermark.ProcessedMediaPath.length() != 0) {
                        //gif inputs get the -ignore_loop option
                        if (watermark.GalleryContentModel.IsGifLOGO) {
                            inputTempList.add("-ignore_loop");
                            inputTempList.add("0");
                        }
                        inputTempList.add("-i");
                        inputTempList.add(watermark.ProcessedMediaPath);
                    }
                }

                inputTempList.add("-filter_complex");
                StringBuilder watermarkStringBuilder = new StringBuilder();


                for (int w = 0; w < command.watermarks.size(); w++) {
                    AddWatermarkModel watermark = command.watermarks.get(w);


                    StringBuilder videoFormatFilter = new StringBuilder();
                    String enableStatement = "";
                    // With both times zero the overlay is shown throughout; EndTime 0 shows it
                    // from the start onwards. Start 2000 and end 5250 give
                    // enable='between(t,2.000000,5.250000)'.
                    if (watermark.StartTime > 0 || watermark.EndTime > 0) {
                        long startSeconds = TimeUnit.MILLISECONDS.toSeconds(watermark.StartTime);
                        long startMicros = TimeUnit.MILLISECONDS.toMicros(watermark.StartTime - TimeUnit.SECONDS.toMillis(startSeconds));
                        if (watermark.EndTime == 0) {
                            //add enable statement
                            enableStatement = ":enable='gte(t," + String.format(AppUtilities.getUsLocale(), "%d.%06d", startSeconds, startMicros) + ")'";
                        } else {
                            long endSeconds = TimeUnit.MILLISECONDS.toSeconds(watermark.EndTime);
                            long endMicros = TimeUnit.MILLISECONDS.toMicros(watermark.EndTime - TimeUnit.SECONDS.toMillis(endSeconds));

                            //add enable statement
                            enableStatement = ":enable='between(t," + String.format(AppUtilities.getUsLocale(), "%d.%06d", startSeconds, startMicros) + "," + String.format(AppUtilities.getUsLocale(), "%d.%06d", endSeconds, endMicros) + ")'";
                        }
                    }


                    String previousOverlayInput;
                    // The first overlay reads the main video stream, and each later one reads the
                    // labelled output of the overlay before it, so the watermarks stack in list
                    // order.
                    if (w == 0) {
                        if (command.needsEvenScale) {
                            previousOverlayInput = "[" + w + ":v]scale='iw-mod(iw,2)':'ih-mod(ih,2)'[m];" + "[m]";
                        } else {
                            previousOverlayInput = "[" + w + ":v]";
                        }
                    } else {
                        previousOverlayInput = "[overlay" + (w - 1) + "]";
                    }


                    StringBuilder xAnim = new StringBuilder();
                    StringBuilder yAnim = new StringBuilder();


                    //if its a gif, apply specific filter to it


                    //apply rotation of image here, before the first overlay whether its watermark is a gif or not
                    if (w == 0 && command.mediaType == 71 && command.rotation != 0) {
                        if (command.rotation == 90) {
                            watermarkStringBuilder.append(previousOverlayInput);
                            watermarkStringBuilder.append("transpose=1");
                            watermarkStringBuilder.append("[transposed1];");
                        } else if (command.rotation == 180) {
                            watermarkStringBuilder.append(previousOverlayInput);
                            watermarkStringBuilder.append("transpose=2,transpose=2");
                            watermarkStringBuilder.append("[transposed1];");
                        } else if (command.rotation == 270) {
                            watermarkStringBuilder.append(previousOverlayInput);
                            watermarkStringBuilder.append("transpose=2");
                            watermarkStringBuilder.append("[transposed1];");
                        }

                        previousOverlayInput = "[transposed1]";
                    }

                    // GIF frames go through their own chain of scaling, cropping, mirroring,
                    // rotation and alpha before they are overlaid, with the target size taken from
                    // point 1.
                    if (watermark.GalleryContentModel.IsGifLOGO) {
                        int gifWidth = watermark.COOrdinates.get(1).x;
                        int gifHeight = watermark.COOrdinates.get(1).y;

                        //make it even

                        if (gifWidth % 2 != 0) {
                            gifWidth += 1;
                        }
                        if (gifHeight % 2 != 0) {
                            gifHeight += 1;
                        }

                        videoFormatFilter.append(",scale=");
                        videoFormatFilter.append(gifWidth);
                        videoFormatFilter.append(":");
                        videoFormatFilter.append(gifHeight);

                        //check if a crop filter is needed
                        //check if the resize points are more than -1, since you default it to -1
                        boolean hasCropFilter = watermark.COOrdinates.get(3).x > 0 && watermark.COOrdinates.get(3).y > 0;
                        if (hasCropFilter) {
                            //apply crop filter
                            videoFormatFilter.append(",crop=");
                            videoFormatFilter.append(watermark.COOrdinates.get(2).x);
                            videoFormatFilter.append(":");
                            videoFormatFilter.append(watermark.COOrdinates.get(2).y);
                            videoFormatFilter.append(":");
                            videoFormatFilter.append(watermark.COOrdinates.get(3).x);
                            videoFormatFilter.append(":");
                            videoFormatFilter.append(watermark.COOrdinates.get(3).y);
                        }

                        //check if there is mirror, apply it
                        if (watermark.Flipped) {
                            videoFormatFilter.append(",hflip");
                        }

                        //check if there is rotation apply
                        if (watermark.Rotation != 0) {
                            // Right angles go through RotationFilter. Other angles use the rotate
                            // filter in radians, with a transparent fill and an output size from
                            // rotw and roth, so the corners stay inside the frame; 30 gives
                            // rotate=30*PI/180.
                            if (watermark.Rotation % 90 == 0) {
                                videoFormatFilter.append(",");
                                videoFormatFilter.append(new RotationFilter((int) watermark.Rotation).getFilter());
                            } else {
                                //use rotate
                                videoFormatFilter.append(",rotate=");
                                videoFormatFilter.append((int) watermark.Rotation);
                                videoFormatFilter.append("*PI/180:c=black@0");
                                videoFormatFilter.append(":oh='roth(");
                                videoFormatFilter.append((int) watermark.Rotation);
                                videoFormatFilter.append("*PI/180)':ow='rotw(");
                                videoFormatFilter.append((int) watermark.Rotation);
                                videoFormatFilter.append("*PI/180)'");
                            }
                        }

                        //transparency
                        if (watermark.Transparency != 255) {
                            // Transparency runs from 0 to 255 and is truncated to a whole percent:
                            // 128 gives 50, so aa=0.5. The argb conversion gives the frames an
                            // alpha channel for colorchannelmixer to scale.
                            int alphaPercentage = (int) (((double) watermark.Transparency / 255) * 100);
                            videoFormatFilter.append(",format=argb,colorchannelmixer=aa=").append((float) (alphaPercentage / 100.0));
                        }

                        // Every GIF filter was appended with a leading comma, and removing the
                        // first one turns ",scale=..." into a valid chain start.
                        String gifFilters = videoFormatFilter.toString().replaceFirst(",", "");

                        appendAnimation(watermark, xAnim, yAnim);
                        watermarkStringBuilder.append("[");
                        watermarkStringBuilder.append(w + 1);
                        watermarkStringBuilder.append(":v]");
                        watermarkStringBuilder.append(gifFilters);
                        // The processed GIF gets the label gifW, which the overlay on the next
                        // part of the chain takes as its second input.
                        watermarkStringBuilder.append("[gif"); watermarkStringBuilder.append(w); watermarkStringBuilder.append("];");
                        watermarkStringBuilder.append(previousOverlayInput); watermarkStringBuilder.append("[gif"); watermarkStringBuilder.append(w);
                        watermarkStringBuilder.append("]overlay=");
                        watermarkStringBuilder.append(xAnim.toString());
                        watermarkStringBuilder.append(":"); watermarkStringBuilder.append(yAnim.toString());
                        watermarkStringBuilder.append(":shortest=1"); //stop adding gif image after the video ends
                        watermarkStringBuilder.append(enableStatement); watermarkStringBuilder.append("[overlay"); watermarkStringBuilder.append(w); watermarkStringBuilder.append("]");
                        // Chains are separated by semicolons, with none after the last one, which
                        // would otherwise leave an empty chain at the end of the graph.
                        if (command.watermarks.size() != w + 1) {
                            watermarkStringBuilder.append(";");
                        }

                    } else {
                        // Still images were already scaled, cropped and made transparent in
                        // scaleWatermarks, so their input stream goes straight into the overlay.
                        appendAnimation(watermark, xAnim, yAnim);
                        watermarkStringBuilder.append(previousOverlayInput);


                        watermarkStringBuilder.append("["); watermarkStringBuilder.append(w + 1); watermarkStringBuilder.append(":v] overlay=");
                        watermarkStringBuilder.append(xAnim.toString());
                        watermarkStringBuilder.append(":"); watermarkStringBuilder.append(yAnim.toString());
                        watermarkStringBuilder.append(enableStatement);
                        watermarkStringBuilder.append("[overlay");
                        watermarkStringBuilder.append(w);
                        watermarkStringBuilder.append("]");
                        if (command.watermarks.size() != w + 1) {
                            watermarkStringBuilder.append(";");
                        }
                    }


                }
                //build the whole statement
                inputTempList.add(watermarkStringBuilder.toString());
                inputTempList.add("-map");
                inputTempList.add("[overlay" + (command.watermarks.size() - 1) + "]");

                // The question mark makes the audio map optional, so a video without an audio
                // track still encodes.
                if (command.mediaType != 71) {
                    //map the audio stream if present
                    inputTempList.add("-map");
                    inputTempList.add("0:a?");
                }
            } else {
                //Removing Watermarks
                //Delogo and remove logo
                inputTempList.add("-vf");
                // The crop type cuts the frame to the first remove model's rectangle; the other
                // models are not read.
                if (command.editMedia.RemoveLOGOFilterType == Constants.RemoveLOGOFilterCrop){
                    //add crop
                    StringBuilder croppingStringBuilder = new StringBuilder();
                    //use the first one
                    SerializableRect cropRect = command.editMedia.RemoveWatermarkModels.get(0).LOGORectangle;
                    cropRect.copyCoordinates(true);

                    //apply rotation if needed
                    if (command.mediaType == 71){
                        if (command.rotation != 0){
                            if (command.rotation == 90) {
                                croppingStringBuilder.append("transpose=1");
                                croppingStringBuilder.append(",");
                            } else if (command.rotation == 180) {
                                croppingStringBuilder.append("transpose=2,transpose=2");
                                croppingStringBuilder.append(",");
                            } else if (command.rotation == 270) {
                                croppingStringBuilder.append("transpose=2");
                                croppingStringBuilder.append(",");
                            }
                        }
                    }

                    croppingStringBuilder.append("crop=x=");
                    croppingStringBuilder.append(cropRect.left);
                    croppingStringBuilder.append(":y=");
                    croppingStringBuilder.append(cropRect.top);
                    croppingStringBuilder.append(":w="); croppingStringBuilder.append(cropRect.width());
                    croppingStringBuilder.append(":h="); croppingStringBuilder.append(cropRect.height());
                    inputTempList.add(croppingStringBuilder.toString());
                }else{
                    // The chain is the optional rotation prefix, then removelogo with its mask
                    // file, then one delogo per rectangle, joined by commas.
                    StringBuilder vfStringBuilder = new StringBuilder();
                    //apply rotation if needed
                    if (command.mediaType == 71){
                        if (command.rotation != 0){
                            if (command.rotation == 90) {
                                vfStringBuilder.append("transpose=1");
                                vfStringBuilder.append(",");
                            } else if (command.rotation == 180) {
                                vfStringBuilder.append("transpose=2,transpose=2");
                                vfStringBuilder.append(",");
                            } else if (command.rotation == 270) {
                                vfStringBuilder.append("transpose=2");
                                vfStringBuilder.append(",");
                            }
                        }
                    }

                    //limit the filters to the selected time range; every removelogo and delogo filter gets it
                    StringBuilder enableStatement = new StringBuilder();
                    if (command.editMedia.EndTime > 0 || command.editMedia.StartTime > 0){
                        long startSeconds = TimeUnit.MILLISECONDS.toSeconds(command.editMedia.StartTime);
                        long startMicros = TimeUnit.MILLISECONDS.toMicros(command.editMedia.StartTime - TimeUnit.SECONDS.toMillis(startSeconds));
                        if (command.editMedia.EndTime == 0){
                            enableStatement.append(":enable='gte(t,");
                            enableStatement.append(String.format(AppUtilities.getUsLocale(), "%d.%06d", startSeconds, startMicros));
                            enableStatement.append(")'");
                        } else {
                            long endSeconds = TimeUnit.MILLISECONDS.toSeconds(command.editMedia.EndTime);
                            long endMicros = TimeUnit.MILLISECONDS.toMicros(command.editMedia.EndTime - TimeUnit.SECONDS.toMillis(endSeconds));
                            enableStatement.append(":enable='between(t,");
                            enableStatement.append(String.format(AppUtilities.getUsLocale(), "%d.%06d", startSeconds, startMicros));
                            enableStatement.append(",");
                            enableStatement.append(String.format(AppUtilities.getUsLocale(), "%d.%06d", endSeconds, endMicros));
                            enableStatement.append(")'");
                        }
                    }

                    // A comma is added only when delogo filters follow, so the chain never ends
                    // with a comma here.
                    if (command.removeLogoFile != null && command.removeLogoFile.length() > 0){
                        vfStringBuilder.append("removelogo=");
                        vfStringBuilder.append(command.removeLogoFile);
                        vfStringBuilder.append(enableStatement);
                        if (command.delogoRects == null || command.delogoRects.size() <= 0){
                            //do nothing
                        }else{
                            vfStringBuilder.append(",");
                        }
                    }


                    if (command.delogoRects != null){
                        //add a delogo filter per rectangle
                        for (int d = 0; d < command.delogoRects.size(); d++){
                            SerializableRect delo = command.delogoRects.get(d);
                            delo.copyCoordinates(true);
                            // show=0 hides the outline delogo can draw around the area, and every
                            // delogo filter gets the same time range.
                            String delogoFilter = "delogo=x=" + delo.left + ":y=" + delo.top + ":w=" + delo.width() + ":h=" + delo.height() + ":show=0" + enableStatement;
                            // Commas go between the delogo filters but not after the last one.
                            if (d < command.delogoRects.size() - 1){
                                delogoFilter += ",";
                            }
                            vfStringBuilder.append(delogoFilter);
                        }
                    }


                    inputTempList.add(vfStringBuilder.toString());
                }
            }

            // Codec and bitrate options are only added when mediaType is not 71, and empty or null
            // strings are skipped.
            if (command.mediaType != 71){
                if (command.videoCodec != null && command.videoCodec.length() > 0){
                    inputTempList.add("-c:v");
                    inputTempList.add(command.videoCodec);
                }

                if (command.includeBitrate) {
                    if (command.videoBitrate != null && command.videoBitrate.length() > 0) {
                        inputTempList.add("-b:v");
                        inputTempList.add(command.videoBitrate);
                    }
                }

                if (command.audioCodec != null && command.audioCodec.length() > 0){
                    inputTempList.add("-c:a");
                    inputTempList.add(command.audioCodec);
                }

                if (command.includeBitrate) {
                    if (command.audioBitrate != null && command.audioBitrate.length() > 0) {
                        inputTempList.add("-b:a");
                        inputTempList.add(command.audioBitrate);
                    }
                }
            }


            //Now add the filter and codec options to the ffmpeg cmd
            ffmpegCmd.addAll(inputTempList);

            // Preset and CRF follow the codec options so they apply to the output, and both read
            // command.metaData.
            if (command.mediaType != 71){
                addPreset(ffmpegCmd);
                addCrf(ffmpegCmd);
            }

            // A value above zero only appears after increaseMuxQueue has been called.
            if (muxQueueSize > 0){
                ffmpegCmd.add("-max_muxing_queue_size");
                ffmpegCmd.add(String.valueOf(muxQueueSize));
            }
            //add output
            ffmpegCmd.add(command.outputPath);

            return ffmpegCmd;
        }

        /**
         * Returns the builder's own list, not a copy; it is null until scaleWatermarks runs.
         */
        public ArrayList<AddWatermarkModel> getWatermarks() {
            return command.watermarks;
        }

        public void setRemoveLogoFile(String removeLogoFile) {
            command.removeLogoFile = removeLogoFile;
        }

        /**
         * Left and top are raised to at least 1 before the try, so this part holds even when the
         * frame cannot be read; right and bottom are then capped two pixels inside the displayed
         * frame. On a 1280-wide frame, left 1200 with width 100 gives 1300 >= 1278, so right
         * becomes 1278. setDelogoRects must have been called, since the list is iterated directly.
         */
        public void clampDelogoRects() {
            for (SerializableRect delo : command.delogoRects){
                if (delo.left < 1){
                    delo.left = 1;
                }

                if (delo.top < 1){
                    delo.top = 1;
                }

                try{
                    SerializablePoint frame = displayedResolution();
                    if ((delo.left + delo.width()) >= (frame.x - 2)){
                        delo.right = frame.x - 2;
                    }

                    if (delo.top + delo.height() >= frame.y - 2){
                        delo.bottom = frame.y - 2;
                    }

                    delo.copyCoordinates(true);
                }catch (Exception e){
                    AppUtilities.logException(e);
                }

            }
        }

        // The frame size as the filters see it: sides swapped for 90 and 270 degree rotation.
        private SerializablePoint displayedResolution() {
            SerializablePoint resolution = command.metaData.VideoResolution;
            // A rotated frame gets a new point, while an unrotated one returns the metadata's own
            // object, so callers should not modify the result.
            if (command.metaData.Rotation == 90 || command.metaData.Rotation == 270) {
                return new SerializablePoint(resolution.y, resolution.x);
            }
            return resolution;
        }

        public void setVideoBitrate(String videoBitrate) {
            command.videoBitrate = videoBitrate;
        }

        /**
         * Only changes the first overlay's main-video input, so it has no effect on the removal
         * path.
         */
        public void enableEvenScale() {
            this.command.needsEvenScale = true;
        }

        void setVideoCodec(String videoCodec) {
            command.videoCodec = videoCodec;
        }

        /**
         * Sets only the -c:v value; the preset and CRF options depend on metaData.isX264Codec, not
         * on this call.
         */
        public void useX264Codec() {
            setVideoCodec("libx264");
        }
    }
}
