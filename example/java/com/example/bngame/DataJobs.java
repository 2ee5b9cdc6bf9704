package com.example.bngame;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.Report;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import stubserver.SdkServer;

/**
 * Game data and events: saves and loads the game's progress, reports game events, and lets time
 * pass so the SDK's 60 s data sync and its report queue reach the server, also after the server
 * was down.
 */
public class DataJobs {

    public static void play(Host host) throws Exception {
        BnQdSDK sdk = BnQdSDK.getInstance();
        String appId = BnSmallManager.getInstance().getAppId();
        String uid = BnSmallManager.getInstance().getUid();

        Host.Answers save = new Host.Answers("save data", "saveGameData");
        sdk.saveGameData("{\"level\":3,\"coins\":120}", save);
        sdk.saveGameData("{\"level\":4,\"coins\":260,\"skin\":\"fox\"}", save);
        sdk.saveGameData("", save); // the mistake: nothing to save
        save.await(3);

        Host.Answers load = new Host.Answers("load data", "getGameData");
        sdk.getGameData(load);
        load.await(1);

        Host.passTime(Duration.ofSeconds(60));
        Host.waitFor(() -> SdkServer.savedData(appId, uid) != null);
        Host.print("save data", "server keeps (60 s sync)", 1, SdkServer.savedData(appId, uid));

        // The player clears the app's storage: the data comes back from the server.
        File file = new File(host.activity.getExternalFilesDir("jaltano/syncache"), appId + "/" + host.activity.getPackageName());
        Host.print("load data", "file removed", file.delete() ? 1 : 0, file.getPath().substring(file.getPath().indexOf("jaltano")));
        sdk.getGameData(load);
        load.await(2);

        int before = SdkServer.gameReports().size();
        sdk.uploadGame(event("level_start", 5, "stars", "0"));
        sdk.uploadGame(event("level_clear", 5, "stars", "3"));
        sdk.uploadGame(event(null, 5, "stars", "3")); // the mistake: no event, so nothing is sent
        Host.waitFor(() -> SdkServer.gameReports().size() >= before + 2);
        printReports("server decodes", before);
        Host.print("game event", "reports from 3 uploads", SdkServer.gameReports().size() - before, "the one without event was not sent");

        // The server goes down: loading fails, the report stays queued and the queue sends it on a
        // later round (every 300 s, once 120 s passed without a new report).
        SdkServer.stop();
        sdk.uploadGame(event("level_fail", 6, "reason", "time_up"));
        sdk.getGameData(load);
        load.await(3);
        SdkServer.start();
        int queued = SdkServer.gameReports().size();
        Host.print("game event", "server up again: level_fail there", has("level_fail") ? 1 : 0, SdkServer.url());
        Host.passTime(Duration.ofSeconds(421));
        Host.waitFor(() -> SdkServer.gameReports().size() > queued);
        printReports("queue sends later", queued);
    }

    private static HashMap<String, Object> event(String event, int level, String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", "hero-1");
        params.put("rn", "小狐狸");
        params.put("rl", level);
        if (event != null) {
            params.put("event", event);
        }
        HashMap<String, String> extra = new HashMap<>();
        extra.put(key, value);
        params.put("extra", extra);
        return params;
    }

    private static boolean has(String event) {
        for (Report.QDSDKLogGame r : SdkServer.gameReports()) {
            if (r.getEvent().equals(event)) {
                return true;
            }
        }
        return false;
    }

    private static void printReports(String call, int from) {
        List<Report.QDSDKLogGame> reports = SdkServer.gameReports();
        for (Report.QDSDKLogGame r : reports.subList(from, reports.size())) {
            Host.print("game event", call, 1, r.getEvent() + " rid=" + r.getRid() + " rn=" + r.getRn()
                    + " rl=" + r.getRl() + " extra=" + r.getExtraMap() + " uid=" + r.getCommon().getUid()
                    + " app=" + r.getCommon().getAppid());
        }
    }
}
