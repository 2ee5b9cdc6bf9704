/*
 * Drives the older BN_AdSDK entry point: onCreate, then init, then load and show of 1002, where
 * showAd gets null params and plays the ad the load queued. The second half sends the game to the
 * background and back, exits through the dialog's positive button and waits for the 60-second
 * duration report. It then checks that a resume after exit starts no new stretch, so stopping
 * again adds no report.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;
import com.example.bngame.StartJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LegacyAdTest {

    @Test
    public void initThenLoadAndShow() throws Exception {
        Host host = new Host();
        BN_AdSDK sdk = BN_AdSDK.getInstance();
        sdk.onCreate(host.activity);
        Host.Answers init = new Host.Answers("legacy", "init");
        sdk.init(host.activity, new HashMap<String, Object>(), init);
        assertEquals(1, init.await(1));
        assertEquals("10001", init.lastData().getString("app_id"));
        // The uid in init's data is 32 characters long.
        assertEquals(32, init.lastData().getString("uid").length());

        Host.Answers load = new Host.Answers("legacy", "loadingAd 1002");
        sdk.loadingAd("1002", AdJobs.params("1002"), load);
        assertEquals(5, load.await(1));
        assertEquals("1", load.lastData().getString("ad_type"));
        Host.Answers show = new Host.Answers("legacy", "showAd 1002");
        sdk.showAd("1002", null, show);
        AdJobs.awaitPlay(show);

        // Back from the background, then exit: a resume in front after it starts no new stretch.
        host.setForeground(false);
        sdk.onStop(host.activity);
        host.setForeground(true);
        sdk.onResume(host.activity);
        Host.passTime(Duration.ofMinutes(1));
        sdk.exit(host.activity, new Host.Answers("legacy", "exit"));
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> StartJobs.durReports().stream().anyMatch(dur -> "60".equals(dur.get("dur"))));
        // Count after the exit's report; the final check compares against it.
        int durs = StartJobs.durReports().size();
        sdk.onResume(host.activity);
        Host.passTime(Duration.ofMinutes(1));
        host.setForeground(false);
        sdk.onStop(host.activity);
        // A report that never comes cannot be waited for, so a fixed sleep precedes the check.
        Thread.sleep(2000);
        assertEquals(durs, StartJobs.durReports().size());
    }
}
