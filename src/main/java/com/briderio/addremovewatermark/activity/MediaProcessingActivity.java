/*
 * Runs one media edit in a background service and shows its progress and outcome on screen.
 * startProcessingService hands the EditMediaModel to MediaProcessingService along with a pending
 * result, so the service reports back through onActivityResult under request code jobId. That
 * method only records each report as a statusMessage string and a ProcessingState; onPostResume,
 * which runs when the activity resumes after a result is delivered, turns the string into progress
 * text, error dialogs or the success screen. The state and the model are saved across recreation,
 * and onCreate uses the state to decide whether to start the service again, keep waiting or redraw
 * the finished screen.
 */
package com.briderio.addremovewatermark.activity;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.ExtendedFile;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;
import com.briderio.addremovewatermark.model.VideoProcessingErrors;
import com.briderio.addremovewatermark.services.MediaProcessingService;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.GalleryUtils;
import com.briderio.addremovewatermark.utilities.NotificationHelper;

import java.io.File;

public class MediaProcessingActivity extends AppCompatActivity {

    /**
     * Paused is the starting value and lasts until the service reports the status
     * conversion_started. Only that status moves it to Started. The state is saved by ordinal and
     * restored with values()[index], so reordering these constants would restore the wrong state
     * from a saved bundle.
     */
    private enum ProcessingState {
        Paused,
        Started,
        Finished,
        Aborted
    }

    private ProcessingState state = ProcessingState.Paused;
    /**
     * Counts progress reports of 0, which arrive before real progress begins, so the initializing
     * text can be refreshed on every tenth one.
     */
    private int initTicks;
    /**
     * Carries the latest service report from onActivityResult to onPostResume. The forms are
     * "success@c" plus the result, "error@code@message", "error@code", "errorpostsample@code", a
     * number such as "42.5", or "conversion_stopped". It is set to "" or null once handled so a
     * later resume does not apply the same report again.
     */
    private String statusMessage;
    /**
     * Comes from the launching intent or from the saved bundle. Its OutputPath is rewritten in
     * onCreate and again when a success report arrives.
     */
    private EditMediaModel mediaModel = null;
    private NotificationHelper notificationHelper;
    private boolean stopRequested = false;
    private boolean ready = true;


    /**
     * Deletes each entry directly inside the trash directory. File.delete does not remove a
     * non-empty subdirectory, and any failed delete is ignored.
     */
    private void clearTrashDirectory(Context context) {
        File trashDir = new File(AppUtilities.getTrashDirectory(context));

        if (trashDir.exists() && trashDir.isDirectory()) {
            File[] files = trashDir.listFiles();

            for (File f: files) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /**
     * Switches the screen to its finished layout and returns the output path to the caller with
     * RESULT_OK. The result string is split on the literal "||##". Segment 1 is the output path,
     * and segment 2 is a fallback input name.
     */
    private void handleSuccess(String resultMessages) {
        TextView txtProgress;
        ProgressBar prgb;
        String outputPath;
        String inputName;
        ExtendedFile inputFile;

        prgb = findViewById(R.id.prgb);
        prgb.setProgress(100);

        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.btn_done).setVisibility(View.VISIBLE);

        // For example, statusMessage "success@cx||##/out/a.mp4||##a" splits into "success@cx",
        // "/out/a.mp4" and "a", so the output path is "/out/a.mp4".
        outputPath = resultMessages.split("\\|\\|##")[1];

        // The name is normally taken from the edited media's content path. If building that name
        // throws, the name the service sent in segment 2 is used instead.
        try {
            inputFile = new ExtendedFile(mediaModel.EditingMedia.ContentPath);
            inputName = inputFile.getFilenameWithoutExtensionAndSuffix();
        } catch (Exception e) {
            inputName = resultMessages.split("\\|\\|##")[2];
        }

        // Stored so that play, share and reprocess act on the file the service actually wrote,
        // which may differ from the path chosen in onCreate.
        mediaModel.OutputPath = outputPath;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("IntentData Remove WaterMark", outputPath);
        setResult(RESULT_OK, resultIntent);

        // Keeps a lifetime count of successful conversions in preferences. It is read as 0 when
        // the preference is absent.
        int videosConverted = (int) AppUtilities.getPreference("PreferenceTotalVideosConverted", 0);

        AppUtilities.putPreference("PreferenceTotalVideosConverted", videosConverted + 1);

        String completeMessage;
        // Formatted with the US locale so that the numbers in the completion text do not change
        // with the device locale.
        completeMessage = String.format(AppUtilities.getUsLocale(), getString(R.string.message_media_processing_complete), inputName);

        txtProgress = findViewById(R.id.txt_progress_percent);
        txtProgress.setText(completeMessage);

        // Files left in the trash directory during processing are no longer needed once the output
        // exists.
        clearTrashDirectory(MediaProcessingActivity.this);

        // The done button replaces the back button here. It also removes the processed-media
        // notification so that no notification is left pointing at a closed screen.
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationHelper.cancelNotification(Constants.VideoProcessedNotificationId);
                closeScreen();
            }
        });
    }

    /**
     * The Yes choice acts according to the state. While Paused the activity cancels and closes at
     * once. Otherwise it asks the service to stop and waits for the service to report
     * conversion_stopped, which onPostResume handles by finishing.
     */
    private void confirmStopProcessing() {
        AlertDialogs.showChoiceDialog(this,
                getString(R.string.message_stop_media_process_title),
                getString(R.string.message_stop_media_processing),
                getString(R.string.all_yes),
                getString(R.string.all_no),
                "",
                new ParameterizedRunnable() {
                    @Override
                    public void run() {
                        // Paused means no conversion_started status has arrived, so there is no
                        // running conversion to send a stop request to.
                        if (state == ProcessingState.Paused) {
                            clearTrashDirectory(MediaProcessingActivity.this);
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // Marking Aborted before the broadcast records that a stop was
                            // requested, so later results are not treated as a normal run.
                            state = ProcessingState.Aborted;
                            sendBroadcast(new Intent("com.briderio.addremovewatermark.stopvideoprocessing"));
                        }
                    }
                },
                null,
                null,
                false);
    }

    private void refreshControls() {
        checkReady();
    }

    private void checkReady() {
        if (!ready) {
        }
    }

    private void openOutput() {
        try {
            Uri mediaUri = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this,
                            "com.briderio.addremovewatermark.provider",
                            new File(mediaModel.OutputPath)) :
                    GalleryUtils.getMediaUriForFile(this, new File(mediaModel.OutputPath), mediaModel.MediaType);

            if (mediaModel.MediaType == 70) {
                try {
                    AppUtilities.launchIntentWithChooser(MediaProcessingActivity.this,
                            Intent.ACTION_VIEW,
                            mediaUri,
                            "video/*",
                            getString(R.string.message_play_video_using),
                            -1,
                            null,
                            getString(R.string.error_message_play_video_app_error),
                            null);
                } catch (ActivityNotFoundException e) {
                    AlertDialogs.showMessage(MediaProcessingActivity.this,
                            "",
                            getString(R.string.error_message_video_play_not_available),
                            getString(R.string.all_ok));
                }
            } else {
                if (mediaModel.MediaType == 71) {
                    try {
                        AppUtilities.launchIntentWithChooser(MediaProcessingActivity.this,
                                Intent.ACTION_VIEW,
                                mediaUri,
                                "image/*",
                                getString(R.string.message_view_image_using),
                                -1,
                                null,
                                getString(R.string.error_message_view_image_app_error),
                                null);
                    } catch (ActivityNotFoundException e) {
                        AlertDialogs.showMessage(MediaProcessingActivity.this,
                                "",
                                getString(R.string.error_message_image_view_app_not_available),
                                getString(R.string.all_ok));
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            AlertDialogs.showMessage(MediaProcessingActivity.this,
                    "",
                    getString(R.string.error_message_video_play_not_available),
                    getString(R.string.all_ok));
        }
    }

    /**
     * Sends the finished output back to the caller as the new input, with result code
     * RESULT_REPROCESS, so it can be edited again.
     */
    private void reprocessOutput() {
        notificationHelper.cancelNotification(Constants.VideoProcessedNotificationId);

        Intent resultIntent = new Intent();

        // EditingMedia is replaced with the gallery model of the output file. The caller therefore
        // receives a model whose input is the file just produced.
        mediaModel.EditingMedia = GalleryUtils.getGalleryContentModel(this, Uri.fromFile(new File(mediaModel.OutputPath)), mediaModel.MediaType);
        resultIntent.putExtra("IntentData Remove WaterMark", mediaModel);
        setResult(Constants.RESULT_REPROCESS, resultIntent);

        finish();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Starts the conversion. The PendingIntent from createPendingResult lets the service post
     * results to this activity's onActivityResult under MediaProcessingService.jobId. The service
     * can therefore report progress and the outcome without being bound.
     */
    private void startProcessingService() {
        PendingIntent pendingResult = createPendingResult(MediaProcessingService.jobId, new Intent(), 0);

        Intent startIntent = new Intent(this, MediaProcessingService.class);

        startIntent.putExtra("IntentData Remove WaterMark", mediaModel);

        // The entities data and the display size are forwarded only when the launching intent
        // carries entities. A missing width or height defaults to 0.
        if (getIntent().hasExtra("IntentDataEntitiesData")) {
            startIntent.putExtra("IntentDataEntitiesData", getIntent().getSerializableExtra("IntentDataEntitiesData"));
            startIntent.putExtra("displayWidth", getIntent().getIntExtra("displayWidth", 0));
            startIntent.putExtra("displayHeight", getIntent().getIntExtra("displayHeight", 0));
        }

        // Status pending result
        startIntent.putExtra("pending_result", pendingResult);

        MediaProcessingService.startProcessing(this, startIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code, including the share chooser's 122, are ignored
        // here. Within the service results, a result code not listed below leaves statusMessage
        // unchanged.
        if (requestCode == MediaProcessingService.jobId) {
            switch (resultCode) {
                // The "success@c" prefix lets onPostResume recognise success with
                // startsWith("success@"). handleSuccess then reads the fields after the "||##"
                // separators.
                case 0: //Success
                    state = ProcessingState.Finished;
                    statusMessage = "success@c" + data.getStringExtra("RESULT");
                    break;
                case 1: // Error
                    // Formats as "error@<code>@<message>", with code 0 when no result_code extra is
                    // present. onPostResume reads segment 1 as the code and the last of segments
                    // 1 or 2 as the message, so no "@" should be added elsewhere in this string.
                    statusMessage = "error@" + (data.hasExtra("result_code") ?
                            String.valueOf(data.getIntExtra("result_code", 0)) : "0") + "@" +
                            data.getStringExtra("RESULT");
                    break;
                case 2: // Progress
                    // Progress that arrives after a success or error has been handled is dropped,
                    // so it cannot overwrite the final report before the next resume.
                    if (state != ProcessingState.Finished) {
                        statusMessage = String.valueOf(data.getDoubleExtra("RESULT", 0));
                    }
                    break;
                case 3: // Status
                    statusMessage = data.getStringExtra("RESULT");
                    // conversion_started becomes a progress value of "0", so onPostResume counts
                    // it as an initializing tick. Other status strings, such as
                    // conversion_stopped, are passed through unchanged.
                    if (statusMessage.equals("conversion_started")) {
                        state = ProcessingState.Started;
                        statusMessage = "0";
                    }
                    break;
                case 5:
                    // When no result_code extra is present, the string is just "errorpostsample@".
                    // Splitting it on "@" drops the trailing empty part and leaves one segment, so
                    // onPostResume uses error code 0.
                    statusMessage = "errorpostsample@" + (data.hasExtra("result_code") ?
                            String.valueOf(data.getIntExtra("result_code", 0)) :
                            "");
                    break;
                case 6:
                    // Produces "error@<code>" with no message part. onPostResume then finds two
                    // segments and takes segment 1 as the code.
                    statusMessage = "error@" + String.valueOf(data.getIntExtra("result_code", 0));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a finished run, back closes the screen directly. Before that, back needs the same
        // confirmation as the back button.
        if (state == ProcessingState.Finished) {
            notificationHelper.cancelNotification(Constants.VideoProcessedNotificationId);
            closeScreen();
        } else {
            confirmStopProcessing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_processing_activity);

        // The portrait lock applies only when both checks fail, that is, on a phone without the
        // pro version.
        if (!AppUtilities.isProVersion()) {
            if (!AppUtilities.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStopProcessing();
            }
        });

        // Tablets never see the reprocess option.
        if (AppUtilities.isTablet(this)) {
            findViewById(R.id.ll_reprocess).setVisibility(View.GONE);
        }

        // On recreation the saved state decides what follows below. Started resumes waiting for
        // results without starting the service again, and Finished redraws the completed screen.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("serviceState")) {
                int index = savedInstanceState.getInt("serviceState");

                // The saved value is an ordinal written by onSaveInstanceState. It depends on the
                // enum order staying fixed.
                state = ProcessingState.values()[index];
            }

            // The saved model takes priority over the intent extra because it may already hold a
            // rewritten OutputPath.
            if (savedInstanceState.containsKey("IntentData Remove WaterMark")) {
                mediaModel = (EditMediaModel) savedInstanceState.getSerializable("IntentData Remove WaterMark");
            } else {
                mediaModel = (EditMediaModel) getIntent().getSerializableExtra("IntentData Remove WaterMark");
            }
        } else {
            mediaModel = (EditMediaModel) getIntent().getSerializableExtra("IntentData Remove WaterMark");
        }

        notificationHelper = new NotificationHelper(this);

        ExtendedFile outputFile = new ExtendedFile(mediaModel.OutputPath);

        // A Paused state means no conversion has begun, whether this is a first launch or a
        // recreation before conversion_started arrived, so the service is started from here.
        if (state == ProcessingState.Paused) {
            mediaModel.OutputPath = outputFile.getAbsolutePathWithPrefix().getAbsolutePath();

            // When the output file already exists and no earlier choice has been remembered, the
            // user must choose before the service starts. Either button stores the dialog's
            // parameter as the remembered flag and stores 625 for overwrite or 627 for
            // save-as-new. It then starts the service.
            if (outputFile.getAbsolutePathWithPrefix().exists() &&
                    !(boolean)AppUtilities.getPreference("PreferenceRemembered", false)) {
                AlertDialogs.showChoiceDialog(this,
                        getString(R.string.all_overwrite),
                        getString(R.string.message_overwrite),
                        getString(R.string.all_overwrite),
                        getString(R.string.all_save_as_new),
                        "",
                        new ParameterizedRunnable() {
                            @Override
                            public void run() {
                                AppUtilities.putPreference("PreferenceRemembered", parameter);
                                AppUtilities.putPreference("PreferenceOverwriteOrSaveAsNew", Integer.valueOf(625));
                                startProcessingService();
                            }
                        },
                        new ParameterizedRunnable() {
                            @Override
                            public void run() {
                                AppUtilities.putPreference("PreferenceRemembered", parameter);
                                AppUtilities.putPreference("PreferenceOverwriteOrSaveAsNew", Integer.valueOf(627));
                                startProcessingService();
                            }
                        },
                        null,
                        true);
            } else {
                startProcessingService();
            }
        } else if (state == ProcessingState.Finished) {
            ProgressBar prgb;

            prgb = findViewById(R.id.prgb);
            prgb.setProgress(100);

            findViewById(R.id.btn_back).setVisibility(View.GONE);
            findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_watch_and_share).setVisibility(View.VISIBLE);

            ExtendedFile completedOutput = new ExtendedFile(mediaModel.OutputPath);
            TextView txtProgress;
            txtProgress = findViewById(R.id.txt_progress_percent);
            // Rebuilds only the completion text from the output file's name. The result intent and
            // the trash cleanup were already handled by handleSuccess before recreation.
            txtProgress.setText(String.format(getString(R.string.message_media_processing_complete),
                    completedOutput.getFilenameWithoutExtensionAndSuffix()));

            findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeScreen();
                    notificationHelper.cancelNotification(Constants.VideoProcessedNotificationId);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onPlay(View view) {
        ProgressBar prgb = findViewById(R.id.prgb);

        // The bar reaches 100 only through handleSuccess or the restored finished screen, so play
        // works only after a successful output exists.
        if (prgb.getProgress() >= 100) {
            openOutput();
        } else {
            Toast.makeText(this, getString(R.string.message_wait_for_process_to_complete), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        TextView txtProgress;
        ProgressBar prgb;

        // A null statusMessage means no report has arrived since the last success, so a resume
        // then changes nothing.
        if (statusMessage != null) {
            // The back button and the watch-and-share layout are made visible the first time any
            // report is handled.
            if (findViewById(R.id.btn_back).getVisibility() != View.VISIBLE) {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_watch_and_share).setVisibility(View.VISIBLE);
                refreshControls();
            }

            // The errorpostsample prefix must be tested before the plain error prefix, because it
            // also starts with "error".
            if (statusMessage.startsWith("success@")) {
                // Success
                notificationHelper.cancelNotification(Constants.VideoProcessingNotificationId);

                handleSuccess(statusMessage);
                // Cleared so a later resume, e.g. back from the share chooser, does not handle the
                // same success again.
                statusMessage = null;
            } else if (statusMessage.startsWith("errorpostsample")) {
                notificationHelper.cancelNotification(Constants.VideoProcessingNotificationId);

                int errorCode;
                // The code is segment 1 when there is one, otherwise 0. For example,
                // "errorpostsample@" gives 0 and shows the generic problematic-media message.
                // Segment 1 is always built from an int, so the parse does not meet text.
                errorCode = statusMessage.split("@").length > 1 ? Integer.parseInt(statusMessage.split("@")[1].trim()) : 0;

                if (errorCode == VideoProcessingErrors.NoSpaceAvailableError) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            getString(R.string.error_title_in_sufficent_storage),
                            getString(R.string.error_message_in_sufficent_storage),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else {
                    if (errorCode == VideoProcessingErrors.VideoDamagedError) {
                        AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                                "",
                                getString(R.string.error_message_corrupted_video),
                                getString(R.string.all_ok),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                    } else {
                        AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                                "",
                                getString(R.string.error_message_problematic_media),
                                getString(R.string.all_ok),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                    }
                }

                // Marking the run Finished makes back close the screen instead of asking to stop.
                // The "" value makes later resumes skip this report.
                statusMessage = "";
                state = ProcessingState.Finished;
            } else if (statusMessage.startsWith("error")) {
                notificationHelper.cancelNotification(Constants.VideoProcessingNotificationId);

                int errorCode;
                // For "error@3@disk full" the code is 3. Case 6 produces "error@3", which gives
                // the same code. Each known code gets its own dialog and the rest fall to the
                // generic one, and every dialog's OK cancels and closes the screen.
                errorCode = statusMessage.split("@").length > 1 ? Integer.parseInt(statusMessage.split("@")[1].trim()) : 0;

                String message;
                message = statusMessage.split("@").length > 2 ? statusMessage.split("@")[2] : statusMessage.split("@")[1];
                message = message.trim();

                if (errorCode == VideoProcessingErrors.InvalidVideoExtension) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            "",
                            getString(R.string.error_message_media_extension_error),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else if (errorCode == VideoProcessingErrors.CropSizeNotSupportedForEncoder) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            "",
                            getString(R.string.error_message_invalid_media),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else if (errorCode == VideoProcessingErrors.NoSpaceAvailableError) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            getString(R.string.error_title_in_sufficent_storage),
                            getString(R.string.error_message_in_sufficent_storage),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else if (errorCode == VideoProcessingErrors.VideoDamagedError) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            "",
                            getString(R.string.error_message_corrupted_video),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else if (errorCode == VideoProcessingErrors.InputVideoNotFound) {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            getString(R.string.error_title_file_not_exist),
                            getString(R.string.error_message_file_not_exist),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                } else {
                    AlertDialogs.showMessageWithCallback(MediaProcessingActivity.this,
                            "",
                            getString(R.string.error_message_processing_media),
                            getString(R.string.all_ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                }

                statusMessage = "";
                state = ProcessingState.Finished;
            } else if (statusMessage.equals("conversion_stopped")){
                state = ProcessingState.Aborted;
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // An empty string means the last report was already applied.
                if (statusMessage.length() > 0) {
                    // The value is truncated, so "99.7" gives 99 and stays in the progress branch,
                    // while only 100 or more marks the run Finished.
                    int progress = (int)Double.parseDouble(statusMessage);

                    if (progress == 0) {
                        initTicks++;

                        // The initializing text is refreshed only on every tenth zero report. For
                        // example, the 20th report shows 2.
                        if (initTicks % 10 == 0) {
                            txtProgress = findViewById(R.id.txt_progress_percent);
                            txtProgress.setText(String.format(getString(R.string.initializing_text), initTicks / 10));
                        } else if (initTicks == 0) {
                            txtProgress = findViewById(R.id.txt_progress_percent);
                            txtProgress.setText(String.format(getString(R.string.initializing_text), 0));
                        }
                    } else if (progress < 100) {
                        prgb = findViewById(R.id.prgb);
                        prgb.setProgress(progress);

                        txtProgress = findViewById(R.id.txt_progress_percent);
                        txtProgress.setText(String.format(getString(R.string.progress_text),
                                                         Double.parseDouble(statusMessage)));
                    } else {
                        // Finished
                        state = ProcessingState.Finished;
                    }

                    // Cleared so the same progress value is not counted again on the next resume.
                    statusMessage = "";
                }
            }
        }
    }


    public void onReProcess(View view) {
        ProgressBar prgb = findViewById(R.id.prgb);

        // Like play, reprocessing needs a completed output, which the bar shows by being at 100.
        if (prgb.getProgress() >= 100) {
            reprocessOutput();
        } else {
            Toast.makeText(this, getString(R.string.message_wait_for_process_to_complete), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The state is stored as its ordinal and read back in onCreate. The model is stored so
        // that a rewritten OutputPath survives recreation.
        savedInstanceState.putInt("serviceState", state.ordinal());
        savedInstanceState.putSerializable("IntentData Remove WaterMark", mediaModel);
    }

    /**
     * The button's tag selects the target. "email" and "other" open a chooser, and any other tag
     * is treated as a package name that must be installed. Sharing works only once the bar is at
     * 100.
     */
    public void onShare(View view) {
        ProgressBar prgb;

        prgb = findViewById(R.id.prgb);

        if (prgb.getProgress() >= 100) {
            String packageName = view.getTag().toString().trim();

            // A null launch intent is how this method decides that the tagged package is not
            // installed.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // MediaType 71 is shared as an image and every other type as video, matching the types
            // used in openOutput.
            shareIntent.setType(mediaModel.MediaType == 71 ? "image/*" : "video/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this,
                                "com.briderio.addremovewatermark.provider",
                                new File(mediaModel.OutputPath)));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(mediaModel.OutputPath)));
            }

            // For email, the type becomes text/plain while the output file is still attached as
            // EXTRA_STREAM.
            if (packageName.equals("email")) {
                shareIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(shareIntent,
                                                            getString(R.string.all_send_email)),
                                                            122);
            } else if (packageName.equals("other")) {
                startActivityForResult(Intent.createChooser(shareIntent,
                                                            getString(R.string.all_share_using)),
                                                            122);
            } else {
                // Setting the package on the share intent limits the chooser to that one app.
                if (launchIntent != null) {
                    shareIntent.setPackage(launchIntent.getPackage());

                    startActivityForResult(Intent.createChooser(shareIntent,
                                           getString(R.string.all_share_using)),
                                           122);
                } else {
                    // Only the known package tags produce a not-installed toast. Any other tag is
                    // silently ignored.
                    switch (view.getTag().toString()) {
                        case "com.facebook.orca":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Facebook"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "com.instagram.android":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Instagram"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "com.whatsapp":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Whatsapp"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "com.facebook.katana":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Facebook"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "com.twitter.android":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Twitter"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "com.google.android.youtube":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Youtube"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        case "email":
                            WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.message_not_installed), "Email"), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                            break;

                        default:
                            break;
                    }
                }
            }
        } else {
            WATERMARKManagerApplication.getInstance().showToast(getString(R.string.message_wait_for_process_to_complete), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
        }
    }
}
