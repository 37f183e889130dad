package com.pn.pnsdk.res;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int default_web_client_id = 2131755095;
        public static final int facebook_appid = 2131755099;
        public static final int facebook_client_token = 2131755100;
        public static final int facebook_login_protocol_scheme = 2131755101;
        public static final int facebook_provider_authorities = 2131755102;
        public static final int file_provider_authorities = 2131755108;
        public static final int firebase_database_url = 2131755109;
        public static final int gcm_defaultSenderId = 2131755113;
        public static final int gms_appid = 2131755115;
        public static final int google_api_key = 2131755116;
        public static final int google_app_id = 2131755117;
        public static final int google_crash_reporting_api_key = 2131755118;
        public static final int google_storage_bucket = 2131755119;
        public static final int pn_applovin_sdk_key = 2131755167;
        public static final int pn_gad_application_id = 2131755169;
        public static final int pnsdk_qq_scheme = 2131755172;
        public static final int project_id = 2131755173;

        private string() {
        }
    }

}
