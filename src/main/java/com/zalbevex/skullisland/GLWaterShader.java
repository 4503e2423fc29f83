/*
 * Animated water shader program that picks one of two vertex sources and reads normal and height
 * offsets from two texture atlases while stepping through their frames. The setters store camera,
 * screen and colour values in fields. bind uploads those values along with four sampler units, the
 * current frame's UV data and the world time. advanceAnim moves the frame, and setUseVertexTexture
 * rebuilds the program when the choice of source changes.
 */
package com.zalbevex.skullisland;

import android.opengl.GLES20;

import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Scene;
import com.zalbevex.androidlib.opengl.TextureAtlas;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLWaterShader extends GLShader {
    public static final String TAG = "GLNormalShader";
    public double mTimeAccum;
    private float[] cameraPos = {0f, 0f, 0f};
    private int cameraPosLocation;
    private int uvDataNormalsLocation;
    private int uvDataHeightLocation;
    private int frame;
    private int animStep;
    private int normalMapLocation;
    private TextureAtlas normalAtlas;
    private TextureAtlas heightAtlas;
    private int envMapLocation;
    private int heightMapLocation;
    private int shadowMapLocation;
    private int screenSizeLocation;
    private float screenWidth, screenHeight;
    private float[] diffuseColor = {0f, 0f, 0f};
    private int diffuseColorLocation;
    private boolean useVertexTexture;
    private int timeLocation;

    public GLWaterShader(JSONObject shader, Scene scene) throws JSONException {
        super(shader, scene);
        // Textures 0 and 2 must be TextureAtlas instances or the casts throw; they match the
        // normal and height samplers bound to units 0 and 2.
        normalAtlas = (TextureAtlas) getTexture(0);
        heightAtlas = (TextureAtlas) getTexture(2);
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        cameraPosLocation = getUniformLocation("uCameraPos");
        normalMapLocation = getUniformLocation("sNormalMap");
        envMapLocation = getUniformLocation("sEnvMap");
        heightMapLocation = getUniformLocation("sHeightMap");
        shadowMapLocation = getUniformLocation("sShadowMap");
        uvDataNormalsLocation = getUniformLocation("uUVDataNormals");
        uvDataHeightLocation = getUniformLocation("uUVDataHeight");
        screenSizeLocation = getUniformLocation("uScreenSize");
        diffuseColorLocation = getUniformLocation("uDiffuseColor");
        timeLocation = getUniformLocation("uTime");
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform3fv(cameraPosLocation, 1, cameraPos, 0);
        // Unit numbers follow the texture order: normal 0, environment 1, height 2, shadow 3.
        GLES20.glUniform1i(normalMapLocation, 0);
        GLES20.glUniform1i(envMapLocation, 1);
        GLES20.glUniform1i(heightMapLocation, 2);
        GLES20.glUniform1i(shadowMapLocation, 3);

        // each atlas frame holds 4 UV pairs (8 floats)
        GLES20.glUniform2fv(uvDataNormalsLocation, 4, normalAtlas.vertices, 8 * frame);
        // Both atlases use the same frame index, so frame 2 sends floats 16 to 23 from each. The
        // height atlas therefore needs at least as many frames as the normal atlas.
        GLES20.glUniform2fv(uvDataHeightLocation, 4, heightAtlas.vertices, 8 * frame);
        GLES20.glUniform2f(screenSizeLocation, screenWidth, screenHeight);
        GLES20.glUniform3fv(diffuseColorLocation, 1, diffuseColor, 0);
        // The world time is narrowed from double to float for the uTime uniform.
        GLES20.glUniform1f(timeLocation, (float) (getWorld().getTime()));


    }

    @Override
    protected String getVertexSource() {
        String text;
        // useVertexTexture starts false, so the notex source is used until
        // setUseVertexTexture(true) is called.
        if (useVertexTexture) {
            text = ResourceManager.readRawText(RawResources.shd_water_vertex);
        } else {
            text = ResourceManager.readRawText(RawResources.shd_water_vertex_notex);
        }
        return text;
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawResources.shd_water_fragment);
    }

    public void setCameraPos(float[] cameraPos) {
        System.arraycopy(cameraPos, 0, this.cameraPos, 0, 3);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setUseVertexTexture(boolean useVertexTexture) {
        // The program is rebuilt only on a real change, since getVertexSource chooses its text
        // from this flag.
        if (this.useVertexTexture != useVertexTexture) {
            this.useVertexTexture = useVertexTexture;
            createProgram();
        }
    }

    // moves to the next atlas frame on every second call
    public void advanceAnim() {
        // animStep alternates between 1 and 0. With 8 atlas frames, frame 7 wraps to 0 on the call
        // that returns animStep to 0.
        animStep = (animStep + 1) % 2;
        if (animStep == 0) {
            frame = (frame + 1) % normalAtlas.getFrameCount();
        }
    }

    public void setDiffuseColor(float[] diffuseColor) {
        System.arraycopy(diffuseColor, 0, this.diffuseColor, 0, 3);
    }
}
