package com.example.bngame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltano.bnsmallsdk.push.BN_FirebaseMessagingService;
import com.jaltano.bnsmallsdk.push.FirebaseMessagManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push: Android's part. It creates the SDK's messaging service as it would when FCM
 * delivers, hands it a new token and messages, and looks at the notifications posted; a line's
 * code is how many notifications the message posted (for the token, 1 when the SDK kept it; for
 * the tap, 1 when an activity opened).
 */
public class PushJobs {

    public static void play(Host host) throws Exception {
        Application app = host.activity.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        BN_FirebaseMessagingService service = Robolectric.buildService(BN_FirebaseMessagingService.class).create().get();

        service.onNewToken("fcm-token-example-1");
        String token = FirebaseMessagManager.getInstance().getToken();
        Host.print("push", "onNewToken", "fcm-token-example-1".equals(token) ? 1 : 0, "token " + token);

        int before = notifications.size();
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("星星消消乐", "体力已回满，快来闯关！", null)));
        Notification posted = null;
        for (Notification n : notifications.getAllNotifications()) {
            if ("星星消消乐".equals(n.extras.getString(Notification.EXTRA_TITLE))) posted = n;
        }
        Host.print("push", "onMessageReceived title+body", notifications.size() - before, posted.extras.getString(Notification.EXTRA_TITLE)
                + " / " + posted.extras.getString(Notification.EXTRA_TEXT) + " on channel " + posted.getChannelId());
        // The user taps it.
        shadowOf(app).clearNextStartedActivities();
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Host.print("push", "tap the notification", opened == null ? 0 : 1, "opens " + (opened == null ? null : opened.getComponent().getClassName()));

        before = notifications.size();
        service.onMessageReceived(new RemoteMessage(null));
        Host.print("push", "onMessageReceived data only", notifications.size() - before, "notifications showing " + notifications.size());
        // The sender left out the body.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("每日奖励", "", null)));
        Host.print("push", "onMessageReceived without body", notifications.size() - before, "notifications showing " + notifications.size());
    }
}
