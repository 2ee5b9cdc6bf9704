/** Stand-in for Facebook Audience Network (com.facebook.ads): debug settings, accepted and ignored. */
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
