package com.zalvadex.vpn;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int pulse = 0x7f010022;
        public static final int pulse2 = 0x7f010023;

        private anim() {
        }
    }

    public static final class color {
        public static final int zalvadex_color = 0x7f060025;
        public static final int zalvadex_color_back = 0x7f060026;
        public static final int zalvadex_color_light = 0x7f060027;
        public static final int black = 0x7f06004d;
        public static final int black_pearl_blue = 0x7f06004e;
        public static final int black_rock_gray = 0x7f06004f;
        public static final int black_russian_gray = 0x7f060050;
        public static final int blue = 0x7f060051;
        public static final int bon_jour_white = 0x7f060052;
        public static final int bright_turquoise_blue = 0x7f060059;
        public static final int burgundy_red = 0x7f06005e;
        public static final int chelsea_cucumber_green = 0x7f060066;
        public static final int colorAccent = 0x7f060067;
        public static final int colorPrimary = 0x7f060068;
        public static final int colorPrimaryDark = 0x7f060069;
        public static final int crimson = 0x7f060075;
        public static final int darkBlue = 0x7f060076;
        public static final int dark_green = 0x7f060077;
        public static final int east_bay_gray = 0x7f0600ac;
        public static final int gray = 0x7f0600b9;
        public static final int gray50 = 0x7f0600ba;
        public static final int green = 0x7f0600bb;
        public static final int grey_suit = 0x7f0600bd;
        public static final int ic_launcher_background = 0x7f0600c0;
        public static final int islamic_green = 0x7f0600c1;
        public static final int magnolia_white = 0x7f060201;
        public static final int martini_brown = 0x7f060202;
        public static final int purple = 0x7f0602db;
        public static final int purple_500 = 0x7f0602dc;
        public static final int purple_700 = 0x7f0602dd;
        public static final int regent_st_blue = 0x7f0602df;
        public static final int rice_flower_white = 0x7f0602e0;
        public static final int server_title = 0x7f0602e7;
        public static final int sidebar_back = 0x7f0602e8;
        public static final int swamp_green = 0x7f0602eb;
        public static final int tallow_brown = 0x7f0602f3;
        public static final int teal_200 = 0x7f0602f4;
        public static final int whisper_white = 0x7f060332;
        public static final int white = 0x7f060333;
        public static final int yellow = 0x7f060350;
        public static final int zorba_brown = 0x7f060351;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_apps_logo = 0x7f0800e8;
        public static final int bg_boost_dialog = 0x7f0800e9;
        public static final int bg_box_process_dialog = 0x7f0800ea;
        public static final int bg_btn_add = 0x7f0800eb;
        public static final int bg_btn_add_2 = 0x7f0800ec;
        public static final int bg_btn_cold = 0x7f0800ed;
        public static final int bg_btn_info = 0x7f0800ee;
        public static final int bg_btn_iplocation = 0x7f0800ef;
        public static final int bg_btn_left_slide = 0x7f0800f0;
        public static final int bg_btn_servers = 0x7f0800f1;
        public static final int bg_btn_status = 0x7f0800f2;
        public static final int bg_btn_success = 0x7f0800f3;
        public static final int bg_connect_time = 0x7f0800f4;
        public static final int bg_connecting_ring = 0x7f0800f5;
        public static final int bg_dialog_time = 0x7f0800f6;
        public static final int bg_item_server = 0x7f0800f7;
        public static final int bg_item_server_selected = 0x7f0800f8;
        public static final int bg_servers_search_box = 0x7f0800f9;
        public static final int bg_status = 0x7f0800fa;
        public static final int btn_connected = 0x7f0800ff;
        public static final int btn_connecting = 0x7f080100;
        public static final int btn_disconnected = 0x7f080101;
        public static final int connecting_ring = 0x7f08011c;
        public static final int ic_about_us = 0x7f08017c;
        public static final int ic_back = 0x7f08017d;
        public static final int ic_close = 0x7f08017f;
        public static final int ic_contact = 0x7f080180;
        public static final int ic_contact_us = 0x7f080181;
        public static final int ic_down = 0x7f080182;
        public static final int ic_menu = 0x7f080188;
        public static final int ic_menu_revert = 0x7f080189;
        public static final int ic_menu_settings = 0x7f08018a;
        public static final int ic_next = 0x7f080190;
        public static final int ic_privacy = 0x7f080192;
        public static final int ic_rate_us = 0x7f080193;
        public static final int ic_share = 0x7f080194;
        public static final int ic_share_us = 0x7f080195;
        public static final int ic_up = 0x7f080196;
        public static final int icon512 = 0x7f080197;
        public static final int placeholder = 0x7f08022e;
        public static final int signal_1 = 0x7f08022f;
        public static final int signal_2 = 0x7f080230;
        public static final int signal_3 = 0x7f080231;
        public static final int splash_b1 = 0x7f080232;
        public static final int splash_b2 = 0x7f080233;
        public static final int telegram = 0x7f080235;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 0x7f0a0049;
        public static final int ad_app_icon = 0x7f0a004a;
        public static final int ad_body = 0x7f0a004b;
        public static final int ad_call_to_action = 0x7f0a004c;
        public static final int ad_headline = 0x7f0a004f;
        public static final int ad_media = 0x7f0a0050;
        public static final int ad_price = 0x7f0a0053;
        public static final int ad_stars = 0x7f0a0054;
        public static final int ad_store = 0x7f0a0055;
        public static final int am_fragment_container = 0x7f0a0091;
        public static final int am_nav_view_left = 0x7f0a0092;
        public static final int am_splash_container = 0x7f0a0093;
        public static final int arrow_back = 0x7f0a00b8;
        public static final int btn_clear = 0x7f0a00dc;
        public static final int btn_copy = 0x7f0a00dd;
        public static final int close_btn = 0x7f0a00fc;
        public static final int cnl_iv_close = 0x7f0a00fe;
        public static final int cnl_ll_about_us = 0x7f0a00ff;
        public static final int cnl_ll_contact_us = 0x7f0a0100;
        public static final int cnl_ll_privacy_policies = 0x7f0a0101;
        public static final int cnl_ll_rate_us = 0x7f0a0102;
        public static final int cnl_ll_setting = 0x7f0a0103;
        public static final int cnl_ll_share = 0x7f0a0104;
        public static final int connect_layout = 0x7f0a0108;
        public static final int dbt_description = 0x7f0a011b;
        public static final int dbt_ip = 0x7f0a011c;
        public static final int dbt_iv_process = 0x7f0a011d;
        public static final int dbt_title = 0x7f0a011e;
        public static final int dc_btn_click = 0x7f0a011f;
        public static final int dc_cancel = 0x7f0a0120;
        public static final int dc_description = 0x7f0a0121;
        public static final int dc_title = 0x7f0a0122;
        public static final int dc_tv_click = 0x7f0a0123;
        public static final int dct_btn_click = 0x7f0a0124;
        public static final int dct_btn_view = 0x7f0a0125;
        public static final int dct_cancel = 0x7f0a0126;
        public static final int dct_description = 0x7f0a0127;
        public static final int dct_title = 0x7f0a0128;
        public static final int dct_tv_cancel = 0x7f0a0129;
        public static final int drawer_layout = 0x7f0a0159;
        public static final int du_update_description = 0x7f0a015d;
        public static final int du_update_later = 0x7f0a015e;
        public static final int du_update_now = 0x7f0a015f;
        public static final int du_update_size = 0x7f0a0160;
        public static final int du_update_title = 0x7f0a0161;
        public static final int du_update_version = 0x7f0a0162;
        public static final int dyn_btn_no = 0x7f0a0163;
        public static final int dyn_btn_yes = 0x7f0a0164;
        public static final int dyn_native_ads_holder = 0x7f0a0165;
        public static final int dyn_tv_description = 0x7f0a0166;
        public static final int et_logs_data = 0x7f0a0175;
        public static final int fcu_btn_send = 0x7f0a01ac;
        public static final int fcu_ch_ads = 0x7f0a01ad;
        public static final int fcu_ch_connection = 0x7f0a01ae;
        public static final int fcu_ch_crash = 0x7f0a01af;
        public static final int fcu_ch_servers = 0x7f0a01b0;
        public static final int fcu_ch_speed = 0x7f0a01b1;
        public static final int fcu_et_email = 0x7f0a01b2;
        public static final int fcu_et_suggestion = 0x7f0a01b3;
        public static final int fh_custom_banner_ads = 0x7f0a01b5;
        public static final int fh_ib_contact = 0x7f0a01b6;
        public static final int fh_ib_drawer = 0x7f0a01b7;
        public static final int fh_ib_share = 0x7f0a01b8;
        public static final int fh_iv_connect = 0x7f0a01b9;
        public static final int fh_iv_connection_anim = 0x7f0a01ba;
        public static final int fh_iv_connection_anim2 = 0x7f0a01bb;
        public static final int fh_iv_server_flag = 0x7f0a01bc;
        public static final int fh_ll_servers_list = 0x7f0a01bd;
        public static final int fh_native_ads_holder = 0x7f0a01be;
        public static final int fh_tv_connection_toggle = 0x7f0a01bf;
        public static final int fh_tv_server_ip = 0x7f0a01c0;
        public static final int fh_tv_server_name = 0x7f0a01c1;
        public static final int fh_tv_timer_end = 0x7f0a01c2;
        public static final int fs_et_fist_custom_dns = 0x7f0a01d5;
        public static final int fs_et_seconds_custom_dns = 0x7f0a01d6;
        public static final int fs_kill_switch = 0x7f0a01d7;
        public static final int fs_save_dns_btn = 0x7f0a01d8;
        public static final int image_slider = 0x7f0a01f7;
        public static final int is_server_desc = 0x7f0a0206;
        public static final int is_server_holder = 0x7f0a0207;
        public static final int is_server_image = 0x7f0a0208;
        public static final int is_server_name = 0x7f0a0209;
        public static final int is_server_ping = 0x7f0a020a;
        public static final int is_server_signal = 0x7f0a020b;
        public static final int ll_connect_time = 0x7f0a0220;
        public static final int ln_iv_privacy = 0x7f0a0221;
        public static final int ln_tv_privacy = 0x7f0a0222;
        public static final int reset_dns = 0x7f0a0332;
        public static final int server_recycler_view = 0x7f0a035b;
        public static final int servers_et_search = 0x7f0a035c;
        public static final int servers_iv_back = 0x7f0a035d;
        public static final int servers_iv_search = 0x7f0a035e;
        public static final int signal = 0x7f0a0367;
        public static final int slideMenuMainLinear = 0x7f0a036c;
        public static final int speed_layout = 0x7f0a0375;
        public static final int timer_layout = 0x7f0a03bd;
        public static final int tv_connect_time = 0x7f0a04f6;
        public static final int tv_speed_down = 0x7f0a04f7;
        public static final int tv_speed_up = 0x7f0a04f8;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f0d001d;
        public static final int container_admob_native_ads = 0x7f0d0034;
        public static final int container_navigation_left = 0x7f0d0035;
        public static final int container_splash = 0x7f0d0036;
        public static final int dialog_boost_time = 0x7f0d0048;
        public static final int dialog_connection_time = 0x7f0d0049;
        public static final int dialog_custom = 0x7f0d004a;
        public static final int dialog_process = 0x7f0d004b;
        public static final int dialog_update = 0x7f0d004c;
        public static final int dialog_yes_or_no = 0x7f0d004d;
        public static final int fragment_contact_us = 0x7f0d0059;
        public static final int fragment_home = 0x7f0d005a;
        public static final int fragment_log = 0x7f0d005b;
        public static final int fragment_servers = 0x7f0d005c;
        public static final int fragment_settings = 0x7f0d005d;
        public static final int item_server = 0x7f0d005f;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_foreground = 0x7f0f0001;
        public static final int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int btn_loading = 0x7f110003;
        public static final int btn_loading_up = 0x7f110004;
        public static final int loading = 0x7f110007;
        public static final int loading_splash = 0x7f110008;
        public static final int progress = 0x7f11000a;
        public static final int timer = 0x7f11000b;

        private raw() {
        }
    }

    public static final class string {
        public static final int Connected = 0x7f120000;
        public static final int PleaseWait = 0x7f120001;
        public static final int RemainingTime = 0x7f120002;
        public static final int app_name = 0x7f12005a;
        public static final int boost_desc = 0x7f12007e;
        public static final int boost_time_title = 0x7f12007f;
        public static final int connection_status = 0x7f12009e;
        public static final int default_web_client_id = 0x7f1200a2;
        public static final int disconnected = 0x7f1200a4;
        public static final int gcm_defaultSenderId = 0x7f1200f9;
        public static final int google_api_key = 0x7f1200fb;
        public static final int google_app_id = 0x7f1200fc;
        public static final int google_crash_reporting_api_key = 0x7f1200fd;
        public static final int google_storage_bucket = 0x7f1200fe;
        public static final int left_navigation_drawer_close = 0x7f120105;
        public static final int left_navigation_drawer_open = 0x7f120106;
        public static final int loading = 0x7f120107;
        public static final int project_id = 0x7f12017c;
        public static final int server_title = 0x7f12018d;
        public static final int share = 0x7f12018f;

        private string() {
        }
    }

    public static final class style {
        public static final int BottomSheetDialog = 0x7f130130;
        public static final int Theme_zalvadex = 0x7f1302b8;
        public static final int Theme_zalvadex_AdAttribution = 0x7f1302b9;
        public static final int Theme_zalvadex_Dialogs = 0x7f1302ba;
        public static final int Theme_zalvadex_ProcessDialog = 0x7f1302bb;
        public static final int Theme_zalvadex_SwitchCompat = 0x7f1302bc;
        public static final int bottomSheetStyleWrapper = 0x7f13048f;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f150002;

        private xml() {
        }
    }
}
