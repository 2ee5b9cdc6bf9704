/*
 * Declares the calls a small game makes into the SDK beyond BaseSdk: loading and showing ads,
 * sharing, vibration, network and server-time queries, game upload, and saving and loading game
 * data. Most of them answer through ICallBack codes.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;

import com.jaltano.bnsmallsdk.base.BaseSdk;

import java.util.HashMap;

/**
 * The full small-game SDK, as BnSmallSdk implements it.
 */
public interface SmallSdk extends BaseSdk {

    void loadingAd(String adposId, HashMap<String, Object> extend, ICallBack callBack);

    void showAd(String adposId, HashMap<String, Object> extend, ICallBack callBack);

    void share(String shareData, ICallBack callBack);

    void shake(int time, String strength);

    void sdkNetworkState(Activity activity, ICallBack callBack);

    void sdkGetServiceTime(ICallBack callBack);

    void uploadGame(HashMap<String, Object> params);

    void saveGameData(String gameData, ICallBack callBack);

    void getGameData(ICallBack callBack);

    void pay();
}
