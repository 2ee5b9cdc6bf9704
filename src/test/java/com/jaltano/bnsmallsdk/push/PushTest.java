/*
 * Drives BN_FirebaseMessagingService directly, as Android would. One test checks that a message
 * lacking a title or a body posts nothing. The other stores a new token in FirebaseMessagManager,
 * then posts a notification on NotificationUtils.CHANNEL_ID whose tap starts the game's launcher
 * activity. Under NAME_ASCENDING, "messageWithout…" sorts before "pushPosts…" because 'm' < 'p'.
 */
package com.jaltano.bnsmallsdk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push: Android hands BN_FirebaseMessagingService a token and messages. The posting test runs
 * last: FirebaseMessagManager keeps the first context it posts with.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {

    private static BN_FirebaseMessagingService service() {
        // Each call creates a fresh service, so the tests share only what the singletons hold.
        return Robolectric.buildService(BN_FirebaseMessagingService.class).create().get();
    }

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow of the app's NotificationManager records every notification posted,
        // which is how the tests count and read them.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageWithoutTitleAndBodyPostsNone() {
        // Neither a message with no notification part nor one with a title but an empty body may
        // post anything.
        service().onMessageReceived(new RemoteMessage(null));
        service().onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("标题", "", null)));
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushPostsNotificationThatOpensTheLauncherActivity() throws Exception {
        BN_FirebaseMessagingService service = service();
        service.onNewToken("token-1");
        assertEquals("token-1", FirebaseMessagManager.getInstance().getToken());
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("标题", "内容", null)));
        // The first notification recorded is the one this message posted.
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals(NotificationUtils.CHANNEL_ID, posted.getChannelId());
        assertEquals("内容", posted.extras.getString(Notification.EXTRA_TEXT));
        // Firing the tap intent makes Robolectric record the activity it starts, which
        // getNextStartedActivity then returns.
        posted.contentIntent.send();
        assertEquals("com.example.bngame.GameActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
