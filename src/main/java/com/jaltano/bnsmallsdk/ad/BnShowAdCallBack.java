package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;

/**
 * Result of a load or show request. Codes: 0 error, 1 shown, 2 closed, 3 click, 4 reward,
 * 5 loaded.
 */
public interface BnShowAdCallBack {
    void result(BnAdEntity bnAdEntity, int code, String msg);
}
