/*
 * Holds integer resource ids as constants grouped into nested classes by resource kind: view ids,
 * animations, a drawable, a boolean and layouts. No method here reads or checks them. Each field
 * is a static final int set from a literal, so the compiler copies its value into every class that
 * uses it, and a changed value only takes effect after those classes are recompiled. Each value
 * has to equal the id the app's built resources assign to that name, or a lookup reaches a
 * different resource or none.
 */
package com.taltavik.riextensions;

/**
 * Resource ID references used by the extension.
 */
public final class AppResources {

    /**
     * Ids of individual views inside the layouts. All values in this class are distinct and not in
     * name order; a new entry needs an unused value, since two names sharing one value would
     * resolve to the same view.
     */
    public static final class Id {
        public static final int ad_choices_container                    = 0x7f0b000c;
        public static final int ad_text                                 = 0x7f0b0003;
        public static final int advertiser_name                         = 0x7f0b0005;
        public static final int appinstall_call_to_action               = 0x7f0b0012;
        public static final int appinstall_headline                     = 0x7f0b0011;
        public static final int appinstall_image                        = 0x7f0b0010;
        public static final int box_layout                              = 0x7f0b0028;
        public static final int buttonPanel                             = 0x7f0b002c;
        public static final int cinematicFullVideoView                  = 0x7f0b0020;
        public static final int cinematicRelativeLayout                 = 0x7f0b001c;
        public static final int cinematicView                           = 0x7f0b0022;
        public static final int cinematicViewRelativeLayout             = 0x7f0b001d;
        public static final int cinematicvideoView                      = 0x7f0b001e;
        public static final int contentad_call_to_action2               = 0x7f0b0008;
        public static final int contentad_headline                      = 0x7f0b0007;
        public static final int contentad_image                         = 0x7f0b0006;
        public static final int dialogWebView                           = 0x7f0b0025;
        public static final int icon                                    = 0x7f0b0029;
        public static final int message                                 = 0x7f0b002b;
        public static final int native_ad_call_to_action                = 0x7f0b000b;
        public static final int native_ad_call_to_action2               = 0x7f0b001a;
        public static final int native_ad_call_to_action4               = 0x7f0b000f;
        public static final int native_ad_call_to_action_app_lovin      = 0x7f0b0002;
        public static final int native_ad_container                     = 0x7f0b0026;
        public static final int native_ad_container2                    = 0x7f0b004f;
        public static final int native_ad_container4                    = 0x7f0b0027;
        public static final int native_ad_container_applovin            = 0x7f0b001b;
        public static final int native_ad_image                         = 0x7f0b0009;
        public static final int native_ad_image2                        = 0x7f0b0018;
        public static final int native_ad_image4                        = 0x7f0b000d;
        public static final int native_ad_image_app_lovin               = 0x7f0b0000;
        public static final int native_ad_title                         = 0x7f0b000a;
        public static final int native_ad_title2                        = 0x7f0b0019;
        public static final int native_ad_title4                        = 0x7f0b000e;
        public static final int native_ad_title_app_lovin               = 0x7f0b0001;
        public static final int parentLayout                            = 0x7f0b0024;
        public static final int server_ad_call_to_action                = 0x7f0b0015;
        public static final int server_ad_icon                          = 0x7f0b0017;
        public static final int server_ad_image                         = 0x7f0b0013;
        public static final int server_ad_text                          = 0x7f0b0016;
        public static final int server_ad_title                         = 0x7f0b0014;
        public static final int serverside_ad_container                 = 0x7f0b002e;
        public static final int skip_btn                                = 0x7f0b0021;
        public static final int star_burst_icon                         = 0x7f0b0004;
        public static final int title                                   = 0x7f0b002a;
        public static final int video_skip_btn                          = 0x7f0b001f;
        public static final int webview                                 = 0x7f0b002f;
    }

    /**
     * Animation resource ids; each is an int handle to be passed to an animation loader, not an
     * animation object.
     */
    public static final class Anim {
        public static final int anim_button                  = 0x7f040000;
        public static final int fadein                       = 0x7f040001;
        public static final int fadeout                      = 0x7f040002;
    }

    /**
     * The single drawable id; like every field here it names a resource and holds none of its
     * content.
     */
    public static final class Drawable {
        public static final int button_click                    = 0x7f050001;
    }

    /**
     * Id of a boolean resource, not the boolean itself: the true or false value is read from
     * resources at runtime, so it can differ per device configuration.
     */
    public static final class Bool {
        public static final int isDeviceLarge                   = 0x7f060000;
    }

    /**
     * Layout resource ids; values are distinct across this class, so each name selects exactly one
     * layout.
     */
    public static final class Layout {
        public static final int adview_applovin              = 0x7f030001;
        public static final int adview_content               = 0x7f030002;
        public static final int adview_fb                    = 0x7f030003;
        public static final int adview_inmobi                = 0x7f030004;
        public static final int adview_install               = 0x7f030005;
        public static final int adview_serverside            = 0x7f030006;
        public static final int adview_vmax                  = 0x7f030007;
        public static final int adview_yahoo                 = 0x7f030008;
        public static final int appinstall_view_final        = 0x7f030009;
        public static final int applovin_adview_final        = 0x7f03000a;
        public static final int cinematic_videoview          = 0x7f03000b;
        public static final int cinematic_videoviewactivity  = 0x7f03000c;
        public static final int cinematic_webview            = 0x7f03000e;
        public static final int content_view_final           = 0x7f03000f;
        public static final int custom_dialog                = 0x7f030010;
        public static final int dialog_button                = 0x7f030011;
        public static final int fb_adview_final              = 0x7f030012;
        public static final int inmobi_adview_final          = 0x7f030013;
        public static final int layout_button                = 0x7f030014;
        public static final int layout_dialog_box            = 0x7f030015;
        public static final int serverside_adview_final      = 0x7f030018;
        public static final int vmax_adview_final            = 0x7f030019;
        public static final int web_view_layout              = 0x7f03001a;
        public static final int yahoo_adview_final           = 0x7f030022;
    }
}
