/*
 * Fog shader that pairs its own mirrored vertex source with the fragment source it shares with
 * GLFogShader, and uploads one RGBA colour uniform on each bind.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFogMirroredShader extends GLShader {
    int colorLocation;
    /**
     * Defaults to opaque white; the JSON constructor keeps that until setColor is called.
     */
    float[] color = {1f, 1f, 1f, 1f};

    public GLFogMirroredShader(String name, Scene scene, float[] color) {
        super(name, scene);
        setColor(color);
    }

    public GLFogMirroredShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
    }

    /**
     * Copies exactly four floats, so the argument needs at least four, and later changes to it do
     * not affect the stored colour.
     */
    public void setColor(float[] color) {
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
        return ResourceManager.readRawText(RawResources.shd_fogmirrored_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_fog_fragment);
    }
}
