/*
 * Three consecutive int identifiers, copied into callers as compile-time constants.
 */
package com.zalbevex.skullisland;

public final class XmlResources {
	
    public static final int settings = 2130968576;
    public static final int settings_share = 2130968577;
    public static final int wallpaper = 2130968578;
}
