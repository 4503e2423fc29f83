/*
 * Holds a single string id, for the share setting.
 */
package com.zalbevex.androidlib;

public final class SettingsStringIds
{
    public static final int settings_share = 2130968577;
}
