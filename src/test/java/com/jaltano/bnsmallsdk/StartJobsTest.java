/*
 * Checks what the SDK does at game start and in its small jobs: the context and manifest values
 * BnSmallManager keeps, the permission request, init's answer against the SdkServer stub,
 * crash-report settings, vibration, network state, server time and foreground-time reports. Each
 * test starts from the Host that startGame builds with Host.inited. Most tests call the BnQdSDK
 * singleton and read the results through Host.Answers (codes, data, await), Robolectric shadows or
 * SdkServer. The last test depends on call order: stop, come back, exit, then a second stop and
 * come back, for the duration-report counts to match.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import com.example.bngame.Host;
import com.example.bngame.StartJobs;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;

import stubserver.SdkServer;

/** The start-up and small jobs through BnQdSDK. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * A new host for each test; its activity is what the SDK calls receive.
     */
    private Host host;

    @Before
    public void startGame() throws Exception {
        // Runs before every test, so each test sees an SDK that has already gone through init;
        // initAnswersWithTheServersUser reads the answer kept in Host.init instead of calling init
        // itself.
        host = Host.inited();
    }

    @Test
    public void appStartKeepsTheContextAndManifest() {
        // The singleton must hold the Robolectric application object itself, as assertSame checks,
        // plus the app id and channel read from the manifest.
        BnSmallManager kept = BnSmallManager.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), kept.getApplicationContext());
        assertEquals("10001", kept.getAppId());
        assertEquals("example", kept.getJunhaiChannel());
    }

    @Test
    public void permissionsAreAskedOfAndroid() {
        Host.Answers answers = new Host.Answers("permissions", "ask");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity, Collections.singletonList(Manifest.permission.CAMERA), answers);
        // The request must reach Android's permission API: the shadow activity records the last
        // requested permissions, and CAMERA is the first of them.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        host.answerPermissions(true);
        // Granting through the host completes the request; await(1) waits for the first answer and
        // gives its code, which must be 1.
        assertEquals(1, answers.await(1));
    }

    @Test
    public void initAnswersWithTheServersUser() throws Exception {
        // The first answer init gave during startGame: code 1 and a data object with message, uid,
        // app id, pad flag and offline time.
        JSONObject data = Host.init.data.get(0);
        String uid = BnSmallManager.getInstance().getUid();
        assertEquals(1, (int) Host.init.codes.get(0));
        assertEquals("初始化成功", data.getString("msg"));
        assertEquals(uid, data.getString("uid"));
        assertEquals("10001", data.getString("app_id"));
        assertEquals(0, data.getInt("is_pad"));
        assertEquals("0", data.getString("offline_time"));
        // The reported uid must be among the uids the stub server registered for app 10001.
        assertTrue(SdkServer.uids("10001").contains(uid));
        assertEquals("wx5e1f0c2d3b4a6978", BnSmallManager.getInstance().getInitEntity().getWxshare_appid());
    }

    @Test
    public void buglyRunsWithTheManifestValuesAndUid() {
        assertEquals("bugly-example", CrashReport.getAppID());
        assertEquals("example", CrashReport.getAppChannel());
        assertEquals(BnSmallManager.getInstance().getUid(), CrashReport.getUserId());
    }

    @Test
    public void shakeRunsTheVibrator() {
        BnQdSDK.getInstance().shake(300, "3");
        ShadowVibrator vibrator = shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        // StartJobs records the strength the vibrator was given; for the string "3" it must be 1.
        assertEquals(1f, StartJobs.lastStrength(), 0f);
    }

    @Test
    public void networkStateFollowsConnectivity() throws Exception {
        // One Answers object takes both calls, so codes and data hold them in call order.
        Host.Answers answers = new Host.Answers("network", "sdkNetworkState");
        BnQdSDK.getInstance().sdkNetworkState(host.activity, answers);
        // Clearing the active network between the two calls turns state from "1" to "0", while the
        // code stays 1 both times.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BnQdSDK.getInstance().sdkNetworkState(host.activity, answers);
        assertEquals(Arrays.asList(1, 1), answers.codes);
        assertEquals("1", answers.data.get(0).getString("state"));
        assertEquals("0", answers.data.get(1).getString("state"));
    }

    @Test
    public void serverTimeIsDecrypted() throws Exception {
        Host.Answers answers = new Host.Answers("server time", "sdkGetServiceTime");
        BnQdSDK.getInstance().sdkGetServiceTime(answers);
        assertEquals(1, answers.await(1));
        // The third argument is the tolerance: the reported time must lie within 600 seconds of
        // the JVM clock.
        assertEquals(Instant.now().getEpochSecond(), Long.parseLong(answers.lastData().getString("time")), 600);
    }

    /** Only time in front counts; exit ends the stretch and answers after its exit button only. */
    @Test
    public void foregroundTimeIsReportedUntilExit() throws Exception {
        // Reports may already exist from earlier work, so only those past this index are counted.
        int before = StartJobs.durReports().size();
        Host.passTime(Duration.ofMinutes(2));
        // Stopping with false ends the two-minute stretch; its report is sent asynchronously,
        // hence the wait.
        StartJobs.stop(host, false);
        Host.waitFor(() -> StartJobs.durReports().size() > before);
        // Ten minutes pass while stopped; the second report's bound of under 600 seconds shows
        // that this time is not counted.
        Host.passTime(Duration.ofMinutes(10));
        StartJobs.comeBack(host);
        Host.passTime(Duration.ofMinutes(1));
        Host.Answers exit = new Host.Answers("exit", "exit");
        BnQdSDK.getInstance().exit(host.activity, exit);
        Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the exit dialog without any answer.
        assertTrue(exit.codes.isEmpty());
        BnQdSDK.getInstance().exit(host.activity, exit);
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the positive button answers, with code 1 and no data, and it ends the one-minute
        // stretch begun by comeBack.
        assertEquals(1, exit.await(1));
        assertNull(exit.lastData());
        Host.waitFor(() -> StartJobs.durReports().size() > before + 1);
        // The first report covers at least 120 seconds; the second covers at least 60 seconds but
        // less than 600, so the background minutes are left out.
        assertTrue(Long.parseLong(StartJobs.durReports().get(before).get("dur")) >= 120);
        long last = Long.parseLong(StartJobs.durReports().get(before + 1).get("dur"));
        assertTrue(last >= 60 && last < 600);

        // The game came back from the background before: a resume in front now starts no stretch.
        StartJobs.stop(host, true);
        StartJobs.comeBack(host);
        Host.passTime(Duration.ofMinutes(1));
        StartJobs.stop(host, false);
        // A report that never comes cannot be waited for, so a fixed two-second sleep comes before
        // checking that only two new reports exist.
        Thread.sleep(2000);
        assertEquals(before + 2, StartJobs.durReports().size());
    }
}
