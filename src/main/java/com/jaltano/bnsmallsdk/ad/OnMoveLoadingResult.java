package com.jaltano.bnsmallsdk.ad;

/**
 * Rewarded video load result: 5 with the adpos_id the ad is cached under, or 0 with a null id.
 */
public interface OnMoveLoadingResult {
    void result(int type, String msg, String adId);
}
