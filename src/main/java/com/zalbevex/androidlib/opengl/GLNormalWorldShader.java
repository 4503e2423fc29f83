/*
 * Lit shader with only an environment map: each bind uploads a color, a light position and a
 * camera position, and sets sEnvMap to texture unit 1, which the base bind fills with texture
 * index 1.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLNormalWorldShader extends GLShader {
    public static final String TAG = "GLNormalShader";
    float[] color = new float[] { 1, 0, 1, 1 };
    /**
     * No initializers here, so locations found during the superclass constructor are not
     * overwritten afterwards.
     */
    int colorLocation, lightPosLocation, cameraPosLocation;
    int envMapLocation;

    public GLNormalWorldShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
    }

    public void setColor(float[] color) {
        // Copies four RGBA components; the default stays until this is called, because the JSON
        // constructor never sets it.
        System.arraycopy(color, 0, this.color, 0, 4);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        colorLocation = getUniformLocation("uColor");
        lightPosLocation = getUniformLocation("uLightPos");
        cameraPosLocation = getUniformLocation("uCameraPos");
        envMapLocation = getUniformLocation("sEnvMap");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniform3fv(lightPosLocation, 1, lightPos, 0);
        GLES20.glUniform3fv(cameraPosLocation, 1, cameraPos, 0);
        GLES20.glUniform1i(envMapLocation, 1);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_normalworld_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_normalworld_fragment);
    }

    float[] lightPos = new float[]{ 0, 0, 0 };
    public void setLightPos(float[] lightPos) {
        System.arraycopy(lightPos, 0, this.lightPos, 0, 3);
    }

    float[] cameraPos = new float[]{ 0, 0, 0 };
    /**
     * Copies three components; both position arrays start at the origin and are read at each bind.
     */
    public void setCameraPos(float[] cameraPos) {
        System.arraycopy(cameraPos, 0, this.cameraPos, 0, 3);
    }
}
