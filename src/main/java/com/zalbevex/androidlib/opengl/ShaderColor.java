/*
 * Color modes that DebugShaders.setColorMode turns into RGBA values for its debug shader.
 */
package com.zalbevex.androidlib.opengl;

public enum ShaderColor {
    RED, GREEN, WHITE
}
