package com.norrorex.app;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int branch_test_mode = 2131034114;
        public static int fb_advertiser_id_collection_enabled = 2131034119;
        public static int fb_auto_log_app_events_enabled = 2131034120;
        public static int fb_hybrid_app_events = 2131034121;

        private bool() {
        }
    }

    public static final class color {
        public static int mom_red = 2131100547;
        public static int mom_splash_color = 2131100548;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_splash_icon = 2131230842;
        public static int notification_icon = 2131231217;
        public static int pw_notification = 2131231226;
        public static int splash = 2131231228;

        private drawable() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131427333;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int acq_tinkoff_root_cert = 2131820544;
        public static int confetti = 2131820547;
        public static int press = 2131820549;

        private raw() {
        }
    }

    public static final class string {
        public static int adapty_sdk_key = 2131886107;
        public static int amplitude_api_key = 2131886108;
        public static int app_name = 2131886110;
        public static int applink_host = 2131886112;
        public static int applink_host_alternate = 2131886113;
        public static int appmetrica_api_key = 2131886114;
        public static int branch_key = 2131886122;
        public static int branch_test_key = 2131886123;
        public static int custom_url_scheme = 2131886301;
        public static int deeplink_scheme = 2131886302;
        public static int default_web_client_id = 2131886304;
        public static int facebook_app_id = 2131886364;
        public static int facebook_client_token = 2131886365;
        public static int fb_app_id = 2131886369;
        public static int fb_app_name = 2131886370;
        public static int fcm_sender_id = 2131886372;
        public static int firebase_database_url = 2131886373;
        public static int gcm_defaultSenderId = 2131886375;
        public static int google_api_key = 2131886376;
        public static int google_app_id = 2131886377;
        public static int google_crash_reporting_api_key = 2131886378;
        public static int google_storage_bucket = 2131886379;
        public static int package_name = 2131886495;
        public static int project_id = 2131886502;
        public static int pushwoosh_api_token = 2131886503;
        public static int pushwoosh_app_id = 2131886504;
        public static int pushwoosh_deep_link_scheme = 2131886505;
        public static int server_client_id = 2131886518;
        public static int title_activity_main = 2131886526;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int AppTheme_NoActionBar = 2131951628;
        public static int AppTheme_NoActionBarLaunch = 2131951629;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2132082690;
        public static int file_paths = 2132082691;

        private xml() {
        }
    }
}
