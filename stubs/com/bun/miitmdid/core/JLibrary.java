/**
 * Stand-in for the MIIT/MSA device-id SDK's (OAID) library loader: nothing to load here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
