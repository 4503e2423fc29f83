/*
 * Integer identifiers for screen and preference layouts; as compile-time constants they are copied
 * into the code that uses them, so that code must be recompiled when a value changes.
 */
package com.zalbevex.androidlib;

public final class LayoutIds
{
    public static final int hueselectview = 2130903042;
    public static final int main = 2130903043;
    public static final int seek_bar_preference = 2130903044;
    public static final int selectanimation = 2130903045;
    public static final int selectanimation_gridtile = 2130903046;
    public static final int share_preference = 2130903047;
    public static final int videopreference = 2130903048;
    public static final int wallpaperpreferences = 2130903049;
}
