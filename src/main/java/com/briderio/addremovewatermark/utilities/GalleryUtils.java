/*
 * Turns picked or queried media into GalleryContentModel objects. getGalleryContentModel handles
 * one uri; queryGalleryModels walks a MediaStore cursor and builds one model per row that has a
 * file path. Both fill title, size and modification time, then take width, height, rotation and,
 * when mediaType is 70, duration from the row or, failing that, from fillMediaDetails, which
 * decodes only image bounds or parses the video file. Cursor reads go through getString and
 * getLong, which turn a missing column or null cell into null or 0.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.briderio.addremovewatermark.model.ExtendedFile;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.MediaMetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GalleryUtils {

    /**
     * Builds the model for a file:// or content:// uri. A content uri gives the file in its DATA
     * column, else a copy of its stream in the cache directory. Null when no readable media is found.
     */
    public static GalleryContentModel getGalleryContentModel(Context context, Uri uri, int mediaType) {
        if (uri == null)
            return null;
        try {
            GalleryContentModel model = new GalleryContentModel();
            String path = null;
            if ("content".equals(uri.getScheme())) {
                String name = null;
                // A null projection asks for every column; a provider lacking DATA, DISPLAY_NAME
                // or _ID still works, because the helpers return null or 0.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = getString(cursor, MediaStore.MediaColumns.DATA);
                        name = getString(cursor, OpenableColumns.DISPLAY_NAME);
                        model.GalleryItemId = getLong(cursor, MediaStore.MediaColumns._ID);
                    }
                    cursor.close();
                }
                if (path == null || !new File(path).isFile())
                    path = copyToCache(context, uri, name);
            } else {
                // A file uri is used by its path, and GalleryItemId is not assigned on this
                // branch.
                path = uri.getPath();
            }
            if (path == null || !new File(path).isFile())
                return null;
            model.ContentPath = path;
            model.Title = new ExtendedFile(path).getFilenameWithoutExtension();
            model.setFileSize(new File(path).length());
            // lastModified is in milliseconds; dividing by 1000 stores seconds, the same unit
            // queryGalleryModels takes from DATE_MODIFIED, so 5123 ms becomes 5.
            model.DateModified = new File(path).lastModified() / 1000;
            // A file whose size cannot be read gives null rather than a model with zero
            // dimensions.
            return fillMediaDetails(context, model, mediaType) ? model : null;
        } catch (Exception e) {
            AppUtilities.logException(e);
            return null;
        }
    }

    /**
     * One model per MediaStore row (newest first as sortOrder says); never null. Sizes, rotation
     * and duration missing from the row are read from the file.
     */
    public static ArrayList<GalleryContentModel> queryGalleryModels(Context context, Uri contentUri, int mediaType, String selection,
                                                                    String[] selectionArgs, String sortOrder, boolean unusedFlag) {
        ArrayList<GalleryContentModel> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.MediaColumns.DATA);
                // Rows without a file path are skipped, because the model is built on ContentPath.
                if (path == null || path.length() == 0)
                    continue;
                File file = new File(path);
                GalleryContentModel model = new GalleryContentModel();
                model.GalleryItemId = getLong(cursor, MediaStore.MediaColumns._ID);
                model.ContentPath = path;
                model.Title = new ExtendedFile(path).getFilenameWithoutExtension();
                long size = getLong(cursor, MediaStore.MediaColumns.SIZE);
                // A zero, missing or null SIZE or DATE_MODIFIED cell falls back to the file
                // itself, again in seconds for the time.
                model.setFileSize(size > 0 ? size : file.length());
                long modified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED);
                model.DateModified = modified > 0 ? modified : file.lastModified() / 1000;
                model.Width = (int) getLong(cursor, MediaStore.MediaColumns.WIDTH);
                model.Height = (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT);
                model.Rotation = (int) getLong(cursor, MediaStore.MediaColumns.ORIENTATION);
                if (mediaType == 70)
                    model.setDuration(getLong(cursor, MediaStore.MediaColumns.DURATION));
                // Any zero side, or a zero video duration, sends the row to fillMediaDetails,
                // which reads the file and overwrites width, height and rotation. Its result is
                // ignored, so a file that gives no size still adds a model, keeping the row's
                // values with setResolution never called. Otherwise only the resolution string is
                // derived from the row.
                if (model.Width <= 0 || model.Height <= 0 || (mediaType == 70 && model.DurationInMillis <= 0))
                    fillMediaDetails(context, model, mediaType);
                else
                    setResolution(model);
                models.add(model);
            }
        } catch (Exception e) {
            AppUtilities.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return models;
    }

    public static Uri getMediaUriForFile(Context context, File file, int mediaType) {
        return AppUtilities.getMediaUri(context, mediaType, file);
    }

    /**
     * Fills Width, Height, Rotation and Resolution (and the duration of a video, 70) from the
     * file. False when the file gives no size.
     */
    private static boolean fillMediaDetails(Context context, GalleryContentModel model, int mediaType) {
        if (mediaType == 70) {
            // As AppUtilities.loadVideoMetadata's fallback, plus the stream size it cannot store.
            MediaMetaData metaData = new VideoMetadataParser().parseMetadata(model.ContentPath);
            // Without a VideoResolution the method fails before touching the model.
            if (metaData.VideoResolution == null)
                return false;
            model.Width = metaData.VideoResolution.x;
            model.Height = metaData.VideoResolution.y;
            model.Rotation = metaData.Rotation;
            // VideoDuration is multiplied by 1000 before the cast, so it is taken as seconds: 12.5
            // becomes 12500.
            model.setDuration((long) (1000 * metaData.VideoDuration));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; a file
            // BitmapFactory cannot decode leaves them non-positive, which the check rejects.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(model.ContentPath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return false;
            model.Width = options.outWidth;
            model.Height = options.outHeight;
            // Rotation comes from EXIF through a file uri; Width and Height stay as stored and are
            // not swapped for a 90 degree turn.
            model.Rotation = ImageUtils.readExifRotation(context, Uri.fromFile(new File(model.ContentPath)));
        }
        setResolution(model);
        return model.Width > 0 && model.Height > 0;
    }

    private static void setResolution(GalleryContentModel model) {
        // For example, 1920 by 1080 gives "1920x1080", which setIsPortrait then reads.
        model.Resolution = model.Width + "x" + model.Height;
        model.setIsPortrait(model.Resolution);
    }

    private static String copyToCache(Context context, Uri uri, String name) throws Exception {
        // Without a display name, the final part of the uri's last segment names the file; the
        // fixed name applies only when the uri has no segments.
        if (name == null || name.length() == 0)
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "shared_media";
        // The copy lands directly in the cache directory and overwrites any earlier file of the
        // same name.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams
            // even on failure.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
        return copy.getAbsolutePath();
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and a null cell both read as 0, which callers treat as unknown.
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0;
    }
}
