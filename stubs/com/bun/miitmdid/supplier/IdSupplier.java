/**
 * Stand-in for the MIIT/MSA device-id SDK's id holder: OAID (device), VAID (vendor), AAID (app).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
