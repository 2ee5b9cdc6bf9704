package com.jaltano.bnsmallsdk.ad;

/**
 * Rewarded video show result: 0 error, 1 shown, 2 closed, 3 click, 4 reward.
 */
public interface OnMoveResult {
    void result(int type, String msg);
}
