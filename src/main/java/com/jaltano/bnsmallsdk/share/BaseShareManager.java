package com.jaltano.bnsmallsdk.share;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What WxManager and QQManager have in common: one share pending at a time, its request and its
 * success reported to the stats server.
 */
abstract class BaseShareManager {

    private OnShareResult onShareResult;
    int shareType;

    /**
     * Makes the share pending and reports the request. False, with the failure answered, when the
     * manager is off (no app id in the init data) or the server gave no share info.
     */
    boolean start(boolean ready, String name, int shareType, BnShareInfoEntity entity, OnShareResult onShareResult) {
        if (!ready) {
            onShareResult.result(Constant.CODE_ERROR, fail(name + "分享未初始化"));
            return false;
        }
        if (entity == null) {
            onShareResult.result(Constant.CODE_ERROR, fail(UIManager.getText(BnR.string.bn_os_share_text_not_exist)));
            return false;
        }
        this.onShareResult = onShareResult;
        this.shareType = shareType;
        upload(Constant.UPLOAD_SHAREREQ);
        return true;
    }

    boolean isPending() {
        return onShareResult != null;
    }

    /**
     * Ends the pending share: 1 succeeded (reported to the stats server), 0 failed. An answer with
     * no share pending is dropped.
     */
    void end(int code, String msg) {
        OnShareResult result = onShareResult;
        onShareResult = null;
        if (result == null) {
            return;
        }
        if (code == Constant.CODE_SUCCESS) {
            upload(Constant.UPLOAD_SHARESUCC);
        }
        result.result(code, msg);
    }

    static String fail(String why) {
        return UIManager.getText(BnR.string.bn_os_share_fail) + " , " + why;
    }

    private void upload(String event) {
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "" + shareType);
        StatisticsSdk.getInstance().uploadShare(event, extra);
    }
}
