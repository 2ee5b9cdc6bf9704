package com.example.bngame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game: starts the server stand-in and the game, then drives each job of the SDK
 * through BnQdSDK (and BN_AdSDK) as a game would, printing a line for every answer. Run it with
 * the README's example command; Robolectric is the host and BnQd_Application has already started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        Host host = new Host();
        BuyJobs.beforeInit(host);
        StartJobs.start(host);
        AdJobs.play(host);
        ShareJobs.play(host);
        DataJobs.play(host);
        BuyJobs.play(host);
        PushJobs.play(host);
        LegacyAdJobs.play(host);
        StartJobs.finish(host);
    }
}
