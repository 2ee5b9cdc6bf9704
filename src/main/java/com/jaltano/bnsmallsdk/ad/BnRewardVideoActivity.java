/*
 * Runs one rewarded video ad on a full-screen page built in code. onCreate reports START and reads
 * the intent; it then either reports ERROR and finishes, or builds the player with its close label
 * and optional download button, reports LOAD and sets the video URI. Playback first starts from
 * the prepared callback, and onPause and onResume consult isPrepared and isComplete. isEnd makes
 * endVideo the single gate for ERROR or CLOSE, whichever of the error listener, close tap or
 * onDestroy arrives first.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * The SDK's own rewarded video player (union 3), started by BnVideoManager.showMoveAd. It plays
 * bn_adinfo.video_url full screen and reports each step to BnVideoManager.bnVideoResult: SHOW
 * when it starts, COMPLE then REWARDVERIFY when it ends, ERROR if it cannot play, CLOSE once when
 * the page goes. The download button hands the advertised app to BnVideoManager.clickAdButton.
 */
public class BnRewardVideoActivity extends Activity {
    /**
     * Set only by initData. initView, loadIcon and the listeners read it, so they run only after
     * initData returned true.
     */
    private AdObtainEntity.BnAdinfo bnAdinfo;
    private VideoView videoView;
    /**
     * Null until the icon download calls back, then whatever bitmap it gave, which may itself be
     * null. A download tap before then passes null to clickAdButton.
     */
    private Bitmap appIcon;
    /**
     * onResume restarts playback only after onPrepared has run, so the first start and its SHOW
     * report always come from onPrepared.
     */
    private boolean isPrepared = false;
    /**
     * Set on completion so that returning to the page after the video ended does not play it
     * again.
     */
    private boolean isComplete = false;
    /**
     * The page reports exactly one end (ERROR or CLOSE), because that end frees the video slot.
     */
    private boolean isEnd = false;

    private void showLog(String msg) {
        SmallLog.show("BnRewardVideoActivity", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // START is reported before the intent is checked, so a page with bad data still reports
        // START followed by ERROR.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_START, "start");
        if (!initData()) {
            endVideo(BnVideoManager.BN_VIDEO_ERROR, UIManager.getText(BnR.string.bn_tips_intent_page_error));
            // After finish, onDestroy calls endVideo with CLOSE, which isEnd drops, so this page
            // reports ERROR alone.
            finish();
            return;
        }
        initView();
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_LOAD, "load");
        // Setting the URI starts preparation; onPrepared or onError answers later.
        videoView.setVideoURI(Uri.parse(bnAdinfo.getVideo_url()));
        loadIcon();
    }

    /**
     * Reads the orientation ("0" landscape, else portrait) and the ad; false when the ad has no
     * video to play.
     */
    private boolean initData() {
        try {
            String orientation = getIntent().getStringExtra("orientation");
            setRequestedOrientation("0".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle bundle = getIntent().getBundleExtra("bn_bundle");
            // A missing bn_bundle, or a value of another type, throws here, and the catch turns
            // that into false.
            AdObtainEntity entity = (AdObtainEntity) bundle.getSerializable(Constant.AD_DATA);
            bnAdinfo = entity.getBnAdinfo();
            // For example, an ad whose video_url is empty returns false, and onCreate then reports
            // ERROR with bn_tips_intent_page_error.
            return bnAdinfo != null && !TextUtils.isEmpty(bnAdinfo.getVideo_url());
        } catch (Exception e) {
            showLog("get intent data error " + e.getMessage());
            return false;
        }
    }

    private void initView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showLog("video prepared");
                isPrepared = true;
                videoView.start();
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_SHOW, "show");
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showLog("video complete");
                isComplete = true;
                // Each completion reports COMPLE then REWARDVERIFY, in that order, without ending
                // the page. The player still closes it, which then reports CLOSE.
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_COMPLE, "complete");
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_REWARDVERIFY, "reward");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showLog("video error " + what + " " + extra);
                endVideo(BnVideoManager.BN_VIDEO_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and no reward is reported.
                return true;
            }
        });

        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // An ARGB colour: alpha 0x66 gives about 40 percent opaque black behind the label.
        close.setBackgroundColor(0x66000000);
        close.setPadding(dp(12), dp(6), dp(12), dp(6));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endVideo(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                finish();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        closeParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        root.addView(close, closeParams);

        // Only a download ad (jump_type "1") offers its app, as BnFloatAdManager does.
        if ("1".equals(bnAdinfo.getJump_type()) && !TextUtils.isEmpty(bnAdinfo.getJump_url())) {
            Button download = new Button(this);
            download.setText(TextUtils.isEmpty(bnAdinfo.getApp_title()) ? "立即下载" : "下载 " + bnAdinfo.getApp_title());
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The catch keeps a failing click from crashing the page, so the video
                        // plays on.
                        BnVideoManager.getInstance().clickAdButton(appIcon, bnAdinfo.getApp_title(),
                                bnAdinfo.getJump_url(), bnAdinfo.getPackage_name());
                    } catch (Exception e) {
                        showLog("click ad button error " + e.getMessage());
                    }
                }
            });
            FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            downloadParams.bottomMargin = dp(32);
            root.addView(download, downloadParams);
        }
        setContentView(root);
    }

    /**
     * The icon only decorates the download notification, so the button works before it arrives.
     */
    private void loadIcon() {
        BnVideoModel.downloadPic(bnAdinfo.getApp_icon(), new OnDownloadPicCallback() {
            @Override
            public void result(int code, final Bitmap bitmap) {
                // The assignment is posted to the main thread, where the click listener reads
                // appIcon, whatever thread downloadPic calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        appIcon = bitmap;
                    }
                });
            }
        });
    }

    private void endVideo(int state, String msg) {
        if (isEnd) {
            return;
        }
        // The flag is set before reporting, so a later onDestroy, or an end reported from within
        // bnVideoResult, is ignored.
        isEnd = true;
        BnVideoManager.getInstance().bnVideoResult(state, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on the way out keeps the video from playing behind another page; onResume picks
        // it up again.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, a prepared video paused midway restarts here, while one not yet prepared or
        // already completed does not.
        if (videoView != null && isPrepared && !isComplete && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Back press or the system finishing the page also ends the video, as a close.
     */
    @Override
    protected void onDestroy() {
        // After a close tap or an error, isEnd drops this call.
        endVideo(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates the result. For example,
        // dp(16) at density 2.0 gives 32, and dp(12) at density 1.5 gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
