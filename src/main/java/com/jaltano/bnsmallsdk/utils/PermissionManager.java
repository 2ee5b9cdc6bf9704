/*
 * Handles one run-time permission request at a time. onRequestRunPermission narrows the list to
 * permissions not yet granted, stores them with the callback, and then either answers at once or
 * asks the system under REQUEST_CODE. Two paths can end the request: the game forwarding
 * onRequestPermissionsResult, or onResume seeing that everything is now granted. Both end in
 * answer, which clears the pending state, so only the first of them reaches the callback.
 * isRequested turns true on the first answer and never goes back.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for the game's run-time permissions and answers the callback once: 1 when all are
 * granted, 0 otherwise, with the refused ones under "denied".
 */
public class PermissionManager {

    /**
     * Results that arrive with any other request code belong to the game and are ignored.
     */
    private static final int REQUEST_CODE = 9527;
    private static final PermissionManager instance = new PermissionManager();

    /**
     * Set once an answer was given: init may go on, granted or not.
     */
    private boolean isRequested = false;
    private String[] pending;
    private ICallBack pendingCallBack;

    public static PermissionManager getInstance() {
        return instance;
    }

    public boolean isRequestSdkPermission() {
        return isRequested;
    }

    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        List<String> missing = new ArrayList<>();
        // Below API level M permissions are granted at install, so missing stays empty and the
        // callback gets success straight away.
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        pendingCallBack = callBack;
        // The missing list is kept so that an empty result and onResume know what was asked for.
        pending = missing.toArray(new String[0]);
        if (missing.isEmpty()) {
            SmallLog.show("PermissionManager", "all permissions already granted");
            answer(new ArrayList<String>());
            return;
        }
        SmallLog.show("PermissionManager", "request permissions " + missing);
        // The system's answer goes to the Activity's onRequestPermissionsResult, which the game
        // has to pass on to the method below.
        activity.requestPermissions(pending, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A null pending means this request was already answered, for example from onResume, so a
        // late result is dropped.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as refused. For example,
            // permissions [A, B] with grants [GRANTED] give denied = [B].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0) {
            // An interrupted request comes back empty: nothing was granted.
            for (String permission : pending) {
                denied.add(permission);
            }
        }
        answer(denied);
    }

    /**
     * Back from the system dialog: a request whose result the game did not forward is answered
     * here once everything asked for is granted.
     */
    public void onResume(Activity activity) {
        // Only answers when every pending permission is granted now; if any is still refused, it
        // waits for the forwarded result.
        if (pending == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (String permission : pending) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        answer(new ArrayList<String>());
    }

    private void answer(List<String> denied) {
        // The callback is read before the state is cleared, and the state is cleared before the
        // callback runs, so a callback that starts a new request keeps its own pending state.
        ICallBack callBack = pendingCallBack;
        pending = null;
        pendingCallBack = null;
        isRequested = true;
        SmallLog.show("PermissionManager", "permission result, denied " + denied);
        if (callBack == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("denied", new JSONArray(denied));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The data always carries the "denied" array, which is empty on success.
        callBack.result(denied.isEmpty() ? Constant.CODE_SUCCESS : Constant.CODE_ERROR, data);
    }
}
