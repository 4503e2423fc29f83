/*
 * Keeps one constant-color shader for debug drawing and sets its color to one of three fixed RGBA
 * values by ShaderColor mode.
 */
package com.zalbevex.androidlib.opengl;

public class DebugShaders {
    public GLConstantShader debugShader;
    public ShaderColor colorMode;

    private final Scene world;

    DebugShaders(Scene world) {
        this.world = world;
        debugShader = new GLConstantShader("debugShader", this.world, new float[]{ 1, 0, 0, 1 });
        // Replaces the red passed to the constructor, so the shader starts white.
        setColorMode(ShaderColor.WHITE);
    }

    public void setColorMode(ShaderColor colorMode) {
        // The mode is stored before the switch, so a null mode is stored and then throws
        // NullPointerException.
        switch (this.colorMode = colorMode) {
            case RED:
                debugShader.setColor(new float[]{1,0,0, 1});
                break;
            case GREEN:
                debugShader.setColor(new float[]{0,1,0, 1});
                break;
            case WHITE:
                debugShader.setColor(new float[]{1,1,1, 1});
                break;
        }
    }
}
