package com.jaltano.bnsmallsdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameReportTest {

    private Host host;
    private long start;

    /**
     * Game events and the queue under them: an event reaches the server decoded; the queue file drops a
     * confirmed report and keeps one made while the server was down; its timer (rounds at 301 s
     * and 601 s) sends that one only after 120 s without a new report.
     */
    @Test
    public void gameEventsReachTheServerAndTheQueueResendsTheUnconfirmed() throws Exception {
        host = Host.inited();
        start = SystemClock.uptimeMillis();
        upload("a");
        Host.waitFor(() -> at("a") != null);
        Report.QDSDKLogGame a = at("a");
        assertEquals("hero-1", a.getRid());
        assertEquals("小狐狸", a.getRn());
        assertEquals(7, a.getRl());
        assertEquals(Collections.singletonMap("stars", "3"), a.getExtraMap());
        assertEquals(BnSmallManager.getInstance().getUid(), a.getCommon().getUid());
        assertEquals("10001", a.getCommon().getAppid());
        Host.waitFor(() -> tick() && queue(host) != null && !queue(host).contains("GAME_a"));

        SdkServer.stop();
        upload("b");
        Host.waitFor(() -> tick() && queue(host).contains("GAME_b"));
        SdkServer.start();
        passTo(200);
        upload("c");
        passTo(310);
        upload("d");
        Host.waitFor(() -> at("d") != null);
        assertNull(at("b"));
        passTo(610);
        Host.waitFor(() -> at("b") != null);
        Host.waitFor(() -> tick() && !queue(host).contains("GAME_"));

        // A name whose Base64 holds '+' (a run of '~' does at any offset) arrives as it was sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("rn", "~~~~~~~~");
        params.put("event", "e");
        BnQdSDK.getInstance().uploadGame(params);
        Host.waitFor(() -> at("e") != null);
        assertEquals("~~~~~~~~", at("e").getRn());
    }

    private static void upload(String event) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", "hero-1");
        params.put("rn", "小狐狸");
        params.put("rl", 7);
        params.put("event", event);
        params.put("extra", new HashMap<>(Collections.singletonMap("stars", "3")));
        BnQdSDK.getInstance().uploadGame(params);
    }

    private static Report.QDSDKLogGame at(String event) {
        for (Report.QDSDKLogGame r : SdkServer.gameReports()) {
            if (r.getEvent().equals(event)) {
                return r;
            }
        }
        return null;
    }

    private void passTo(long seconds) {
        Host.passTime(Duration.ofMillis(start + seconds * 1000 - SystemClock.uptimeMillis()));
    }

    /** A second passes, in which the queue may save its file. */
    static boolean tick() {
        Host.passTime(Duration.ofSeconds(1));
        return true;
    }

    /** The queue's file: report key -> url. */
    static String queue(Host host) {
        File file = new File(host.activity.getExternalFilesDir("jaltano/daily"), "10001/" + host.activity.getPackageName());
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
