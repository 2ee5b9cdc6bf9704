package com.jaltano.bnsmallsdk.statistics;

import static org.junit.Assert.assertEquals;

import com.example.bngame.Host;
import com.example.bngame.StartJobs;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DurReportTest {

    /**
     * The foreground time when a report fails or the game is killed in front: the failed
     * stretch comes once, from the queue's next round; the killed one at the next start, up to
     * the last minute the leave clock saved.
     */
    @Test
    public void eachStretchReachesTheServerOnce() throws Exception {
        Host host = Host.inited();
        Host.passTime(Duration.ofMinutes(2));
        System.setProperty(BnHttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        StartJobs.stop(host, false);
        System.setProperty(BnHttpHelper.SERVER_PROPERTY, SdkServer.url());
        StartJobs.comeBack(host);
        Host.passTime(Duration.ofMinutes(3));
        // The game is killed in front; its next launch starts the statistics as init does.
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        Host.waitFor(() -> GameReportTest.tick() && !GameReportTest.queue(host).contains("DUR_"));
        List<Map<String, String>> durs = new ArrayList<>();
        for (Report.QDSDKLogPush report : SdkServer.pushReports()) {
            if ("dur".equals(report.getEvent())) {
                durs.add(report.getExtraMap());
            }
        }
        assertEquals(2, durs.size());
        assertEquals(180, Long.parseLong(durs.get(0).get("dur")), 30);
        assertEquals("120", durs.get(1).get("dur"));
    }
}
