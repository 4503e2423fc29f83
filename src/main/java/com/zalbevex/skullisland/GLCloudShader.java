/*
 * Cloud shader program that reads its own raw vertex and fragment sources. On each bind, after the
 * base shader's binding, it uploads a camera position and points the diffuse map sampler at a
 * texture unit.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLCloudShader extends GLShader {
    public static final String TAG = "GLNormalShader";
    private float[] cameraPos = {0f, 0f, 0f};
    private int cameraPosLocation;
    private int diffuseMapLocation;

    public GLCloudShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
    }


    @Override
    protected void getLocations() {
        super.getLocations();
        cameraPosLocation = getUniformLocation("uCameraPos");
        diffuseMapLocation = getUniformLocation("sDiffMap");
    }


    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform3fv(cameraPosLocation, 1, cameraPos, 0);
        // The diffuse map is always read from texture unit 0.
        GLES20.glUniform1i(diffuseMapLocation, 0);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawResources.shd_clouds_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_clouds_fragment);
    }

    /**
     * Copies the first three floats, so the caller may reuse its array; a shorter array throws.
     * The new value is used at the next bind.
     */
    public void setCameraPos(float[] cameraPos) {
        System.arraycopy(cameraPos, 0, this.cameraPos, 0, 3);
    }
}
