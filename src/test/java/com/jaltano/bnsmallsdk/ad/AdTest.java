/*
 * Drives each ad kind through BnQdSDK against the SdkServer stub: rewarded video load, show and
 * stats reports, the queue of loaded videos, the one-player rule, the SDK's own video player,
 * banner placement, float ads with download or web page, and a download whose file is missing.
 * load and show wrap loadingAd and showAd in Host.Answers, whose await(n) gives the nth code.
 * obtains counts ad requests, so a test can tell whether a show used a queued ad or asked the
 * server again. The codes the tests expect are 5 for loaded, 1 and 2 for shown and closed, 3 for
 * clicked, and 0 for refused or failed.
 */
package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import stubserver.SdkServer;

/** The ad jobs through BnQdSDK, one kind a test, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private static Host.Answers load(Host host, HashMap<String, Object> params) {
        // The label ends with the params map's text, so each answer names the ad it came from.
        Host.Answers answers = new Host.Answers("test", "loadingAd " + params);
        BnQdSDK.getInstance().loadingAd(host.activity, params, answers);
        return answers;
    }

    /**
     * Package-visible so the other ad tests in this package can reuse it; the work is in
     * AdJobs.show.
     */
    static Host.Answers show(Host host, HashMap<String, Object> params) {
        return AdJobs.show(host, "test", "showAd " + params, params);
    }

    private static long obtains() {
        // Counts every request the stub logged whose path ends in /ads/obtain; tests compare
        // counts taken before and after a step, so only the difference matters.
        return SdkServer.requests().stream().filter(p -> p.endsWith("/ads/obtain")).count();
    }

    @Test
    public void rewardedVideoIsLoadedShownAndReported() throws Exception {
        Host host = Host.inited();
        Host.Answers loaded = load(host, AdJobs.params("1001", "extra", "e1"));
        assertEquals(5, loaded.await(1));
        // The load answer echoes the game's "extra" param next to the ad type and id.
        assertEquals("{\"msg\":\"广告加载成功\",\"ad_type\":\"1\",\"ad_id\":\"1001\",\"extra\":\"e1\"}",
                loaded.lastData().toString());
        AdJobs.awaitPlay(show(host, AdJobs.params("1001")));
        // Each step reaches the stats server with the ad's type and union.
        Set<String> events = new HashSet<>();
        // Reports arrive asynchronously, so each poll rereads them all and gathers the events of
        // reports with union ad 945001001, ad type 1, union 1 and a request time above zero; the
        // wait ends once all five steps are seen.
        Host.waitFor(() -> {
            for (Report.QDSDKLogAd report : SdkServer.adReports()) {
                if (report.getAdunionad().equals("945001001") && report.getAd() == 1 && report.getAdunion() == 1
                        && report.getReqTime() > 0) {
                    events.add(report.getEvent());
                }
            }
            return events.containsAll(Arrays.asList("req", "load", "view", "click", "reward"));
        });
    }

    @Test
    public void loadedVideosQueueAndEachIsShownOnce() throws Exception {
        Host host = Host.inited();
        // Two loads of 1002 queue two videos.
        assertEquals(5, load(host, AdJobs.params("1002")).await(1));
        assertEquals(5, load(host, AdJobs.params("1002")).await(1));
        long asked = obtains();
        AdJobs.awaitPlay(show(host, AdJobs.params("1002")));
        AdJobs.awaitPlay(show(host, AdJobs.params("1002")));
        // The first two shows played the queued videos without any new obtain request.
        assertEquals(asked, obtains());
        AdJobs.awaitPlay(show(host, AdJobs.params("1002")));
        // The third show finds the queue empty and asks the server once, so the count grows by
        // exactly one.
        assertEquals(asked + 1, obtains());
    }

    @Test
    public void oneVideoPlaysAtATime() throws Exception {
        Host host = Host.inited();
        Host.Answers own = show(host, AdJobs.params("1003"));
        // Ad 1003 plays in the SDK's own activity, built here from the intent the host started;
        // firing the VideoView's prepared listener gives the first answer, 1.
        ActivityController<BnRewardVideoActivity> player = Robolectric.buildActivity(BnRewardVideoActivity.class,
                AdJobs.started(host, BnRewardVideoActivity.class.getName())).setup();
        shadowOf(AdJobs.find(player.get().getWindow().getDecorView(), VideoView.class)).getOnPreparedListener().onPrepared(null);
        assertEquals(1, own.await(1));
        // While that player is open, a second show is refused with 0.
        assertEquals(0, show(host, AdJobs.params("1001")).await(1));
        // The system ends the player (back press): that closes the video and frees the slot.
        player.pause().stop().destroy();
        assertEquals(2, own.await(2));
        AdJobs.awaitPlay(show(host, AdJobs.params("1001")));
    }

    /** A video the SDK's own player cannot play ends with 0, which is no reward. */
    @Test
    public void ownVideoThatFailsIsNoReward() throws Exception {
        Host host = Host.inited();
        Host.Answers own = show(host, AdJobs.params("1003"));
        ActivityController<BnRewardVideoActivity> player = Robolectric.buildActivity(BnRewardVideoActivity.class,
                AdJobs.started(host, BnRewardVideoActivity.class.getName())).setup();
        // The error listener is called as the VideoView would call it on failure, and the show's
        // first code becomes 0.
        shadowOf(AdJobs.find(player.get().getWindow().getDecorView(), VideoView.class)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(0, own.await(1));
        player.pause().stop().destroy();
    }

    /** A web-page ad (jump_type "2") of the SDK's own player offers no download. */
    @Test
    public void ownVideoOffersNoDownloadForAWebPage() throws Exception {
        Host host = Host.inited();
        show(host, AdJobs.params("1004"));
        ActivityController<BnRewardVideoActivity> player = Robolectric.buildActivity(BnRewardVideoActivity.class,
                AdJobs.started(host, BnRewardVideoActivity.class.getName())).setup();
        // No Button anywhere in the player's view tree means no download is offered.
        assertNull(AdJobs.find(player.get().getWindow().getDecorView(), Button.class));
        player.pause().stop().destroy();
    }

    @Test
    public void bannerIsPlacedInTheContentView() throws Exception {
        Host host = Host.inited();
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // Integer division comes first: with a width of 1080 pixels, 1080 / 100 = 10, times 10
        // gives 100, so offsetX "10" is expected as 10 percent of the width in whole-percent
        // steps.
        int tenth = DeviceInfoManager.getScreenWidth(host.activity) / 100 * 10;
        // Each row holds the ad id, the location value and the gravity expected for it.
        for (Object[] ad : new Object[][]{{"2001", "3", Gravity.TOP | Gravity.RIGHT},
                {"2002", "4", Gravity.CENTER_VERTICAL | Gravity.LEFT}}) {
            Host.Answers answers = show(host, AdJobs.params((String) ad[0], "location", (String) ad[1], "offsetX", "10"));
            assertEquals(1, answers.await(1));
            // The banner is taken as the last child added to the content view.
            View banner = content.getChildAt(content.getChildCount() - 1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
            assertEquals(ad[2], params.gravity);
            assertEquals(tenth, params.leftMargin);
            banner.performClick();
            // A click answers 3 and leaves the banner in place; the long click then answers 2 and
            // removes it from its parent.
            assertEquals(3, answers.await(2));
            banner.performLongClick();
            assertEquals(2, answers.await(3));
            assertNull(banner.getParent());
        }
    }

    /** A download (5001) shows the ad's icon (the server's 8x8 picture) in its notification; a web page (5002) opens. */
    @Test
    public void floatAdClickIsReportedAndOpensItsPage() throws Exception {
        Host host = Host.inited();
        Host.Answers download = load(host, AdJobs.params("5001"));
        download.await(1);
        // A float show needs the loading_id that its load returned.
        String downloadId = download.lastData().getString("loading_id");
        assertEquals(3, show(host, AdJobs.params("5001", "ad_function", "float", "loading_id", downloadId)).await(1));
        AdJobs.started(host, Intent.ACTION_VIEW);
        Notification notice = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The notification's large icon is the server's picture, 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) notice.getLargeIcon().loadDrawable(host.activity)).getBitmap().getWidth());
        Host.Answers loaded = load(host, AdJobs.params("5002"));
        assertEquals(5, loaded.await(1));
        assertEquals("https://cdn.sdk-host.example/files/float-5002.png", loaded.lastData().getString("float_pic"));
        String loadingId = loaded.lastData().getString("loading_id");
        assertEquals(3, show(host, AdJobs.params("5002", "ad_function", "float", "loading_id", loadingId)).await(1));
        assertEquals("https://h5.sdk-host.example/event/summer.html", AdJobs.webPage(host, "test"));
        Host.waitFor(() -> SdkServer.clicks().stream().anyMatch(click -> "5002".equals(click.get("adpos_id"))));
        // An unknown loading_id matches no loaded ad, so the show answers 0.
        assertEquals(0, show(host, AdJobs.params("5002", "ad_function", "float", "loading_id", "unknown")).await(1));
    }

    /** A download whose file is gone (the server answers 404) is no app: nothing done, nothing to install. */
    @Test
    public void floatDownloadOfAMissingFileOffersNoInstall() throws Exception {
        Host host = Host.inited();
        Host.Answers loaded = load(host, AdJobs.params("5003"));
        assertEquals(5, loaded.await(1));
        String loadingId = loaded.lastData().getString("loading_id");
        assertEquals(3, show(host, AdJobs.params("5003", "ad_function", "float", "loading_id", loadingId)).await(1));
        // Waits until the stub has seen the file request and the download manager no longer holds
        // the URL; one more second lets any late work run.
        Host.waitFor(() -> SdkServer.requests().contains("/apps/star-farm.apk")
                && !BnDownloadManager.getInstance().isDownloading("https://cdn.sdk-host.example/apps/star-farm.apk"));
        Host.passTime(Duration.ofSeconds(1));
        assertTrue(shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Every started activity left in the queue is drained, and none may carry the view action.
        for (Intent next; (next = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
    }
}
