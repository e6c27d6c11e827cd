/*
 * Serves MediaStore requests in tests from in-memory tables keyed by the second path segment of
 * the uri, which keeps image and video rows apart. query, delete and update all go through select,
 * which filters by an optional trailing id and by the parsed selection terms; query then sorts and
 * copies the rows into a MatrixCursor. Static helpers register the provider, add rows, make media
 * files, and start an editor with the app's extras, idling the main looper so its posted work has
 * run.
 */
package com.briderio.addremovewatermark;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.briderio.addremovewatermark.controls.AddWatermarkFragment;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.GalleryUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device media store for tests (Robolectric has none): rows per table (images, video) kept in
 * memory; selections of "col [not] like ?" / "col = ?" terms joined by "and"; "col [DESC]" order.
 * Also the helpers tests share: media made with ffmpeg or Bitmap, editors started as MainActivity starts them.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * The columns a null projection returns, in this order; a row lacking one gives a null cell.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_size", "date_modified", "width", "height",
            "orientation", "duration", "mime_type", "_display_name"};
    /**
     * Matches one term such as "_data like ?": group 1 is the column, group 2 the operator, and
     * each term uses up the next selection argument.
     */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(not like|like|=)\\s*\\?", Pattern.CASE_INSENSITIVE);
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    /**
     * Ids count up from 1 across all tables of one provider instance.
     */
    private long nextId = 1;

    /** Mounts storage with this store; also drops FileProvider's static roots, built for an earlier test's storage. */
    public static void install() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY sends the app's resolver calls on media uris to
        // this class.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Adds a row for file, as the media scanner would. */
    public static long add(Uri table, File file, long dateModified) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("date_modified", dateModified);
        // Only _data and date_modified are stored, so GalleryUtils reads size, width, height and
        // duration as 0 and falls back to the file.
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return ContentUris.parseId(row);
    }

    /** Runs ffmpeg with args (output path last) and returns the output file. */
    public static File ffmpeg(File out, String... args) throws Exception {
        // Needs an ffmpeg executable on the PATH; -y overwrites an existing output and -v error
        // limits the log to errors.
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-y", "-v", "error");
        Collections.addAll(command, args);
        command.add(out.getAbsolutePath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // stderr is merged into stdout and read fully before waitFor, so the log holds ffmpeg's
        // errors and a full pipe cannot stall the process.
        String log = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new IllegalStateException(log);
        return out;
    }

    /** Writes bitmap to out as a PNG and returns out. */
    public static File png(Bitmap bitmap, File out) throws Exception {
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return out;
    }

    /** The model MainActivity makes of a picked file. */
    public static GalleryContentModel model(File media, int mediaType) {
        // A file uri sends GalleryUtils down its path branch, with no resolver query and no cache
        // copy.
        return GalleryUtils.getGalleryContentModel(RuntimeEnvironment.getApplication(), Uri.fromFile(media), mediaType);
    }

    /** Starts an editor as MainActivity does: the picked media's model and its type. */
    public static <T extends Activity> ActivityController<T> startEditor(Class<T> type, GalleryContentModel model, int mediaType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("IntentData Remove WaterMark", model).putExtra("IntentDataMediaType", mediaType);
        // setup takes the activity through create, start and resume; idle then runs the work those
        // steps posted to the main looper.
        ActivityController<T> editor = Robolectric.buildActivity(type, intent).setup();
        idle();
        return editor;
    }

    public static AddWatermarkFragment watermarks(FragmentActivity editor) {
        // Null when no fragment carries that tag; the cast fails if a fragment of another type
        // does.
        return (AddWatermarkFragment) editor.getSupportFragmentManager().findFragmentByTag(AddWatermarkFragment.class.getName());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private List<ContentValues> rows(Uri uri) {
        // For a uri whose segments are external, images, media, the table is images; the volume
        // segment is ignored.
        String table = uri.getPathSegments().get(1);
        if (!tables.containsKey(table))
            tables.put(table, new ArrayList<ContentValues>());
        return tables.get(table);
    }

    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows(uri)) {
            // A fourth segment is a row id: with external/video/media/5, only the row whose _id is
            // 5 can match.
            boolean match = uri.getPathSegments().size() < 4 || row.getAsLong("_id") == ContentUris.parseId(uri);
            Matcher term = TERM.matcher(selection == null ? "" : selection);
            // Terms are taken in order and each uses the next argument. Text between terms, such
            // as "and", is not read, so every term must hold.
            for (int arg = 0; match && term.find(); arg++) {
                // Values compare as strings, so an _id of 5 equals the argument "5" and a missing
                // column becomes "null".
                String value = String.valueOf(row.get(term.group(1)));
                String op = term.group(2).toLowerCase();
                if (op.equals("="))
                    match = value.equals(args[arg]);
                else
                    match = like(value, args[arg]) != op.startsWith("not");
            }
            if (match)
                result.add(row);
        }
        return result;
    }

    private static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = select(uri, selection, args);
        if (sortOrder != null) {
            // Only the first word of sortOrder names the column, and DESC anywhere reverses the
            // order; "date_modified DESC" puts the highest value first.
            final String column = sortOrder.trim().split("\\s+")[0];
            final int sign = sortOrder.toUpperCase().contains("DESC") ? -1 : 1;
            Collections.sort(found, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    Long x = a.getAsLong(column), y = b.getAsLong(column);
                    // Values sort as longs, with a missing value counted as 0; the sort is stable,
                    // so ties keep insertion order.
                    return sign * Long.compare(x == null ? 0 : x, y == null ? 0 : y);
                }
            });
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so later changes the caller makes to its object do not reach the
        // stored row.
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId++);
        rows(uri).add(row);
        // The returned uri is the table uri with the new id appended, which add parses back.
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        rows(uri).removeAll(found);
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        // Matching rows are changed in place, so later queries see the merged values.
        for (ContentValues row : found)
            row.putAll(values);
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
