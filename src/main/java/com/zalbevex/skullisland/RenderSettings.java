/*
 * Plain mutable holder with public fields and no logic. DAY, NIGHT and AUTO are the values
 * daytimeMode takes.
 */
package com.zalbevex.skullisland;

/**
 * Settings FlowRenderer reads from the preferences and hands to IslandScene. Times of night are
 * minutes since midnight; scrollRange and cameraMotion are the preference values times 0.01.
 */
public class RenderSettings {
    public static final int DAY = 0;
    public static final int NIGHT = 1;
    public static final int AUTO = 2;

    // The preference: DAY, NIGHT or AUTO
    public int daytimeMode = AUTO;
    // DAY or NIGHT, resolved from daytimeMode and the night window
    public int currentMode = DAY;
    // Whether the loaded scene is the night scene
    public boolean night;
    public int nightStart;
    public int nightEnd;
    public boolean sharksEnabled;
    // How many of the scene's pooled sharks circle
    public int activeSharks = 10;
    /**
     * Already scaled, so a preference value of 50 is stored here as 0.5.
     */
    public float scrollRange;
    public float cameraMotion;
    /**
     * Two separate switches, so flaming eyes can be on in the day scene and off in the night
     * scene.
     */
    public boolean flamingEyesDay;
    public boolean flamingEyesNight;
}
