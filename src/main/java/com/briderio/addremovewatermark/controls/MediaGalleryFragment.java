/*
 * Lists media from device storage in a vertical list and lets the user pick, delete, share, rename
 * or open an item. The list is built when the view is created: external storage is checked,
 * MediaStore is queried with the app's own media folder excluded, and the results go to a
 * GalleryAdapter. Tapping an item hands it to the hosting edit activity, and a long press opens a
 * choice list. All actions share the context field, which is set on attach and cleared on detach.
 * Delete and rename also use the adapter field to update their row.
 */
package com.briderio.addremovewatermark.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.activity.EditMediaActivityAddWaterMarkTablets;
import com.briderio.addremovewatermark.activity.EditMediaActivityRemoveWaterMarkTablets;
import com.briderio.addremovewatermark.adapter.GalleryAdapter;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.MediaSelectionColumns;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.GalleryUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaGalleryFragment extends UiTaskFragment {

    /**
     * Host context, set in onAttach and nulled in onDetach, so dialog callbacks that run after
     * detach see null here.
     */
    private Context context;
    /**
     * Read from the arguments in onCreate and stays 0 without them. It selects the MediaStore
     * collection to query, the share MIME type and the value passed to the host's selectMedia.
     */
    private int mediaType;
    /**
     * Kept as a field so the delete and rename callbacks can update the row of the file they
     * changed.
     */
    private GalleryAdapter adapter;

    public MediaGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Stores mediaType in the arguments under the key onCreate reads, so the value survives when
     * the system recreates the fragment through the empty constructor.
     */
    public static MediaGalleryFragment newInstance(int mediaType) {

        MediaGalleryFragment fragment = new MediaGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("IntentData Remove WaterMark", mediaType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onAttach(Context) sets the field, so this overload assigns it only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mediaType = getArguments().getInt("IntentData Remove WaterMark");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_gallery_fragment, container, false);
        setupGallery(view);
        return view;
    }


    private void setupGallery(View fragmentRootView) {

        // Without mounted storage nothing can be listed. OK finishes the host activity, and the
        // early return leaves the RecyclerView without an adapter.
        if (!AppUtilities.isExternalStorageMounted()) {
            AlertDialogs.showMessageWithCallback(fragmentRootView.getContext(),
                    getString(R.string.error_title_media_error),
                    getString(R.string.error_message_media_error),
                    getString(R.string.all_ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
            return;
        }

        ArrayList<GalleryContentModel> galleryModels = queryMedia(this.mediaType);
        // An empty result only hides the instructions text; the adapter is still built with the
        // empty list.
        if (galleryModels.size() == 0) {
            fragmentRootView.findViewById(R.id.txt_instructions).setVisibility(View.GONE);
        }

        adapter = new GalleryAdapter(context, galleryModels, new GalleryAdapter.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(GalleryContentModel model) {
                onMediaSelected(model);
            }

            @Override
            public void onItemLongClick(final GalleryContentModel model) {

                // The two arrays are parallel: the runnable at index i runs for the label at index
                // i, so both must be filled in the same order.
                ArrayList<Runnable> onChoiceRunnable = new ArrayList<>();
                final String[] choices;

                final File file = new File(model.ContentPath);
                final Runnable runnableDelete = new Runnable() {
                    @Override
                    public void run() {
                        deleteMedia(model);
                    }
                };
                // Only a file that still exists offers share, rename and more options. A row whose
                // file is gone offers just delete, which can still remove it from MediaStore and
                // the list.
                if (file.exists()) {
                    choices = new String[]{getString(R.string.all_delete),
                            getString(R.string.all_share),
                            getString(R.string.all_rename),
                            getString(R.string.all_more_options),
                    };

                    Runnable runnableShare = new Runnable() {
                        @Override
                        public void run() {
                            shareFile(file);
                        }
                    };

                    Runnable runnableRename = new Runnable() {
                        @Override
                        public void run() {
                            renameMedia(model);
                        }
                    };

                    onChoiceRunnable.add(runnableDelete);
                    onChoiceRunnable.add(runnableShare);
                    onChoiceRunnable.add(runnableRename);
                    // The fourth choice, more options, opens the file through openInVideoPlayer.
                    onChoiceRunnable.add(new Runnable() {
                        @Override
                        public void run() {
                            openInVideoPlayer(file);
                        }
                    });
                } else {
                    choices = new String[]{getString(R.string.all_delete)};
                    onChoiceRunnable.add(runnableDelete);
                }

                AlertDialogs.showListDialog(context, "", true, choices, onChoiceRunnable);

            }
        }, this.mediaType);

        RecyclerView galleryView = fragmentRootView.findViewById(R.id.rv_media_gallery);
        galleryView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        galleryView.setAdapter(adapter);
    }


    /**
     * Forwards only when the host is one of the two tablet edit activities. With any other host,
     * or after detach when context is null, a tap does nothing.
     */
    private void onMediaSelected(GalleryContentModel media) {

        if (context != null && context instanceof EditMediaActivityAddWaterMarkTablets) {
            ((EditMediaActivityAddWaterMarkTablets) context).selectMedia(media, this.mediaType);
        } else if (context != null && context instanceof EditMediaActivityRemoveWaterMarkTablets) {
            ((EditMediaActivityRemoveWaterMarkTablets) context).selectMedia(media, this.mediaType);
        }

    }

    /**
     * Asks for confirmation, then deletes the file, deletes its MediaStore video row and removes
     * the item from the adapter.
     */
    private void deleteMedia(final GalleryContentModel model) {

        final File file = new File(model.ContentPath);

        String title = model.Title;
        if (title != null) {
            // Strips the app's file-name prefix so the confirmation shows the plain name.
            title = title.replace("com.briderio.addremovewatermark_", "");
        }

        String message = getString(R.string.message_delete_video_confirmation);
        // The resource string holds a format placeholder that String.format fills with the title.
        message = String.format(message, title);

        AlertDialogs.showChoiceDialog(context,
                getString(R.string.all_delete),
                message,
                getString(R.string.all_yes),
                getString(R.string.all_no),
                "",
                new ParameterizedRunnable() {
                    @Override
                    public void run() {
                        // Goes on when the delete succeeded or the file was already missing, so a
                        // row for a vanished file can still be cleaned up.
                        if (file.delete() || !file.exists()) {
                            Cursor cursor = null;
                            // Looks up the video row whose DATA column equals the file's absolute
                            // path and deletes it by id. Any exception is swallowed, so the list
                            // item is removed anyway.
                            try {
                                long fileId = 0;
                                String[] requiredColumns = new String[]{""};
                                String whereColumns = android.provider.MediaStore.Files.FileColumns.DATA;
                                String[] whereValues = new String[]{file.getAbsolutePath()};

                                Uri videoUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                                cursor = context.getContentResolver().query(videoUri, requiredColumns, whereColumns + " = ?", whereValues, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    fileId = cursor.getLong(cursor.getColumnIndexOrThrow(""));
                                    Uri deleteUri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId);
                                    context.getContentResolver().delete(deleteUri, null, null);
                                }
                            } catch (Exception ex) {
                                // Do nothing could not delete from gallery
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Runs whether or not a MediaStore row was found.
                            adapter.removeItem(model);
                            AppUtilities.scanMediaFiles(MediaGalleryFragment.this.context, new String[]{});
                        } else {
                            // The file still exists after a failed delete, so only a warning is
                            // shown and the list is left unchanged.
                            WATERMARKManagerApplication.getInstance()
                                    .showToast(getString(R.string.message_try_again),
                                            Constants.ToastTypeWarning,
                                            Toast.LENGTH_LONG);
                        }
                    }
                },
                null,
                null,
                false);
    }

    private void shareFile(File file) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    "com.briderio.addremovewatermark.provider",
                    file);

            share.putExtra(Intent.EXTRA_STREAM, fileUri);

        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        if (this.mediaType == 70) {
            share.setType("video/*");
        } else if (this.mediaType == 71) {
            share.setType("image/*");
        }

        startActivityForResult(Intent.createChooser(share, getString(R.string.all_share_using)), 122);
    }

    /**
     * Asks for a new name and renames the file inside its current folder.
     */
    private void renameMedia(final GalleryContentModel media) {

        AlertDialogs.showInputDialog(context,
                getString(R.string.all_rename),
                getString(R.string.message_enter_video_new_name),
                getString(R.string.all_cancel),
                getString(R.string.all_ok),
                null,
                new ParameterizedRunnable() {
                    @Override
                    public void run() {
                        EditText editText = (EditText) parameter;
                        File oldFile = new File(media.ContentPath);
                        // The trimmed input becomes the whole file name, and no extension is
                        // added. For example, /x/a.mp4 renamed with "clip" becomes /x/clip.
                        File newFile = new File(oldFile.getParent() + File.separator + editText.getText().toString().trim());
                        // If the target name already exists, the error shows on the field, the
                        // dialog stays open and the file is not touched.
                        if (newFile.exists()) {
                            editText.setError(getString(R.string.message_duplicate_file_name));
                        } else if (oldFile.renameTo(newFile)) {
                            editText.setError(null);
                            adapter.updateItemPath(media, newFile.getAbsolutePath());
                            AppUtilities.scanMediaFiles(MediaGalleryFragment.this.context, new String[]{});
                            ((AlertDialog) parameter2).dismiss();
                        } else {
                            WATERMARKManagerApplication.getInstance()
                                    .showToast(getString(R.string.message_try_again),
                                            Constants.ToastTypeWarning,
                                            Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops later callbacks from reaching the detached host.
        // onMediaSelected checks for this null.
        this.context = null;
    }

    /**
     * Launches the app with this package name and passes the file path under the argument key. If
     * that app is not installed, it opens the market details page for the package instead, without
     * the path.
     */
    private void openInVideoPlayer(File file){
        try {
            String packageName = "video_view";
            Intent intent = getActivity()
                    .getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            if (intent == null){
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="
                        + packageName));
            }else{
                intent.putExtra("IntentData Remove WaterMark", file.getAbsolutePath());
            }

            // NEW_TASK lets the target start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            WATERMARKManagerApplication.getInstance().showToast("Play store is not installed",Constants.ToastTypeError, Toast.LENGTH_LONG);
        }
    }



    /**
     * Queries the MediaStore collection for mediaType, newest modification first, and skips files
     * under the app's own media folder.
     */
    private ArrayList<GalleryContentModel> queryMedia(int mediaType) {

        MediaSelectionColumns mediaSelectionColumns = new MediaSelectionColumns(mediaType);

        File excludeFolderPath = new File(AppUtilities.getMediaFolder(this.mediaType, context));
        String selectionClause = mediaSelectionColumns.getDataColumn() + " not like ? ";
        // Only the folder's last name is matched. If the media folder is
        // /storage/emulated/0/Movies/Out, the argument is "%/Out/%", so any path containing a
        // folder named Out is excluded.
        String[] selectionArgs = new String[]{"%" + File.separator + excludeFolderPath.getName() + File.separator + "%"};
        String orderByCondition = mediaSelectionColumns.getDateModifiedColumn() + " DESC";

        return GalleryUtils.queryGalleryModels(context, mediaSelectionColumns.getExternalContentURI(), mediaType, selectionClause, selectionArgs, orderByCondition, false);
    }
}
