/*
 * Entry point for share requests from outside the SDK, kept as one lazily created instance. init
 * picks the platforms from BnSmallManager's SDK type. Type 0 builds and initializes the WeChat and
 * QQ managers, and type 2 initializes FbShareManager. share maps the caller's type to a server
 * request type, checks that the target app is installed, and fetches share content through
 * BnShareModel. shareFromDetails then hands that content to the matching manager. The WeChat relay
 * methods and onActivityResult pass replies from the other apps back to the managers.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.share.facebook.FbShareManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

/**
 * Bn分享的sdk,用于分享功能的外调用
 */
public class BnShareSdk {

    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static BnShareSdk instance;//BnShare类唯一实例(单例)

    /**
     * These managers are set only by init when the SDK type is 0. Until then getWxAPI returns null
     * and shareFromDetails fails with the not-initialized message.
     */
    private WxManager wxManager;
    private QQManager qqManager;

    public static BnShareSdk getInstance() {
        if (instance == null) {
            synchronized (BnShareSdk.class) {
                if (instance == null) {
                    instance = new BnShareSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before share. Each call builds new managers, replacing any earlier ones. For type
     * 2, the context held by BnSmallManager must be an Activity or the cast throws.
     */
    public void init() {
        if (BnSmallManager.getInstance().getSdkType() == 0) {
            wxManager = new WxManager();
            wxManager.init();
            qqManager = new QQManager();
            qqManager.init();
        }
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            FbShareManager.getInstance().init((Activity) BnSmallManager.getInstance().getContext());
        }
    }

    /**
     * Returns null until init has created wxManager; BnWXEntryActivity checks for that null.
     */
    public IWXAPI getWxAPI() {
        if (wxManager != null) {
            return wxManager.getWxAPI();
        }
        return null;
    }

    public synchronized void share(final int type, final String extra, final OnShareLitsener onShareLitsener) {
        BnSmallManager.getInstance().getContext();
        final int paramsType;
        // Caller types 2 and 3 (QQ) request server type 3, and types 0 and 1 (WeChat) request type
        // 2. For example, share(1, ...) fetches info with type 2 and later passes type 1 to
        // wxManager. Any other type fails at once with a null platform.
        if (type == 2 || type == 3) {//QQ分享
            paramsType = 3;
        } else if (type == 0 || type == 1) {//微信分享
            paramsType = 2;
        } else {
            onShareLitsener.result(null, Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_type));
            return;
        }
        // The install check runs before the network request, so a missing app fails without one.
        // That failure reports the server type as a string, such as "2".
        if (paramsType == 2) {
            if (!hasWx(BnSmallManager.getInstance().getContext())) {
                onShareLitsener.result("" + paramsType, Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_wx));
                return;
            }
        } else if (paramsType == 3) {
            if (!hasQQ(BnSmallManager.getInstance().getContext())) {
                onShareLitsener.result("" + paramsType, Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_qq));
                return;
            }
        }
        new BnShareModel().getShareInfo(paramsType, new BnShareModel.ShareCallBack() {
            @Override
            public void result(int code, String shareMsg, BnShareInfoEntity shareInfoEntity) {
                // On success both the server type, as a string, and the caller's original type go
                // forward. On failure the server message is appended to the localized share-failed
                // text, and the platform is reported as null.
                if (code == Constant.CODE_SUCCESS) {
                    shareFromDetails("" + paramsType, type, shareInfoEntity, extra, onShareLitsener);
                } else {
                    if (onShareLitsener != null) {
                        onShareLitsener.result(null, code, extra, UIManager.getText(BnR.string.bn_tips_share_fail) + shareMsg);
                    }
                }
            }
        });
    }

    /**
     * shareType picks the manager, and paramsType goes back to the listener as a string. wxManager
     * and qqManager exist only after init with SDK type 0; without them the share fails.
     */
    private synchronized void shareFromDetails(final String paramsType, final int shareType, final BnShareInfoEntity shareInfoEntity, final String extra, final OnShareLitsener onShareLitsener) {
        SmallLog.show("BnShareSdk", "will share from type " + shareType);
        OnShareResult onShareResult = new OnShareResult() {
            @Override
            public void result(int code, String msg) {
                if (onShareLitsener != null) {
                    SmallLog.show("BnShareSdk", "the share result " + code + msg + "  " + paramsType);
                    onShareLitsener.result(paramsType, code, extra, msg);
                }
            }
        };
        // Guards against a share type whose manager was never created by init; the failure goes
        // through onShareResult, so the listener still receives paramsType.
        if (((shareType == 0 || shareType == 1) && wxManager == null) || ((shareType == 2 || shareType == 3) && qqManager == null)) {
            onShareResult.result(Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_no_init));
            return;
        }
        if (shareType == 0) {//微信分享到朋友
            wxManager.share(shareType, shareInfoEntity, onShareResult);
        } else if (shareType == 1) {//微信分享到朋友圈
            wxManager.share(shareType, shareInfoEntity, onShareResult);
        } else if (shareType == 2) {//QQ分享到朋友
            qqManager.share(shareType, shareInfoEntity, onShareResult);
        } else if (shareType == 3) {//QQ分享到空间
            qqManager.share(shareType, shareInfoEntity, onShareResult);
        } else {
            if (onShareLitsener != null) {
                BnSmallManager.getInstance().getContext();
                onShareLitsener.result(null, Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_tips_no_share_type));
            }
        }
    }

    /**
     * The QQ manager, when it exists, gets every activity result whatever the request code.
     * FbShareManager gets them only when the SDK type is 2.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnShareSdk", "onActivityResult");
        if (qqManager != null) {
            qqManager.setActivityResult(requestCode, resultCode, data);
        }
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            FbShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 跳转微信分享（内部使用）
     */
    public void toWxsendMessage() {
        // WxShareHelper is signalled even when wxManager is null; only the manager call depends on
        // init.
        SmallLog.show("BnShareSdk", "toWxsendMessage");
        WxShareHelper.getInstance().sendMessage();
        if (wxManager != null) {
            wxManager.toWxsendMessage();
        }
    }

    /**
     * 跳转微信分享后回到游戏（内部使用）
     */
    public void backWxsendMessage() {
        // Has no effect unless init created wxManager.
        SmallLog.show("BnShareSdk", "backWxsendMessage");
        if (wxManager != null) {
            wxManager.backWxsendMessage();
        }
    }

    /**
     * 微信分享结果
     *
     * @param resultStatus 分享结果
     * @param resultMsg    结果描述
     */
    public void wxShareResult(int resultStatus, String resultMsg) {
        // Called by BnWXEntryActivity with CODE_SUCCESS or CODE_ERROR; the result is dropped when
        // wxManager is null.
        SmallLog.show("BnShareSdk", "wxShareResult");
        if (wxManager != null) {
            wxManager.wxShareResult(resultStatus, resultMsg);
        }
    }

    private boolean hasWx(Context context) {
        // getInstalledPackages(0) asks for no extra package details, and the loop compares only
        // package names until the first match.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否安装了qq
     */
    public static boolean hasQQ(Context context) {
        // Any exception from the package manager is printed and treated as QQ not being installed.
        try {
            List<PackageInfo> pinfoList = context.getPackageManager()
                    .getInstalledPackages(0);
            if (pinfoList != null) {
                for (int i = 0; i < pinfoList.size(); i++) {
                    String packageName = pinfoList.get(i).packageName;
                    if ("com.tencent.mobileqq".equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
