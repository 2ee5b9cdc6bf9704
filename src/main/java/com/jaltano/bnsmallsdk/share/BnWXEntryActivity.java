/*
 * Activity that receives WeChat's reply Intent. onCreate and onNewIntent give the Intent to the
 * IWXAPI from BnShareSdk together with the handler field. The handler ignores requests. For a
 * response it reports through BnShareSdk.wxShareResult, success for ERR_OK and error otherwise,
 * then finishes the activity. If the WeChat API was never created, onCreate reports an error
 * directly.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 用于接收微信分享的回调
 */
public class BnWXEntryActivity extends Activity {

    IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp baseResp) {
            // WxShareHelper is signalled before the response is checked, the same signal
            // toWxsendMessage sends.
            WxShareHelper.getInstance().sendMessage();
            if (baseResp != null) {
                SmallLog.show("WXEntryActivity", "wx call back data " + baseResp.errCode + "  " + baseResp.errStr);
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    BnShareSdk.getInstance().wxShareResult(Constant.CODE_SUCCESS, "分享成功");
                } else {
                    // For any non-OK code, errStr is used if it is non-empty, otherwise an empty
                    // text. getHttpErrorMsg then combines it with errCode.
                    String msg = "";
                    if (!TextUtils.isEmpty(baseResp.errStr)) {
                        msg = baseResp.errStr;
                    }
                    msg = BaseModel.getHttpErrorMsg(baseResp.errCode, msg);
                    BnShareSdk.getInstance().wxShareResult(Constant.CODE_ERROR, msg);
                }
            } else {
                BnShareSdk.getInstance().wxShareResult(Constant.CODE_ERROR, "获取微信的返回结果失败");
            }
            // finish runs after both the null and non-null response branches, so the activity
            // closes once a reply is handled.
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI iwxapi = BnShareSdk.getInstance().getWxAPI();
        if (iwxapi != null) {
            iwxapi.handleIntent(getIntent(), iwxapiEventHandler);
        } else {
            // Without an API the Intent cannot be parsed, so the error is reported straight to
            // BnShareSdk.
            BnShareSdk.getInstance().wxShareResult(Constant.CODE_ERROR, "微信分享未初始化");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI iwxapi = BnShareSdk.getInstance().getWxAPI();
        if (iwxapi != null) {
            // If the API is missing here, the new Intent is ignored with no result reported,
            // unlike onCreate.
            iwxapi.handleIntent(intent, iwxapiEventHandler);
        }
    }
}
