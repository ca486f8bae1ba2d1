package com.elrerex.ycdxc.mi;

public final class R {
    public static final class anim {
        public static final int anim_button = 0x7f040000;
        public static final int fadein = 0x7f040001;
        public static final int fadeout = 0x7f040002;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int isDeviceLarge = 0x7f060000;
    }
    public static final class dimen {
        public static final int font_size = 0x7f070000;
        public static final int font_size_fb = 0x7f070001;
        public static final int padding_large = 0x7f070002;
        public static final int padding_medium = 0x7f070003;
        public static final int padding_small = 0x7f070004;
    }
    public static final class drawable {
        public static final int blue_button_background = 0x7f020000;
        public static final int boxpatch = 0x7f020001;
        public static final int boxpatchbutton = 0x7f020002;
        public static final int boxpatchbutton1 = 0x7f020003;
        public static final int boxpatchbutton2 = 0x7f020004;
        public static final int button_selector = 0x7f020005;
        public static final int buttonpatch = 0x7f020006;
        public static final int custom_dialog_background = 0x7f020007;
        public static final int focus = 0x7f020008;
        public static final int frame = 0x7f020009;
        public static final int ic_action_search = 0x7f02000a;
        public static final int ic_launcher = 0x7f02000b;
        public static final int myprogress_style = 0x7f02000c;
        public static final int notification_icon = 0x7f02000d;
        public static final int pressed = 0x7f02000e;
        public static final int qk_game_load01 = 0x7f02000f;
        public static final int qk_game_load02 = 0x7f020010;
        public static final int qk_game_load03 = 0x7f020011;
        public static final int qk_game_load04 = 0x7f020012;
        public static final int qk_game_load05 = 0x7f020013;
        public static final int qk_game_load06 = 0x7f020014;
        public static final int qk_game_load07 = 0x7f020015;
        public static final int qk_game_load08 = 0x7f020016;
        public static final int qk_game_loadbg = 0x7f020017;
        public static final int qk_game_loading = 0x7f020018;
        public static final int webview_scroller = 0x7f020019;
        public static final int mio_btn_bg = 0x7f02001a;
        public static final int mio_btn_bg_click = 0x7f02001b;
        public static final int mio_btn_change_account_nor = 0x7f02001c;
        public static final int mio_btn_change_account_sel = 0x7f02001d;
        public static final int mio_close = 0x7f02001e;
        public static final int mio_icon_login_wait = 0x7f02001f;
        public static final int mio_img_title = 0x7f020020;
        public static final int mio_list_item_single_bg_60_n = 0x7f020021;
        public static final int mio_list_item_single_bg_60_p = 0x7f020022;
        public static final int mio_login_third_account_mi = 0x7f020023;
        public static final int mio_login_third_account_mi_pure = 0x7f020024;
        public static final int mio_login_third_account_qq = 0x7f020025;
        public static final int mio_login_third_account_qq_pure = 0x7f020026;
        public static final int mio_login_third_account_wb = 0x7f020027;
        public static final int mio_login_third_account_wx = 0x7f020028;
        public static final int mio_mipay_payment_alipay = 0x7f020029;
        public static final int mio_mipay_payment_arrow = 0x7f02002a;
        public static final int mio_mipay_payment_wx = 0x7f02002b;
        public static final int mio_pad_bg_float_win = 0x7f02002c;
        public static final int mio_selector_mipayment_item = 0x7f02002d;
    }
    public static final class id {
        public static final int ad_choices_container = 0x7f0b000c;
        public static final int ad_text = 0x7f0b0003;
        public static final int advertiser_name = 0x7f0b0005;
        public static final int appinstall_call_to_action = 0x7f0b0012;
        public static final int appinstall_headline = 0x7f0b0011;
        public static final int appinstall_image = 0x7f0b0010;
        public static final int box_layout = 0x7f0b0028;
        public static final int buttonPanel = 0x7f0b002c;
        public static final int cinematicFullVideoView = 0x7f0b0020;
        public static final int cinematicRelativeLayout = 0x7f0b001c;
        public static final int cinematicView = 0x7f0b0022;
        public static final int cinematicViewRelativeLayout = 0x7f0b001d;
        public static final int cinematicWebView = 0x7f0b0023;
        public static final int cinematicvideoView = 0x7f0b001e;
        public static final int contentad_call_to_action2 = 0x7f0b0008;
        public static final int contentad_headline = 0x7f0b0007;
        public static final int contentad_image = 0x7f0b0006;
        public static final int dialogWebView = 0x7f0b0025;
        public static final int icon = 0x7f0b0029;
        public static final int message = 0x7f0b002b;
        public static final int native_ad_call_to_action = 0x7f0b000b;
        public static final int native_ad_call_to_action2 = 0x7f0b001a;
        public static final int native_ad_call_to_action4 = 0x7f0b000f;
        public static final int native_ad_call_to_action_app_lovin = 0x7f0b0002;
        public static final int native_ad_container = 0x7f0b0026;
        public static final int native_ad_container2 = 0x7f0b004f;
        public static final int native_ad_container4 = 0x7f0b0027;
        public static final int native_ad_container_applovin = 0x7f0b001b;
        public static final int native_ad_image = 0x7f0b0009;
        public static final int native_ad_image2 = 0x7f0b0018;
        public static final int native_ad_image4 = 0x7f0b000d;
        public static final int native_ad_image_app_lovin = 0x7f0b0000;
        public static final int native_ad_title = 0x7f0b000a;
        public static final int native_ad_title2 = 0x7f0b0019;
        public static final int native_ad_title4 = 0x7f0b000e;
        public static final int native_ad_title_app_lovin = 0x7f0b0001;
        public static final int parentLayout = 0x7f0b0024;
        public static final int qk_img_loading = 0x7f0b002d;
        public static final int server_ad_call_to_action = 0x7f0b0015;
        public static final int server_ad_icon = 0x7f0b0017;
        public static final int server_ad_image = 0x7f0b0013;
        public static final int server_ad_text = 0x7f0b0016;
        public static final int server_ad_title = 0x7f0b0014;
        public static final int serverside_ad_container = 0x7f0b002e;
        public static final int skip_btn = 0x7f0b0021;
        public static final int star_burst_icon = 0x7f0b0004;
        public static final int title = 0x7f0b002a;
        public static final int video_skip_btn = 0x7f0b001f;
        public static final int webview = 0x7f0b002f;
        public static final int mio_method_square_item_icon = 0x7f0b0058;
        public static final int mio_method_square_item_title = 0x7f0b0059;
        public static final int mipay_method_square = 0x7f0b0057;
        public static final int tv_purchase_name = 0x7f0b0051;
        public static final int ll_container= 0x7f0b0050;
        public static final int tv_price= 0x7f0b0052;
        public static final int lv_pay= 0x7f0b0053;
        public static final int tv_name = 0x7f0b0055;
        public static final int iv_logo = 0x7f0b0054;
        public static final int act_item_arrow = 0x7f0b0056;
    }
    public static final class integer {
        public static final int MiLinkGroupAppID = 0x7f080000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int adview_applovin = 0x7f030001;
        public static final int adview_content = 0x7f030002;
        public static final int adview_fb = 0x7f030003;
        public static final int adview_inmobi = 0x7f030004;
        public static final int adview_install = 0x7f030005;
        public static final int adview_serverside = 0x7f030006;
        public static final int adview_vmax = 0x7f030007;
        public static final int adview_yahoo = 0x7f030008;
        public static final int appinstall_view_final = 0x7f030009;
        public static final int applovin_adview_final = 0x7f03000a;
        public static final int cinematic_videoview = 0x7f03000b;
        public static final int cinematic_videoviewactivity = 0x7f03000c;
        public static final int cinematic_view = 0x7f03000d;
        public static final int cinematic_webview = 0x7f03000e;
        public static final int content_view_final = 0x7f03000f;
        public static final int custom_dialog = 0x7f030010;
        public static final int dialog_button = 0x7f030011;
        public static final int fb_adview_final = 0x7f030012;
        public static final int inmobi_adview_final = 0x7f030013;
        public static final int layout_button = 0x7f030014;
        public static final int layout_dialog_box = 0x7f030015;
        public static final int my_progress = 0x7f030016;
        public static final int qk_game_view_loading = 0x7f030017;
        public static final int serverside_adview_final = 0x7f030018;
        public static final int vmax_adview_final = 0x7f030019;
        public static final int web_view_layout = 0x7f03001a;
        public static final int yahoo_adview_final = 0x7f030022;
        public static final int mio_activity_paylist = 0x7f03001b;
        public static final int mio_item_pay = 0x7f03001c;
        public static final int mio_login_item_method_square = 0x7f03001d;
    }
    public static final class raw {
        public static final int beginning = 0x7f050000;
        public static final int button_click = 0x7f050001;
        public static final int savinng = 0x7f050002;
    }
    public static final class string {
        public static final int ad = 0x7f090000;
        public static final int appCode = 0x7f090001;
        public static final int app_name = 0x7f090002;
        public static final int cta_content = 0x7f090003;
        public static final int cta_install = 0x7f090004;
        public static final int facebook_app_id = 0x7f090005;
        public static final int fb_login_protocol_scheme = 0x7f090006;
        public static final int gpgs_id = 0x7f090007;
    }
    public static final class style {
        public static final int GdxTheme = 0x7f0a0000;
        public static final int dialog_blue_button = 0x7f0a0002;
        public static final int qk_game_style_loading = 0x7f0a0003;
    }
}
