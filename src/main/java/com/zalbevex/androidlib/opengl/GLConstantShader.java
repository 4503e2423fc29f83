/*
 * Shader that draws with one RGBA color, uploaded as the uColor vec4 uniform on every bind.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLConstantShader extends GLShader {
    /**
     * Default RGBA kept by the JSON constructor, which never calls setColor.
     */
    float[] color = new float[] { 1, 0, 1, 1 };
    /**
     * No initializer, so the location written by getLocations during the superclass constructor is
     * not reset.
     */
    int colorLocation;

    public GLConstantShader(String name, Scene world, float[] color) {
        super(name, world);
        setColor(color);
    }

    public GLConstantShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
    }

    public void setColor(float[] color) {
        // Copies the first four components; the caller's array is not kept.
        System.arraycopy(color, 0, this.color, 0, 4);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        colorLocation = getUniformLocation("uColor");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_constant_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_constant_fragment);
    }
}
