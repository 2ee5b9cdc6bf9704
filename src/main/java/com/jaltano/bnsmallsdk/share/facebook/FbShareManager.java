/*
 * Runs a Facebook link share that first signs the user in through FaceBookLoginModel and then
 * opens the share dialog for the link taken from the init data held by BnSmallManager. init must
 * be called with the host Activity before onFacebookShare; until then, the listener gets an error
 * at once. The host forwards activity results to onActivityResult, which uses isShareLogin to send
 * the first result after a share starts to the login callback manager and later results to the
 * share callback manager.
 */
package com.jaltano.bnsmallsdk.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.facebook.iapi.LoginInterface;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class FbShareManager {

    private final String TAG = "FbShareManager";
    private boolean isInit = false;
    /**
     * Set when a share starts its login step and cleared by the next onActivityResult, so only
     * that one result is treated as the login result.
     */
    private boolean isShareLogin = false;
    /**
     * Activity from init, used both to start login and to show the share dialog.
     */
    private Activity mActivity = null;
    private String type = "Facebook";

    public FbShareManager() {
    }

    public static final FbShareManager instance = new FbShareManager();

    public static FbShareManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.mActivity = activity;
        FaceBookLoginModel.getInstance().init();
        isInit = true;
    }

    /**
     * Stops early when not initialised or when the configured share link is empty; both cases
     * report CODE_ERROR with the fail text plus a reason.
     */
    public void onFacebookShare(final OnShareLitsener onShareLitsener) {
        if (!isInit) {
            SmallLog.showText(TAG, "onFacebookShare fail , no init");
            String message = UIManager.getText(BnR.string.bn_os_initialized);
            onShareLitsener.result("Facebook", Constant.CODE_ERROR, "", UIManager.getText(BnR.string.bn_os_share_fail)+ " , " + message);
            return;
        }

        final String shareLink = BnSmallManager.getInstance().getInitEntity().getFb_share_link();
        if (TextUtils.isEmpty(shareLink)) {
            SmallLog.showText(TAG, "onFacebookShare fail , shareLink is null");
            onShareLitsener.result(type, Constant.CODE_ERROR, "", UIManager.getText(BnR.string.bn_os_share_fail) + " , " + UIManager.getText(BnR.string.bn_os_share_text_not_exist));
            return;
        }

        isShareLogin = true;

        // Login success opens the share dialog with the captured link, and login cancel ends the
        // share with CODE_ERROR.
        FaceBookLoginModel.getInstance().login(mActivity, new LoginInterface() {

            @Override
            public void onLoginSuccess(String accessToken, String name, String userId, String tips) {

                SmallLog.showText(TAG, "FacebookShare Login Success");
                FaceBookLoginModel.getInstance().onFacebookShare(mActivity, shareLink, onShareLitsener);

            }

            @Override
            public void onLoginCancel() {
                SmallLog.showText(TAG, "FacebookShare Login Cancel");
                onShareLitsener.result(type, Constant.CODE_ERROR, "", UIManager.getText(BnR.string.bn_os_share_fail));
            }

            @Override
            public void onLoginFail(String msg) {
                SmallLog.showText(TAG, "FacebookShare Login Fail , Msg : " + msg);
                FaceBookLoginModel.getInstance().onFacebookShare(mActivity, shareLink, onShareLitsener);
            }
        });
    }


    /**
     * Routing depends only on isShareLogin, so results must arrive in the order login first, then
     * share.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show(TAG, "onActivityResult");
        if (isShareLogin) {
            isShareLogin = false;
            FaceBookLoginModel.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            FaceBookLoginModel.getInstance().onShareActivityResult(requestCode, resultCode, data);
        }
    }
}
