/*
 * Holds initialization settings as plain fields with getter and setter pairs and no checks:
 * ad-network app ids, QQ and WeChat share ids and keys, a channel mode, a time value, a nested
 * Update record and a Facebook share link. Every field is a String except update, which is an
 * Update, and each field stays null until its setter is called. StatisticsLeaveHelper reads
 * getTime and parses it as a number to seed its stored counter.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class InitEntity {
    private String adcsj_appid;
    private String adgdt_appid;//广点通广告id
    private String adfb_appid;
    private String adgg_appid;
    private String qqshare_appid;//qq分享id
    private String qqshare_appkey;//qq分享key
    private String wxshare_appid;//微信分享id
    private String wxshare_appkey;//微信分享key
    private String con_mode;//渠道模式
    /**
     * Kept as text. StatisticsLeaveHelper.start runs Long.parseLong on it, so "1700" seeds its
     * counter with 1700. Empty or non-numeric text makes that counter fall back to
     * TimeUtil.unixTime.
     */
    private String time;
    private Update update;//【版本更新】
    private String fb_share_link;//【facebook分享地址】

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public void setAdcsj_appid(String adcsj_appid) {
        this.adcsj_appid = adcsj_appid;
    }

    public String getAdgdt_appid() {
        return adgdt_appid;
    }

    public void setAdgdt_appid(String adgdt_appid) {
        this.adgdt_appid = adgdt_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public void setQqshare_appid(String qqshare_appid) {
        this.qqshare_appid = qqshare_appid;
    }

    public String getQqshare_appkey() {
        return qqshare_appkey;
    }

    public void setQqshare_appkey(String qqshare_appkey) {
        this.qqshare_appkey = qqshare_appkey;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public void setWxshare_appid(String wxshare_appid) {
        this.wxshare_appid = wxshare_appid;
    }

    public String getWxshare_appkey() {
        return wxshare_appkey;
    }

    public void setWxshare_appkey(String wxshare_appkey) {
        this.wxshare_appkey = wxshare_appkey;
    }

    public String getCon_mode() {
        return con_mode;
    }

    public void setCon_mode(String con_mode) {
        this.con_mode = con_mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public String getAdfb_appid() {
        return adfb_appid;
    }

    public void setAdfb_appid(String adfb_appid) {
        this.adfb_appid = adfb_appid;
    }

    public String getAdgg_appid() {
        return adgg_appid;
    }

    public void setAdgg_appid(String adgg_appid) {
        this.adgg_appid = adgg_appid;
    }

    public String getFb_share_link() {
        return fb_share_link;
    }

    public void setFb_share_link(String fb_share_link) {
        this.fb_share_link = fb_share_link;
    }

    /**
     * Static nested, so it can be created without an InitEntity instance. Its four fields are
     * strings with no parsing or checks, so any meaning of state or update_type is left to whoever
     * reads these getters.
     */
    public static class Update {
        private String state;
        private String link;
        private String update_type;
        private String msg;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public void setUpdate_type(String update_type) {
            this.update_type = update_type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

}
