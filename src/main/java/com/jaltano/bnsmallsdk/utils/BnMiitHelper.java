/*
 * Fetches OAID, VAID and AAID through the MdidSdk library and reports once to a caller's callback.
 * It reports 1 when the library's OnSupport arrives first, or 0 when a 500 ms main-thread timeout
 * fires first. init loads the library through JLibrary.InitEntry, and getData starts each lookup.
 * The ids read in OnSupport stay in the singleton for the getters.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class BnMiitHelper implements IIdentifierListener {

    private static volatile BnMiitHelper bnMiitHelper;

    /**
     * The timeout runnable and OnSupport share this flag; whichever sees it false first sets it
     * and fires the callback, so each getData call delivers one result.
     */
    private boolean isResult;
    private int code;
    private String oaid;
    private String vaid;
    private String aaid;
    private OnMiitCallBack onMiitCallBack;

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }

    public void init(Context context) {
        SmallLog.show("BnMiitHelper", "init");
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            SmallLog.show("BnMiitHelper", "init BnMiitHelper error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void getData(Context context, final OnMiitCallBack onMiitCallBack) {
        this.onMiitCallBack = onMiitCallBack;
        this.isResult = false;
        // The library's init return value is stored in code and is only logged.
        code = MdidSdkHelper.InitSdk(context, true, this);
        SmallLog.show("BnMiitHelper", "get data result is " + code);
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!isResult) {
                        SmallLog.show("BnMiitHelper", "get oaid overtime");
                        isResult = true;
                        onMiitCallBack.result(0);
                    }
                }
            };
            // 200 * 2 + 100 = 500 ms before the timeout reports 0.
            handler.postDelayed(runnable, 200 * 2 + 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // The ids are stored even if the timeout has already reported, so the getters can still
        // return them later.
        if (idSupplier != null) {
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
            SmallLog.show("BnMiitHelper", "get data " + oaid + " " + vaid + " " + aaid);
        }
        if (!isResult) {
            SmallLog.show("BnMiitHelper", "get oaid success");
            isResult = true;
            onMiitCallBack.result(1);
        }
    }

    /**
     * Each getter returns an empty string in place of null.
     */
    public String getOaid() {
        return TextUtils.isEmpty(oaid)?"":oaid;
    }

    public String getVaid() {
       return TextUtils.isEmpty(vaid)?"":vaid;
    }

    public String getAaid() {
        return TextUtils.isEmpty(aaid)?"":aaid;
    }

    public interface OnMiitCallBack {
        void result(int state);
    }
}
