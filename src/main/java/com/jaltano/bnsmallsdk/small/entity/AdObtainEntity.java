package com.jaltano.bnsmallsdk.small.entity;

import java.io.Serializable;

/**
 * Settings of one ad position from ads/obtain. Serializable because it rides in the reward
 * video activity's intent.
 */
public class AdObtainEntity implements Serializable {
    private int type;//1 激励视频 2 banner 3 开屏 5 浮标
    private int adunion_id;//1 穿山甲 2 广点通 3 自有 4 facebook 5 google
    private String adunion_adid;//渠道广告位id
    private BnAdinfo bn_adinfo;//自有广告内容，只有adunion_id为3时有

    public int getType() {
        return type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }

    public BnAdinfo getBnAdinfo() {
        return bn_adinfo;
    }

    /**
     * The SDK's own ad. jump_type "1" downloads jump_url as an app, "2" opens it as a web page.
     * monitor_url holds macros such as __IMEI__ that are filled in before the click is sent.
     */
    public static class BnAdinfo implements Serializable {
        private String cover;
        private String video_url;
        private String monitor_url;
        private String jump_type;
        private String jump_url;
        private String app_title;
        private String app_icon;
        private String package_name;

        public String getCover() {
            return cover;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getMonitor_url() {
            return monitor_url;
        }

        public String getJump_type() {
            return jump_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getApp_title() {
            return app_title;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public String getPackage_name() {
            return package_name;
        }
    }
}
