package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;

/**
 * Common base of the union ad managers. Each union overrides a different subset of these methods
 * (CSJ the move/banner/splash ones, Facebook and Google the view/rewarded ones), so none is
 * abstract: a method a union does not override does nothing.
 */
public class BaseAdManager {

    public void init(Context context) {
    }

    public void init(Activity activity) {
    }

    public void loadingMoveAd(BnAdEntity bnAdEntity, OnMoveLoadingResult onMoveLoadingResult) {
    }

    public void showMoveAd(BnAdEntity bnAdEntity, OnMoveResult onMoveResult) {
    }

    public void showBannerAd(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
    }

    public void showSplashAd(BnAdEntity bnAdEntity, ViewGroup viewGroup, OnSplashResult onSplashResult) {
    }

    public void loadBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
    }

    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
    }

    public void loadRewardedVideoAd(BnAdEntity bnAdEntity, OnMoveLoadingResult onMoveLoadingResult) {
    }

    public void showRewardedVideoAd(BnAdEntity bnAdEntity, OnMoveResult onMoveResult) {
    }

    /**
     * Maps the game's "location" code to a FrameLayout gravity. The codes follow a phone keypad
     * over the screen: 1 2 3 along the top, 4 5 6 across the middle, 7 8 9 along the bottom.
     * A missing or unknown code is "7", bottom left.
     */
    public int getBannerLocation(String location) {
        if (location == null) {
            location = "7";
        }
        switch (location.trim()) {
            case "1":
                return Gravity.TOP | Gravity.LEFT;
            case "2":
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case "3":
                return Gravity.TOP | Gravity.RIGHT;
            case "4":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "5":
                return Gravity.CENTER;
            case "6":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "8":
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case "9":
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return Gravity.BOTTOM | Gravity.LEFT;
        }
    }
}
