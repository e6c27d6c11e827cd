/*
 * Posts and cancels app notifications through the system NotificationManager, with this object
 * serving as the Context for the builders. Construction registers one channel on Android 8.0 and
 * later, and both show methods post under that channel's id, so the id strings must stay
 * identical. Callers choose the notification id: posting again with the same id replaces the
 * earlier notification, and cancelNotification removes it.
 */
package com.briderio.addremovewatermark.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.briderio.addremovewatermark.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    /**
     * Registers notification channels, which can be used later by individual notifications.
     *
     * @param base The context
     */
    public NotificationHelper(Context base) {
        super(base);

        // NotificationChannel exists only from API 26, so older devices skip channel setup and
        // rely on the settings made in the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    /**
     * Looks up the service on first use and caches it in notificationManager for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Registers notification channels, which can be used later by individual notifications.
     *
     */
    public void createChannel() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel("com.briderio.addremovewatermark.ANDROID",
                "Acme Apps", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        androidChannel.setSound(alarmSound, audioAttributes);

        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Once a channel with this id exists, the platform keeps its sound, light and vibration
        // settings, so later edits to them here do not reach devices that already created it.
        getNotificationManager().createNotificationChannel(androidChannel);

    }

    public void cancelNotification(int id){
        getNotificationManager().cancel(id);
    }

    public void showNotification(String title, String message, PendingIntent contentIntent, int notificationId) {

        // This channel id must match the one registered in createChannel, or on API 26 and later
        // the notification is not shown.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "com.briderio.addremovewatermark.ANDROID");
        notification.setContentIntent(contentIntent);
        notification.setContentTitle(title);
        notification.setContentText(message);
        notification.setSmallIcon(R.drawable.ic_notification);
        // Tapping the notification fires contentIntent and then dismisses it.
        notification.setAutoCancel(true);
        notification.setColor(Color.parseColor("#0a7467"));

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's sound applies only below API 26; from API 26 the channel's sound is used.
        notification.setSound(sound, AudioManager.STREAM_NOTIFICATION);

        getNotificationManager().notify(notificationId, notification.build());
    }

    /**
     * Suited to repeated calls with the same notificationId, each updating one notification in
     * place.
     */
    public void showProgressNotification(String title, String message, PendingIntent contentIntent, long startTime, int progress, boolean autoCancel, boolean useProgressAnimation, int notificationId) {

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "com.briderio.addremovewatermark.ANDROID");
        notification.setContentIntent(contentIntent);
        notification.setContentTitle(title);
        notification.setContentText(message);
        // The animated icon and the ongoing flag go together, so while useProgressAnimation is
        // true the user cannot swipe the notification away.
        notification.setSmallIcon(useProgressAnimation ? R.drawable.ongoing_animation : R.drawable.ic_notification);
        notification.setAutoCancel(autoCancel);
        notification.setOngoing(useProgressAnimation);
        notification.setWhen(startTime);
        // Keeps repeated updates under the same id from replaying the sound each time.
        notification.setOnlyAlertOnce(true);
        // A maximum of 100 makes progress a percentage, e.g. 45 fills the bar to 45%; false keeps
        // the bar determinate.
        notification.setProgress(100, progress, false);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setSound(sound, AudioManager.STREAM_NOTIFICATION);

        getNotificationManager().notify(notificationId, notification.build());

    }


}
