/*
 * Holds push state shared across the SDK in one eagerly created singleton: the current FCM token
 * and a lazily built NotificationUtils. init starts an asynchronous token fetch whose completion
 * callback writes the token field. Until that callback or onNewToken in the messaging service has
 * run, getToken returns an empty string. sendNotification builds a tap intent that opens the app's
 * launcher activity and passes it to NotificationUtils together with a random id.
 */
package com.jaltano.bnsmallsdk.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

public class FirebaseMessagManager {

    public final static FirebaseMessagManager instance = new FirebaseMessagManager();
    private final String TAG = "FirebaseMessagManager";
    /**
     * Starts empty rather than null, so callers can read it before any token has arrived.
     */
    private String token = "";
    private NotificationUtils notificationUtils;

    public static FirebaseMessagManager getInstance(){
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void init(Activity activity){

        try{
            //获取Token
            SmallLog.show(TAG, "init start");
            // The listener runs later on completion; a failed task is only logged and leaves any
            // earlier token in place.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                SmallLog.show(TAG, "getInstanceId failed : " + task.getException());
                                return;
                            }
                            InstanceIdResult instanceIdResult = task.getResult();
                            token = instanceIdResult.getToken();
                            SmallLog.show(TAG, "Token : " + token);
                        }
                    });
        }catch (Exception e){
            // Only exceptions thrown while starting the fetch land here; a failure of the fetch
            // itself is reported through the task instead.
            e.printStackTrace();
            SmallLog.show(TAG, "init Fail , " + e.getMessage());
        }
    }

    public void goGooglePlayServices(Activity activity){
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Lets Google Play services show its own prompt to install, update or enable itself when
        // it is missing or out of date on the device.
        googleAPI.makeGooglePlayServicesAvailable(activity);
    }

    public void sendNotification(Context context, String title, String content){
        // Random value from 0 to 999 used both as the PendingIntent request code and as the
        // notification id, so most pushes get their own notification. For example, 0.4237 gives
        // 423. Two pushes that draw the same number share one id, and the later one replaces the
        // earlier.
        int requestCode = (int)(Math.random() * 1000);

        String className = DeviceInfoManager.getInstance().getLauncherActivityNameByPackageName(context, context.getApplicationContext().getPackageName());
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
        // updates its extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Built once from the first context passed in, which also creates the channel, and reused
        // for every later push.
        if(notificationUtils == null){
            notificationUtils = new NotificationUtils(context);
        }
        notificationUtils.sendNotification(requestCode, title, content, pendingIntent);
    }
}
