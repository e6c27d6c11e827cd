/*
 * Collects the static helpers the app uses across its screens. They convert between pixels and
 * density-independent pixels, look up or insert files in the system media store, and read image
 * and video size, duration and rotation into a GalleryContentModel. They also do typed reads and
 * writes of the default shared preferences. Those preferences hold a short most-recent-first list
 * per media type and the app remembered for a chooser, which launchIntentWithChooser checks before
 * showing its dialog. Each export subfolder helper builds on getExportDirectory and tries to
 * create missing folders first. The pro status is cached in a static field of
 * WATERMARKManagerApplication and read lazily from secure preferences.
 */
package com.briderio.addremovewatermark.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briderio.addremovewatermark.FeatureFlags;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.MediaMetaData;
import com.briderio.addremovewatermark.model.MediaSelectionColumns;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members and no state of its own; shared state lives in preferences and in
 * WATERMARKManagerApplication.
 */
public class AppUtilities {
    /**
     * Divides by densityDpi / 160, so at 480 dpi the factor is 3 and 90 px gives 30 dp; the float
     * cast keeps a 240 dpi factor at 1.5 instead of integer division's 1.
     */
    public static float pxToDp(float px, Context context){
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Reads the display metrics from the application instance rather than a passed context, so the
     * application must already exist; the result is rounded, e.g. 10 dp at 240 dpi gives 15 px and
     * 3 dp at 213 dpi gives 3.99, rounded to 4.
     */
    static public int dpToPx(int dp) {
        return Math.round(dp * ((float) WATERMARKManagerApplication.getInstance().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Looks for a media store row whose data column equals the file's absolute path and builds a
     * content uri from its id. If no row exists but the file does, it inserts a row holding only
     * the path and returns the resolver's uri for it. Otherwise it returns null. The cursor is
     * closed on every branch before returning.
     */
    public static  Uri getMediaUri(Context context, int mediaType, File fileOnDisk)   {
        String filePath = fileOnDisk.getAbsolutePath();
        MediaSelectionColumns mediaSelectionColumns = new MediaSelectionColumns(mediaType);
        Uri contentURI = mediaSelectionColumns.getExternalContentURI();

        String idColumn = mediaSelectionColumns.getIDColumn();

        String dataColumn = mediaSelectionColumns.getDataColumn();

        // The path is passed as a selection argument for the ? placeholder, so quotes or other
        // characters in file names cannot break the query.
        Cursor cursor = context.getContentResolver().query(contentURI, new String[]{idColumn}, dataColumn + "=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The id is read before the cursor is closed; the projection has only the id column,
            // so getColumnIndex finds it at index 0.
            int id = cursor.getInt(cursor.getColumnIndex(idColumn));
            cursor.close();
            // 70 is the video media type
            return Uri.withAppendedPath(Uri.parse("content://media/external/" + (mediaType == 70 ? "video" : "images") + "/media"), "" + id);
        }
        else if (fileOnDisk.exists()) {
            if (cursor != null) cursor.close();
            // Only the path is written; the media store assigns the id of the new row.
            ContentValues values = new ContentValues();
            values.put(dataColumn, filePath);
            return context.getContentResolver().insert(contentURI, values);
        }
        else {
            if (cursor != null) cursor.close();
            return null;
        }
    }
    /**
     * Tries the file as an image first and, on an exception, as a video. It mutates and returns
     * the same model, or returns null when neither attempt yields a size.
     */
    public static GalleryContentModel loadResolution(Context context, GalleryContentModel galleryContentModel)  {
        try {
            android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only fills outWidth and outHeight without allocating pixel memory,
            // so even large images are cheap to measure.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(galleryContentModel.ContentPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // BitmapFactory reports -1 for a file it cannot decode instead of throwing, so an
            // unreadable or non-image file returns null here and never reaches the video fallback.
            if (width == -1 || height == -1) {
                return null;
            }
            galleryContentModel.Resolution = String.format("",width,height);
            // setIsPortrait is handed the Resolution just assigned, so it must run after that
            // assignment.
            galleryContentModel.setIsPortrait(galleryContentModel.Resolution);
            return galleryContentModel;
        } catch (Exception ex) {
            AppUtilities.logException(ex);
            try {
                // Reached only when image decoding threw; the file is then parsed as a video to
                // get its width and height.
                MediaMetaData mediaMetaData = new VideoMetadataParser().parseMetadata(galleryContentModel.ContentPath);
                galleryContentModel.Resolution = String.format("",mediaMetaData.VideoResolution.x, mediaMetaData.VideoResolution.y);
                galleryContentModel.setIsPortrait(galleryContentModel.Resolution);
                return galleryContentModel;
            } catch (Exception exception) {
                AppUtilities.logException(exception);
                return null;
            }
        }
    }



    /**
     * Every log line of the app goes out under the same tag, so a single logcat filter catches
     * them all.
     */
    public static void logMessage(String message) {
        Log.i("AddRemoveWatermark", message);
    }

    /**
     * Passing the exception as the throwable argument makes the log carry its stack trace, not
     * only its message.
     */
    public static void logException(Exception ex) {
        Log.e("AddRemoveWatermark", ex.toString(), ex);
    }

    /**
     * The default value also chooses the type: its runtime class picks which typed getter runs. A
     * null default or one of any other type returns "" without reading anything. A stored value
     * whose type differs from the default's makes SharedPreferences throw ClassCastException.
     * Callers cast the result back, as launchIntentWithChooser does with (String).
     */
    public static Object getPreference(String prefKey, Object defaultVal) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        if (defaultVal  instanceof String) {
            return preferences.getString(prefKey, defaultVal.toString());
        }
        else if (defaultVal instanceof Integer) {
            return preferences.getInt(prefKey, (Integer)defaultVal);
        }
        else if (defaultVal instanceof Float) {
            return preferences.getFloat(prefKey, (Float)defaultVal);
        }
        else if (defaultVal instanceof Boolean) {
            return preferences.getBoolean(prefKey, (Boolean)defaultVal);
        }
        else if (defaultVal instanceof  Long) {
            return preferences.getLong(prefKey, (Long)defaultVal);
        }
        else {
            return "";
        }
    }
    /**
     * Only 71 maps to the images folder; every other value, including the GIF type 73, maps to the
     * videos folder.
     */
    public static String getMediaFolder(int mediaType, Context context) {
        // 71 is the image media type
        if (mediaType == 71) {
            return getImagesFolder(context);
        }
        else {
            return getVideosFolder(context);
        }
    }

    /**
     * Splits the time by taking whole hours, subtracting them, then whole minutes, then seconds.
     * For example 3,725,000 ms gives 1 hour, leaves 125,000 ms, gives 2 minutes, leaves 5,000 ms
     * and gives 5 seconds. Any leftover milliseconds are dropped. A negative input is logged and
     * returns "00".
     */
    public static String formatDuration(long durationInMillis) {
        if (durationInMillis < 0) {
            logException(new Exception(" getDurationBreakdown millis:" + durationInMillis));
            return "00";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(durationInMillis);
        durationInMillis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
        durationInMillis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis);
        // The three-part form is chosen only from one full hour upward; shorter durations use
        // minutes and seconds alone. The US locale keeps the digits Western whatever the device
        // language.
        if (hours > 0) {
            return String.format(getUsLocale(), "", hours, minutes, seconds);
        } else {
            return String.format(getUsLocale(),  "", minutes, seconds);
        }
    }
    /**
     * XORs each character with a key character, restarting the key when it runs out, so a key "ab"
     * over five characters uses a,b,a,b,a. Since XOR undoes itself, running the result through
     * again with the same key restores the input. A null argument returns null. An empty key makes
     * keys[0] throw, which the catch turns into null. An empty str returns an empty string.
     */
    private static String xorCombine(String str, String key) {
        if (str == null || key == null) {
            return null;
        }
        try {
            char[] keys = key.toCharArray();
            char[] msgs = str.toCharArray();
            int msgsLen = msgs.length;
            int keysLen = keys.length;
            char[] retBytes = new char[msgsLen];
            int i, k;
            for (i = 0, k = 0; i < msgsLen; i++, k++) {
                if (k >= keysLen) {
                    k = 0;
                }
                retBytes[i] = (char) (msgs[i] ^ keys[k]);
            }
            return new String(retBytes);
        }
        catch (Exception exception) {
            return null;
        }
    }

    public static Locale getUsLocale() {
        return Locale.US;
    }

    /**
     * Keeps a most-recent-first list of at most three entries per media type in PreferenceStore.
     * For example, with [A,B,C] stored, adding B moves it to the front, giving [B,A,C]. Adding a
     * new D gives [D,A,B,C], and then the last entry is dropped, leaving [D,A,B]. A model with no
     * path is logged and ignored.
     */
    public static <T extends  GalleryContentModel> void updateRecentMediaList(int mediaType, T galleryContentModel)  {
        if (galleryContentModel == null || galleryContentModel.ContentPath == null || galleryContentModel.ContentPath.length() == 0) {
            logException(new Exception("updateRecentMediaList galleryContentModel is null"));
            return;
        }
        boolean listContainsModel = false;
        int existingItemIndex = -1;
        // 71 is the image media type, 73 GIF
        ArrayList<T> galleryItems = (ArrayList<T>)  PreferenceStore.getList(mediaType == 71 ? Constants.PreferenceRecentImages : mediaType == 73 ? Constants.PreferenceRecentGIFs : Constants.PreferenceRecentVideos);
        if (galleryItems != null) {
            // A stored entry with a null ContentPath throws here. The catch logs it and leaves
            // existingItemIndex at -1, so the incoming model is added as a new entry.
            try {
                for (int index = 0; index < galleryItems.size(); ++index) {
                    if (galleryItems.get(index).ContentPath.equals(galleryContentModel.ContentPath)) {
                        existingItemIndex = index;
                        break;
                    }
                }
            }
            catch (Exception ex) {
                logException(ex);
            }
            if (existingItemIndex > -1) {
                // An entry already at index 0 stays in place and keeps its old GalleryItemId. A
                // moved entry keeps its stored object but takes the incoming GalleryItemId.
                if (existingItemIndex > 0) {
                    T galleryItem = galleryItems.get(existingItemIndex);
                    galleryItems.remove(existingItemIndex);
                    galleryItem.GalleryItemId = galleryContentModel.GalleryItemId;
                    galleryItems.add(0, galleryItem);
                }
                listContainsModel = true;
            }
        }
        else {
            galleryItems = new ArrayList<>();
        }
        if (!listContainsModel) {
            galleryItems.add(0, galleryContentModel);
        }
        // Only one entry is removed, so the cap of three holds as long as each stored list is at
        // most three long before this call.
        if (galleryItems.size() > 3) {
            galleryItems.remove(galleryItems.size() - 1);
        }
        PreferenceStore.putList(mediaType == 71 ? Constants.PreferenceRecentImages : mediaType == 73 ? Constants.PreferenceRecentGIFs : Constants.PreferenceRecentVideos, galleryItems);
    }
    /**
     * The window token comes from the passed view, so that view must be attached to the window
     * that shows the keyboard. The manager lookup is null-checked before use.
     */
    static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets only the start-side margin, right under right-to-left layout and left otherwise; the
     * other side's margin is left as it was.
     */
    public static void setEndMargin(Context context, ViewGroup.MarginLayoutParams layoutParams, int spacing) {
        Configuration configuration = context.getResources().getConfiguration();

        // Layout direction is available from API 17 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean isRightToLeft = configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (isRightToLeft) {
                layoutParams.rightMargin = spacing;
            }
            else {
                layoutParams.leftMargin = spacing;
            }
        }
        // Older versions are treated as left-to-right
        else {
            layoutParams.leftMargin = spacing;
        }
    }

    /**
     * Launches an external package which can perform the required action.
     *
     * @param context - Activity context
     * @param action - Intent action
     * @param mediaUri - Uri of media
     * @param mimeType - MimeType
     * @param title - Title for the chooser
     * @param startResultActivityRequestCode - StartActivityForResult Request code
     * @param beforeLaunchCallback - Callback before launching Intent
     * @param failureMessage - Message shown when the chosen activity cannot be started
     * @param intent - Intent to launch, or null to create a new one
     */
    public static void launchIntentWithChooser(final Context context, final String action, final Uri mediaUri,
                                               final
                                               String mimeType, String title, final int startResultActivityRequestCode,
                                               Runnable beforeLaunchCallback, String failureMessage, final Intent intent) {
        // Reads the package the user asked to reuse for this action and MIME type. Only the text
        // before the first comma is compared with each handler's package; when nothing is stored,
        // the length check skips the match.
        String currentPackage = (String) getPreference(action + "" + mimeType, "");
        Intent detectorIntent = new Intent(action);
        if (mimeType.length() > 0) {
            detectorIntent.setType(mimeType);
        }
        if (mediaUri != null) {
            detectorIntent.setData(mediaUri);
        }
        final PackageManager packageManager = context.getPackageManager();
        // When no default-category activity can handle the intent, this throws
        // ActivityNotFoundException before any dialog appears, so callers must be ready to catch
        // it.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(detectorIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() <= 0) {
            throw new ActivityNotFoundException();
        }
        ArrayList<ShareTarget> shareTargets = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (currentPackage.length() > 0 && resolveInfo.activityInfo.packageName.equalsIgnoreCase(currentPackage.split(",")[0])) {
                // Reuses the caller's intent when one is given, so extras placed on it earlier
                // travel along. Its action, type, data and component are overwritten, and setFlags
                // replaces any flags it had.
                Intent newIntent = intent ==  null ? new Intent() : intent;
                newIntent.setAction(action);
                if (mimeType.length() > 0) {
                    newIntent.setType(mimeType);
                }
                if (mediaUri != null) {
                    newIntent.setData(mediaUri);
                }
                newIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The target's "package:activity" is stored on the application object before the
                // launch.
                WATERMARKManagerApplication.getInstance().pendingMessage = resolveInfo.activityInfo.packageName + ":" + resolveInfo.activityInfo.name;
                if (beforeLaunchCallback != null) {
                    beforeLaunchCallback.run();
                }
                try {
                    // A request code of -1 means a plain start. Any other code needs an Activity
                    // context, since the cast fails for other contexts.
                    if (startResultActivityRequestCode == -1) {
                        context.startActivity(newIntent);
                    }
                    else {
                        ((Activity)context).startActivityForResult(newIntent, startResultActivityRequestCode);
                    }
                    // A successful direct launch of the remembered app ends the method without
                    // showing the chooser.
                    return;
                }
                catch (ActivityNotFoundException exception) {
                }
                // When the remembered app fails to start, the user sees the failure message with
                // the app's label, and pressing OK clears the stored choice. The loop then goes
                // on, so this app is still listed in the chooser shown afterwards.
                if (failureMessage.length() > 0) {
                    AlertDialogs.showMessageWithCallback(context,"",String.format(failureMessage, resolveInfo.loadLabel(packageManager)), context.getString(R.string.all_ok), new Runnable() {
                        @Override
                        public void run() {
                            putPreference(action + "" + mimeType, "");
                        }
                    });
                }
            }
            String packageName = resolveInfo.activityInfo.packageName;
            CharSequence label;
            // The app's own package is listed under its own label. Other packages sharing the
            // com.briderio prefix are hidden whenever more than one handler exists.
            if (packageName.equals("com.briderio.addremovewatermark")) {
                label = context.getString(R.string.all_media_selector_name);
            }
            else if (resolveInfoList.size() > 1 && packageName.startsWith("com.briderio")) {
                continue;
            }
            else {
                label = resolveInfo.loadLabel(packageManager);
            }
            Drawable icon = resolveInfo.loadIcon(packageManager);
            shareTargets.add(new ShareTarget(label.toString(), icon,packageName,resolveInfo.activityInfo.name));
        }
        // Fixed into an array so the adapter rows and the click listener's item index refer to the
        // same order.
        final ShareTarget[] targets = shareTargets.toArray(new ShareTarget[shareTargets.size()]);

        ListAdapter adapter = new ArrayAdapter<ShareTarget>(context, android.R.layout.select_dialog_item,
                android.R.id.text1, targets) {
            // Each row gets the target's icon at 25 dp, half of 50 dp, and 2.5 dp of padding,
            // truncated to whole pixels; at density 3 that is a 75 px icon and 7 px of padding.
            // setCompoundDrawables draws the icon with the bounds set here, so they must be set
            // first.
            public View getView(int position, View convertView, ViewGroup parent){
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView textView = v.findViewById(android.R.id.text1);
                //Put the image on the TextView
                int imageSize = (int) ((50 * context.getResources().getDisplayMetrics().density) * 0.5);
                targets[position].icon.setBounds(0,0,imageSize, imageSize);
                textView.setCompoundDrawables(targets[position].icon, null, null, null);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density);
                int dpAdjusted = (int) (dp5 * 0.5);
                textView.setCompoundDrawablePadding(dpAdjusted);

                return v;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The checkbox is the dialog's custom view. If it is ticked when an app is picked, that
        // package is saved so a later call can launch it directly.
        final CheckBox sameAppCheckbox = new CheckBox(context);
        sameAppCheckbox.setText(R.string.message_use_same_application);
        builder.setView(sameAppCheckbox);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            // Builds and starts the launch intent the same way as the direct path above, but for
            // the picked row, and runs beforeLaunchCallback just before starting it.
            public void onClick(DialogInterface dialog, int item) {
                if (sameAppCheckbox.isChecked()) {
                    putPreference(action + "," + mimeType, targets[item].packageName);
                }
                dialog.dismiss();
                Intent newIntent = intent ==  null ? new Intent() : intent;
                newIntent.setAction(action);
                if (mimeType.length() > 0) {
                    newIntent.setType(mimeType);
                }
                if (mediaUri != null) {
                    newIntent.setData(mediaUri);
                }
                newIntent.setClassName(targets[item].packageName,targets[item].activityName);
                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                WATERMARKManagerApplication.getInstance().pendingMessage = targets[item].packageName + ":" + targets[item].activityName;

                if (beforeLaunchCallback != null) {
                    beforeLaunchCallback.run();
                }
                try {
                    if (startResultActivityRequestCode == -1) {
                        context.startActivity(newIntent);
                    }
                    else {
                        ((Activity)context).startActivityForResult(newIntent, startResultActivityRequestCode);
                    }
                }
                catch (ActivityNotFoundException exception) {
                    if (failureMessage.length() > 0) {
                        AlertDialogs.showMessageWithCallback( context,"",String.format(failureMessage, targets[item].label), context.getString(R.string.all_ok), new Runnable() {
                            @Override
                            public void run() {
                                putPreference(action + "," + mimeType, "");
                            }
                        });
                    }
                }
            }
        });
        // show returns at once, so this method finishes before the user picks anything. Launching,
        // saving the choice and the callback all happen later in onClick.
        builder.create().show();
    }

    /**
     * Holds what one chooser row shows and launches. toString returns the label because
     * ArrayAdapter puts an item's toString into the text1 view.
     */
    static class ShareTarget {
        final String label;
        final Drawable icon;
        final String packageName;
        final String activityName;
        ShareTarget(String label, Drawable icon, String packageName, String activityName) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.activityName = activityName;
        }
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Asks the media scanner to index each path, with null MIME types so it infers them. For any
     * path that comes back with a null uri, it falls back to a scan-file broadcast for that file.
     * Exceptions from the broadcast are swallowed, so one failure does not affect other paths.
     */
    public static void scanMediaFiles(final Context context, final
        String[] outputList) {
        MediaScannerConnection.scanFile(context, outputList, null,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {}
                    public void onScanCompleted(final String scannedPath, final Uri uri) {
                        if (uri == null) {
                            try {
                                Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri fileContentUri = Uri.fromFile(new File(scannedPath));
                                mediaScanIntent.setData(fileContentUri);
                                context.sendBroadcast(mediaScanIntent);
                            }
                            catch (Exception exception) {}
                        }
                    }
                });
    }

    /**
     * Raises the view in its parent's drawing order. On KitKat and older it also requests layout
     * and a redraw, so the new order is shown.
     */
    public static void bringToFrontAndRefresh(View view) {
        view.bringToFront();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            view.requestLayout();
            view.invalidate();
        }
    }


    /**
     * getFontsDirectory first tries to create the folder. The result is true only for a directory
     * that has no entries or cannot be listed. If the path is not a directory, for example because
     * creation failed, the result is false.
     */
    public static boolean isFontsDirEmpty(Context context) {
        File fontsDir = new File(AppUtilities.getFontsDirectory(context));
        if (fontsDir.isDirectory()) {
            File[] files = fontsDir.listFiles();
            if (files == null || files.length == 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * True when at least one activity matching the default category can handle the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Trims first, so " 2.5 " passes. Any form Double.parseDouble accepts counts, including "NaN"
     * and "1e3". A null argument throws NullPointerException, because only NumberFormatException
     * is caught.
     */
    public static boolean isDecimalString(String decimalText) {
        try {
            Double.parseDouble(decimalText.trim());
            return true;
        }
        catch (NumberFormatException formatException) {
            return false;
        }
    }

    /**
     * Removes only the first element equal to element and returns a new array of the same runtime
     * component type. For example, removing b from [a,b,c] copies [a], then copies c to index 1,
     * giving [a,c]. If nothing matches, or the array is empty, the same array instance is
     * returned. A null entry checked before a match throws on equals.
     */
    public static <T> T[] removeFromArray(T[] array, Object element) {
        if (array.length > 0) {
            int foundIndex = -1;
            for (int idx = 0; idx < array.length; ++idx) {
                if (array[idx].equals(element)) {
                    foundIndex = idx;
                    break;
                }
            }
            if (foundIndex >= 0) {
                Class<?> componentType = array.getClass().getComponentType();
                @SuppressWarnings("unchecked") T[] newArray = (T[])Array.newInstance(componentType, array.length - 1);
                // Removing the only element yields an empty array and skips both copies.
                if (newArray.length > 0) {
                    System.arraycopy(array, 0, newArray, 0, foundIndex);
                    System.arraycopy(array, foundIndex + 1, newArray, foundIndex, newArray.length - foundIndex);
                }
                return newArray;
            }
            else {
                return array;
            }
        }
        else {
            return array;
        }
    }

    /**
     * Reads height, width, rotation and, when the model has none, duration with
     * MediaMetadataRetriever. A missing duration is forced into the catch by a thrown exception,
     * where VideoMetadataParser supplies size, rotation and duration instead. The retriever is
     * released on each path. The same model is returned, or null when size is missing or both
     * readers fail.
     */
    public static GalleryContentModel loadVideoMetadata(Context context, GalleryContentModel galleryContentModel)  {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(galleryContentModel.ContentPath);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width  = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (galleryContentModel.DurationInMillis <= 0) {
                String dur = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (dur != null) {
                    // A non-numeric duration, or one beyond int range, throws
                    // NumberFormatException and so leads to the fallback parser.
                    long duration = Integer.parseInt(dur);
                    if (duration > 0) {
                        galleryContentModel.DurationInMillis = duration;
                    }
                }
            }
            // Missing width or height returns null at once, without trying the fallback parser.
            if (width == null || height == null) {
                mediaMetadataRetriever.release();
                return null;
            }
            else {
                galleryContentModel.Resolution = String.format("",width, height);
                galleryContentModel.setIsPortrait(galleryContentModel.Resolution);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // A null rotation string makes isIntegerString throw NullPointerException,
                    // which also sends control to the fallback parser.
                    if (AppUtilities.isIntegerString(orientation)) {
                        galleryContentModel.Rotation = Integer.parseInt(orientation);
                    }
                }
                mediaMetadataRetriever.release();
                if (galleryContentModel.DurationInMillis <= 0) {
                    throw new Exception("Use ffmpeg to determine Duration");
                }
                else {
                    return galleryContentModel;
                }
            }

        }
        catch ( Exception ex) {
            // The retriever may already be released when the duration check threw after release,
            // so this second release is guarded in case it fails and would otherwise skip the
            // fallback.
            try {
                mediaMetadataRetriever.release();
            }
            catch (Exception releaseException) {}
            logException(ex);
            try {
                MediaMetaData mediaMetaData = new VideoMetadataParser().parseMetadata(galleryContentModel.ContentPath);
                galleryContentModel.Resolution = String.format("",mediaMetaData.VideoResolution.x, mediaMetaData.VideoResolution.y);
                galleryContentModel.Rotation = mediaMetaData.Rotation;
                galleryContentModel.setIsPortrait(galleryContentModel.Resolution);
                // The parser's duration is multiplied by 1000 and cast to long, so a value of 12
                // becomes 12000 ms.
                galleryContentModel.DurationInMillis = (long)(1000 * mediaMetaData.VideoDuration);
                return galleryContentModel;
            }
            catch (Exception exception) {
                logException(exception);
                return null;
            }
        }
    }

    /**
     * A dot-prefixed folder inside the export directory. The mkdirs result is not checked, so the
     * path is returned even if the folder could not be made.
     */
    public static String getFontsDirectory(Context context) {
        String dir = getExportDirectory(context) + File.separator + ".fonts";
        File newMediaDir = new File(dir);
        if (!newMediaDir.exists()) {
            newMediaDir.mkdirs();
        }
        return newMediaDir.getAbsolutePath();
    }
    /**
     * Stores the status as a decimal string under "GDPRConsentRequired" and updates the cached
     * static, so isProVersion sees the new value without reading storage again.
     */
    public static void setGdprConsent(final int status) {
        SecurePreferences preferences = new SecurePreferences(WATERMARKManagerApplication.getInstance(), "my-preferences", "", true);
        preferences.put("GDPRConsentRequired", status+"");
        WATERMARKManagerApplication.appVersionStatus = status;
    }



    /**
     * Picks the typed setter from the value's runtime class. A null value or an unsupported type
     * writes nothing, though apply still runs. apply updates memory at once and writes to disk in
     * the background.
     */
    public static void putPreference(String prefKey, Object prefVal)  {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        if (prefVal  instanceof String) {
            editor.putString(prefKey, prefVal.toString());
        }
        else if (prefVal instanceof Integer) {
            editor.putInt(prefKey, (Integer) prefVal);
        }
        else if (prefVal instanceof Float) {
            editor.putFloat(prefKey, (Float) prefVal);
        }
        else if (prefVal instanceof Boolean) {
            editor.putBoolean(prefKey, (Boolean)prefVal);
        }
        else if (prefVal instanceof Long) {
            editor.putLong(prefKey, (Long)prefVal);
        }
        editor.apply();
    }


    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true below Marshmallow, where permissions are granted at install time, and also for
     * a null context, a null array or an empty array. Otherwise it returns false at the first
     * permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Trims first and accepts only values in int range, so "3000000000" fails. A null argument
     * throws NullPointerException rather than returning false.
     */
    public static boolean isIntegerString(String integerText) {
        try {
            Integer.parseInt(integerText.trim());
            return true;
        }
        catch (NumberFormatException formatException) {
            return false;
        }
    }


    public static String getImagesFolder(Context context) {
        String dir = getExportDirectory(context) + File.separator + "Images";
        File newMediaFolder = new File(dir);
        if (!newMediaFolder.exists()) {
            newMediaFolder.mkdirs();
        }
        return newMediaFolder.getAbsolutePath();
    }


    /**
     * With the feature flag on, secure preferences are read only while the cached status is still
     * undetermined. A missing key keeps it undetermined, so the next call reads again, and a
     * non-numeric stored value throws NumberFormatException. With the flag off, TrialVersion is
     * written to the cache on every call. The result compares the cached status with PROVersion.
     */
    public static boolean isProVersion() {
        if (FeatureFlags.ENABLED) {
            if (WATERMARKManagerApplication.appVersionStatus == Constants.AppVersions.StatusNotDetermined) {
                SecurePreferences secureSharedPreferences = new SecurePreferences(WATERMARKManagerApplication.getInstance(), "my-preferences","",true);
                WATERMARKManagerApplication.appVersionStatus = secureSharedPreferences.get("GDPRConsentRequired") == null ? Constants.AppVersions.StatusNotDetermined : Integer.valueOf(secureSharedPreferences.get("GDPRConsentRequired"));
            }
        }
        else {
            WATERMARKManagerApplication.appVersionStatus = Constants.AppVersions.TrialVersion;
        }
        return WATERMARKManagerApplication.appVersionStatus ==  Constants.AppVersions.PROVersion;
    }

    /**
     * The root for every export subfolder: the external storage root plus a folder named by a
     * string resource. As with the subfolders, creation is attempted but its result is not
     * checked.
     */
    public static String getExportDirectory(Context context) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.all_export_directory_name);
        File newMediaFolder = new File(dir);
        if (!newMediaFolder.exists()) {
            newMediaFolder.mkdirs();
        }
        return newMediaFolder.getAbsolutePath();
    }

    /**
     * Uses File(parent, child) instead of string concatenation, which gives the same kind of path
     * as the other folder helpers.
     */
    public static String getLogosDirectory(Context context) {
        String dir = getExportDirectory(context);
        File newMediaDir = new File(dir, ".prefabLOGOS");
        if (!newMediaDir.exists()) {
            newMediaDir.mkdirs();
        }
        return newMediaDir.getAbsolutePath();
    }

    public static String getTrashDirectory(Context context) {
        String dir = getExportDirectory(context) + File.separator + ".trash";
        File newMediaDir = new File(dir);
        if (!newMediaDir.exists()) {
            newMediaDir.mkdirs();
        }
        return newMediaDir.getAbsolutePath();
    }


    public static String getVideosFolder(Context context) {
        String dir = getExportDirectory(context) + File.separator + "Videos";
        File newMediaDir = new File(dir);
        if (!newMediaDir.exists()) {
            newMediaDir.mkdirs();
        }
        return newMediaDir.getAbsolutePath();
    }

    /**
     * The device_type resource is chosen by resource qualifiers; any value other than "PHONE", in
     * any letter case, counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        return !(context.getResources().getString(R.string.device_type).equalsIgnoreCase("PHONE"));
    }
}
