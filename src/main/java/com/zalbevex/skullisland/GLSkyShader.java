/*
 * Sky shader program that reads its sources from raw resources and sets a gamma uniform on each
 * bind, after the base shader's own bindings.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLSkyShader extends GLShader {
    private int gammaLocation;
    /**
     * 1.0 until setGamma is called; a new value applies from the next bind.
     */
    private float gamma = 1.0f;

    public GLSkyShader(String name, Scene scene, float[] color) {
        super(name, scene);
    }

    /**
     * Builds from a JSON description and leaves gamma at its default.
     */
    public GLSkyShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        gammaLocation = getUniformLocation("uGamma");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform1f(gammaLocation, gamma);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawResources.shd_sky_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_sky_fragment);
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
