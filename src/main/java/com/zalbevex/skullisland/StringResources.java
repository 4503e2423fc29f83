/*
 * Holds fifty-five int identifiers whose values fill one gap-free run from hello (2131165184) to
 * 2131165238, so no two names share a value. The names are declared alphabetically, but the values
 * do not follow that order. As compile-time constants, the values are copied into every class that
 * uses them.
 */
package com.zalbevex.skullisland;

public final class StringResources {
	
    public static final int anim_pref_summary = 2131165215;
    /**
     * Each title is numbered one below its summary or message partner, e.g. anim_pref_title
     * 2131165214 and anim_pref_summary 2131165215. The same holds for the billing, cannot_connect
     * and subscriptions pairs.
     */
    public static final int anim_pref_title = 2131165214;
    public static final int app_name = 2131165185;
    public static final int billing_not_supported_message = 2131165190;
    public static final int billing_not_supported_title = 2131165189;
    public static final int cannot_connect_message = 2131165194;
    public static final int cannot_connect_title = 2131165193;
    /**
     * Each of the eight default_* names matches a pref_*_title name, e.g. default_fps with
     * pref_fps_title, and their values run from 2131165205 to 2131165212.
     */
    public static final int default_daytimemode = 2131165208;
    public static final int default_endofnight = 2131165211;
    public static final int default_flamingeyesday = 2131165205;
    public static final int default_flamingeyesnight = 2131165206;
    public static final int default_fps = 2131165207;
    public static final int default_scrollrange = 2131165209;
    public static final int default_sharks = 2131165212;
    public static final int default_startofnight = 2131165210;
    public static final int description = 2131165213;
    public static final int get_more_apps = 2131165203;
    public static final int go_premium = 2131165201;
    public static final int hello = 2131165184;
    public static final int help_url = 2131165188;
    public static final int learn_more = 2131165187;
    public static final int package_url = 2131165216;
    public static final int please_rate = 2131165202;
    /**
     * Brightness, camspeed and cammotion have titles here but no default_* string; their defaults
     * are the constants in IntegerResources.
     */
    public static final int pref_brightness_summary = 2131165222;
    public static final int pref_brightness_title = 2131165221;
    public static final int pref_cammotion_summary = 2131165226;
    public static final int pref_cammotion_title = 2131165225;
    public static final int pref_camspeed_summary = 2131165224;
    public static final int pref_camspeed_title = 2131165223;
    public static final int pref_daytimemode_summary = 2131165232;
    public static final int pref_daytimemode_title = 2131165231;
    public static final int pref_endofnight_summary = 2131165236;
    public static final int pref_endofnight_title = 2131165235;
    public static final int pref_flamingeyesday_summary = 2131165228;
    public static final int pref_flamingeyesday_title = 2131165227;
    public static final int pref_flamingeyesnight_summary = 2131165230;
    public static final int pref_flamingeyesnight_title = 2131165229;
    public static final int pref_fps_summary = 2131165218;
    public static final int pref_fps_title = 2131165217;
    public static final int pref_scrollrange_summary = 2131165220;
    public static final int pref_scrollrange_title = 2131165219;
    /**
     * This is the one reversed pair: pref_sharks_summary is 2131165237 and pref_sharks_title is
     * 2131165238, so a title need not precede its summary.
     */
    public static final int pref_sharks_summary = 2131165237;
    public static final int pref_sharks_title = 2131165238;
    public static final int pref_startofnight_summary = 2131165234;
    public static final int pref_startofnight_title = 2131165233;
    public static final int restoring_transactions = 2131165186;
    public static final int set_wallpaper = 2131165204;
    public static final int subscriptions_not_supported_message = 2131165192;
    public static final int subscriptions_not_supported_title = 2131165191;
    public static final int theme_default = 2131165200;
    public static final int theme_delete_warning = 2131165198;
    public static final int theme_download_warning = 2131165196;
    public static final int theme_download_warning_premium = 2131165197;
    public static final int theme_downloading = 2131165199;
    public static final int theme_included_premium = 2131165195;
}
