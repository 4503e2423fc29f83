/*
 * Shader whose texture 0 must be a TextureAtlas; each bind re-reads that atlas's UV data and
 * offset and uploads them as the uUVData uniform. Frame get and set calls go straight to the
 * atlas, so they take effect at the next bind.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLAtlasShader extends GLShader {
    /**
     * No initializer, so the value getLocations writes while the superclass constructor runs is
     * kept.
     */
    private int uvDataLocation;
    private TextureAtlas atlas;

    public GLAtlasShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
        atlas = (TextureAtlas) getTexture(0);
        // A null texture 0 passes the cast but fails this check and throws.
        if (!TextureAtlas.class.isInstance(atlas))
            throw new RuntimeException("Texture 0 isn't a GLTextureAtlas.");
    }

    public void setAtlasIndex(int index) {
        atlas.setFrame(index);
    }

    public int getAtlasIndex() {
        return atlas.getFrame();
    }

    @Override
    public void bind() {
        super.bind();
        // Sends 4 vec2 values, 8 floats, starting at the offset the atlas reports.
        GLES20.glUniform2fv(uvDataLocation, 4, atlas.vertices, atlas.getVertexOffset());
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        uvDataLocation = getUniformLocation("uUVData");
    }

    public int getUVDataHandle() {
        return uvDataLocation;
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_atlas_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_atlas_fragment);
    }
}
