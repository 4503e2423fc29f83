/*
 * Holds ten int identifiers with consecutive values, in the same alphabetical order as their
 * names, starting from activity_main. They are compile-time constants copied into callers, so a
 * changed value needs those callers recompiled.
 */
package com.zalbevex.skullisland;

public final class LayoutResources {
	
    public static final int activity_main = 2130903040;
    public static final int fullversion_promo = 2130903041;
    public static final int hueselectview = 2130903042;
    public static final int main = 2130903043;
    public static final int seek_bar_preference = 2130903044;
    public static final int selectanimation = 2130903045;
    public static final int selectanimation_gridtile = 2130903046;
    public static final int share_preference = 2130903047;
    public static final int videopreference = 2130903048;
    public static final int wallpaperpreferences = 2130903049;
}
