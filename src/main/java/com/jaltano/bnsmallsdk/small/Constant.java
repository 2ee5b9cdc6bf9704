/*
 * Holds the shared string keys, endpoint URLs, file paths, request codes and numeric result codes
 * used across the SDK. Every field of an interface is implicitly public static final, and these
 * are compile-time constants, so their values are copied into callers at compile time and any
 * change needs those callers recompiled. Several names share one value, so a value alone does not
 * show which name produced it.
 */
package com.jaltano.bnsmallsdk.small;

public interface Constant {

    /**
     * 网络请求关键字
     */
    String REQ = "req";
    String N_TOKEN = "token";
    String N_ORDER_ID = "orderId";
    String N_PRODUCT_ID = "productId";
    String N_PACKAGE_NAME = "packageName";
    String CP_ORDER_ID = "cp_trade_sn";
    String AMOUNT = "money";
    String UID = "uid";
    String CONTENT = "content";
    String PAY_TYPE = "pay_type";
    String PRODUCT_ID = "commodity_id";
    String PRODUCT_NAME = "commodity";
    String LEAVE_TIME = "leave_time";
    /**
     * 角色关键字
     */
    String ROLE_ID = "role_id";
    String ROLE_NAME = "role_name";
    String LIFEID = "lifeid";
    String SERVER_ID = "server";
    /**
     * 渠道号
     */
    String CHANNEL = "channel";
    /**
     * AppId
     */
    String APP_ID = "app_id";
    /**
     * 广点通渠道id
     */
    String ADUNION_ID = "adunion_id";
    /**
     * 广点通渠道广告位id
     */
    String ADUNION_ADID = "adunion_adid";
    /**
     * 返回码
     */
    String CODE = "code";
    String MSG = "msg";
    String DATE = "data";

    /**
     * 请求码
     */
    int INSTALL_REQUEST = 50;
    /**
     * The three request codes 50, 51 and 52 are distinct, so the requestCode in an activity result
     * shows which of the three requests returned.
     */
    int INTENT_WX = 51;
    int INTENT_PHOTO = 52;
    /**
     * 其他
     */
    String BN_SMALL_UID = "small_uid";
    String SIGN = "sign";
    String WEIXIN = "weixin";
    String USERINFO = "userinfo";
    /**
     * URL_INIT, URL_PRODUCT_LIST, URL_ORDER, URL_SHARE and the five URLs at the end are this base
     * plus a path; URL_HTTP_DAILY_BASE is separate and not affected by changing it.
     */
    String URL_HTTP_BASE = "https://api.sdk-host.example";
    String URL_HTTP_DAILY_BASE = "https://stats.sdk-host.example";
    String NOTIFY_URL = "notify_url";
    String URL_INIT = URL_HTTP_BASE + "/light-game-api/initial";
    String URL_PRODUCT_LIST = URL_HTTP_BASE + "/light-game-api/get-currency";
    String URL_ORDER = URL_HTTP_BASE + "/light-game-api/unified-order";
    String URL_SHARE = URL_HTTP_BASE + "/light-game-api/share/info";

    /**
     * Relative paths to JSON config files.
     */
    String PATH_bn_config = "bnsdk/config/bn_config.json";
    String PATH_app_log_config = "bnsdk/config/app_log_config.json";
    String PATH_permission_config = "yhsdk/config/permission_config.json";

    String HTTP = "http";
    String HTTPS = "https";
    String TIME = "time";
    String IMEI = "imei";
    String OAID = "oaid";
    String DEVICE_ID = "device_id";
    String PACKGENAME = "packgeName";
    String AppName = "AppName";
    String AppID = "AppID";
    String MF_APPID = "BN_SMALL_APP_ID";
    String BNSYCVERSION = "bnsycVERSION";
    String CLICK = "click";
    String VIDEO = "video";
    String IS_GDT_SDK = "BN_IS_GDT_SDK";
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";
    String GV = "gv";
    String TEL = "tel";
    String OS = "os";
    String OSV = "osv";
    String SKDV = "sdkv";
    String LOAD = "load";
    String DUR = "dur";
    String RN = "rn";
    String RL = "rl";
    String ST = "st";
    String ID = "id";
    String RID = "rid";
    String DN = "dn";
    String ERR = "err";
    String GO_WEB = "go";
    String FLY_WEB = "fly";
    String WFTMINI = "wftmini";
    String COPY_WEB = "copy";
    String COLOSE_WEB = "pclose";
    String CHGPWD_WEB = "chgpwd";
    //平台头像
    String ICON = "icon";
    //banner 详请内容
    String VIEW = "view";
    /**
     * CODE_ERROR and CODE_SUCCESS equal AD_ERROR and AD_SHOW (0 and 1), so a bare 0 or 1 does not
     * show which set it came from.
     */
    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;
    String BN_KEY_VERIFY = "verify";
    String BN_KEY_NAMD = "namd";
    String BN_KEY_AMOUNT = "amount";
    String COVER = "cover";
    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";

    /**
     * 标识SDK调用状态
     */
    interface Channel {
        /**
         * C_INIT_ERROR 0 and C_INIT_SUCCESS 1 match CODE_ERROR and CODE_SUCCESS; NO_CHANNEL is -2,
         * outside both.
         */
        int C_INIT_ERROR = 0;
        int C_INIT_SUCCESS = 1;
        int NO_CHANNEL = -2;
    }

    /**
     * Base folder name; FILENAME_USER, FILENAME_DAILY and the two Ad paths repeat it as a literal
     * prefix instead of concatenating this constant.
     */
    String FILENAME_JALTANO = "jaltano";
    /**
     * The leading slash lets FILENAME_JALTANO + FILENAME_AD give "jaltano/Ad", the prefix of
     * the two paths below.
     */
    String FILENAME_AD = "/Ad";
    String FILENAME_UPDATE = "update";
    String FILENAME_AD_BNFLOAT = "jaltano/Ad/bnfloat";
    String FILENAME_AD_REWARD = "jaltano/Ad/reward";
    String FILENAME_USER = "jaltano/user";
    String FILENAME_DAILY = "jaltano/daily";
    String FILENAME_TOUTIAOAD = "toutiaoAd";
    /**
     * Folded at compile time to "jaltano/syncache".
     */
    String FILENAME_SYNCACHE = "jaltano" + "/syncache";
    /**
     * loading event参数上传
     */
    String STATE ="state";
    /**
     * TYPE and UPLOAD_TYPE hold the same key, "type".
     */
    String TYPE ="type";
    /**
     * ad_type
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int AD_LOAD = 5;
    /**
     * 广告上报类型枚举
     */
    String UPLOAD_AD = "ad";
    String UPLOAD_ADUNION = "adunion";
    String UPLOAD_ADUNIONAD = "adunionad";
    String UPLOAD_SHARESUCC = "sharesucc";
    String UPLOAD_SHAREREQ = "sharereq";
    /**
     * UPLOAD_DUR equals DUR, and UPLOAD_EVENT and UPLOAD_EXTRA are the "event" and "extra" keys
     * that BnStatisticsController reads as literals.
     */
    String UPLOAD_DUR = "dur";
    String UPLOAD_EVENT = "event";
    String UPLOAD_EXTRA = "extra";
    String UPLOAD_REQ_TIME = "req_time";
    String UPLOAD_REPORT_TIME = "report_time";
    int UPLOAD_AD_TYPE_MOVE = 1; //视频流广告
    int UPLOAD_AD_TYPE_SPLASH = 2; //开屏广告
    String UPLOAD_TYPE ="type";
    /***广告渠道
     */
    int BN_AD_CHANNEL_CSJ = 1;
    int BN_AD_CHANNEL_GDT = 2;
    int BN_AD_CHANNEL_BN = 3;
    int BN_AD_CHANNEL_FACEBOOK = 4;
    int BN_AD_CHANNEL_GOOGLE = 5;

    String ADPOS_ID = "adpos_id";
    String AD_DATA = "ad_data";
    String REWARD_AD_DATA = "reward_ad_data";
    String REWARD ="reward";
   String LIMITTIME = "limitTime";

    /**
     * Same value as UPLOAD_EXTRA.
     */
    String  EXTRA = "extra";
    String  INTERCEPT = "f23ed13e";

    /***AD/bn_float中的值上报
     */
    String SHOWTIME = "showTime";

    /**
     * BN_CORE SP FILE
     */
    String BN_BUNDLE = "bn_bundle";
    String BN_FILE_KEY_ISSIGNUP = "isSignUp";//true:已登录 false:未登录
    String BN_SMALL_SECRET = "BN_SMALL_SECRET";
    String BN_SMALL_UID_SIGN = "BN_SMALL_UID_SIGN";
    String BN_SWITCH_FACEBOOK_SDK = "BN_SWITCH_FACEBOOK_SDK";
    String BN_SWITCH_GOOGLE_SDK = "BN_SWITCH_GOOGLE_SDK";
    String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";
    String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";
    String BN_ORIENTATION = "orientation";//true: 横屏  false:竖屏
    String BN_SMALL_LOG_LEVEL="BN_SMALL_LOG_LEVEL";
    String MF_JH_CHANNEL = "JUNHAI Channel";
    String BN_SMALL_BUGLY_ID = "BN_SMALL_BUGLY_ID";
    String BN_SMALL_UID_KEYS = "BN_SMALL_UID_KEYS";
    /**
     * Two distinct upload error codes: 11 for the logic case and 12 for the HTTP case.
     */
    int BNQD_UPLOAD_ERROR_LOGIC=11;
    int BNQD_UPLOAD_ERROR_HTTP=12;
    // 震动强度
    int VIBRATE_WEAK = 0x01;
    int VIBRATE_STRONG = 0xFF;
    int VIBRATE_JUST = 0x7F;

    /**
     * 接口请求
     */
    String URL_AD = URL_HTTP_BASE + "/light-game-api/ads/obtain";
    /**
     * URL_GET_SERIALIZE and URL_SAVE_SERIALIZE are the same string, so getting and saving go to
     * one endpoint.
     */
    String URL_GET_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";
    String URL_SAVE_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";
    String URL_GET_SERVICETIME = URL_HTTP_BASE + "/light-game-api/service-time";
    String URL_USER_RECORD = URL_HTTP_BASE + "/light-game-api/renew/user-record";
}
