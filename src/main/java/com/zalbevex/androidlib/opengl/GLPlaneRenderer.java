/*
 * Sets up a plane for drawing from a 1 by 1 quad mesh, a given shader, a mirrored flag, a stored
 * view size and a fixed orthographic projection.
 */
package com.zalbevex.androidlib.opengl;

import android.content.res.Resources;
import android.opengl.Matrix;

public class GLPlaneRenderer {
    private int viewWidth, viewHeight;
    private float[] projection = new float[16];
    private int offset = 0;
    private GLMesh plane;
    private boolean mirrored;
    private GLShader shader;

    public GLPlaneRenderer(Resources resources, boolean mirrored, GLShader shader) {
        plane = GLMesh.createQuad("plane", 1, 1);

        this.mirrored = mirrored;
        this.shader = shader;

        // Extents of plus and minus 0.5 match the quad's 1 by 1 size.
        Matrix.orthoM(projection, 0, -.5f, .5f, -.5f, .5f, 10, -10);
    }

    public void setSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }
}
