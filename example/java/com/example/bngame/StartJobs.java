package com.example.bngame;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import java.util.Arrays;
import java.util.HashMap;

/** TODO(phase 2) */
public class StartJobs {

    public static void start(Host host) throws Exception {
        Host.Answers perm = new Host.Answers("permissions", "onRequestRunPermission");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity, Arrays.asList("android.permission.READ_PHONE_STATE"), perm);
        host.answerPermissions(true);
        perm.await(1);
        Host.Answers init = new Host.Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, new HashMap<String, Object>(), init);
        init.await(1);
        Host.Answers ad = new Host.Answers("load ad", "loadingAd 1001");
        HashMap<String, Object> p = new HashMap<>();
        p.put("adpos_id", "1001");
        BnQdSDK.getInstance().loadingAd(host.activity, p, ad);
        ad.await(1);
        Host.Answers show = new Host.Answers("video", "showAd 1001");
        BnQdSDK.getInstance().showAd(host.activity, p, show);
        show.await(4);
    }

    public static void finish(Host host) throws Exception {
    }
}
