/**
 * Stand-in for the MIIT/MSA device-id SDK: answers on the main looper, as the real service does
 * later, with ids derived from the device (stable across calls); VAID and AAID add the package.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * 0: the request was taken and the answer comes through the listener.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT + androidId;
        String pkg = context.getPackageName();
        final String oaid = id(device);
        final String vaid = id(device + "vaid" + pkg);
        final String aaid = id(device + "aaid" + pkg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }

                    @Override
                    public String getVAID() {
                        return vaid;
                    }

                    @Override
                    public String getAAID() {
                        return aaid;
                    }
                });
            }
        });
        return 0;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
