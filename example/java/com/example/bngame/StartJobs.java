package com.example.bngame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

/**
 * Start-up and the small jobs: app start, permissions, init (with crash reporting), vibrate,
 * network state, server time and the update notice; at the end the lifecycle and exit. Leaves the SDK initialised.
 */
public class StartJobs {

    public static void start(Host host) throws Exception {
        BnSmallManager kept = BnSmallManager.getInstance();
        Host.print("app start", "BnQd_Application.onCreate", kept.getApplicationContext() == host.activity.getApplication() ? 1 : 0,
                new JSONObject().put("context", kept.getApplicationContext().getClass().getSimpleName())
                        .put("app_id", kept.getAppId()).put("channel", kept.getJunhaiChannel()));

        // The player refuses at first, then grants when asked again.
        List<String> asked = Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.Answers refused = new Host.Answers("permissions", "onRequestRunPermission, refused");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity, asked, refused);
        host.answerPermissions(false);
        refused.await(1);
        Host.Answers granted = new Host.Answers("permissions", "onRequestRunPermission, granted");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity, asked, granted);
        host.answerPermissions(true);
        granted.await(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("game_name", "星星消消乐");
        Host.Answers init = new Host.Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, params, init);
        init.await(1);
        Host.print("crash report", "Bugly after init", CrashReport.getAppID() == null ? 0 : 1,
                new JSONObject().put("bugly_id", CrashReport.getAppID()).put("channel", CrashReport.getAppChannel())
                        .put("version", CrashReport.getAppVer()).put("user", CrashReport.getUserId()));
        BnQdSDK.getInstance().init(host.activity, params, new Host.Answers("init", "init again (a repeat)"));

        shake(300, "2");
        shake(800, "3");
        shake(-1, "loud");

        BnQdSDK.getInstance().sdkNetworkState(host.activity, new Host.Answers("network", "sdkNetworkState, online"));
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BnQdSDK.getInstance().sdkNetworkState(host.activity, new Host.Answers("network", "sdkNetworkState, flight mode"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        BnQdSDK.getInstance().sdkNetworkState(host.activity, null);
        Host.print("network", "sdkNetworkState, no callback", 0, "answers: none, nothing thrown");

        Host.Answers time = new Host.Answers("server time", "sdkGetServiceTime");
        BnQdSDK.getInstance().sdkGetServiceTime(time);
        BnQdSDK.getInstance().sdkGetServiceTime(time);
        time.await(2);
        BnQdSDK.getInstance().sdkGetServiceTime(null);
        Host.print("server time", "sdkGetServiceTime, no callback", 0, "answers: none, nothing thrown");

        // The update notice, as init shows it when the server asks for an update (app 10002 does).
        final int[] told = {0};
        BnSdkManager.update("发现新版本", "新版本已发布，请更新后继续游戏", "立即更新", () -> told[0]++);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup notice = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Host.print("update dialog", "BnSdkManager.update", notice.isShown() ? 1 : 0, ((TextView) notice.getChildAt(0)).getText()
                + " / " + ((TextView) notice.getChildAt(1)).getText() + " / " + ((TextView) notice.getChildAt(2)).getText());
        notice.getChildAt(2).performClick();
        Host.passTime(Duration.ofSeconds(1));
        Host.print("update dialog", "button tapped", told[0], "listener calls");
        // The update mistake the code checks: no listener, so nothing is shown.
        BnSdkManager.update("发现新版本", "", "立即更新", null);
        Host.print("update dialog", "BnSdkManager.update, no listener", ShadowDialog.getLatestDialog().isShowing() ? 1 : 0, "dialog showing");
    }

    public static void finish(Host host) throws Exception {
        Host.passTime(Duration.ofMinutes(3));
        int reports = durReports().size();
        // A system dialog covers the game: stopped, but still in front, so the clock runs on.
        stop(host, true);
        Host.print("lifecycle", "onStop, still in front", durReports().size() - reports, "dur reports");
        comeBack(host);
        Host.passTime(Duration.ofMinutes(1));
        stop(host, false);
        Host.waitFor(() -> durReports().size() > reports);
        Host.print("lifecycle", "onStop, in the background", 1, durReports().get(reports));
        Host.passTime(Duration.ofMinutes(10));
        comeBack(host);
        Host.passTime(Duration.ofMinutes(2));

        Host.Answers exit = new Host.Answers("exit", "exit");
        BnQdSDK.getInstance().exit(host.activity, exit);
        Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Host.print("exit", "exit, continue tapped", exit.codes.size(), "answers, dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        BnQdSDK.getInstance().exit(host.activity, exit);
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> durReports().size() > reports + 1);
        Host.print("lifecycle", "exit, the last stretch", 1, durReports().get(reports + 1));
    }

    /**
     * The extras {st, dur} of each stretch the stats server received a dur report for. A report
     * the SDK's queue sent again before it saw the server's answer counts once.
     */
    public static List<Map<String, String>> durReports() {
        List<Map<String, String>> durs = new ArrayList<>();
        for (Report.QDSDKLogPush report : SdkServer.pushReports()) {
            if ("dur".equals(report.getEvent()) && !durs.contains(report.getExtraMap())) {
                durs.add(report.getExtraMap());
            }
        }
        return durs;
    }

    /** The game's activity stops: covered while in front, or the player went to the home screen. */
    public static void stop(Host host, boolean inFront) {
        host.setForeground(inFront);
        host.controller.pause().stop();
    }

    public static void comeBack(Host host) {
        host.setForeground(true);
        host.controller.restart().resume();
    }

    /** Vibrates, then prints what the vibrator did: the time and strength (1-255) it ran with. */
    private static void shake(int time, String strength) throws Exception {
        BnQdSDK.getInstance().shake(time, strength);
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        float amplitude = lastStrength();
        Host.print("vibrate", "shake(" + time + ", \"" + strength + "\")", vibrator.isVibrating() ? 1 : 0,
                new JSONObject().put("ms", vibrator.getMilliseconds())
                        .put("strength", amplitude < 0 ? "default" : String.valueOf(Math.round(amplitude * 255))));
    }

    /** The strength (0-1, or -1 for the device's default) the vibrator last ran with. */
    public static float lastStrength() {
        List<Object> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        return ReflectionHelpers.callInstanceMethod(segments.get(segments.size() - 1), "getAmplitude");
    }
}
