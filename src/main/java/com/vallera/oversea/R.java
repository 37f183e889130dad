package com.vallera.oversea;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int unipay_abroad_hori_simplegrid_space = 2131165379;
        public static int unipay_abroad_horizontal_padding = 2131165380;
        public static int unipay_abroad_item_space = 2131165381;
        public static int unipay_abroad_size1 = 2131165382;
        public static int unipay_activity_horizontal_margin = 2131165383;
        public static int unipay_activity_vertical_margin = 2131165384;
    }

    public static final class id {
        private id() {
        }

        public static int progressBar = 2131362031;
        public static int unipay_dialog_clear = 2131362140;
        public static int unipay_dialog_content = 2131362141;
        public static int unipay_dialog_message_content = 2131362142;
        public static int unipay_dialog_sure = 2131362143;
        public static int unipay_head_release = 2131362144;
        public static int unipay_head_release_image = 2131362145;
        public static int unipay_head_release_title = 2131362146;
        public static int unipay_head_test = 2131362147;
        public static int unipay_head_test_subTitle = 2131362148;
        public static int unipay_head_test_title = 2131362149;
        public static int unipay_id_DialogCancel = 2131362150;
        public static int unipay_id_DialogEnsure = 2131362151;
        public static int unipay_id_DialogLayout = 2131362152;
        public static int unipay_id_DialogMessage = 2131362153;
        public static int unipay_id_DialogNeutral = 2131362154;
        public static int unipay_id_DialogTittle = 2131362155;
        public static int unipay_id_LoadingTxt = 2131362156;
        public static int unipay_id_apToastImg = 2131362157;
        public static int unipay_id_apToastText = 2131362158;
        public static int unipay_id_changeq = 2131362159;
        public static int unipay_id_close = 2131362160;
        public static int unipay_id_h5_bottom_bar = 2131362161;
        public static int unipay_id_h5_close = 2131362162;
        public static int unipay_id_h5_err_content = 2131362163;
        public static int unipay_id_h5_err_refresh = 2131362164;
        public static int unipay_id_h5_refresh_layout = 2131362165;
        public static int unipay_id_h5_title = 2131362166;
        public static int unipay_id_h5_webview_container = 2131362167;
        public static int unipay_id_name = 2131362168;
        public static int unipay_id_succnum = 2131362169;
        public static int unipay_progress = 2131362170;
        public static int unipay_webview_container = 2131362171;
    }

    public static final class layout {
        private layout() {
        }

        public static int unipay_abroad_layout_custom_dialog = 2131558475;
        public static int unipay_abroad_layout_h5 = 2131558476;
        public static int unipay_abroad_layout_mdialog = 2131558477;
        public static int unipay_abroad_layout_web = 2131558478;
        public static int unipay_abroad_loadding = 2131558479;
        public static int unipay_abroad_tips_fail = 2131558480;
        public static int unipay_abroad_tips_suc = 2131558481;
        public static int unipay_abroad_toast_custom = 2131558482;
    }

    public static final class string {
        private string() {
        }

        public static int unipay_abroad_iconsuc = 2131755175;
        public static int unipay_abroad_iconwarn = 2131755176;
        public static int unipay_abroad_warnpic = 2131755177;
        public static int unipay_buy = 2131755178;
        public static int unipay_cancel = 2131755179;
        public static int unipay_clear = 2131755180;
        public static int unipay_clear_hind = 2131755181;
        public static int unipay_country_AC = 2131755182;
        public static int unipay_country_AD = 2131755183;
        public static int unipay_country_AE = 2131755184;
        public static int unipay_country_AF = 2131755185;
        public static int unipay_country_AG = 2131755186;
        public static int unipay_country_AI = 2131755187;
        public static int unipay_country_AL = 2131755188;
        public static int unipay_country_AM = 2131755189;
        public static int unipay_country_AN = 2131755190;
        public static int unipay_country_AO = 2131755191;
        public static int unipay_country_AR = 2131755192;
        public static int unipay_country_AT = 2131755193;
        public static int unipay_country_AU = 2131755194;
        public static int unipay_country_AZ = 2131755195;
        public static int unipay_country_BA = 2131755196;
        public static int unipay_country_BB = 2131755197;
        public static int unipay_country_BD = 2131755198;
        public static int unipay_country_BE = 2131755199;
        public static int unipay_country_BF = 2131755200;
        public static int unipay_country_BG = 2131755201;
        public static int unipay_country_BH = 2131755202;
        public static int unipay_country_BI = 2131755203;
        public static int unipay_country_BJ = 2131755204;
        public static int unipay_country_BM = 2131755205;
        public static int unipay_country_BN = 2131755206;
        public static int unipay_country_BO = 2131755207;
        public static int unipay_country_BR = 2131755208;
        public static int unipay_country_BS = 2131755209;
        public static int unipay_country_BT = 2131755210;
        public static int unipay_country_BW = 2131755211;
        public static int unipay_country_BY = 2131755212;
        public static int unipay_country_BZ = 2131755213;
        public static int unipay_country_CA = 2131755214;
        public static int unipay_country_CF = 2131755215;
        public static int unipay_country_CG = 2131755216;
        public static int unipay_country_CH = 2131755217;
        public static int unipay_country_CI = 2131755218;
        public static int unipay_country_CK = 2131755219;
        public static int unipay_country_CL = 2131755220;
        public static int unipay_country_CM = 2131755221;
        public static int unipay_country_CN = 2131755222;
        public static int unipay_country_CO = 2131755223;
        public static int unipay_country_CR = 2131755224;
        public static int unipay_country_CU = 2131755225;
        public static int unipay_country_CV = 2131755226;
        public static int unipay_country_CY = 2131755227;
        public static int unipay_country_CZ = 2131755228;
        public static int unipay_country_DE = 2131755229;
        public static int unipay_country_DJ = 2131755230;
        public static int unipay_country_DK = 2131755231;
        public static int unipay_country_DM = 2131755232;
        public static int unipay_country_DO = 2131755233;
        public static int unipay_country_DZ = 2131755234;
        public static int unipay_country_EC = 2131755235;
        public static int unipay_country_EE = 2131755236;
        public static int unipay_country_EG = 2131755237;
        public static int unipay_country_ER = 2131755238;
        public static int unipay_country_ES = 2131755239;
        public static int unipay_country_ET = 2131755240;
        public static int unipay_country_FI = 2131755241;
        public static int unipay_country_FJ = 2131755242;
        public static int unipay_country_FM = 2131755243;
        public static int unipay_country_FR = 2131755244;
        public static int unipay_country_GA = 2131755245;
        public static int unipay_country_GB = 2131755246;
        public static int unipay_country_GD = 2131755247;
        public static int unipay_country_GE = 2131755248;
        public static int unipay_country_GF = 2131755249;
        public static int unipay_country_GH = 2131755250;
        public static int unipay_country_GI = 2131755251;
        public static int unipay_country_GM = 2131755252;
        public static int unipay_country_GN = 2131755253;
        public static int unipay_country_GQ = 2131755254;
        public static int unipay_country_GR = 2131755255;
        public static int unipay_country_GT = 2131755256;
        public static int unipay_country_GU = 2131755257;
        public static int unipay_country_GW = 2131755258;
        public static int unipay_country_GY = 2131755259;
        public static int unipay_country_HN = 2131755260;
        public static int unipay_country_HR = 2131755261;
        public static int unipay_country_HT = 2131755262;
        public static int unipay_country_HU = 2131755263;
        public static int unipay_country_ID = 2131755264;
        public static int unipay_country_IE = 2131755265;
        public static int unipay_country_IL = 2131755266;
        public static int unipay_country_IN = 2131755267;
        public static int unipay_country_IQ = 2131755268;
        public static int unipay_country_IR = 2131755269;
        public static int unipay_country_IS = 2131755270;
        public static int unipay_country_IT = 2131755271;
        public static int unipay_country_JM = 2131755272;
        public static int unipay_country_JO = 2131755273;
        public static int unipay_country_JP = 2131755274;
        public static int unipay_country_KE = 2131755275;
        public static int unipay_country_KG = 2131755276;
        public static int unipay_country_KH = 2131755277;
        public static int unipay_country_KI = 2131755278;
        public static int unipay_country_KM = 2131755279;
        public static int unipay_country_KP = 2131755280;
        public static int unipay_country_KR = 2131755281;
        public static int unipay_country_KT = 2131755282;
        public static int unipay_country_KW = 2131755283;
        public static int unipay_country_KY = 2131755284;
        public static int unipay_country_KZ = 2131755285;
        public static int unipay_country_LA = 2131755286;
        public static int unipay_country_LB = 2131755287;
        public static int unipay_country_LC = 2131755288;
        public static int unipay_country_LI = 2131755289;
        public static int unipay_country_LK = 2131755290;
        public static int unipay_country_LR = 2131755291;
        public static int unipay_country_LS = 2131755292;
        public static int unipay_country_LT = 2131755293;
        public static int unipay_country_LU = 2131755294;
        public static int unipay_country_LV = 2131755295;
        public static int unipay_country_LY = 2131755296;
        public static int unipay_country_MA = 2131755297;
        public static int unipay_country_MC = 2131755298;
        public static int unipay_country_MD = 2131755299;
        public static int unipay_country_MG = 2131755300;
        public static int unipay_country_MH = 2131755301;
        public static int unipay_country_MK = 2131755302;
        public static int unipay_country_ML = 2131755303;
        public static int unipay_country_MM = 2131755304;
        public static int unipay_country_MN = 2131755305;
        public static int unipay_country_MP = 2131755306;
        public static int unipay_country_MQ = 2131755307;
        public static int unipay_country_MR = 2131755308;
        public static int unipay_country_MS = 2131755309;
        public static int unipay_country_MT = 2131755310;
        public static int unipay_country_MU = 2131755311;
        public static int unipay_country_MV = 2131755312;
        public static int unipay_country_MW = 2131755313;
        public static int unipay_country_MX = 2131755314;
        public static int unipay_country_MY = 2131755315;
        public static int unipay_country_MZ = 2131755316;
        public static int unipay_country_NA = 2131755317;
        public static int unipay_country_NE = 2131755318;
        public static int unipay_country_NG = 2131755319;
        public static int unipay_country_NI = 2131755320;
        public static int unipay_country_NL = 2131755321;
        public static int unipay_country_NO = 2131755322;
        public static int unipay_country_NP = 2131755323;
        public static int unipay_country_NR = 2131755324;
        public static int unipay_country_NZ = 2131755325;
        public static int unipay_country_OM = 2131755326;
        public static int unipay_country_PA = 2131755327;
        public static int unipay_country_PE = 2131755328;
        public static int unipay_country_PF = 2131755329;
        public static int unipay_country_PG = 2131755330;
        public static int unipay_country_PH = 2131755331;
        public static int unipay_country_PK = 2131755332;
        public static int unipay_country_PL = 2131755333;
        public static int unipay_country_PR = 2131755334;
        public static int unipay_country_PS = 2131755335;
        public static int unipay_country_PT = 2131755336;
        public static int unipay_country_PW = 2131755337;
        public static int unipay_country_PY = 2131755338;
        public static int unipay_country_QA = 2131755339;
        public static int unipay_country_RE = 2131755340;
        public static int unipay_country_RO = 2131755341;
        public static int unipay_country_RU = 2131755342;
        public static int unipay_country_RW = 2131755343;
        public static int unipay_country_SA = 2131755344;
        public static int unipay_country_SB = 2131755345;
        public static int unipay_country_SC = 2131755346;
        public static int unipay_country_SD = 2131755347;
        public static int unipay_country_SE = 2131755348;
        public static int unipay_country_SG = 2131755349;
        public static int unipay_country_SI = 2131755350;
        public static int unipay_country_SK = 2131755351;
        public static int unipay_country_SL = 2131755352;
        public static int unipay_country_SM = 2131755353;
        public static int unipay_country_SN = 2131755354;
        public static int unipay_country_SO = 2131755355;
        public static int unipay_country_SR = 2131755356;
        public static int unipay_country_ST = 2131755357;
        public static int unipay_country_SV = 2131755358;
        public static int unipay_country_SY = 2131755359;
        public static int unipay_country_SZ = 2131755360;
        public static int unipay_country_TD = 2131755361;
        public static int unipay_country_TG = 2131755362;
        public static int unipay_country_TH = 2131755363;
        public static int unipay_country_TJ = 2131755364;
        public static int unipay_country_TM = 2131755365;
        public static int unipay_country_TN = 2131755366;
        public static int unipay_country_TO = 2131755367;
        public static int unipay_country_TR = 2131755368;
        public static int unipay_country_TT = 2131755369;
        public static int unipay_country_TV = 2131755370;
        public static int unipay_country_TZ = 2131755371;
        public static int unipay_country_UA = 2131755372;
        public static int unipay_country_UG = 2131755373;
        public static int unipay_country_US = 2131755374;
        public static int unipay_country_UY = 2131755375;
        public static int unipay_country_UZ = 2131755376;
        public static int unipay_country_VA = 2131755377;
        public static int unipay_country_VC = 2131755378;
        public static int unipay_country_VE = 2131755379;
        public static int unipay_country_VN = 2131755380;
        public static int unipay_country_VU = 2131755381;
        public static int unipay_country_WS = 2131755382;
        public static int unipay_country_YE = 2131755383;
        public static int unipay_country_YU = 2131755384;
        public static int unipay_country_ZA = 2131755385;
        public static int unipay_country_ZM = 2131755386;
        public static int unipay_country_ZR = 2131755387;
        public static int unipay_country_ZW = 2131755388;
        public static int unipay_dlg_tip = 2131755389;
        public static int unipay_error = 2131755390;
        public static int unipay_error_network_not_connected = 2131755391;
        public static int unipay_error_not_installed = 2131755392;
        public static int unipay_error_sub_owned_diffuser = 2131755393;
        public static int unipay_error_sub_owned_sameuser = 2131755394;
        public static int unipay_error_sub_upgrade_purchase_null = 2131755395;
        public static int unipay_gw_pay_error_account = 2131755396;
        public static int unipay_gw_pay_error_device = 2131755397;
        public static int unipay_gw_pay_error_item_owned = 2131755398;
        public static int unipay_gw_pay_error_null_data = 2131755399;
        public static int unipay_hints = 2131755400;
        public static int unipay_jlz_query_productinfo_error = 2131755401;
        public static int unipay_key_time_error = 2131755402;
        public static int unipay_network_error_1 = 2131755403;
        public static int unipay_network_error_2 = 2131755404;
        public static int unipay_network_error_3 = 2131755405;
        public static int unipay_network_error_4 = 2131755406;
        public static int unipay_network_error_5 = 2131755407;
        public static int unipay_no_charge_hints = 2131755408;
        public static int unipay_no_sim = 2131755409;
        public static int unipay_order_release_tip = 2131755410;
        public static int unipay_order_sanbox_tip = 2131755411;
        public static int unipay_pay_busy = 2131755412;
        public static int unipay_pay_buy = 2131755413;
        public static int unipay_pay_error_tip = 2131755414;
        public static int unipay_pay_fortumo_tip = 2131755415;
        public static int unipay_pay_no_goods = 2131755416;
        public static int unipay_pay_send_explain = 2131755417;
        public static int unipay_pay_send_once = 2131755418;
        public static int unipay_pay_unkwon = 2131755419;
        public static int unipay_payment_successful = 2131755420;
        public static int unipay_sure = 2131755421;
        public static int unipay_tip_setting = 2131755422;
        public static int unipay_try_again = 2131755423;
        public static int unipay_waiting = 2131755424;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int unipay_abroad_drawable_btn = 2131230936;
        public static int unipay_abroad_drawable_embtn = 2131230937;
        public static int unipay_abroad_drawable_embtn1 = 2131230938;
        public static int unipay_abroad_drawable_embtn2 = 2131230939;
        public static int unipay_abroad_drawable_loading = 2131230940;
        public static int unipay_abroad_drawable_net_refresh_50dp = 2131230941;
        public static int unipay_abroad_drawable_thinbtn = 2131230942;
        public static int unipay_abroad_drawable_topbg = 2131230943;
        public static int unipay_abroad_embtn = 2131230944;
        public static int unipay_abroad_embtn_h = 2131230945;
        public static int unipay_abroad_iconback = 2131230946;
        public static int unipay_abroad_iconclose = 2131230947;
        public static int unipay_abroad_iconloading = 2131230948;
        public static int unipay_abroad_iconsuc = 2131230949;
        public static int unipay_abroad_iconwarn = 2131230950;
        public static int unipay_abroad_pic_embtnbg = 2131230951;
        public static int unipay_abroad_pic_embtnbg_high = 2131230952;
        public static int unipay_abroad_pic_thinbtnbg = 2131230953;
        public static int unipay_abroad_pic_thinbtnbg_high = 2131230954;
        public static int unipay_abroad_tipsbg = 2131230955;
        public static int unipay_abroad_toastbg = 2131230956;
    }

    public static final class color {
        private color() {
        }

        public static int unipay_abort_channel_bg_color = 2131099881;
        public static int unipay_abort_link_color = 2131099882;
        public static int unipay_abroad_container_bg = 2131099883;
        public static int unipay_abroad_dark_bg = 2131099884;
        public static int unipay_abroad_em1 = 2131099885;
        public static int unipay_abroad_em2 = 2131099886;
        public static int unipay_abroad_thin1 = 2131099887;
        public static int unipay_abroad_thin2 = 2131099888;
        public static int unipay_abroad_trans = 2131099889;
        public static int unipay_abroad_transparent = 2131099890;
        public static int unipay_btn_color = 2131099891;
        public static int unipay_btn_high1_color = 2131099892;
        public static int unipay_country_list_color = 2131099893;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 2131820549;
        public static int unipay_abroad_btn = 2131820969;
        public static int unipay_abroad_btn_cancel_style = 2131820970;
        public static int unipay_abroad_btn_ok_style = 2131820971;
        public static int unipay_abroad_btn_wrap = 2131820972;
        public static int unipay_abroad_fill = 2131820974;
        public static int unipay_abroad_fill_bg = 2131820975;
        public static int unipay_abroad_h1 = 2131820976;
        public static int unipay_abroad_head = 2131820977;
        public static int unipay_abroad_result_txt = 2131820980;
        public static int unipay_abroad_result_txt_sub = 2131820981;
        public static int unipay_abroad_result_txt_sub_em = 2131820982;
        public static int unipay_abroad_text = 2131820983;
        public static int unipay_abroad_text_em = 2131820984;

        public static int unipay_iconwarn = 2131820997;
        public static int unipay_abroad_text_middle = 2131820986;
        public static int unipay_abroad_topiccn = 2131820987;
        public static int unipay_abroad_wrap = 2131820988;
        public static int unipay_abroad_wrap_iconfail = 2131820989;
        public static int unipay_abroad_wrap_iconsuc = 2131820990;
        public static int unipay_btn = 2131820991;
        public static int unipay_btn_thinbtn = 2131820992;
        public static int unipay_customDialog = 2131820993;
        public static int unipay_dialog = 2131820994;
        public static int unipay_dialog_land = 2131820995;
        public static int unipay_dialog_linearLayout = 2131820996;
        public static int unipay_tiptitle = 2131820998;
        public static int unipay_tiptitle_sub = 2131820999;
        public static int unipay_toast = 2131821000;

        public static int unipay_abroad_text_em2 = 2131820985;
        public static int unipay_abroad_embtn = 2131820973;
        public static int unipay_CustomProgressDialog = 2131820968;
        public static int unipay_abroad_linear = 2131820978;
        public static int unipay_abroad_linear_ver = 2131820979;
    }
}
