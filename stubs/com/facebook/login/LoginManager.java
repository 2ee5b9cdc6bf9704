/**
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager: a sign-in succeeds on the main
 * looper with a fixed token ("fb-stand-in-token", user "fb-stand-in-user") and a profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken("fb-stand-in-token", "fb-stand-in-user");
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile());
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
