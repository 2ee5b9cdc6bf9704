/*
 * Shows a splash ad full screen. onCreate reads the ad entity from the intent, covers an empty
 * container with a white placeholder bearing a logo, and starts a one-second countdown on the main
 * looper. It then asks BnAdSDK to open the ad into that container, with this activity as the
 * OnSplashResult callback. The result calls move timeState from 0 (waiting) to 1 (shown, countdown
 * stopped, placeholder removed) or to 2 (ended). The final result reaches BnAdSDK once, from
 * splashFinish or onDestroy as guarded by isCallBack, while show and click events are forwarded on
 * top of it.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnSplashActivity extends Activity implements OnSplashResult {
    /**
     * Delay in milliseconds between countdown ticks; since limitTime counts ticks, the timeout
     * comes after about limitTime + 1 seconds.
     */
    private static final int TIME_SPACE = 1000;
    /**
     * Countdown ticks left before the timeout; initData may replace it with the entity's LIMITTIME
     * param and falls back to 3 for non-positive values.
     */
    private int limitTime = 3;
    private FrameLayout contenView;
    private BnAdEntity bnAdEntity;
    /**
     * Set once the final result has gone to BnAdSDK, so splashFinish and onDestroy together report
     * it at most once.
     */
    private boolean isCallBack = false;
    private RelativeLayout emptyView;
    /**
     * Result that onDestroy reports when the activity dies without passing through splashFinish;
     * the error and close callbacks overwrite both fields.
     */
    private int defaultCode = Constant.AD_ERROR;
    private String defaultMsg = "开屏页内部错误";
    /**
     * 0 while waiting for the ad, 1 once it is shown, 2 after an error or close; only state 0 lets
     * the countdown start or time out.
     */
    private int timeState = 0;
    private Handler timeHandler;
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements and reposts itself: with limitTime 3 the runs at 1 s, 2 s and 3
            // s take it from 3 to 0, and the run at 4 s ends the splash.
            if (limitTime > 0) {
                SmallLog.show("BnSplashActivity", "close time " + limitTime);
                limitTime--;
                timeHandler.postDelayed(this, TIME_SPACE);
                return;
            }
            // After an error or close sets state 2 the countdown keeps running, and this check
            // keeps the timeout from ending the splash a second time.
            if (timeState == 0) {
                SmallLog.show("BnSplashActivity", "limitTime overtime");
                splashFinish(Constant.AD_ERROR, getResources().getString(UIManager.getString(BnSplashActivity.this, BnR.string.bn_tips_ad_show_error)));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmallLog.show("BnSplashActivity", "BnSplashActivity onCreate");
        // A recreated instance does not reopen the ad; it reports an error and finishes at once.
        if (savedInstanceState != null) {
            splashFinish(Constant.AD_ERROR, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
            return;
        }
        initData();
        // initData finishes the activity when the intent's ad data is missing or wrong.
        if (isFinishing()) {
            return;
        }
        // Order matters: the handler must exist before startCountDown, and contenView must be the
        // content view before initView adds the placeholder and the SDK draws the ad into it.
        this.timeHandler = new Handler(Looper.getMainLooper());
        this.contenView = new FrameLayout(this);
        ViewGroup.LayoutParams contenViewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(contenView, contenViewParam);
        initView();
        startCountDown();
        BnAdSDK.getInstance().openSplashAd(bnAdEntity, contenView, this);
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                splashFinish(Constant.AD_ERROR, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                return;
            }
            Bundle bnBundle = intent.getBundleExtra("bn_bundle");
            // A missing bn_bundle extra makes this throw, and the catch below turns that into the
            // same page error.
            bnAdEntity = (BnAdEntity) bnBundle.getSerializable(Constant.AD_DATA);
            if (bnAdEntity == null || bnAdEntity.getParams() == null || bnAdEntity.getParams().size() <= 0) {
                SmallLog.show("BnSplashActivity", "bnAdEntity data is null or params is null");
                splashFinish(Constant.AD_ERROR, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                return;
            }
            if (bnAdEntity.getParams().containsKey(Constant.LIMITTIME)) {
                // A non-numeric value throws NumberFormatException and ends the splash through the
                // catch; "5" gives 5 ticks.
                limitTime = Integer.parseInt(String.valueOf(bnAdEntity.getParams().get(Constant.LIMITTIME)));
                SmallLog.show("BnSplashActivity", "setting limt time " + limitTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("BnSplashActivity", "get intent data error, " + e.getMessage());
            splashFinish(Constant.AD_ERROR, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
            return;
        }
        // Zero or negative params fall back to 3, so "0" or "-2" still give a 3-tick countdown.
        if (limitTime <= 0) {
            limitTime = 3;
        }
    }


    private void initView() {
        try {
            SmallLog.show("BnSplashActivity", "set empty view");
            emptyView = new RelativeLayout(this);
            FrameLayout.LayoutParams paramsEmp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(paramsEmp);
            emptyView.setBackgroundColor(Color.parseColor("#ffffff"));
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(UIManager.getDrawable(this, BnR.drawable.test_logo));

            // The logo gets a fixed 540 by 540 pixel size, centred at the bottom of the white
            // placeholder.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(540, 540);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            emptyView.addView(logoView, logoParams);
            // The placeholder covers the container until startSplashShow removes it on the show
            // event; a failure here only logs, and the ad still opens.
            this.contenView.addView(emptyView);
        } catch (Exception e) {
            SmallLog.show("BnSplashActivity", "add emptyview error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startCountDown() {
        if (timeHandler != null && timeRunnable != null && timeState == 0) {
            timeHandler.postDelayed(timeRunnable, TIME_SPACE);
        }
    }

    /**
     * Nulls the handler and runnable after removing their callbacks, so startCountDown cannot post
     * again afterwards.
     */
    private void closeCountDown() {
        try {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
            timeRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the show event: state 1 blocks the timeout, the countdown is torn down and
     * removing the placeholder reveals the ad.
     */
    public void startSplashShow() {
        SmallLog.show("BnSplashActivity", "start splash in activity");
        timeState = 1;
        closeCountDown();
        try {
            this.contenView.removeView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the code and message as the default result and ends through splashFinish, which
     * reports them first so onDestroy sends nothing more.
     */
    public void splashShowError(int code, String msg) {
        SmallLog.show("BnSplashActivity", "error splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = msg;
        splashFinish(code, msg);
    }

    /**
     * A close from the ad ends the activity the same way, passing the ad's own code and message.
     */
    public void splashClose(int code, String msg) {
        SmallLog.show("BnSplashActivity", "finish splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = msg;
        splashFinish(code, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmallLog.show("BnSplashActivity", "onDestroy in activity, and state is " + timeState);
        // Reached without a prior report only when no ending path ran, for example when the
        // activity is destroyed after a show event; the initial AD_ERROR defaults are then sent.
        if (!isCallBack) {
            BnAdSDK.getInstance().getSplashResult(bnAdEntity, defaultCode, defaultMsg);
            isCallBack = true;
        }
    }


    /**
     * finish() runs on every call, even when the result was already reported.
     */
    private void splashFinish(int code, String msg) {
        SmallLog.show("BnSplashActivity", "call back to sdk in activity");
        if (!isCallBack) {
            BnAdSDK.getInstance().getSplashResult(bnAdEntity, code, msg);
            isCallBack = true;
        }
        finish();
    }

    @Override
    public void result(int state, String msg) {
        // Show and click go to BnAdSDK directly without setting isCallBack, so a final result
        // still follows; states outside these four are ignored.
        switch (state) {
            case Constant.AD_ERROR:
                splashShowError(state, msg);
                break;
            case Constant.AD_SHOW:
                //展示成功
                startSplashShow();
                BnAdSDK.getInstance().getSplashResult(bnAdEntity, state, msg);
                break;
            case Constant.AD_CLOSE:
                splashClose(state, msg);
                break;
            case Constant.AD_CLICK:
                BnAdSDK.getInstance().getSplashResult(bnAdEntity, state, msg);
                break;
        }
    }
}
