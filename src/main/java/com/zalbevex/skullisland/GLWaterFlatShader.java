/*
 * Flat water shader program that reads its sources from raw resources. On each bind it uploads the
 * camera position, the environment map sampler unit, the screen size and a diffuse colour. The
 * setters only copy values into fields, so they take effect at the next bind.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLWaterFlatShader extends GLShader {
    public static final String TAG = "GLNormalShader";
    public double mTimeAccum;
    private float[] cameraPos = {0f, 0f, 0f};
    private int cameraPosLocation;
    private int envMapLocation;

    private int screenSizeLocation;
    /**
     * Kept as floats because uScreenSize is sent with glUniform2f; setScreenSize widens the ints,
     * so 1080 by 1920 becomes 1080.0 and 1920.0.
     */
    private float screenWidth, screenHeight;
    /**
     * Black until setDiffuseColor copies in three floats.
     */
    private float[] diffuseColor = {0f, 0f, 0f};
    private int diffuseColorLocation;

    public GLWaterFlatShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
    }


    @Override
    protected void getLocations() {
        super.getLocations();
        cameraPosLocation = getUniformLocation("uCameraPos");
        envMapLocation = getUniformLocation("sEnvMap");
        screenSizeLocation = getUniformLocation("uScreenSize");
        diffuseColorLocation = getUniformLocation("uDiffuseColor");
    }


    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform3fv(cameraPosLocation, 1, cameraPos, 0);
        // The environment map is read from texture unit 0.
        GLES20.glUniform1i(envMapLocation, 0);
        GLES20.glUniform2f(screenSizeLocation, screenWidth, screenHeight);
        GLES20.glUniform3fv(diffuseColorLocation, 1, diffuseColor, 0);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawResources.shd_waterflat_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_waterflat_fragment);
    }

    /**
     * Copies three floats, so later changes to the caller's array do not affect the uniform.
     */
    public void setCameraPos(float[] cameraPos) {
        System.arraycopy(cameraPos, 0, this.cameraPos, 0, 3);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setDiffuseColor(float[] diffuseColor) {
        System.arraycopy(diffuseColor, 0, this.diffuseColor, 0, 3);
    }

}
