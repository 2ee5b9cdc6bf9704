/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: clock values. */
package com.jaltano.basecompose.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The wall time at boot, on a whole second: unixTime moves with SystemClock, as the SDK's
     * timers do, also on a host that drives it, and its seconds turn with SystemClock's.
     */
    private static final long BOOT = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000 * 1000;

    /** Seconds since 1970. */
    public static long unixTime() {
        return (BOOT + SystemClock.elapsedRealtime()) / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /** Local time to the millisecond, e.g. 20240701120000123; callers use it to make keys unique. */
    public static String unixDetailsTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
