/*
 * Wraps the Facebook SDK for sign-in with the public_profile and email read permissions, and for
 * sharing a link through a share dialog. init creates the login CallbackManager and registers a
 * LoginManager callback. login stores a LoginInterface and starts the SDK flow, and the host must
 * pass activity results to onActivityResult so the callback manager can deliver them. On success,
 * getLoginInfo fetches the Graph "me" fields asynchronously and reports the token, an account name
 * and the user id to the stored LoginInterface. Sharing uses its own callback manager, created per
 * share, whose results arrive through onShareActivityResult.
 */
package com.jaltano.bnsmallsdk.share.facebook;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.facebook.iapi.LoginInterface;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook 登录与链接分享
 */
public class FaceBookLoginModel {

    private final String TAG = "FaceBookLoginModel";
    /**
     * Created by init and null until then; while it is null, onActivityResult drops login results.
     */
    public CallbackManager callbackManager;
    /**
     * Replaced on each onFacebookShare call, so only the most recent share dialog receives
     * results; null before the first share.
     */
    public CallbackManager shareCallbackManager;
    /**
     * Receiver of login outcomes, overwritten by login and getUserInfo; the registered SDK
     * callback and getLoginInfo report to whichever listener was stored last.
     */
    public LoginInterface loginCallback;

    /**
     * Eagerly created shared instance; FbShareManager always goes through getInstance, so its
     * init, logins and shares use this object's callback managers.
     */
    public static final FaceBookLoginModel instance = new FaceBookLoginModel();


    public static FaceBookLoginModel getInstance() {
        return instance;
    }

    public FaceBookLoginModel() {
    }

    /**
     * Must run before login, because the SDK result only reaches the callback registered here when
     * onActivityResult forwards it to callbackManager; calling it again creates a new manager and
     * registers a new callback.
     */
    public void init() {
        callbackManager = CallbackManager.Factory.create();

        ProfileTracker profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (oldProfile != null) {
                    SmallLog.showText(TAG, "oldProfile != null");
                }
                if (currentProfile != null) {
                    SmallLog.showText(TAG, "currentProfile != null");
                }
            }
        };


        // On success the flow continues in getLoginInfo, which calls onLoginSuccess only after the
        // Graph request completes; cancel and error are reported to loginCallback at once.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    SmallLog.showText(TAG, "profile != null");
                }

                getLoginInfo(loginResult.getAccessToken());

            }

            @Override
            public void onCancel() {
                loginCallback.onLoginCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                // The SDK exception message is passed through unchanged as the failure text.
                loginCallback.onLoginFail(exception.getMessage());
            }
        });
    }

    /**
     * Fragment variant of login: it asks for the public_profile and email read permissions, and
     * the result comes back through onActivityResult into the callback registered in init.
     */
    public void login(final Fragment fragment, LoginInterface iapi) {
        this.loginCallback = iapi;
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    /**
     * Same flow as the Fragment overload, started from an Activity.
     */
    public void login(final Activity activity, LoginInterface iapi) {
        this.loginCallback = iapi;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Reuses an existing session instead of starting a login: a current access token and a current
     * profile must both exist, otherwise onLoginFail gets a not-exist message and nothing else
     * happens. An exception while reading them or starting the request is reported as a
     * data-parsing failure.
     */
    public void getUserInfo(LoginInterface iapi) {

        try {

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();

            if (null == accessToken || null == profile) {
                iapi.onLoginFail("FaceBook " + UIManager.getText(BnR.string.bn_os_login_data_not_exist));
                return;
            }

            // The listener is stored only after the checks pass, so a failed call leaves the
            // previous receiver in place.
            this.loginCallback = iapi;
            getLoginInfo(accessToken);


        } catch (Exception e) {
            e.printStackTrace();
            iapi.onLoginFail(UIManager.getText(BnR.string.bn_os_data_parsing_error));
        }
    }


    public void logout() {
        // After the SDK logs out there is no current access token, so a later getUserInfo call
        // fails.
        LoginManager.getInstance().logOut();
    }


    /**
     * Runs a Graph "me" request with the given token and hands the result to loginCallback from
     * the SDK's completion callback; if the response object is null, name and email stay empty and
     * the fallback below applies.
     */
    public void getLoginInfo(final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                String name = "";
                String email = "";

                if (null != object) {
                    String id = object.optString("id");
                    name = object.optString("name");
                    String gender = object.optString("gender");
                    email = object.optString("email");
                    String locale = object.optString("locale");
                }

                // Token and user id come from the AccessToken rather than the Graph response, so
                // they are set even when the request returns no object.
                String fbToken = accessToken.getToken();
                String userId = accessToken.getUserId();

                Profile profile2 = Profile.getCurrentProfile();
                if (profile2 != null) {
                    SmallLog.showText(TAG, "profile2 != null");
                }

                // 没有邮箱时用 "名字(userId)" 或 userId 作为账号名
                if (TextUtils.isEmpty(email)) {
                    // For example, name "abc" with userId "123" gives "abc(123)", and with no name
                    // the account name is just "123".
                    if (!TextUtils.isEmpty(name)) {
                        email = name + "(" + userId + ")";
                    } else {
                        email = userId;
                    }
                }
                // The account-name argument receives the email or its fallback, not the display
                // name.
                loginCallback.onLoginSuccess(fbToken, email, userId, "登录成功");
            }
        });
        Bundle bundle = new Bundle();
        // Comma-separated fields for the Graph request; only name and email affect what is passed
        // to the callback.
        bundle.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Builds a link-only share and shows it in AUTOMATIC mode, which lets the SDK choose how to
     * present it. Each call creates a new shareCallbackManager, so the host must route this
     * share's activity result to onShareActivityResult.
     */
    public void onFacebookShare(Activity activity, String link, OnShareLitsener onShareLitsener) {
        SmallLog.showText(TAG, "onFacebookShare Start , link : " + link);

        ShareLinkContent content =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .build();
        ShareDialog shareDialog = new ShareDialog(activity);

        shareCallbackManager = CallbackManager.Factory.create();
        // Every outcome reports the "Facebook" channel with an empty third argument. Cancel counts
        // as CODE_ERROR with the generic fail text, and an error appends the SDK message after " ,
        // ".
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SmallLog.showText(TAG, "onFacebookShare Success , PostId : " + result.getPostId());
                onShareLitsener.result("Facebook", Constant.CODE_SUCCESS, "", UIManager.getText(BnR.string.bn_os_share_success));
            }

            @Override
            public void onCancel() {
                SmallLog.showText(TAG, "onFacebookShare Fail , Msg : Cancel");
                onShareLitsener.result("Facebook", Constant.CODE_ERROR, "", UIManager.getText(BnR.string.bn_os_share_fail));
            }

            @Override
            public void onError(FacebookException e) {
                SmallLog.showText(TAG, "onFacebookShare Fail , Msg : " + e.getMessage());
                onShareLitsener.result("Facebook", Constant.CODE_ERROR, "", UIManager.getText(BnR.string.bn_os_share_fail) + " , " + e.getMessage());
            }
        });
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }


    /***
     * 登录回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored until init has created callbackManager.
        if (callbackManager != null) {
            SmallLog.showText(TAG, "Login onActivityResult Start");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /***
     * 分享回调
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored until a share has been started.
        if (shareCallbackManager != null) {
            SmallLog.showText(TAG, "Share onActivityResult Start");
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
