/*
 * Runs one add-watermark or remove-watermark job in the background. It reads the request from the
 * work intent, probes the source media, builds an ffmpeg command with WatermarkCommand.Builder and
 * runs it through VideoMetadataParser. Results go back to the caller through the pending intent:
 * code 0 for success with the output path, 2 for progress, 3 for the "conversion_started" and
 * "conversion_stopped" messages, and 6 for failure, with notifications alongside. The inner
 * listener reads each ffmpeg log line. It turns time stamps into a percentage, and it turns known
 * error lines into a processingResult code and changes to the builder, which the retry loop in
 * onHandleWork uses on its next run.
 */
package com.briderio.addremovewatermark.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.arthenica.mobileffmpeg.b_2;
import com.arthenica.mobileffmpeg.c_2;
import com.arthenica.mobileffmpeg.d_2;
import com.arthenica.mobileffmpeg.e_2;
import com.briderio.addremovewatermark.FeatureFlags;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.CloseOnCreateActivity;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.DelogoFilterModel;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.ExtendedFile;
import com.briderio.addremovewatermark.model.MediaMetaData;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.model.VideoProcessingErrors;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.NotificationHelper;
import com.briderio.addremovewatermark.utilities.VideoMetadataParser;
import com.briderio.addremovewatermark.utilities.WatermarkMaskUtils;
import com.briderio.addremovewatermark.utilities.processing.RotationFilter;
import com.briderio.addremovewatermark.utilities.processing.WatermarkCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MediaProcessingService extends JobIntentService {

    public static int jobId = 987;

    private NotificationHelper notifier;
    /**
     * Stays null until parseMetadata succeeds, so hasAacAudio checks for null before reading it.
     */
    private MediaMetaData mediaInfo=null;
    /**
     * Read from the "pending_result" extra, and every result reaches the caller through it. The
     * stop receiver and updateProgressNotification call send on it without a null check.
     */
    PendingIntent resultPendingIntent = null;
    protected boolean debugLogging=false;
    /**
     * 0 means no error code has been recorded yet. The listener and the stop receiver write it
     * while onHandleWork runs, and the code after the retry loop reads it to pick the failure
     * report.
     */
    protected volatile int processingResult = 0;
    /**
     * Holds only the first word of the probed codec name, so encoder error lines can be matched
     * against it with contains.
     */
    protected String videoCodecName;
    protected String audioCodecName;
    private VideoMetadataParser commandRunner=null;
    /**
     * Collects every non-info ffmpeg line, each preceded by a space. It is added to the exception
     * that is logged when the job fails.
     */
    private StringBuffer errorLog = new StringBuffer();
    /**
     * Set only by the stop receiver and cleared at the start of each job. reportProgress, the
     * retry loop and the catch in onHandleWork all check it.
     */
    private volatile boolean cancelled=false;
    private EditMediaModel editModel=null;
    private FfmpegOutputListener outputListener=null;
    /**
     * Built once per job. The listener changes it between attempts, and runFfmpegCommand rebuilds
     * the argument list from it on every run, so those changes take effect on the next run.
     */
    private WatermarkCommand.Builder ffmpegCommandBuilder;
    /**
     * 0 means no progress has been shown since the listener was last reset. The first progress
     * value after that sends "conversion_started" and restarts the notification's timer.
     */
    protected long processingStartTime = 0;
    /**
     * Holds the info lines of the current attempt only, because it is replaced before each run.
     */
    protected StringBuffer commandOutput;

    protected String stopAction = "com.briderio.addremovewatermark.stopvideoprocessing";
    protected BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The stop flags are set before anything else, ffmpeg's cancel included, so the retry
            // loop and reportProgress see the cancel even if a later step fails.
            if(intent.getAction()!=null && intent.getAction().equals(stopAction)){
                processingResult = VideoProcessingErrors.UserCancelledVideoProcessing;
                cancelled = true;
                b_2.a();
                unregisterStopReceiver();
                if(notifier!=null) {
                    notifier.cancelNotification(Constants.VideoProcessingNotificationId);
                }
                // Result code 3 with "conversion_stopped" tells the caller that the user ended the
                // job; the same code 3 carries "conversion_started".
                Intent result = new Intent();
                result.putExtra("RESULT", "conversion_stopped");
                try {
                    resultPendingIntent.send(MediaProcessingService.this, 3, result);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // The partly written output is deleted, and the path is scanned again so the media
                // index drops it. Any error here, including a null editModel when no job has
                // started, is swallowed.
                try{
                    ExtendedFile outputFile = new ExtendedFile(editModel.OutputPath);
                    if(outputFile.exists()) {
                        if(outputFile.getFile().delete()) {
                            AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getFile().getAbsolutePath()});
                        }
                    }
                }catch (Exception ignored){}
            }
        }
    };

    /**
     * Work is queued under job id 1619. The intent must carry the "pending_result" and "IntentData
     * Remove WaterMark" extras that onHandleWork reads.
     */
    public static void startProcessing(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, MediaProcessingService.class, 1619, intent);
    }

    /**
     * Keeps the builder's output path and editModel.OutputPath the same, because
     * finalizeOutputFile and the stop receiver use the model's path. A call with the current
     * extension does nothing, so repeated calls across attempts are harmless.
     */
    private void changeOutputExtension(String extension) {
        ExtendedFile outputFile = new ExtendedFile(editModel.OutputPath);
        if(!outputFile.getFileExtension().equals(extension)){
            outputFile.changeFileExtension(extension);
            String newOutputPath = outputFile.getFile().getAbsolutePath();
            ffmpegCommandBuilder.setOutputPath(newOutputPath);
            editModel.OutputPath = newOutputPath;
        }
    }

    private void runFfmpegCommand() {
        // Run new ffmpeg command
        ArrayList<String> commandArgs = ffmpegCommandBuilder.buildArgs();

        // debugLogging is set from FeatureFlags.DISABLED at the start of each job.
        if (debugLogging) {
            Log.i("fmpg", "Command:" + TextUtils.join(" ", commandArgs));
        }

        // Clears the listener's per-attempt state (errorFound, lastLine, processingStartTime) so
        // the checks of one run don't carry over to the next.
        outputListener.reset();

        commandRunner.runFfmpeg(commandArgs, outputListener);
    }

    /**
     * Called only after an attempt that ends with b_2.c() equal to 0 while the job was not
     * cancelled. It unregisters the stop receiver, so a stop broadcast can no longer reach this
     * job.
     */
    private void finalizeOutputFile() {
        try {
            unregisterStopReceiver();
            notifier.cancelNotification(Constants.VideoProcessingNotificationId);

            ExtendedFile newFileToSave = new ExtendedFile(editModel.OutputPath);
            // The prefix is stripped before it is added again, so a file that was already edited
            // keeps a single prefix. Example: "com.briderio.addremovewatermark_clip.mp4" keeps
            // the same name.
            String editedFileName = "com.briderio.addremovewatermark_" + new ExtendedFile(editModel.EditingMedia.ContentPath).getFileName()
                    .replace("com.briderio.addremovewatermark_", "");

            // Renaming is tried only when the stored preference equals 625 and the output is not
            // already the edited name inside the media folder. In every other case, the branch
            // below only rescans.
            if(((int)AppUtilities.getPreference("PreferenceOverwriteOrSaveAsNew", 627)) == 625 &&
                    !newFileToSave.getFile().getAbsolutePath().equals(new File(AppUtilities.getMediaFolder(editModel.MediaType, this), editedFileName).getAbsolutePath())) {
                // The target is the edited name inside the output's own directory, which may
                // differ from the media folder checked above.
                File existingLogoEditedFile = new File(newFileToSave.getParentDirectoryAbsolutePath(), editedFileName);
                boolean doRenaming=false;
                if(existingLogoEditedFile.exists()){
                    if(existingLogoEditedFile.delete()) {
                        doRenaming=true;
                    }
                }
                // The output is renamed only when a file with the edited name existed and was
                // deleted. If no such file existed, the output keeps its current name.
                if(doRenaming) {
                    try {
                        AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{existingLogoEditedFile.getAbsolutePath()});
                        // If renameTo fails, newFileToSave still points at the original output,
                        // and that path is what gets scanned and reported.
                        if (newFileToSave.getFile().renameTo(existingLogoEditedFile)) {
                            newFileToSave = new ExtendedFile(existingLogoEditedFile.getAbsolutePath());
                        }
                        AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{newFileToSave.getFile().getAbsolutePath()});
                    } catch (Exception ex) {
                        try {
                            AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{existingLogoEditedFile.getAbsolutePath()});
                        }catch (Exception ex2){}
                    }
                }
            }else{
                try{
                    // The directory is scanned first. Scanning the single file is the fallback if
                    // that throws.
                    AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{newFileToSave.getParentDirectoryAbsolutePath()});
                }catch (Exception ex3){
                    AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{newFileToSave.getFile().getAbsolutePath()});
                }
            }
            AppUtilities.scanMediaFiles(getApplicationContext(), new String[]{newFileToSave.getFile().getAbsolutePath()});

            // The caller gets three values joined by "||##": the parent directory, the absolute
            // path and the name without extension. For example, "/dir||##/dir/a.mp4||##a".
            String path = newFileToSave.getParentDirectory() + "||##"
                    + newFileToSave.getFile().getAbsolutePath() + "||##" + newFileToSave.getFilenameWithoutExtension();
            Intent result = new Intent().putExtra("RESULT", path);

            // Result code 0 marks success.
            resultPendingIntent.send(this, 0, result);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 123411340,
                    new Intent(this, CloseOnCreateActivity.class), 0);

            notifier.showNotification(getString(R.string.message_title_processing_complete),
                    String.format(getString(R.string.message_media_processing_complete), newFileToSave.getFilenameWithoutExtensionAndSuffix()), contentIntent, Constants.VideoProcessedNotificationId);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * A too-low bitrate or a user cancel won't change on another attempt, so either one stops the
     * retry loop. Every other error code allows another run.
     */
    private boolean shouldContinueEncoding() {
        return processingResult != VideoProcessingErrors.SpecifiedVideoSizeTooLow &&
                !cancelled;
    }

    /**
     * An existing file is never overwritten. A unique name is chosen in the media folder for this
     * type instead.
     */
    private void ensureUniqueOutputPath() {
        // set a new file as output
        File potentialOutput = new File(editModel.OutputPath);
        if (potentialOutput.exists()) {
            ExtendedFile originalOutput = new ExtendedFile(editModel.OutputPath);
            editModel.OutputPath = originalOutput.getUniqueFileName(AppUtilities.getMediaFolder(editModel.MediaType, this));
        }
    }

    /**
     * Nothing is sent after a cancel, so the progress notification the stop receiver removed does
     * not come back. Progress is also dropped while resultPendingIntent is null.
     */
    protected void reportProgress(double progress) {
        if(!cancelled) {
            Intent result = new Intent();
            result.putExtra("RESULT", progress);
            try {
                if(resultPendingIntent!=null) {
                    updateProgressNotification((int)progress);
                    resultPendingIntent.send(this, 2, result);
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress value is cut to an int here. For example, 49.9 is shown as 49.
     */
    protected void updateProgressNotification(int progress) {
        // processingStartTime is reset before each attempt, so every attempt sends
        // "conversion_started" again with its first progress value.
        if(processingStartTime == 0){
            processingStartTime = new Date().getTime();
            //video processing har shoro kard
            Intent result = new Intent();
            result.putExtra("RESULT", "conversion_started");
            try {
                resultPendingIntent.send(MediaProcessingService.this, 3, result);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // Both this notification and the one shown on completion open CloseOnCreateActivity.
        PendingIntent uiIntent = PendingIntent.getActivity(this, 123422230,
                new Intent(this, CloseOnCreateActivity.class), 0);
        notifier.showProgressNotification(getString(R.string.processing_media_notification_title),
                getString(R.string.processing_media_notification_text), uiIntent, processingStartTime, progress,
                false, true, Constants.VideoProcessingNotificationId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each job reads its model and pending intent from its own intent, but the fields they
        // fill are shared by the listener and the receiver.
        debugLogging = FeatureFlags.DISABLED;
        resultPendingIntent = intent.getParcelableExtra("pending_result");
        editModel = (EditMediaModel) intent.getSerializableExtra("IntentData Remove WaterMark");
        commandOutput = new StringBuffer();
        // The same service instance can handle later jobs, so each starts without the last one's
        // cancel, result and errors.
        cancelled = false;
        processingResult = 0;
        errorLog = new StringBuffer();

        // Must run before the builder is created, because the builder receives
        // editModel.OutputPath.
        ensureUniqueOutputPath();

        outputListener = new FfmpegOutputListener();

        notifier = new NotificationHelper(this);

        // Registered before any work, so a stop broadcast can end the job at any point. The later
        // exit paths each unregister it: finalizeOutputFile, the failure branch after the loop,
        // the catch below, and the receiver itself.
        registerStopReceiver();

        try {
            commandRunner = new VideoMetadataParser();


            // If this throws, the catch below reports a failure with processingResult still 0.
            mediaInfo = commandRunner.parseMetadata(editModel.EditingMedia.ContentPath);
            // codec names as ffmpeg prints them ("h264", "aac"), for classifying encoder errors
            videoCodecName = mediaInfo.VideoCodec == null ? "n/a" : mediaInfo.VideoCodec.trim().split(" ")[0];
            audioCodecName = mediaInfo.AudioCodec == null ? "n/a" : mediaInfo.AudioCodec.trim().split(" ")[0];

            ffmpegCommandBuilder = new WatermarkCommand.Builder(editModel.EditingMedia.ContentPath,
                    editModel.OutputPath,
                    editModel.MediaType,
                    editModel.EditingMedia.Rotation);

            // The probed metadata is given to the builder before any other option is set.
            ffmpegCommandBuilder.setMetaData(mediaInfo);

            // keep the original video bitrate when removing a watermark
            if( !intent.hasExtra("IntentDataEntitiesData") )
            {
                ffmpegCommandBuilder.setVideoBitrate(mediaInfo.getVideoBitrate(0));
            }

            // Audio is copied unless the source is Vorbis audio with either VP8 video or no video
            // codec. In that case the builder keeps its own audio choice.
            if (mediaInfo.AudioCodec == null ||
                    !(mediaInfo.AudioCodec.trim().toLowerCase().equals("vorbis") &&
                        (mediaInfo.VideoCodec==null || mediaInfo.VideoCodec.trim().toLowerCase().equals("vp8")))) {
                // aac couldn't mux into webm container
                // so don't copy stream for webm file
                ffmpegCommandBuilder.setAudioCodec("copy");
            }

            if(intent.hasExtra("IntentDataEntitiesData")){
                // edit logo of sticker or text or gif
                ArrayList<AddWatermarkModel> allWatermarks = (ArrayList<AddWatermarkModel>)intent.getSerializableExtra("IntentDataEntitiesData");
                // stretch factor between the canvas display size and the media size;
                //  for 90/270 degree rotation width and height are swapped
                //  unless media and display already have the same orientation
                int displayWidth = intent.getIntExtra("displayWidth", 0);
                int displayHeight = intent.getIntExtra("displayHeight", 0);
                float rectRatioX;
                float rectRatioY;
                // Example with no rotation: media 1920x1080 shown at 960x540 gives ratios 2 and 2.
                if(editModel.EditingMedia.Rotation==0){
                    rectRatioX = (float)editModel.EditingMedia.Width / (float)displayWidth;
                    rectRatioY = (float)editModel.EditingMedia.Height / (float)displayHeight;
                }else if(editModel.EditingMedia.Rotation%90==0){
                    if((editModel.EditingMedia.Width>editModel.EditingMedia.Height && displayWidth>displayHeight) ||
                            (editModel.EditingMedia.Height>editModel.EditingMedia.Width && displayHeight>displayWidth)){
                        rectRatioX = (float)editModel.EditingMedia.Width / (float)displayWidth;
                        rectRatioY = (float)editModel.EditingMedia.Height / (float)displayHeight;
                    }else{
                        rectRatioX = (float)editModel.EditingMedia.Height / (float)displayWidth;
                        rectRatioY = (float)editModel.EditingMedia.Width / (float)displayHeight;
                    }
                }else{
                    rectRatioX = 0.0f;
                    rectRatioY = 0.0f;
                }

                // The builder keeps the scaled list. Its entries are read back and changed in
                // place below.
                ffmpegCommandBuilder.scaleWatermarks(this, allWatermarks, rectRatioX, rectRatioY);

                ArrayList<AddWatermarkModel> scaledWatermarks = ffmpegCommandBuilder.getWatermarks();
                for (int i = 0; i < scaledWatermarks.size(); i++) {
                    AddWatermarkModel watermark = scaledWatermarks.get(i);
                    // GIF watermarks are used from their gallery path unchanged, even when they
                    // are flipped or rotated.
                    if(watermark.GalleryContentModel.IsGifLOGO){
                        watermark.ProcessedMediaPath = watermark.GalleryContentModel.ContentPath;
                    }else if(watermark.Flipped || watermark.Rotation!=0){
                        ArrayList<String> commandParameters = new ArrayList<>();
                        commandParameters.add("-i");
                        commandParameters.add(watermark.ProcessedMediaPath);
                        commandParameters.add("-y");
                        commandParameters.add("-filter_complex");
                        StringBuilder stringBuilder = new StringBuilder();
                        // convert to a pixel format with alpha before flipping or rotating
                        stringBuilder.append("format=argb,format=yuva444p");
                        if(watermark.Flipped){
                            stringBuilder.append(",hflip");
                        }
                        if(watermark.Rotation!=0){
                            // Right angles go through RotationFilter. Other angles use rotate with
                            // a transparent fill and output sides from rotw and roth, so the
                            // corners are not cut. For example, 45 gives
                            // "rotate=45*PI/180:c=black@0:oh='roth(45*PI/180)':ow='rotw(45*PI/180)'".
                            if(watermark.Rotation%90==0) {
                                stringBuilder.append(",");
                                stringBuilder.append(new RotationFilter((int) watermark.Rotation).getFilter());
                            }else{
                                stringBuilder.append(",rotate=");
                                stringBuilder.append((int)watermark.Rotation).append("*PI/180:")
                                        .append("c=black@0:oh='roth(")
                                        .append((int)watermark.Rotation).append("*PI/180)':")
                                        .append("ow='rotw(")
                                        .append((int)watermark.Rotation).append("*PI/180)'");
                            }
                        }
                        commandParameters.add(stringBuilder.toString());
                        ExtendedFile watermarkFile = new ExtendedFile(watermark.ProcessedMediaPath);
                        // For example, "/dir/logo.png" becomes "/dir/logo_rotated.png". Because
                        // "-y" is passed, an older copy is overwritten.
                        String outputFileAfterRotation = new File(watermarkFile.getParentDirectoryAbsolutePath(),
                                watermarkFile.getFilenameWithoutExtension() + "_rotated." +
                                        watermarkFile.getFileExtension()).getAbsolutePath();
                        commandParameters.add(outputFileAfterRotation);

                        // These runs share the main listener without a reset, so their error lines
                        // can already set processingResult before the main attempts.
                        commandRunner.runFfmpeg(commandParameters, outputListener);

                        // The new path is set whatever the run's outcome was.
                        watermark.ProcessedMediaPath = outputFileAfterRotation;
                    }
                }

            }else {
                ffmpegCommandBuilder.setEditMedia(editModel);

                // Delogo mode can add a mask image drawn from freehand paths, as well as rectangle
                // areas. The other mode uses one rectangle.
                if(editModel.RemoveLOGOFilterType ==Constants.RemoveLOGOFilterDelogo) {

                    DelogoFilterModel delogoFilterModel = WatermarkMaskUtils.buildDelogoFilter(editModel);
                    if (delogoFilterModel.PathToRemoveLogo != null && delogoFilterModel.PathToRemoveLogo.size() > 0) {
                        int removeLogoWidth = editModel.EditingMedia.Width;
                        int removeLogoHeight = editModel.EditingMedia.Height;
                        // For 90 and 270 degrees, the mask takes the frame size after rotation, so
                        // width and height are swapped.
                        if (editModel.EditingMedia.Rotation == 90 || editModel.EditingMedia.Rotation == 270) {
                            removeLogoWidth = editModel.EditingMedia.Height;
                            removeLogoHeight = editModel.EditingMedia.Width;
                        }

                        String mask = WatermarkMaskUtils.saveMaskImage(this, removeLogoWidth,
                                removeLogoHeight,
                                "supportdex",
                                delogoFilterModel.PathToRemoveLogo);

                        ffmpegCommandBuilder.setRemoveLogoFile(mask);
                    }
                    // Set even when no mask was drawn.
                    ffmpegCommandBuilder.setDelogoRects(delogoFilterModel.AreasToDelogo);
                }else{
                    ArrayList<SerializableRect> cropAreas = new ArrayList<>();
                    // Only the first remove model's rectangle is used. An empty list throws here,
                    // and the catch below reports a failure.
                    cropAreas.add(editModel.RemoveWatermarkModels.get(0).LOGORectangle);
                    ffmpegCommandBuilder.setDelogoRects(cropAreas);
                }
            }

            // Up to five runs. Between them, the listener may have changed the builder (even
            // scaling, clamped rectangles, x264, mp4 output, a larger mux queue) so that the next
            // run can get past the error.
            for (int attempt = 0; attempt < 5; attempt++){
                commandOutput = new StringBuffer();
                runFfmpegCommand();

                // A success reported by b_2.c() still counts as a stop when the receiver has set
                // cancelled.
                if (b_2.c() == 0 && !cancelled) {
                    finalizeOutputFile();
                    break;
                }else if(!shouldContinueEncoding()){
                    break;
                }
            }

            // Runs after every failed loop except a user cancel, because the stop receiver has
            // already cleaned up and reported that case.
            if(b_2.c() != 0
                    && processingResult!= VideoProcessingErrors.UserCancelledVideoProcessing) {
                unregisterStopReceiver();
                notifier.cancelNotification(Constants.VideoProcessingNotificationId);

                try {
                    // The log entry holds the last built command, the collected error lines
                    // followed directly by the result code, and the probed media info.
                    String errorMessage = "Command:" + TextUtils.join(" ", ffmpegCommandBuilder.buildArgs()) +
                            " error:" + errorLog.toString() + processingResult;
                    AppUtilities.logException(new Exception(errorMessage + " Media Info:" + mediaInfo.toString()));
                } catch (Exception ignored) {}

                sendFailureResult();
            }
        }catch (Exception exp){
            exp.printStackTrace();
            // A job that fails here still ends as a failure for the caller, unless the stop
            // receiver has already ended it. The receiver may be gone if the failure came after
            // it was unregistered.
            if(!cancelled) {
                try {
                    unregisterStopReceiver();
                } catch (IllegalArgumentException ignored) {}
                notifier.cancelNotification(Constants.VideoProcessingNotificationId);
                sendFailureResult();
            }
        }
    }

    // Result 6 ends the job as a failure for the caller, with processingResult as its code.
    private void sendFailureResult() {
        // Result code 6 with "result_code" set to the current processingResult, which may still be
        // 0 when the failure came from an exception.
        try {
            Intent result = new Intent();
            result.putExtra("result_code", processingResult);
            resultPendingIntent.send(this, 6, result);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per attempt at most, for the first "Error while opening encoder" line.
     */
    protected void handleEncoderError(String consoleLine) {
        if (consoleLine.contains(audioCodecName)) {
            // Because && binds tighter than ||, the copy-audio code is chosen either when the
            // source is AAC and the current code is below VideoConversionErrorCopyAudioStream, or
            // when the code is already CropSizeNotSupportedForEncoder. Otherwise, an audio line
            // gives NonConvertableVideo.
            if (hasAacAudio(true) && processingResult < VideoProcessingErrors.VideoConversionErrorCopyAudioStream || processingResult == VideoProcessingErrors.CropSizeNotSupportedForEncoder) {
                processingResult = VideoProcessingErrors.VideoConversionErrorCopyAudioStream;
            } else {
                processingResult = VideoProcessingErrors.NonConvertableVideo;
            }
        } else {
            processingResult = VideoProcessingErrors.NonConvertableVideo;
        }
    }

    /**
     * Returns false whenever originalCodec is false. Otherwise, it checks for "aac" anywhere in
     * the probed audio codec text, with case counted.
     */
    protected boolean hasAacAudio(boolean originalCodec) {
        return originalCodec && mediaInfo != null && mediaInfo.AudioCodec != null &&
                mediaInfo.AudioCodec.contains("aac");
    }

    protected void registerStopReceiver(){
        //To terminate the watermarking on user request
        IntentFilter stateIntentFilter = new IntentFilter();
        stateIntentFilter.addAction(stopAction);
        // Registered for stopAction only.
        registerReceiver(stopReceiver,stateIntentFilter);
    }

    protected void unregisterStopReceiver(){
        // Android throws IllegalArgumentException when the receiver is not registered. The catch
        // in onHandleWork handles that case.
        unregisterReceiver(stopReceiver);
    }

    // Reads ffmpeg log lines: reports progress and adjusts the command on known errors
    private class FfmpegOutputListener implements d_2 {
        /**
         * Set by the first recognised error of an attempt. After that, only the checks before the
         * "else if(!errorFound)" group still run, so later lines can't override the first match of
         * that group. It is cleared by reset.
         */
        private boolean errorFound=false;
        /**
         * Holds the previous non-blank line, for errors that ffmpeg reports over two lines.
         */
        private String lastLine="";

        /**
         * Called for each log line. Blank lines are dropped before lastLine is updated, so
         * lastLine is never blank once set.
         */
        @Override
        public void a(e_2 message) {
            String consoleLine = message.b();
            if(consoleLine==null || consoleLine.trim().length()<=0) {
                return;
            }
            if(debugLogging) {
                Log.i("fmpg", "Type:" + message.a() + " ShellLine:" + consoleLine);
            }

            // Lines whose type equals c_2.AV_LOG_INFO go to the output and progress path. Every
            // other type goes to the error checks.
            if(message.a()== c_2.AV_LOG_INFO){
                try {
                    commandOutput.append(consoleLine).append(System.getProperty("line.separator"));
                }catch (ArrayIndexOutOfBoundsException ex){ }
                catch (OutOfMemoryError ex){ commandOutput = new StringBuffer(); }

                if(mediaInfo!=null && mediaInfo.VideoDuration>0 && consoleLine.contains("time=")) {
                    double progress = 0;
                    // For example, "frame=10 time=00:01:30.50 bitrate=..." gives "00:01:30.50".
                    String timeCompleted = consoleLine.split("time=")[1].split("bitrate")[0].trim();

                    String[] timeParts = timeCompleted.split(":");
                    // Continuing the example: 30 s and 500 ms, plus 1 minute, make 90500 ms. With
                    // a duration of 181000 ms, that is 50%. A value with only two fields throws on
                    // timeParts[2] and is caught below.
                    if(timeParts.length>1) {
                        try {
                            long millis = 0;
                            String[] secondParts = timeParts[2].split("\\.");
                            long sec = Long.parseLong(secondParts[0]);
                            if(secondParts.length>1) {
                                millis = (long)(Float.parseFloat("." + secondParts[1]) * 1000);
                            }
                            long hours = Long.parseLong(timeParts[0]);
                            long min = Long.parseLong(timeParts[1]);
                            long msec = TimeUnit.HOURS.toMillis(hours)  + TimeUnit.MINUTES.toMillis(min) +
                                    TimeUnit.SECONDS.toMillis(sec) + millis;
                            progress = msec * 1.0;
                            progress = (progress / mediaInfo.VideoDurationInMillis) * 100;
                            // Zero values are not sent, so a run that has not started yet doesn't
                            // show 0%.
                            if (progress > 0) {
                                reportProgress(progress);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                try {
                    errorLog.append(" ").append(consoleLine);
                }catch (ArrayIndexOutOfBoundsException ex){ }

                // The checks up to the "else if(!errorFound)" group run on every error line, even
                // after another error has been recorded.
                if(consoleLine.contains("No space left on device")) {
                    errorFound=true;
                    processingResult = VideoProcessingErrors.NoSpaceAvailableError;
                }else if(consoleLine.contains("moov atom not found") ||
                        consoleLine.contains("Could not find tag for codec")){
                    errorFound=true;
                    processingResult = VideoProcessingErrors.VideoDamagedError;
                }else if(consoleLine.contains("unspecified pixel format")) {
                    errorFound=true;
                    processingResult = VideoProcessingErrors.VideoDamagedError;
                }else if(consoleLine.contains("Error applying options to the filter")) {
                    errorFound=true;
                    processingResult = VideoProcessingErrors.VideoDamagedError;
                }else if(consoleLine.contains("No such file or directory")) {
                    errorFound=true;
                    processingResult = VideoProcessingErrors.InputVideoNotFound;

                    // The result code is already set. These lines only log whether the export
                    // directory exists.
                    if(new File(AppUtilities.getExportDirectory(MediaProcessingService.this)).exists()){
                        AppUtilities.logMessage(new File(AppUtilities.getExportDirectory(MediaProcessingService.this)).getAbsolutePath()
                                + " directory exist");
                    }else{
                        AppUtilities.logMessage(new File(AppUtilities.getExportDirectory(MediaProcessingService.this)).getAbsolutePath()
                                + " directory does not exist");
                    }
                }else if(consoleLine.contains("width not divisible by 2") ||
                        consoleLine.contains("height not divisible by 2")){
                    errorFound=true;
                    ffmpegCommandBuilder.enableEvenScale();
                }else if(consoleLine.contains("Logo area is outside of the frame")){
                    errorFound = true;
                    processingResult = VideoProcessingErrors.LogoAreaError;
                    ffmpegCommandBuilder.clampDelogoRects();
                }else if(consoleLine.contains("Invalid too big or non positive size")){
                    errorFound = true;
                    ffmpegCommandBuilder.clampCropRect();
                }else if(!errorFound){
                    // The builder raises the mux queue size for the next attempt.
                    if(consoleLine.startsWith("Too many packets buffered for output stream")){
                        errorFound = true;
                        ffmpegCommandBuilder.increaseMuxQueue();
                    }else if(consoleLine.startsWith("Error while opening encoder for output stream")){
                        errorFound = true;
                       handleEncoderError(consoleLine);
                    }else if(consoleLine.trim().startsWith("Encoder")
                            && consoleLine.trim().contains("not found for output stream")){
                        errorFound = true;
                        // An audio encoder match only raises the code up to
                        // AudioStreamEncoderNotSupported. Every other match sets
                        // CropSizeNotSupportedForEncoder.
                        if(consoleLine.contains(audioCodecName) && processingResult<VideoProcessingErrors.AudioStreamEncoderNotSupported){
                            processingResult = VideoProcessingErrors.AudioStreamEncoderNotSupported;
                        }else if(consoleLine.contains(videoCodecName) && processingResult!= VideoProcessingErrors.CropSizeNotSupportedForEncoder){
                            processingResult = VideoProcessingErrors.CropSizeNotSupportedForEncoder;
                        }else{
                            processingResult = VideoProcessingErrors.CropSizeNotSupportedForEncoder;
                        }
                    }else if(lastLine.contains("Unable to find a suitable output format for")
                            && consoleLine.contains("Invalid argument")){
                        errorFound=true;
                        errorLog.append(" ").append(lastLine);
                        if(processingResult==0) {
                            processingResult = VideoProcessingErrors.VideoConversionGeneralError;
                        }else{
                            processingResult=VideoProcessingErrors.InvalidVideoExtension;
                        }
                    }else if(lastLine.contains("The specified picture size of") && lastLine.contains("is not valid for")
                                && consoleLine.contains("Valid sizes are")){
                        errorLog.append(" ").append(lastLine);

                        errorFound = true;

                        // The first time, it switches to x264 and marks the code. If the code is
                        // already CropSizeNotSupportedForEncoder, the size is treated as unfixable
                        // and CropSizeError is set.
                        if(processingResult!=VideoProcessingErrors.CropSizeNotSupportedForEncoder){
                            processingResult = VideoProcessingErrors.CropSizeNotSupportedForEncoder;
                            ffmpegCommandBuilder.useX264Codec();
                        }else {
                            processingResult = VideoProcessingErrors.CropSizeError;
                        }
                    }else if(consoleLine.contains("Only VP8 or VP9 or AV1 video and Vorbis or Opus audio and WebVTT subtitles are" +
                                    " supported for WebM.")){
                        errorFound=true;
                        changeOutputExtension("mp4");
                        ffmpegCommandBuilder.setAudioCodec("aac");
                        ffmpegCommandBuilder.useX264Codec();

                    }else if(consoleLine.contains("w/h must be a multiple of 4")){

                        errorFound = true;
                        if(processingResult!=VideoProcessingErrors.CropSizeNotSupportedForEncoder){
                            processingResult = VideoProcessingErrors.CropSizeNotSupportedForEncoder;
                            ffmpegCommandBuilder.useX264Codec();
                        }else {
                            processingResult = VideoProcessingErrors.CropSizeError;
                        }
                    }else if(consoleLine.contains("Too many bits per frame requested")){
                        errorFound = true;
                        if(processingResult!=VideoProcessingErrors.VideoConversionErrorCopyAudioStream){
                            processingResult = VideoProcessingErrors.VideoConversionErrorCopyAudioStream;
                        }else {
                            processingResult = VideoProcessingErrors.NonConvertableVideo;
                        }
                    }else if(((consoleLine.contains("Bitrate") && consoleLine.contains("is extremely low")) ||
                            consoleLine.contains("bitrate too low for this video with these parameters") ||
                            consoleLine.contains("requested bitrate is too low"))){
                        errorFound = true;
                        processingResult = VideoProcessingErrors.SpecifiedVideoSizeTooLow;
                    }else if((consoleLine.contains("Error selecting an encoder for stream") && lastLine.contains("Please choose an encoder manually")) ||
                            (consoleLine.contains("Error initializing output stream") &&
                                lastLine.contains("can't configure encoder"))){
                        errorFound = true;
                        processingResult = VideoProcessingErrors.VideoContainerNotSupported;
                        // mediaInfo is not null-checked here. A null value throws inside the
                        // listener.
                        if(mediaInfo.AudioStreamIndex!=null) {
                            ffmpegCommandBuilder.setAudioCodec("aac");
                        }
                        if(mediaInfo.VideoStreamIndex!=null) {
                            ffmpegCommandBuilder.useX264Codec();
                        }
                        ffmpegCommandBuilder.setExtraOption("mp4");
                        changeOutputExtension("mp4");
                    }else if(consoleLine.contains("Invalid argument") && (
                            (lastLine.contains("Requested output format") && lastLine.contains("is not a suitable output format")))){
                        errorFound = true;
                        processingResult = VideoProcessingErrors.MultiPassEncodingExtensionError;
                        ffmpegCommandBuilder.setExtraOption("mp4");
                        changeOutputExtension("mp4");
                    }
                }
            }
            lastLine=consoleLine;
        }

        /**
         * processingResult is kept across attempts on purpose, because several checks above
         * compare with the code from the previous run.
         */
        void reset(){
            errorFound = false;
            lastLine="";
            processingStartTime = 0;
        }
    }
}
