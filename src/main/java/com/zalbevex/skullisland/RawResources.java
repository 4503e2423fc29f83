/*
 * Holds fifty-nine int identifiers whose values run without gaps from eye_left_internalgeo upward,
 * in the same ASCII order as their names, so each value is distinct. As static final ints they are
 * copied into callers at compile time, so a changed value takes effect only in recompiled callers.
 */
package com.zalbevex.skullisland;

public final class RawResources {
	
    public static final int eye_left_internalgeo = 2131034112;
    public static final int eye_right_internalgeo = 2131034113;
    public static final int flag = 2131034114;
    /**
     * Four names (flag, flamingeyes, water_height, water_normals) have a 0-suffixed twin numbered
     * exactly one above them.
     */
    public static final int flag0 = 2131034115;
    public static final int flag_internalgeo = 2131034116;
    public static final int flamingeyes = 2131034117;
    public static final int flamingeyes0 = 2131034118;
    public static final int hsvtorgb = 2131034119;
    public static final int islands_geo = 2131034120;
    public static final int islands_low = 2131034121;
    /**
     * Each night variant is numbered right after its day name, e.g. scene 2131034123 and
     * scene_night 2131034124, and sky 2131034158 with sky_night_clouds 2131034159.
     */
    public static final int islands_low_night = 2131034122;
    public static final int scene = 2131034123;
    public static final int scene_night = 2131034124;
    public static final int shark_geo = 2131034125;
    public static final int shark_internalgeo = 2131034126;
    public static final int sharkfin = 2131034127;
    /**
     * The shd_* constants mostly come in _fragment/_vertex pairs. Alphabetical numbering puts each
     * fragment one below its vertex, e.g. atlas 2131034128 and 2131034129.
     */
    public static final int shd_atlas_fragment = 2131034128;
    public static final int shd_atlas_vertex = 2131034129;
    public static final int shd_basic_fragment = 2131034130;
    public static final int shd_basic_vertex = 2131034131;
    public static final int shd_blur_fragment = 2131034132;
    public static final int shd_blur_vertex = 2131034133;
    public static final int shd_clouds_fragment = 2131034134;
    public static final int shd_clouds_vertex = 2131034135;
    public static final int shd_constant_fragment = 2131034136;
    public static final int shd_constant_vertex = 2131034137;
    public static final int shd_fog_fragment = 2131034138;
    public static final int shd_fog_vertex = 2131034139;
    /**
     * This is a vertex-only entry: there is no shd_fogmirrored_fragment constant in this class.
     */
    public static final int shd_fogmirrored_vertex = 2131034140;
    public static final int shd_glvideoshader_fragment = 2131034141;
    public static final int shd_glvideoshader_vertex = 2131034142;
    public static final int shd_normalenv_fragment = 2131034143;
    public static final int shd_normalenv_vertex = 2131034144;
    public static final int shd_normallighting_fragment = 2131034145;
    public static final int shd_normallighting_vertex = 2131034146;
    public static final int shd_normalworld_fragment = 2131034147;
    public static final int shd_normalworld_vertex = 2131034148;
    public static final int shd_sky_fragment = 2131034149;
    public static final int shd_sky_vertex = 2131034150;
    public static final int shd_videoquad_fragment = 2131034151;
    public static final int shd_videoquad_vertex = 2131034152;
    public static final int shd_water_fragment = 2131034153;
    public static final int shd_water_vertex = 2131034154;
    /**
     * This is the other vertex-only entry, numbered between shd_water_vertex and
     * shd_waterflat_fragment, with no matching _notex fragment here.
     */
    public static final int shd_water_vertex_notex = 2131034155;
    public static final int shd_waterflat_fragment = 2131034156;
    public static final int shd_waterflat_vertex = 2131034157;
    public static final int sky = 2131034158;
    public static final int sky_night_clouds = 2131034159;
    public static final int skydome = 2131034160;
    public static final int texture = 2131034161;
    public static final int underwater_internalgeo = 2131034162;
    public static final int water_far_internalgeo = 2131034163;
    public static final int water_height = 2131034164;
    public static final int water_height0 = 2131034165;
    public static final int water_internalgeo = 2131034166;
    public static final int water_near = 2131034167;
    public static final int water_normals = 2131034168;
    public static final int water_normals0 = 2131034169;
    public static final int water_shadow = 2131034170;
}
