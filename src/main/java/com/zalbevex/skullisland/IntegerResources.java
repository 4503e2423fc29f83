/*
 * Three consecutive int constants, the defaults that StringResources has no default_* entry for.
 */
package com.zalbevex.skullisland;

public final class IntegerResources {
	
    public static final int default_brightness = 2131296256;
    public static final int default_cammotion = 2131296257;
    public static final int default_camspeed = 2131296258;
}
