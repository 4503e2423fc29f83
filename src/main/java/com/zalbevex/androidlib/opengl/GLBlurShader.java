/*
 * Blur shader that adds one int uniform, uDir, which is set with setDir and uploaded after the
 * base bind on every bind call.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLBlurShader extends GLShader {
    public static final String TAG = "GLBlurShader";
    /**
     * No initializer, so the location found during the superclass constructor survives.
     */
    private int dirLocation;

    private int dir;

    public GLBlurShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
    }
    public GLBlurShader(String name, Scene world) {
        // Zero texture slots, so the base bind activates no textures.
        super(name, 0, world);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        dirLocation = getUniformLocation("uDir");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform1i(dirLocation, dir);
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_blur_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_blur_fragment);
    }

    public void setDir(int dir) {
        // Takes effect at the next bind; defaults to 0.
        this.dir = dir;
    }
}
