/*
 * Integer identifiers for drawable images, looked up by id wherever an icon or tile border is
 * shown; each is a compile-time constant, so code using it holds a copy and must be rebuilt if a
 * value changes.
 */
package com.zalbevex.androidlib;

public final class DrawableIds
{
    /**
     * Values rise in declaration order and are all distinct within this class.
     */
    public static final int ic_action_delete = 2130837505;
    public static final int ic_action_download = 2130837506;
    public static final int ic_action_rate = 2130837507;
    public static final int ic_action_unlock = 2130837509;
    public static final int ic_check = 2130837510;
    public static final int ic_cornerstar = 2130837511;
    public static final int ic_google_play = 2130837512;
    public static final int ic_launcher = 2130837513;
    public static final int ic_rate = 2130837514;
    public static final int ic_set_wallpaper = 2130837515;
    public static final int ic_share_facebook = 2130837516;
    public static final int ic_star = 2130837517;
    public static final int ic_unlock_color = 2130837518;
    public static final int thumbnail = 2130837519;
    public static final int tileborder_selected = 2130837520;
    public static final int tileborder_unselected = 2130837521;
}
