package com.jaltano.bnsmallsdk.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：网页消息发给好友（type 0）或朋友圈（type 1）。One share is pending at a time; it ends
 * with WeChat's answer (wxShareResult) or, when WeChat never answers, when the game comes back.
 */
public class WxManager extends BaseShareManager {

    private static final String TAG = "WxManager";
    /** WeChat's thumb limit is 32 KB; a 120 px square JPEG stays well below it. */
    private static final int THUMB_SIZE = 120;

    private IWXAPI wxAPI;
    private boolean isLeftToWx = false;

    /**
     * Registers the app with WeChat using the init data's wxshare_appid; without it sharing stays
     * off and share reports a failure.
     */
    public void init() {
        InitEntity entity = BnSmallManager.getInstance().getInitEntity();
        String appId = entity == null ? null : entity.getWxshare_appid();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "no wxshare_appid, WeChat share is off");
            return;
        }
        // No signature check: WeChat is looked up by package name only.
        wxAPI = WXAPIFactory.createWXAPI(BnSmallManager.getInstance().getApplicationContext(), appId, false);
        boolean registered = wxAPI.registerApp(appId);
        SmallLog.show(TAG, "init " + appId + " registered " + registered);
    }

    public IWXAPI getWxAPI() {
        return wxAPI;
    }

    /**
     * Sends the server's share info as a web page. The picture, when given, is fetched first for
     * the thumb; the request then goes out on the main thread.
     */
    public void share(final int shareType, final BnShareInfoEntity entity, OnShareResult onShareResult) {
        if (!start(wxAPI != null, "微信", shareType, entity, onShareResult)) {
            return;
        }
        isLeftToWx = false;
        if (TextUtils.isEmpty(entity.getPicture())) {
            sendReq(entity, null);
            return;
        }
        BnVideoModel.downloadPic(entity.getPicture(), new OnDownloadPicCallback() {
            @Override
            public void result(int code, final Bitmap bitmap) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendReq(entity, bitmap);
                    }
                });
            }
        });
    }

    private void sendReq(BnShareInfoEntity entity, Bitmap picture) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(entity.getLink()));
        message.title = entity.getTitle();
        message.description = entity.getText();
        if (picture != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (wxAPI.sendReq(req)) {
            SmallLog.show(TAG, "share request sent to WeChat, scene " + req.scene);
            WxShareHelper.getInstance().setIsToWx(true);
        } else {
            // WeChat could not be opened, or refused the message (e.g. an empty link).
            wxShareResult(Constant.CODE_ERROR, fail("微信未能打开"));
        }
    }

    /**
     * The game stopped while the request was on its way: it has left for WeChat.
     */
    public void toWxsendMessage() {
        if (isPending()) {
            isLeftToWx = true;
        }
    }

    /**
     * The game is back. A share WeChat has not answered by now never will be: it ends as failed.
     */
    public void backWxsendMessage() {
        if (isLeftToWx && isPending()) {
            SmallLog.show(TAG, "back from WeChat without an answer");
            wxShareResult(Constant.CODE_ERROR, fail("未收到微信的分享结果"));
        }
        isLeftToWx = false;
    }

    /**
     * WeChat's answer (or the lack of one) ends the pending share: 1 succeeded, 0 failed.
     */
    public void wxShareResult(int status, String msg) {
        SmallLog.show(TAG, "wxShareResult " + status + " " + msg);
        isLeftToWx = false;
        end(status, msg);
    }
}
