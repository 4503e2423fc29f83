/*
 * Perspective camera node that registers itself with the scene and stays invisible. Its projection
 * is rebuilt only in setViewSize and setBounds, from the field of view, the near and far planes,
 * the view's aspect ratio and four bounds values. updateAttribs then combines that projection with
 * the inverse of the node's transform.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera node with a perspective projection.
 */
public class GLCamera extends GLObject {
    private float fov, nearPlane, farPlane, scrollRange;
    private int viewWidth, viewHeight;

    private float[] projection = new float[16];
    private float[] view = new float[16];
    private float[] viewProjection = new float[16];
    private float[] m = new float[16];

    private float[] bounds = new float[] { -1, 1, -1, 1 };

    private float[] pos = new float[4];

    private float[] temp = new float[16];

    public GLCamera(String name, Scene world) {
        super(name, world);
        world.addCamera(this);
        Matrix.setIdentityM(m, 0);

        setVisible(false);
    }

    public GLCamera(String name, Scene world, float fov, float near, float far) {
        this(name, world);
        setFov(fov);
        setNearPlane(near);
        setFarPlane(far);
    }

    /**
     * name, fov, nearplane, farplane and transform are required and throw JSONException when
     * absent; scrollrange is optional and defaults to 0.
     */
    public static GLCamera fromJson(JSONObject json, Scene scene) throws JSONException {
        String name = json.getString("name");
        float fov = (float) json.getDouble("fov");
        float near = (float) json.getDouble("nearplane");
        float far = (float) json.getDouble("farplane");
        float scrollRange = (float) json.optDouble("scrollrange", 0);
        float[] transform = parseTransform(json.getJSONArray("transform"));
        GLCamera result = new GLCamera(name, scene, transform, fov, near, far);
        result.setScrollRange(scrollRange);
        return result;
    }

    public GLCamera(String name, Scene world, float[] transform, float fov, float near, float far) {
        this(name, world, fov, near, far);
        setTransform(transform);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // Float division: 1920 by 1080 gives about 1.78, while a height of 0 yields infinity or
        // NaN.
        float ratio = (float) getViewWidth() / getViewHeight();
        GLMisc.perspectiveMatrix(projection, fov, ratio, nearPlane, farPlane, bounds);
    }

    /**
     * Returns the same internal array on every call, overwritten in place, so a kept reference
     * changes at the next call.
     */
    public float[] updateAttribs() {
        updateViewMatrix();

        // The order is projection times view: points go to camera space first, then to clip space.
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);

        return viewProjection;
    }

    protected void updateViewMatrix() {
        GLMisc.invertMatrix(view, 0, getTransform(), 0);
    }

    public float getScrollRange() {
        return scrollRange;
    }

    public void setScrollRange(float scrollRange) {
        this.scrollRange = scrollRange;
    }

    /**
     * Like the near and far setters, this only stores the value, which reaches the projection at
     * the next setViewSize or setBounds.
     */
    public void setFov(float fov) {
        this.fov = fov;
    }

    public void setNearPlane(float nearPlane) {
        this.nearPlane = nearPlane;
    }

    public void setFarPlane(float farPlane) {
        this.farPlane = farPlane;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setBounds(float[] bounds) {
        // Copies exactly four values, then rebuilds the projection with the stored view size.
        System.arraycopy(bounds, 0, this.bounds, 0, 4);
        setViewSize(viewWidth, viewHeight);
    }
}
