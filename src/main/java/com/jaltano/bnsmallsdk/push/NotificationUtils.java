/*
 * Wraps a Context to build and post notifications for the app. On Android O and later, the
 * constructor registers a high-importance channel, and the builders on those versions are tied to
 * it. Older versions set the priority on the builder instead. Plain notifications use the default
 * sound and are dismissed on tap. The progress variant shows a bar out of 100 under the fixed id
 * 0. The NotificationManager is looked up once and cached for all posts.
 */
package com.jaltano.bnsmallsdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;

public class NotificationUtils  extends ContextWrapper {

    private static final String CHANNEL_NAME = "BN Notification";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
    private NotificationManager mManager;
    /**
     * Shared by the channel created in the constructor and the O+ builders; both must use the same
     * id or posts on O+ have no channel to go to.
     */
    public static final String CHANNEL_ID = "bn_game";

    public NotificationUtils(Context base) {
        super(base);
        // Channels exist only from API 26; the O+ builders reference CHANNEL_ID, so the channel
        // has to be registered before anything is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    private NotificationManager getManager() {
        // Lazily cached so the system service lookup happens once per instance.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        // VISIBILITY_SECRET keeps this channel's notifications off the secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getAudioAttributes();
        // Registering an id that already exists does not add a second channel, so building this
        // class more than once leaves one channel.
        getManager().createNotificationChannel(channel);
    }

    private NotificationCompat.Builder getNotification(String title , String content , PendingIntent pendingIntent){
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            // Before O there are no channels, so high priority on the builder plays the role of
            // the channel's high importance.
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(DeviceInfoManager.getInstance().getAppIcon(getApplicationContext()));
        builder.setLargeIcon(DeviceInfoManager.getInstance().getAppIconBitmap(getApplicationContext()));
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // Auto-cancel removes the notification once the user taps it and the content intent fires.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        return builder;
    }

    public void sendNotification(String title , String content , PendingIntent pendingIntent){
        NotificationCompat.Builder builder = getNotification(title, content, pendingIntent);
        // Fixed id 1, so each call of this overload replaces the notification shown by the
        // previous one.
        getManager().notify(1, builder.build());
    }

    public void sendNotification(int requestCode, String title , String content , PendingIntent pendingIntent){
        NotificationCompat.Builder builder = getNotification(title, content, pendingIntent);
        // The caller picks the id; posting again with an id that is still shown updates that
        // notification instead of adding one.
        getManager().notify(requestCode, builder.build());
    }

    public void sendNotificationProgress(String title , String content, int progress, PendingIntent pendingIntent, Bitmap icon){
        NotificationCompat.Builder builder = getNotificationProgress(title, content, progress, pendingIntent, icon);
        // Fixed id 0, so repeated calls update one notification in place as progress changes.
        getManager().notify(0, builder.build());
    }

    private NotificationCompat.Builder getNotificationProgress(String title , String content, int progress, PendingIntent pendingIntent, Bitmap icon){
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(DeviceInfoManager.getInstance().getAppIcon(getApplicationContext()));
        // A bitmap passed by the caller wins; null falls back to the bitmap from
        // DeviceInfoManager.
        builder.setLargeIcon(icon != null ? icon : DeviceInfoManager.getInstance().getAppIconBitmap(getApplicationContext()));
        // Only values from 1 to 99 draw a bar; 0, 100 and anything outside that range clear the
        // bar and switch the text to the completion message. For example, 42 shows 42 of 100,
        // while 0 shows as finished.
        if(progress > 0 && progress < 100){
            builder.setProgress(100, progress, false);
        }else{
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(true);
        // The timestamp is refreshed on each update, so the shown time tracks the latest progress.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);

        return builder;
    }
}
