/*
 * Fog shader program that uploads an RGBA colour and the camera's z coordinate on each bind,
 * reading its vertex and fragment sources from raw resources.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFogShader extends GLShader {
    private float[] color = {1f, 1f, 1f, 1f};
    private int colorLocation;
    private int camPosZLocation;
    /**
     * Only the z component is kept; the shader receives it as a single float.
     */
    private float camPosZ;

    public GLFogShader(String name, Scene scene, float[] color) {
        super(name, scene);
        setColor(color);
    }

    public GLFogShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
    }

    public void setColor(float[] color) {
        System.arraycopy(color, 0, this.color, 0, 4);
    }

    /**
     * Reads index 2, so the array must hold at least three values; x and y are ignored.
     */
    public void setCameraPos(float[] cameraPos) {
        camPosZ = cameraPos[2];
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        colorLocation = getUniformLocation("uColor");
        camPosZLocation = getUniformLocation("uCamPosZ");
    }

    @Override
    public void bind() {
        super.bind();
        // Both uniforms take the values current at bind time, so setters must run before bind to
        // affect a draw.
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniform1f(camPosZLocation, camPosZ);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawResources.shd_fog_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_fog_fragment);
    }

}
