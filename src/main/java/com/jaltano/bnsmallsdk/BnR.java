/*
 * Holds the names of the SDK's string and drawable resources as plain String constants, grouped in
 * the nested classes string and drawable so that a call site reads BnR.string.name the way one
 * would read R.string.name. Each constant's value is exactly its own field name. Callers pass
 * these names to UIManager, as BnRewardVideoActivity does with
 * UIManager.getText(BnR.string.bn_tips_ad_close).
 */
package com.jaltano.bnsmallsdk;

/**
 * Resource names, not R ids: UIManager looks each one up by name at run time in the host app's
 * merged resources (res/values/strings.xml, res/drawable).
 */
public final class BnR {

    /**
     * Each value must match, character for character, the name of a string resource in the host
     * app. Because these are ordinary strings, the compiler cannot check that such a resource
     * exists, so a typo or a renamed resource shows up only when the lookup runs. Adding a message
     * therefore means adding both a field here and a strings.xml entry of the same name.
     */
    public static final class string {
        /**
         * The fields are sorted by character code, with the underscore ordered before letters
         * (bn_tips_ad_ before bn_tips_adid_, bn_tips_no_ad_ before bn_tips_no_advertiser). Keeping
         * a new name in that order puts a duplicate right next to its twin.
         */
        public static final String bn_continue_game = "bn_continue_game";
        public static final String bn_exit_game = "bn_exit_game";
        /**
         * These are public static final String fields with literal values, so they are
         * compile-time constants that Java copies into every class using them. A changed value
         * here reaches a caller only once that caller is recompiled too.
         */
        public static final String bn_os_ad_internal_error = "bn_os_ad_internal_error";
        public static final String bn_os_ad_invalid_request_error = "bn_os_ad_invalid_request_error";
        public static final String bn_os_ad_network_error = "bn_os_ad_network_error";
        public static final String bn_os_ad_no_fill = "bn_os_ad_no_fill";
        public static final String bn_os_ad_unknown_error = "bn_os_ad_unknown_error";
        public static final String bn_os_btn_cancel = "bn_os_btn_cancel";
        public static final String bn_os_btn_check_sub = "bn_os_btn_check_sub";
        public static final String bn_os_buy_cancel = "bn_os_buy_cancel";
        public static final String bn_os_buy_success = "bn_os_buy_success";
        public static final String bn_os_data_parsing_error = "bn_os_data_parsing_error";
        /**
         * A name that differs from another only by its prefix, such as
         * bn_os_google_buy_fail_no_init and bn_tips_no_init, is still a separate resource and
         * needs its own strings.xml entry.
         */
        public static final String bn_os_google_buy_fail_app_config_error = "bn_os_google_buy_fail_app_config_error";
        public static final String bn_os_google_buy_fail_feature_not_supported = "bn_os_google_buy_fail_feature_not_supported";
        public static final String bn_os_google_buy_fail_get_order_info_error = "bn_os_google_buy_fail_get_order_info_error";
        public static final String bn_os_google_buy_fail_internal_error = "bn_os_google_buy_fail_internal_error";
        public static final String bn_os_google_buy_fail_network_error = "bn_os_google_buy_fail_network_error";
        public static final String bn_os_google_buy_fail_no_init = "bn_os_google_buy_fail_no_init";
        public static final String bn_os_google_buy_fail_not_support_billing_api = "bn_os_google_buy_fail_not_support_billing_api";
        public static final String bn_os_google_buy_fail_play_store_conn_fail = "bn_os_google_buy_fail_play_store_conn_fail";
        public static final String bn_os_google_buy_fail_product_already_owned = "bn_os_google_buy_fail_product_already_owned";
        public static final String bn_os_google_buy_fail_product_unavailable = "bn_os_google_buy_fail_product_unavailable";
        public static final String bn_os_initialized = "bn_os_initialized";
        public static final String bn_os_loading_in = "bn_os_loading_in";
        public static final String bn_os_login_data_not_exist = "bn_os_login_data_not_exist";
        public static final String bn_os_missing_parameter = "bn_os_missing_parameter";
        public static final String bn_os_server_exception = "bn_os_server_exception";
        public static final String bn_os_share_fail = "bn_os_share_fail";
        public static final String bn_os_share_success = "bn_os_share_success";
        public static final String bn_os_share_text_not_exist = "bn_os_share_text_not_exist";
        public static final String bn_os_text_sub_prompt_1 = "bn_os_text_sub_prompt_1";
        public static final String bn_os_text_sub_prompt_2 = "bn_os_text_sub_prompt_2";
        public static final String bn_sure_exit_game = "bn_sure_exit_game";
        public static final String bn_system_hint = "bn_system_hint";
        public static final String bn_tips_ad_click = "bn_tips_ad_click";
        /**
         * BnRewardVideoActivity passes this name both when the close label is tapped and from
         * onDestroy, so the same message goes with each CLOSE it reports.
         */
        public static final String bn_tips_ad_close = "bn_tips_ad_close";
        public static final String bn_tips_ad_loading_error = "bn_tips_ad_loading_error";
        public static final String bn_tips_ad_loading_error_donot_init = "bn_tips_ad_loading_error_donot_init";
        public static final String bn_tips_ad_loading_overtime = "bn_tips_ad_loading_overtime";
        public static final String bn_tips_ad_loading_success = "bn_tips_ad_loading_success";
        public static final String bn_tips_ad_show = "bn_tips_ad_show";
        public static final String bn_tips_ad_show_complete = "bn_tips_ad_show_complete";
        /**
         * BnRewardVideoActivity reports this name's text with ERROR when the MediaPlayer signals
         * an error during playback.
         */
        public static final String bn_tips_ad_show_error = "bn_tips_ad_show_error";
        public static final String bn_tips_ad_show_error_id_null = "bn_tips_ad_show_error_id_null";
        public static final String bn_tips_ad_show_reward = "bn_tips_ad_show_reward";
        public static final String bn_tips_ad_skip = "bn_tips_ad_skip";
        public static final String bn_tips_adid_cannot_null = "bn_tips_adid_cannot_null";
        public static final String bn_tips_app_download_now = "bn_tips_app_download_now";
        public static final String bn_tips_appid_null = "bn_tips_appid_null";
        public static final String bn_tips_cannot_find_filepath = "bn_tips_cannot_find_filepath";
        public static final String bn_tips_cannot_get_appid = "bn_tips_cannot_get_appid";
        public static final String bn_tips_cannot_get_channel = "bn_tips_cannot_get_channel";
        public static final String bn_tips_cannot_get_uid = "bn_tips_cannot_get_uid";
        public static final String bn_tips_click_error_no_type = "bn_tips_click_error_no_type";
        public static final String bn_tips_click_success = "bn_tips_click_success";
        public static final String bn_tips_create_ad_error = "bn_tips_create_ad_error";
        public static final String bn_tips_donot_repeat_init = "bn_tips_donot_repeat_init";
        public static final String bn_tips_float_ad_show_error_data_null = "bn_tips_float_ad_show_error_data_null";
        public static final String bn_tips_get_ad_channel_error = "bn_tips_get_ad_channel_error";
        public static final String bn_tips_get_ad_data_error = "bn_tips_get_ad_data_error";
        public static final String bn_tips_get_ad_error = "bn_tips_get_ad_error";
        public static final String bn_tips_get_data_error = "bn_tips_get_data_error";
        public static final String bn_tips_get_data_success = "bn_tips_get_data_success";
        public static final String bn_tips_init_fail_data_error = "bn_tips_init_fail_data_error";
        /**
         * BnRewardVideoActivity reports this name's text with ERROR when its intent lacks the ad
         * data or the ad has no video URL.
         */
        public static final String bn_tips_intent_page_error = "bn_tips_intent_page_error";
        public static final String bn_tips_loading_ad_now = "bn_tips_loading_ad_now";
        public static final String bn_tips_loading_pic_success = "bn_tips_loading_pic_success";
        public static final String bn_tips_no_ad_function = "bn_tips_no_ad_function";
        public static final String bn_tips_no_ad_type = "bn_tips_no_ad_type";
        public static final String bn_tips_no_advertiser = "bn_tips_no_advertiser";
        public static final String bn_tips_no_apply_permission = "bn_tips_no_apply_permission";
        public static final String bn_tips_no_function = "bn_tips_no_function";
        public static final String bn_tips_no_init = "bn_tips_no_init";
        public static final String bn_tips_no_share_type = "bn_tips_no_share_type";
        public static final String bn_tips_open_splash_ad_error = "bn_tips_open_splash_ad_error";
        public static final String bn_tips_prohibit_all = "bn_tips_prohibit_all";
        public static final String bn_tips_save_data_error = "bn_tips_save_data_error";
        public static final String bn_tips_save_data_error_data_null = "bn_tips_save_data_error_data_null";
        public static final String bn_tips_save_data_success = "bn_tips_save_data_success";
        public static final String bn_tips_share_fail = "bn_tips_share_fail";
        public static final String bn_tips_share_fail_data_error = "bn_tips_share_fail_data_error";
        public static final String bn_tips_share_fail_no_qq = "bn_tips_share_fail_no_qq";
        public static final String bn_tips_share_fail_no_type = "bn_tips_share_fail_no_type";
        public static final String bn_tips_share_fail_no_wx = "bn_tips_share_fail_no_wx";
        public static final String bn_tips_share_fail_page_error = "bn_tips_share_fail_page_error";
        public static final String bn_tips_show_ad_now = "bn_tips_show_ad_now";
        public static final String bn_tips_start_download = "bn_tips_start_download";
    }

    /**
     * test_logo is the only drawable name. Like the string names, its value equals the field name
     * and must match a drawable in the host app's resources.
     */
    public static final class drawable {
        public static final String test_logo = "test_logo";
    }
}
