/*
 * Fetches share content from the server for a given share type. getShareInfo first requires a uid
 * and an app id from BnSmallManager. If either is empty, it reports code -1 with a localized
 * message and sends no request. Otherwise it signs the base parameters plus the type and sends a
 * GET. Both the success and the error replies end in ShareCallBack.result.
 */
package com.jaltano.bnsmallsdk.share;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

public class BnShareModel extends BaseModel {

    public void getShareInfo(final int type, final ShareCallBack shareCallBack) {
        SmallLog.show("BnShareModel", "request share data");
        String uid = BnSmallManager.getInstance().getUid();
        BnSmallManager.getInstance().getContext();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("BnShareModel", "the uid is " + uid);
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appid = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appid)) {
            SmallLog.show("BnShareModel", "the appId is " + appid);
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }
        String url = "https://api.example/light-game-api/share/info";
        HashMap<String, Object> map = getBaseParams();
        map.put("type", type);
        // The signature is computed after "type" is added, so it covers the type. Any parameter
        // put into the map after this line would not be covered by the signature.
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2,true)
                .setTime(10L).build().doGet(url, map, new BnHttpCallBack<BnShareInfoEntity>() {
            @Override
            public void onSuccess(BnShareInfoEntity json, int code, String msg) {
                if (shareCallBack != null) {
                    // On success the server's own code and message are passed through unchanged,
                    // so the caller compares the code with Constant.CODE_SUCCESS.
                    shareCallBack.result(code, msg, json);
                }
            }

            @Override
            public void onError(BnShareInfoEntity json, int code, String msg) {
                super.onError(json, code, msg);
                if (shareCallBack != null) {
                    // On error the raw code is replaced by Constant.CODE_ERROR, and the code and
                    // message are folded into one readable text by getHttpErrorMsg.
                    shareCallBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), json);
                }
            }
        });
    }

    public interface ShareCallBack {
        void result(int code, String msg, BnShareInfoEntity shareInfoEntity);
    }
}
