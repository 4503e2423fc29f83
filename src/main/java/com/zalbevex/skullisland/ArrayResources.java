/*
 * Holds ten int identifiers with consecutive values. Each pref_*_entries value is one below its
 * pref_*_values partner, e.g. pref_fps 2131230720 and 2131230721. As static final ints, their
 * values are copied into callers at compile time.
 */
package com.zalbevex.skullisland;

public final class ArrayResources {
	
    public static final int anim_included = 2131230726;
    public static final int anim_premium = 2131230727;
    public static final int anims = 2131230728;
    public static final int animvalues = 2131230729;
    public static final int pref_daytimemode_entries = 2131230722;
    public static final int pref_daytimemode_values = 2131230723;
    public static final int pref_fps_entries = 2131230720;
    public static final int pref_fps_values = 2131230721;
    public static final int pref_scrollrange_entries = 2131230724;
    public static final int pref_scrollrange_values = 2131230725;
}
