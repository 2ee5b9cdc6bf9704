/*
 * Receives a login's outcome: success with token and ids, cancel, or failure.
 */
package com.jaltano.bnsmallsdk.share.facebook.iapi;

public interface LoginInterface {

    void onLoginSuccess(String token, String name, String userId, String tips);

    void onLoginCancel();

    void onLoginFail(String msg);
}
