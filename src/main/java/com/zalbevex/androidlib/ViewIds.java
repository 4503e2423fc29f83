/*
 * Integer identifiers for views inside the layouts, used to find a particular widget in an
 * inflated layout; they are compile-time constants, so any change requires recompiling the code
 * that uses them.
 */
package com.zalbevex.androidlib;

public final class ViewIds
{

    /**
     * Values do not follow declaration order (seekBarPrefUnitsLeft is 2131492871 while
     * seekBarPrefBarContainer, declared before it, is 2131492872), so new entries cannot be placed
     * by position alone.
     */
    public static final int previewView = 2131492867;
    public static final int seekBar = 2131492868;
    public static final int seekBarPrefBarContainer = 2131492872;
    public static final int seekBarPrefUnitsLeft = 2131492871;
    public static final int seekBarPrefUnitsRight = 2131492869;
    public static final int seekBarPrefValue = 2131492870;
    public static final int seekBarTest = 2131492873;
    public static final int root = 2131492875;
    public static final int videoview = 2131492886;
    public static final int extras = 2131492887;
    public static final int LinearLayout01 = 2131492888;
    public static final int TableRow01 = 2131492880;
    public static final int buttons = 2131492879;
    public static final int like = 2131492881;
    public static final int rate = 2131492882;
    public static final int row1 = 2131492883;
    public static final int get_more = 2131492884;
    /**
     * Same name as a constant in StringIds but a different value; the two belong to different
     * kinds of resource, so always qualify by class.
     */
    public static final int set_wallpaper = 2131492885;
    public static final int premium = 2131492878;
    public static final int buttons_left = 2131492889;
    /**
     * Java names are case-sensitive, so this and previewView are separate constants with different
     * values; choosing the wrong one finds a different view.
     */
    public static final int previewview = 2131492890;
    public static final int LinearLayout02 = 2131492891;
    public static final int button_unlock = 2131492892;
    public static final int viewwrapper = 2131492893;
    public static final int grid = 2131492874;
    public static final int frame = 2131492876;
    public static final int icon = 2131492877;
}
