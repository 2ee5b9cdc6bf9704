/*
 * Static entry points for the host app: AppCreate passes the application context to
 * BnSmallManager, ManifestUtils and the ad statistics SDK, and update shows an update dialog and
 * signals the listener when it closes.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.widget.OnDismissListener;
import com.jaltano.bnsmallsdk.widget.UpdateDialogFragment;

public class BnSdkManager {

    /**
     * application create 调用
     */
    public static void AppCreate(final Context applicationContext) {
        SmallLog.show(BnSdkManager.class.getSimpleName(), "app create");
        BnSmallManager.getInstance().setApplicationContext(applicationContext);
        ManifestUtils.init(applicationContext);
        BnStatisticsAdSDK.getInstance().create(applicationContext);
    }


    /**
     * The listener's result is called either from the dialog's dismiss callback when the dialog is
     * shown, or directly at the end when the context is null, the dialog was already added, or
     * showing throws. A null listener means nothing is shown.
     */
    public static void update(String title, String content, String btnMsg, final OnUpdateListener onUpdateListener) {

        SmallLog.show(BnSdkManager.class.getSimpleName(), "sdk update");

        if (onUpdateListener == null) {
            return;
        }

        try {
            UpdateDialogFragment updateDialogFragment = UpdateDialogFragment.newInstance();
            if (!updateDialogFragment.isAdded()) {
                updateDialogFragment.setData(title, content, btnMsg);
                updateDialogFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void dismiss() {
                        onUpdateListener.result();
                    }
                });
                if (BnSmallManager.getInstance().getContext() != null) {
                    // The stored context is cast to Activity to reach its FragmentManager; if the
                    // context is not an Activity, the cast throws and the catch leads to an
                    // immediate result call.
                    updateDialogFragment.show(((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager(), "update");
                    // Returning here leaves the result call to the dismiss callback.
                    return;
                } else {
                    SmallLog.show("BnSmallController", "show update dialog error, context is null");
                }
            }
        } catch (Exception e) {
            SmallLog.show(BnSdkManager.class.getSimpleName(), "sdk update , open update dialog error " + e.getMessage());
            e.printStackTrace();
        }

        onUpdateListener.result();
    }

}
