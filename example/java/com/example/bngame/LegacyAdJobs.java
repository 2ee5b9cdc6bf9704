package com.example.bngame;

import android.content.DialogInterface;

import com.jaltano.bnsmallsdk.ad.bnad.BN_AdSDK;

import java.time.Duration;
import java.util.HashMap;

/**
 * The legacy ad entry BN_AdSDK, as an older game calls it, on the same server and ads:
 * onCreate, init, loadingAd, showAd, the activity's onStop and onResume, and exit.
 */
public class LegacyAdJobs {
    private static final String JOB = "legacy ad";

    public static void play(Host host) throws Exception {
        BN_AdSDK sdk = BN_AdSDK.getInstance();
        Host.Answers early = new Host.Answers(JOB, "loadingAd 1001 before init");
        sdk.loadingAd("1001", AdJobs.params("1001"), early);
        AdJobs.check(early.await(1) == 0, "a load before init");

        sdk.onCreate(host.activity);
        int durs = StartJobs.durReports().size();
        Host.Answers init = new Host.Answers(JOB, "init");
        sdk.init(host.activity, new HashMap<String, Object>(), init);
        AdJobs.check(init.await(1) == 1, "legacy init");
        // Its statistics start again: the stretch BnQdSDK left open counts up to the last minute saved.
        awaitDur("init, BnQdSDK's open stretch", durs);

        AdJobs.check(answer(sdk, true, "1001", AdJobs.params("1001")).await(1) == 5, "legacy load");
        AdJobs.awaitPlay(answer(sdk, false, "1001", AdJobs.params("1001")));
        String loadingId = answer(sdk, true, "5002", null).lastData().optString("loading_id");
        AdJobs.check(answer(sdk, false, "5002",
                AdJobs.params("5002", "ad_function", "float", "loading_id", loadingId)).await(1) == 3, "legacy float");
        AdJobs.webPage(host, JOB);
        AdJobs.check(answer(sdk, false, "", AdJobs.params("")).await(1) == 0, "an empty adpos_id");

        // The foreground time counts whole seconds: the game runs for one before each end.
        Host.passTime(Duration.ofSeconds(1));
        host.setForeground(false);
        durs = StartJobs.durReports().size();
        sdk.onStop(host.activity);
        awaitDur("onStop, the game in the background", durs);
        host.setForeground(true);
        sdk.onResume(host.activity);
        Host.passTime(Duration.ofSeconds(1));

        durs = StartJobs.durReports().size();
        Host.Answers exit = new Host.Answers(JOB, "exit, the player taps exit");
        sdk.exit(host.activity, exit);
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AdJobs.check(exit.await(1) == 1, "legacy exit");
        awaitDur("onResume to exit", durs);
        // The game plays on, and the BnQdSDK part that follows counts on the clock: a way back
        // from the background starts it again (a resume in front does not).
        host.setForeground(false);
        sdk.onStop(host.activity);
        host.setForeground(true);
        sdk.onResume(host.activity);
    }

    /** Loads (and waits for the answer) or shows the ad. */
    private static Host.Answers answer(BN_AdSDK sdk, boolean load, String adpos, HashMap<String, Object> params) {
        Host.Answers answers = new Host.Answers(JOB, (load ? "loadingAd " : "showAd ") + adpos
                + (params != null && params.containsKey("loading_id") ? " float" : ""));
        if (load) {
            sdk.loadingAd(adpos, params, answers);
            answers.await(1);
        } else {
            sdk.showAd(adpos, params, answers);
        }
        return answers;
    }

    /** The foreground-time report that the stats server gets after the given count. */
    private static void awaitDur(String what, int before) {
        Host.waitFor(() -> StartJobs.durReports().size() > before);
        AdJobs.seen(JOB, what, "dur report " + StartJobs.durReports().get(before));
    }
}
