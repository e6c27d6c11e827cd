/*
 * Groups of integer codes shared across the app: toast kinds, preference keys, filter actions,
 * logo removal modes, action messages, notification ids, app versions, consent states and
 * animation directions. Values are distinct only within a group and repeat across groups, so a
 * code has meaning only together with its group.
 */
package com.briderio.addremovewatermark.model;

public class Constants {

    public static final int ToastTypeSuccess = 1;
    public static final int ToastTypeInfo = 2;
    public static final int ToastTypeWarning = 3;
    public static final int ToastTypeError = 4;

    // Activity.RESULT_FIRST_USER: neither RESULT_OK (-1) nor RESULT_CANCELED (0).
    public static final int RESULT_REPROCESS = 1;

    /**
     * Preference keys for the lists of recent images, videos and GIFs.
     */
    public static final String PreferenceRecentImages = "recent_images";
    public static final String PreferenceRecentVideos = "recent_videos";
    public static final String PreferenceRecentGIFs = "recent_gifs";

    /**
     * Filter action codes run from 1 to 20 with no gaps; a new code needs a value not already used
     * in this group.
     */
    public static final int FilterTypeText = 1;
    public static final int FilterTypeImage = 2;
    public static final int FilterTypeGIF = 3;
    public static final int FilterTypeTextColorSelected = 4;
    public static final int FilterTypeTextShadowSelected = 5;
    public static final int FilterTypeTextDecreaseSize = 6;
    public static final int FilterTypeTextIncreaseSize = 7;
    public static final int FilterTypeTextFontSelected = 8;
    public static final int FilterTypeTextSelected = 9;
    public static final int FilterTypeDeleted = 10;
    public static final int FilterTypeAnimate = 11;
    public static final int FilterTypeDuration = 12;
    public static final int FilterTypeOpacity = 13;
    public static final int FilterTypeShowMainArea = 14;
    public static final int FilterTypeShowTextArea = 15;
    public static final int FilterTypeShowImageArea = 16;
    public static final int FilterTypeShowGIFArea = 17;
    public static final int FilterTypeRotate = 18;
    public static final int FilterTypeResetRotate = 19;
    public static final int FilterTypeFlip = 20;

    // Small values, so they never equal the R.id values handleEditAction also receives.
    public static final int RemoveLOGOFilterDelogo = 1;
    public static final int RemoveLOGOFilterCrop = 2;
    public static final int RemoveLOGOFilterDeLOGOUsingRectangle = 3;
    public static final int RemoveLOGOFilterDeLOGOUsingPath = 4;
    public static final int RemoveLOGOFilterZoomPreview = 5;
    public static final int RemoveLOGOFilterUnZoomPreview = 6;

    /**
     * Show and hide come in pairs, with odd values for show and even values for hide.
     */
    public static final int ActionMessageShowAddButton = 1;
    public static final int ActionMessageHideAddButton = 2;
    public static final int ActionMessageShowDeleteButton = 3;
    public static final int ActionMessageHideDeleteButton = 4;

    /**
     * The two ids differ, so posting one notification never replaces the other.
     */
    public static final int VideoProcessingNotificationId = 1001;
    public static final int VideoProcessedNotificationId = 1002;

    public static class AppVersions {
        /**
         * Zero matches the value an unset int field starts with.
         */
        public static final int StatusNotDetermined = 0;
        public static final int TrialVersion = 1;
        public static final int PROVersion = 2;
    }

    // Stored in "gdpr_consent", whose default 0 means never asked.
    public static class ConsentConstants {
        public static final int ConsentNotApplicable = 1;
        public static final int ConsentGranted = 2;
        public static final int ConsentNotGranted = 3;
        public static final int ConsentStatusNotKnown = 4;
    }

    // 0 = no animation.
    public static class AnimationDirections {
        public static final int LeftToRight = 1;
        public static final int RightToLeft = 2;
        public static final int BottomToTop = 3;
        public static final int TopToBottom = 4;
    }
}
