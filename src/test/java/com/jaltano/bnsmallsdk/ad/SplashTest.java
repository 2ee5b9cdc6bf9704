package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The splash through BnQdSDK. Its own class: the SDK starts BnSplashActivity from the activity it
 * was initialised with, so the game's activity must be this class's first one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashEndsWithZeroWhenItsAdNeverStartsThenTheNextShows() throws Exception {
        Host host = Host.inited();
        Host.Answers silent = AdTest.show(host, AdJobs.params("3001"));
        ActivityController<BnSplashActivity> splash = Robolectric.buildActivity(BnSplashActivity.class,
                AdJobs.started(host, BnSplashActivity.class.getName())).create();
        // The union never answers: what it queued for now is dropped, the countdown stays.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            Message head = ReflectionHelpers.getField(queue, "mMessages");
            while (head != null && head.getWhen() <= SystemClock.uptimeMillis()) {
                head = ReflectionHelpers.getField(head, "next");
            }
            ReflectionHelpers.setField(queue, "mMessages", head);
        }
        Host.passTime(Duration.ofMillis(3500));
        assertTrue(silent.codes.isEmpty());
        Host.passTime(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(0), silent.codes);
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        // The next splash may open, and shows the union's ad to its end.
        Host.Answers shown = AdTest.show(host, AdJobs.params("3002"));
        splash = Robolectric.buildActivity(BnSplashActivity.class, AdJobs.started(host, BnSplashActivity.class.getName())).setup();
        shown.await(2);
        assertEquals("[1, 2]", shown.codes.toString());
        assertTrue(splash.get().isFinishing());

        // A limitTime that is no number ends the splash with 0, and opens no ad behind it.
        Host.Answers wrong = AdTest.show(host, AdJobs.params("3002", "limitTime", "soon"));
        splash = Robolectric.buildActivity(BnSplashActivity.class, AdJobs.started(host, BnSplashActivity.class.getName())).setup();
        wrong.await(1);
        Host.passTime(Duration.ofSeconds(6));
        assertEquals("[0]", wrong.codes.toString());
        assertTrue(splash.get().isFinishing());
    }
}
