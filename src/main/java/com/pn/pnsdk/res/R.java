package com.pn.pnsdk.res;

public final class R {
    private R() {}

    public static final class string {
        //region String
        public static int default_web_client_id=0x7f100056;
        public static int facebook_appid=0x7f100057;
        public static int facebook_client_token=0x7f100058;
        public static int facebook_login_protocol_scheme=0x7f100059;
        public static int facebook_provider_authorities=0x7f10005a;
        public static int file_provider_authorities=0x7f10005d;
        public static int firebase_database_url=0x7f100065;
        public static int gcm_defaultSenderId=0x7f100069;
        public static int gms_appid=0x7f10006d;
        public static int google_api_key=0x7f10006e;
        public static int google_app_id=0x7f10006f;
        public static int google_crash_reporting_api_key=0x7f100070;
        public static int google_storage_bucket=0x7f100071;
        public static int pn_applovin_sdk_key=0x7f100084;
        public static int pn_gad_application_id=0x7f100086;
        public static int pn_honor_appid=0x7f100087;
        public static int pn_huawei_appid=0x7f100088;
        public static int pn_huawei_channnel=0x7f100089;
        public static int pn_store_channel=0x7f10008c;
        public static int pn_vivo_appid=0x7f10008d;
        public static int pn_vivo_appkey=0x7f10008e;
        public static int pnsdk_qq_scheme=0x7f10008f;
        public static int project_id=0x7f100090;

        private string() {}
    }
}
