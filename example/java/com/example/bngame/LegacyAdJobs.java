package com.example.bngame;

/** TODO(phase 2) */
public class LegacyAdJobs {

    public static void play(Host host) throws Exception {
    }
}
