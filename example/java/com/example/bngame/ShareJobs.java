package com.example.bngame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.share.BnWXEntryActivity;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * Share: the game opens the SDK's share dialog and the player taps an entry; the host
 * plays the phone's WeChat and QQ: installs them, opens them for the share and answers as they do.
 */
public class ShareJobs {

    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";

    public static void play(Host host) throws Exception {
        // The mistake: WeChat is not on the phone yet.
        share(host, "微信", "share 微信, WeChat missing").await(1);
        install(host, WECHAT);
        install(host, QQ);

        // The player goes to WeChat and comes back without WeChat answering.
        Host.Answers friend = share(host, "微信", "share 微信, back unanswered");
        opened(host, WECHAT);
        host.controller.pause().stop();
        host.controller.restart().resume();
        friend.await(1);

        // WeChat answers through the game's wxapi.WXEntryActivity before the game is back.
        Host.Answers moments = share(host, "微信朋友圈", "share 微信朋友圈");
        Intent request = opened(host, WECHAT);
        host.controller.pause().stop();
        answerFromWeChat(host, request);
        host.controller.restart().resume();
        moments.await(1);

        // QQ answers through the game's onActivityResult.
        shareCompleted(host, QQ, "QQ", "share QQ");
        shareCompleted(host, QQ, "QQZone", "share QQZone");

        // 4 requests, 3 successes (the unanswered share has none).
        List<String> reports = new ArrayList<>();
        Host.waitFor(() -> shareReports(reports) >= 7);
        Host.print("share", "stats server sharereq/sharesucc", reports.size(), reports);
    }

    /** The game's share call, then the player's tap on the dialog entry of that name. */
    public static Host.Answers share(Host host, String entry, String call) {
        Host.Answers answers = new Host.Answers("share", call);
        BnQdSDK.getInstance().share(host.activity, "level-7", answers);
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView item : entries()) {
            if (entry.contentEquals(item.getText())) {
                item.performClick();
                return answers;
            }
        }
        throw new AssertionError("no share entry " + entry);
    }

    /** A share through the entry that the app (WeChat or QQ) completes. */
    public static Host.Answers shareCompleted(Host host, String app, String entry, String call) {
        Host.Answers answers = share(host, entry, call);
        Intent request = opened(host, app);
        if (WECHAT.equals(app)) {
            answerFromWeChat(host, request);
        } else {
            answerFromQQ(host, request);
        }
        answers.await(1);
        return answers;
    }

    /** The texts of the latest dialog, the share dialog's title first. */
    public static List<TextView> entries() {
        List<TextView> items = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items);
        return items;
    }

    private static void collect(View view, List<TextView> items) {
        if (view instanceof TextView) {
            items.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    public static void install(Host host, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(info);
    }

    /** Waits until the game opens the app, and gives the intent it opened it with. */
    public static Intent opened(Host host, String packageName) {
        return host.started(intent -> packageName.equals(intent.getComponent() != null
                ? intent.getComponent().getPackageName() : intent.getPackage()));
    }

    /**
     * WeChat's success answer to a request, sent to the game's wxapi.WXEntryActivity as WeChat
     * sends it (the SDK's channel, plus WeChat's token), and that activity started.
     */
    private static void answerFromWeChat(Host host, Intent request) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = new SendMessageToWX.Req(request.getExtras()).transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.activity.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(host.activity.getApplication(), args);
        Intent answer = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(BnWXEntryActivity.class, answer).setup();
    }

    /** QQ finishes with a completed share; the game's onActivityResult receives it. */
    private static void answerFromQQ(Host host, Intent request) {
        Intent data = new Intent().putExtra("result", "complete").putExtra("response", "{\"ret\":0}");
        shadowOf(host.activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The share reports the stats server has decoded, as "event type N". */
    public static int shareReports(List<String> into) {
        into.clear();
        for (Report.QDSDKLogPush report : SdkServer.pushReports()) {
            if (report.getEvent().startsWith("share")) {
                into.add(report.getEvent() + " type " + report.getExtraMap().get("type"));
            }
        }
        return into.size();
    }
}
