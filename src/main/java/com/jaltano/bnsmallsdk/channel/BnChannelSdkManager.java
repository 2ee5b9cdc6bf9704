package com.jaltano.bnsmallsdk.channel;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.lang.reflect.Method;

/**
 * Finds the channel SDK (Constant.CHANNEL_CLASS_NAME) when the game is built with one. Most builds
 * have none; that is normal.
 */
public class BnChannelSdkManager {

    private static final BnChannelSdkManager instance = new BnChannelSdkManager();

    private boolean loaded = false;
    private Object channel;

    public static BnChannelSdkManager getInstance() {
        return instance;
    }

    /**
     * Loads the channel class once: its static getInstance() when it has one, else a new instance.
     */
    public synchronized void init() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Class<?> clazz = Class.forName(Constant.CHANNEL_CLASS_NAME);
            try {
                Method getInstance = clazz.getMethod("getInstance");
                channel = getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                channel = clazz.newInstance();
            }
            SmallLog.show("BnChannelSdkManager", "channel sdk found " + Constant.CHANNEL_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            SmallLog.show("BnChannelSdkManager", "no channel sdk");
        } catch (Exception e) {
            SmallLog.show("BnChannelSdkManager", "load channel sdk error " + e);
        }
    }

    /**
     * The channel SDK object, null when there is none.
     */
    public Object getChannel() {
        return channel;
    }
}
