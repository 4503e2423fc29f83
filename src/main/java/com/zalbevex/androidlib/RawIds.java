/*
 * Integer identifiers for raw resources, mostly shader sources used by the rendering code plus one
 * colour conversion resource; as compile-time constants, code using them keeps its own copy and
 * must be rebuilt if a value changes.
 */
package com.zalbevex.androidlib;

public final class RawIds
{
    /**
     * Unlike the shader entries below, this one has no vertex or fragment partner.
     */
    public static final int hsvtorgb = 2131034119;
    /**
     * Shader ids come in pairs, a fragment id and a vertex id per effect, with the vertex id one
     * above its fragment id (atlas: fragment 2131034128, vertex 2131034129); keep both halves of a
     * pair together when adding or renaming one.
     */
    public static final int shd_atlas_fragment = 2131034128;
    public static final int shd_atlas_vertex = 2131034129;
    public static final int shd_basic_fragment = 2131034130;
    public static final int shd_basic_vertex = 2131034131;
    public static final int shd_blur_fragment = 2131034132;
    public static final int shd_blur_vertex = 2131034133;
    public static final int shd_constant_fragment = 2131034136;
    public static final int shd_constant_vertex = 2131034137;
    public static final int shd_glvideoshader_fragment = 2131034141;
    public static final int shd_glvideoshader_vertex = 2131034142;
    public static final int shd_normalenv_fragment = 2131034143;
    public static final int shd_normalenv_vertex = 2131034144;
    public static final int shd_normallighting_fragment = 2131034145;
    public static final int shd_normallighting_vertex = 2131034146;
    public static final int shd_normalworld_fragment = 2131034147;
    public static final int shd_normalworld_vertex = 2131034148;
    public static final int shd_videoquad_fragment = 2131034151;
    public static final int shd_videoquad_vertex = 2131034152;
}
