/*
 * Lit shader with normal, specular and environment maps. It uploads a color, a light position and
 * a camera position, and points the three map samplers at texture units 1, 2 and 3. Since the base
 * bind puts texture index i on unit i, the JSON textures list must hold those maps at indices 1 to
 * 3.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLNormalShader extends GLShader {
    public static final String TAG = "GLNormalShader";
    float[] color = new float[] { 1, 0, 1, 1 };
    /**
     * These locations have no initializers, so the values set by getLocations inside the
     * superclass constructor remain.
     */
    int colorLocation, lightPosLocation, cameraPosLocation;
    int normalMapLocation, specularMapLocation;
    int envMapLocation;

    public GLNormalShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
    }

    public void setColor(float[] color) {
        System.arraycopy(color, 0, this.color, 0, 4);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        colorLocation = getUniformLocation("uColor");
        lightPosLocation = getUniformLocation("uLightPos");
        cameraPosLocation = getUniformLocation("uCameraPos");
        normalMapLocation = getUniformLocation("sNormalMap");
        specularMapLocation = getUniformLocation("sSpecularMap");
        envMapLocation = getUniformLocation("sEnvMap");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniform3fv(lightPosLocation, 1, lightPos, 0);
        GLES20.glUniform3fv(cameraPosLocation, 1, cameraPos, 0);
        // Sampler uniforms take a texture unit number, not a texture id.
        GLES20.glUniform1i(normalMapLocation, 1);
        GLES20.glUniform1i(specularMapLocation, 2);
        GLES20.glUniform1i(envMapLocation, 3);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_normalenv_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_normalenv_fragment);
    }

    float[] lightPos = new float[]{ 0, 0, 0 };
    public void setLightPos(float[] lightPos) {
        // Copies only x, y and z; the value is sent at the next bind.
        System.arraycopy(lightPos, 0, this.lightPos, 0, 3);
    }

    float[] cameraPos = new float[] { 0, 0, 0 };
    public void setCameraPos(float[] cameraPos) {
        System.arraycopy(cameraPos, 0, this.cameraPos, 0, 3);
    }
}
