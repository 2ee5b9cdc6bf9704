/*
 * Receives Firebase Cloud Messaging callbacks and hands their results to the shared
 * FirebaseMessagManager singleton. A refreshed registration token is stored there. A message is
 * posted as a local notification only if it has a notification part with both a non-empty title
 * and a non-empty body. Deleted-message, upstream-sent and send-error callbacks only log.
 */
package com.jaltano.bnsmallsdk.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltano.bnsmallsdk.utils.SmallLog;

public class BN_FirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "BN_FirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SmallLog.show(TAG, "更新了 Token : " + token);
        // Writes the same field that FirebaseMessagManager.init fills from its async fetch, so
        // whichever of the two runs last decides what getToken returns.
        FirebaseMessagManager.getInstance().setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages carry no notification part, so this is null for them and nothing is
        // shown.
        RemoteMessage.Notification notification = message.getNotification();
        if(notification != null){
            SmallLog.show(TAG, "接收到 推送信息 Title : " + notification.getTitle() +" , Body : " + notification.getBody() + " , ChannelID : " + notification.getChannelId());
            // A message missing either the title or the body is logged above but never displayed.
            if(!TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())){
                FirebaseMessagManager.getInstance().sendNotification(getApplicationContext(), notification.getTitle(), notification.getBody());
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        SmallLog.show(TAG, "在FCM服务器 删除了 挂起的 消息");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        SmallLog.show(TAG, "上游消息已成功发送到GCM连接服务器时调用 msgId : " + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        SmallLog.show(TAG, "发送上游消息时发生错误时调用");
    }
}
