package com.jaltano.bnsmallsdk.small.entity;

/**
 * service_time is the server's unix time, RC4-encrypted with the app's secret and Base64
 * encoded, so the client can tell it came from its own server.
 */
public class ServiceTimeEntity {
    private String service_time;

    public String getService_time() {
        return service_time;
    }
}
