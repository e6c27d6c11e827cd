/*
 * A media picker and manager over MediaStore. onCreate picks a mode from the intent's MIME type or
 * the IntentDataMediaType extra and asks for storage permission. populateView then shows either a
 * folder chooser or a list built by loadMediaList, with recently used items placed on top. A tap
 * either opens the file in a viewer (directory-only mode) or returns the choice to the caller. A
 * long press offers delete, share, rename or an editor app. The fields mediaType, adapter and
 * contentChanged are shared by these handlers, and onActivityResult counts views and shares to
 * decide when to show an ad.
 */
package com.briderio.addremovewatermark.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.adapter.GalleryAdapter;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.MediaSelectionColumns;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;
import com.briderio.addremovewatermark.utilities.AdHelper;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.GalleryUtils;
import com.briderio.addremovewatermark.utilities.LayoutHelper;
import com.briderio.addremovewatermark.utilities.MarketLinks;
import com.briderio.addremovewatermark.utilities.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

public class MediaGalleryActivity extends Activity {
    // 70 = videos, 71 = images, 72 = folder selection, 73 = GIFs
    private int mediaType;
    /**
     * Replaced on every populateView call that shows a list; deleteContent and renameContent
     * update whichever adapter is current, so they rely on a list having been shown first.
     */
    private GalleryAdapter adapter;
    /**
     * Set by a successful delete or rename and read in onDestroy to decide whether to request a
     * storage rescan.
     */
    private boolean contentChanged;

    /**
     * Builds a LIKE filter on the file-path column. In directory-only mode it keeps only paths
     * inside the app's export folder and the subfolder for this type: with folders named Export
     * and Videos the pattern is %/Export/Videos/%. Otherwise it excludes everything under the
     * export folder. Images also exclude names ending in .gif, and GIFs require that ending. The
     * subfolder uses the field this.mediaType, which equals the parameter in every call here.
     */
    private ArrayList<GalleryContentModel> loadMediaList(int mediaType) {
        String selectionClause;
        String[] selectionArguments = null;
        MediaSelectionColumns mediaSelectionColumns = new MediaSelectionColumns(mediaType);
        File parentDirectory = new File(AppUtilities.getExportDirectory(this));
        if (getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")) {
            File subDirectory = new File(AppUtilities.getMediaFolder(this.mediaType, this));
            selectionClause = mediaSelectionColumns.getDataColumn() + " like ?";
            selectionArguments = new String[]{"%" + File.separator + parentDirectory.getName() + File.separator + subDirectory.getName() + File.separator + "%"};
        } else {
            if (mediaType == 71) {
                selectionClause = mediaSelectionColumns.getDataColumn() + " " + " not like ? and " + mediaSelectionColumns.getDataColumn() + " not like ?";
                // The argument order must match the two placeholders: the folder exclusion first,
                // the .gif pattern second.
                selectionArguments = new String[]{"%" + File.separator + parentDirectory.getName() + File.separator + "%", "%" + ".gif"};
            } else if(mediaType == 73) {
                selectionClause = mediaSelectionColumns.getDataColumn() + " " + " not like ? and " + mediaSelectionColumns.getDataColumn() + " like ?";
                selectionArguments = new String[]{"%" + File.separator + parentDirectory.getName() + File.separator + "%", "%" + ".gif"};
            } else {
                selectionClause = mediaSelectionColumns.getDataColumn() + " not like ? ";
                selectionArguments = new String[]{"%" + File.separator + parentDirectory.getName() + File.separator + "%"};
            }
        }
        // Newest files first, by modification date.
        String sortOrder = mediaSelectionColumns.getDateModifiedColumn() + " DESC";
        return GalleryUtils.queryGalleryModels(this,
                mediaSelectionColumns.getExternalContentURI(), mediaType,
                selectionClause, selectionArguments,
                sortOrder, false);
    }

    /**
     * Redraws the screen for the current mediaType and is called again whenever mode changes. Each
     * call re-registers the back handler and, for list modes, runs a fresh query and builds a new
     * adapter.
     */
    private void populateView() {

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the activity when already on the folder chooser, or when the caller
                // fixed the type through the extra or a MIME type. Otherwise it returns to the
                // folder chooser (72) instead of closing.
                if (mediaType == 72 || getIntent().hasExtra("IntentDataMediaType") || getIntent().getType() != null)
                    finish();
                else {
                    mediaType = 72;
                    populateView();
                }
            }
        });

        // All three regions are hidden first so that only the one for the current mode ends up
        // visible.
        findViewById(R.id.txt_instructions).setVisibility(View.GONE);
        findViewById(R.id.rv_media_gallery).setVisibility(View.GONE);
        findViewById(R.id.ll_folder_selection).setVisibility(View.GONE);
        if (mediaType == 72) {
            findViewById(R.id.ll_folder_selection).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.message_my_gallery));
        } else {
            findViewById(R.id.txt_instructions).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_media_gallery).setVisibility(View.VISIBLE);
            if (mediaType == 71 || mediaType == 73)
                ((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.message_select_photo));
            else
                ((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.message_select_video));
            ArrayList<GalleryContentModel> contentModels = loadMediaList(mediaType);
            // An empty result hides the instructions. The recent section is added only for more
            // than five results and outside directory-only mode.
            if (contentModels.size() == 0)
                findViewById(R.id.txt_instructions).setVisibility(View.GONE);
            else if (contentModels.size() > 5 && !getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")) {
                // Recent lists are stored per type under separate preference keys, so images, GIFs
                // and videos keep their own histories.
                ArrayList<GalleryContentModel> recentContentModels;
                if (mediaType == 71)
                    recentContentModels = PreferenceStore.getList(Constants.PreferenceRecentImages);
                else if (mediaType == 73)
                    recentContentModels = PreferenceStore.getList(Constants.PreferenceRecentGIFs);
                else
                    recentContentModels = PreferenceStore.getList(Constants.PreferenceRecentVideos);

                // Produces [Recent header, recent items, All header, query results]. Walking the
                // stored list backwards and inserting at 0 keeps its stored order. For example,
                // stored [a, b, c] with b's file gone inserts c, then a, giving [a, c, All, ...],
                // and then the Recent header. If no recent file exists, only the All header is
                // added. Recent items are not removed from the query results, so they may appear
                // twice.
                if (recentContentModels != null && recentContentModels.size() > 0) {
                    boolean itemsExist = false;
                    GalleryContentModel section = new GalleryContentModel();
                    section.Title = getString(R.string.all_all);
                    section.IsSection = true;
                    contentModels.add(0, section);
                    for (int index = recentContentModels.size() - 1; index >= 0; index--) {
                        File itemFile = new File(recentContentModels.get(index).ContentPath);
                        if (itemFile.exists()) {
                            contentModels.add(0, recentContentModels.get(index));
                            itemsExist = true;
                        }
                    }
                    if (itemsExist) {
                        section = new GalleryContentModel();
                        section.Title = getString(R.string.all_recent);
                        section.IsSection = true;
                        contentModels.add(0, section);
                    }
                }
            }
            adapter = new GalleryAdapter(this, contentModels, new GalleryAdapter.OnGalleryItemClickListener() {
                @Override
                public void onItemClick(final GalleryContentModel model) {
                    // In directory-only mode a tap opens the file externally. From Android N on, a
                    // FileProvider content URI is used because plain file URIs may not be passed
                    // to other apps there.
                    if (getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly")) {
                        Uri playUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            playUri = FileProvider.getUriForFile(MediaGalleryActivity.this, "com.briderio.addremovewatermark.provider", new File(model.ContentPath));
                        else
                            playUri = GalleryUtils.getMediaUriForFile(MediaGalleryActivity.this, new File(model.ContentPath), mediaType);
                        // Only videos and images get a viewer, so a tap does nothing in other
                        // modes.
                        if (mediaType == 70) {
                            try {
                                // Request code 123 makes onActivityResult count this as a watched
                                // item.
                                AppUtilities.launchIntentWithChooser(MediaGalleryActivity.this,
                                        Intent.ACTION_VIEW, playUri, "video/*",
                                        getString(R.string.message_play_video_using), 123,
                                        null, getString(R.string.error_message_play_video_app_error), null);

                            } catch (ActivityNotFoundException e) {
                                AlertDialogs.showMessage(MediaGalleryActivity.this, "",
                                        getString(R.string.error_message_video_play_not_available), getString(R.string.all_ok));
                            }
                        } else if (mediaType == 71) {
                            try {
                                AppUtilities.launchIntentWithChooser(MediaGalleryActivity.this, Intent.ACTION_VIEW,
                                        playUri, "image/*", getString(R.string.message_view_image_using),
                                        123, null, getString(R.string.error_message_view_image_app_error), null);
                            } catch (ActivityNotFoundException e) {
                                AlertDialogs.showMessage(MediaGalleryActivity.this, "",
                                        getString(R.string.error_message_image_view_app_not_available), getString(R.string.all_ok));
                            }
                        }
                    } else {
                        // Records the item as recent and then returns it. When the caller passed
                        // one of these extras, the whole model goes back under the extra key.
                        // Otherwise, as for MIME-type launches, a media URI is set as the result
                        // data.
                        AppUtilities.updateRecentMediaList(mediaType, model);
                        boolean returnModel = getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly") ||
                                getIntent().hasExtra("IntentDataDoNotSelectMediaInDirectory") || getIntent().hasExtra("IntentDataMediaType");
                        Intent resultIntent = new Intent();
                        if (returnModel)
                            resultIntent.putExtra("IntentData Remove WaterMark", model);
                        else
                            resultIntent.setData(AppUtilities.getMediaUri(MediaGalleryActivity.this, mediaType, new File(model.ContentPath)));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }

                @Override
                public void onItemLongClick(final GalleryContentModel model) {
                    // The options array and callbacks list are filled in the same order so that
                    // each label lines up with its action. Any new option must be added to both at
                    // the same position.
                    ArrayList<Runnable> callbacks = new ArrayList<>();
                    String[] options;
                    final File file = new File(model.ContentPath);
                    Runnable deleteAction = new Runnable() {
                        @Override
                        public void run() {
                            deleteContent(model);
                        }
                    };
                    if (file.exists()) {
                        options = new String[]{
                                getString(R.string.all_delete),
                                getString(R.string.all_share),
                                getString(R.string.all_rename), getString(R.string.all_more_options)
                        };
                        Runnable shareAction = new Runnable() {
                            @Override
                            public void run() {
                                shareFile(file);
                            }
                        };
                        Runnable renameAction = new Runnable() {
                            @Override
                            public void run() {
                                renameContent(model);
                            }
                        };

                        callbacks.add(deleteAction);
                        callbacks.add(shareAction);
                        callbacks.add(renameAction);
                        Runnable editorAction = new Runnable() {
                            @Override
                            public void run() {
                                openInEditorApp(file);
                            }
                        };
                        callbacks.add(editorAction);
                    } else {
                        // A missing file offers only delete, which still clears its MediaStore row
                        // and its list entry.
                        options = new String[]{getString(R.string.all_delete)};
                        callbacks.add(deleteAction);
                    }
                    AlertDialogs.showListDialog(MediaGalleryActivity.this, "",
                            true, options, callbacks);
                }
            }, mediaType);
            RecyclerView recyclerView = findViewById(R.id.rv_media_gallery);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Asks for confirmation, showing the title with the app's file-name prefix removed. On yes it
     * deletes the file and then its MediaStore row, located by exact absolute path.
     */
    private void deleteContent(final GalleryContentModel model) {
            final String path = model.ContentPath;
            String title = model.Title;
            if (title != null)
                title = title.replace("com.briderio.addremovewatermark_", "");
            AlertDialogs.showChoiceDialog(this, getString(R.string.all_delete),
                    String.format(getString(R.string.message_delete_video_confirmation), title),
                    getString(R.string.all_yes), getString(R.string.all_no),
                    "", new ParameterizedRunnable() {
                        @Override
                        public void run() {
                            final MediaSelectionColumns mediaSelectionColumns
                                    = new MediaSelectionColumns(mediaType);
                            File videoFile = new File(path);
                            // The MediaStore row is removed once the file is deleted or already
                            // gone. On failure a toast is shown and the list is left unchanged.
                            if (videoFile.delete() || !videoFile.exists()) {
                                try {
                                    String[] projection = new String[]{
                                            mediaSelectionColumns.getIDColumn()};
                                    // DATA comes from MediaStore.MediaColumns, so this column name
                                    // also matches the image and GIF content URIs.
                                    String selection = MediaStore.Video.Media.DATA + " = ?";
                                    String[] selectionArgs = new String[]{
                                            videoFile.getAbsolutePath()};
                                    Uri queryUri = mediaSelectionColumns.getExternalContentURI();
                                    // The cursor is closed even when the lookup or delete throws.
                                    try (Cursor cursor = MediaGalleryActivity.this.getContentResolver()
                                            .query(queryUri, projection, selection, selectionArgs, null)) {
                                        if (cursor != null && cursor.moveToFirst()) {
                                            // Only the first matching row is removed, and its id
                                            // is appended to the type's content URI to form the
                                            // delete URI.
                                            long mediaId = cursor.getLong(cursor
                                                    .getColumnIndexOrThrow(mediaSelectionColumns.getIDColumn()));
                                            Uri deleteUri = ContentUris.withAppendedId(
                                                    mediaSelectionColumns.getExternalContentURI(), mediaId);
                                            // remove it from the media store database
                                            MediaGalleryActivity.this.getContentResolver().delete(deleteUri, null, null);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                // Any failure in the MediaStore lookup above is ignored, so the
                                // list entry is still removed once the file is gone. The path is
                                // then rescanned.
                                contentChanged = true;
                                adapter.removeItem(model);
                                AppUtilities.scanMediaFiles(MediaGalleryActivity.this,
                                        new String[]{model.ContentPath});
                            } else {
                                WATERMARKManagerApplication.getInstance().showToast(
                                        getString(R.string.message_try_again),
                                        Constants.ToastTypeWarning,
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }, null, null, false);
    }

    /**
     * Shows an ad once a view or share counter passes its threshold.
     */
    private void onThresholdReached(String preferenceKey) {
        AdHelper.showAd(this);
    }

    /**
     * Called from onCreate after setContentView, so the ad views in the layout already exist.
     */
    private void initialize() {
        onInitialize();
    }

    /**
     * Renames the file within its own folder to the trimmed text entered, without adding an
     * extension. If the target exists, an error is shown and the dialog stays open. An empty entry
     * resolves to the parent folder itself, which exists, so it is reported as a duplicate. On
     * success the adapter path is updated, both the old and new paths are rescanned so MediaStore
     * drops one and adds the other, and the dialog is closed. A failed rename shows a toast and
     * leaves the dialog open.
     */
    private void renameContent(final GalleryContentModel model) {
        AlertDialogs.showInputDialog(this, getString(R.string.all_rename),
                getString(R.string.message_enter_video_new_name),
                getString(R.string.all_cancel), getString(R.string.all_ok),
                null, new ParameterizedRunnable() {
                    @Override
                    public void run() {
                        // parameter carries the input field and parameter2 carries the dialog,
                        // both supplied by showInputDialog.
                        EditText editText = (EditText) parameter;
                        File sourceFile = new File(model.ContentPath);
                        File destinationFile = new File(sourceFile.getParent()
                                + File.separator + editText.getText().toString().trim());
                        if (destinationFile.exists())
                            editText.setError(getString(R.string.message_duplicate_file_name));
                        else {
                            if (sourceFile.renameTo(destinationFile)) {
                                contentChanged = true;
                                editText.setError(null);
                                adapter.updateItemPath(model, destinationFile.getAbsolutePath());
                                AppUtilities.scanMediaFiles(getApplicationContext(),
                                        new String[]{sourceFile.getAbsolutePath(),
                                                destinationFile.getAbsolutePath()});
                                ((AlertDialog) parameter2).dismiss();
                            } else {
                                WATERMARKManagerApplication.getInstance().showToast(
                                        getString(R.string.message_try_again),
                                        Constants.ToastTypeWarning,
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the file through a share chooser, using a FileProvider URI from Android N on and a
     * file URI before that.
     */
    private void shareFile(File fileToShare) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(MediaGalleryActivity.this,
                            "com.briderio.addremovewatermark.provider", fileToShare));
        else
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                    Uri.fromFile(fileToShare));
        // The MIME type follows the mode. Folder mode sets no type, but long press is only offered
        // in list modes.
        if (mediaType == 70)
            shareIntent.setType("video/*");
        else if (mediaType == 71)
            shareIntent.setType("image/*");
        else if (mediaType == 73)
            shareIntent.setType("image/gif");
        // Request code 122 makes onActivityResult count a share.
        startActivityForResult(Intent.createChooser(shareIntent,
                getString(R.string.all_share_using)), 122);
    }

    private void onInitialize() {
        LayoutHelper.prepareAds(this);
    }

    /**
     * Each counter is read before being incremented, and this method never resets it. Views
     * trigger an ad when the stored count was at least 4: counts 0 to 3 show nothing, and count 4
     * is stored as 5 and shows the ad, so the fifth view and every later one qualify. Shares use a
     * strict greater-than, so the first ad comes on the sixth share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 123) {
            Integer count = (Integer) PreferenceStore.getPreference("PreferenceMediaWatchedWithOutAD", 0);
            PreferenceStore.putPreference("PreferenceMediaWatchedWithOutAD", count + 1);
            if (count >= 4) {
                onThresholdReached("PreferenceMediaWatchedWithOutAD");
            }
        } else if (requestCode == 122) {
            Integer count = (Integer) PreferenceStore.getPreference("PreferenceMediaSharedWithoutAd", 0);
            PreferenceStore.putPreference("PreferenceMediaSharedWithoutAd", count + 1);
            if (count > 4) {
                onThresholdReached("PreferenceMediaSharedWithoutAd");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back reuses the header button's handler, so both follow the same
        // leave-or-return rule.
        findViewById(R.id.btn_back).performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_gallery_activity);

        initialize();

        // Without mounted external storage, a message is shown and the activity finishes when it
        // is dismissed.
        if (AppUtilities.isExternalStorageMounted()) {
            String intendedMediaType = getIntent().getType();
            if (intendedMediaType != null) {
                if (intendedMediaType.equals("video/*"))
                    mediaType = 70;
                else if (intendedMediaType.equals("image/*"))
                    mediaType = 71;
                else if (intendedMediaType.equals("gif/*") || intendedMediaType.equals("image/gif"))
                    mediaType = 73;
                else
                    mediaType = 72;
            } else
                mediaType = getIntent().getIntExtra("IntentDataMediaType",
                        72);
            // Nothing is loaded until write permission is held. The result of request 1445 is
            // handled in onRequestPermissionsResult.
            if (!AppUtilities.hasPermissions(MediaGalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1445);
            else
                populateView();
        } else {
            AlertDialogs.showMessageWithCallback(this,
                    getString(R.string.error_title_media_error),
                    getString(R.string.error_message_media_error),
                    getString(R.string.all_ok), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only before KitKat is a whole-storage media-mounted broadcast sent to trigger a rescan.
        // Later versions reserve that broadcast for the system, so they rely on the per-file scans
        // made after delete and rename.
        if (contentChanged)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                try {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                } catch (Exception ex) {
                }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked. On denial populateView is not called and nothing
        // is loaded.
        if (requestCode == 1445 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // mediaType was already chosen in onCreate, from the intent MIME type or the extra.
            populateView();
        }
    }

    /**
     * Switches from the folder chooser to the image list. The public signature taking a View fits
     * an android:onClick layout handler.
     */
    public void onSelectImages(View view) {
        mediaType = 71;
        populateView();
    }

    /**
     * Switches from the folder chooser to the video list, using the same handler signature.
     */
    public void onSelectVideos(View view) {
        mediaType = 70;
        populateView();
    }

    /**
     * If the editor package named in the call is installed, it is launched with the file's
     * absolute path as an extra. If not, its store page is opened instead. Any launch failure
     * shows an error toast.
     */
    private void openInEditorApp(File inputFile) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.briderio.videoandimageeditor");
            if (launchIntent == null) {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(MarketLinks.marketUrlPrefix + "com.briderio.videoandimageeditor"));
            } else {
                launchIntent.putExtra("IntentData Remove WaterMark", inputFile.getAbsolutePath());
            }
            // NEW_TASK starts the target in its own task rather than on top of this activity's
            // stack.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception ex) {
            WATERMARKManagerApplication.getInstance().showToast(
                    getString(R.string.message_try_again),
                    Constants.ToastTypeError,
                    Toast.LENGTH_LONG);
        }
    }
}
