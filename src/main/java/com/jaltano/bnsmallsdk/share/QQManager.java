/*
 * Shares the server's share info through the QQ SDK, either as a QQ message or to QZone, and turns
 * the SDK's answer into the result of the pending share. init must run first: it creates the
 * Tencent instance only when the init data carries a QQ app id, and share hands that instance's
 * presence to start as the ready flag. The single uiListener is given to both share calls and to
 * setActivityResult, so each answer passes through shareResult to end, which drops it when no
 * share is pending.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享：分享给好友（type 2）或QQ空间（type 3）。The QQ app answers through the game's
 * onActivityResult, which BnShareSdk forwards to setActivityResult.
 */
public class QQManager extends BaseShareManager {

    private static final String TAG = "QQManager";

    /**
     * Null until init finds an app id; share treats null as sharing being off.
     */
    private Tencent tencent;

    /**
     * Uses the init data's qqshare_appid; without it sharing stays off and share reports a failure.
     */
    public void init() {
        InitEntity entity = BnSmallManager.getInstance().getInitEntity();
        String appId = entity == null ? null : entity.getQqshare_appid();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "no qqshare_appid, QQ share is off");
            return;
        }
        // Built on the application context, so it keeps no Activity; the Activity is passed with
        // each share instead.
        tencent = Tencent.createInstance(appId, BnSmallManager.getInstance().getApplicationContext());
        SmallLog.show(TAG, "init " + appId);
    }

    /**
     * Opens QQ from the game's activity with the server's share info as a link message.
     */
    public void share(int shareType, BnShareInfoEntity entity, OnShareResult onShareResult) {
        // start already answers onShareResult on failure, so a false return only has to stop here.
        if (!start(tencent != null, "QQ", shareType, entity, onShareResult)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, entity.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, entity.getText());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, entity.getLink());
        Activity activity = (Activity) BnSmallManager.getInstance().getContext();
        // Only type 3 goes to QZone; type 2, or any other value, is sent as a QQ message.
        if (shareType == 3) {
            // QZone takes a list of pictures.
            ArrayList<String> pictures = new ArrayList<>();
            // Without a picture the list stays empty instead of holding a null entry.
            if (!TextUtils.isEmpty(entity.getPicture())) {
                pictures.add(entity.getPicture());
            }
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            // QZone reads the image url key as a list, while the QQ message branch below puts a
            // single string under the same key.
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, pictures);
            tencent.shareToQzone(activity, params, uiListener);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, entity.getPicture());
            tencent.shareToQQ(activity, params, uiListener);
        }
    }

    /**
     * Every activity result of the game comes here; the QQ SDK picks out its own.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            shareResult(Constant.CODE_SUCCESS, UIManager.getText(BnR.string.bn_os_share_success));
        }

        @Override
        public void onError(UiError uiError) {
            // The error code and message are joined after the fail prefix, e.g. code 5 with
            // message "busy" ends in "5 busy".
            shareResult(Constant.CODE_ERROR, fail(uiError.errorCode + " " + uiError.errorMessage));
        }

        @Override
        public void onCancel() {
            // A cancel is reported with CODE_ERROR like an error; only the message tells the two
            // apart.
            shareResult(Constant.CODE_ERROR, fail("取消分享"));
        }
    };

    /**
     * Logs the answer, then ends the pending share; end clears it first, uploads the success event
     * for code 1, then calls back.
     */
    private void shareResult(int code, String msg) {
        SmallLog.show(TAG, "share result " + code + " " + msg);
        end(code, msg);
    }
}
