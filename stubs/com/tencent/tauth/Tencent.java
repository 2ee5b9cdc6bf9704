/**
 * Stand-in for the QQ share SDK's com.tencent.tauth.Tencent. A share starts the QQ app
 * (com.tencent.mobileqq) for result with the params as extras; onActivityResultData reads QQ's
 * answer: RESULT_CANCELED or no data is a cancel, otherwise the extra "result" says "complete"
 * (extra "response": JSON text), "error" (extras "error_code", "error_msg") or "cancel".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "to_fri", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "to_qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    private void start(Activity activity, String target, int requestCode, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target + "?share_id=" + appId));
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed"));
        }
    }

    /** Returns false for a request code that is not a QQ share's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        String result = data.getStringExtra("result");
        if ("complete".equals(result)) {
            String response = data.getStringExtra("response");
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response: " + response));
            }
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg")));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
