/*
 * Loads a six-face cube map from raw resources described by a JSON texture entry and binds it to
 * the cube-map target. loadCube resolves every face's resource id first, then creates one GL
 * texture and uploads each face into it through ResourceManager, pairing faceSuffixes and
 * cubeTargets by index. bind uses the id kept by the Texture base.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.util.ResourceManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CubeTexture extends Texture {

    /**
     * Indexed in step with cubeTargets: entry i is the resource suffix for face i, so reordering
     * one array without the other puts images on the wrong faces.
     */
    private static final String faceSuffixes[] = {
            "xp", "xn", "yp", "yn", "zp", "zn"
    };
    private static final int cubeTargets[] = {
            GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y,
            GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z
    };


    public CubeTexture(String name, int id) {
        super(name, id);
    }

    // loadMode 1: files under baseName (unsupported here), 0: raw resources
    public static Texture loadCube(JSONObject texInfo, String baseName, int loadMode) throws IOException, JSONException
    {
        String name = texInfo.getString("name");
        String bitmap = texInfo.getString("bitmap");
        String compressionStr = texInfo.optString("compression", "none");
        // Validated before loadMode is checked, so a bad compression string is reported even for
        // the unsupported file mode.
        int compression = parseCompression(compressionStr);
        if(compression == -1)
            throw new RuntimeException(String.format("invalid compression format: '%s'", new Object[] {
                compressionStr
            }));

        if(loadMode == 1)
            throw new IllegalArgumentException("loading from file is not yet supported for cube maps");

        if(loadMode == 0)
        {
            int resIds[] = new int[6];
            // All six ids are resolved before any GL texture is generated, so a missing face
            // throws without leaving a half-filled texture; for bitmap "sky" the names looked up
            // run from "sky_xp" to "sky_zn".
            for(int i = 0; i < 6; i++)
            {
                resIds[i] = ResourceManager.getResourceId(bitmap + "_" + faceSuffixes[i], "raw");
                if(resIds[i] == 0)
                    throw new RuntimeException("Bitmap '" + bitmap + "' not found");
            }

            int texId = ResourceManager.generateTexture();
            for(int i = 0; i < 6; i++)
                ResourceManager.loadTextureResource(resIds[i], compression, texId, cubeTargets[i], GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);

            GLMisc.checkGlError("load cube textures");
            return new CubeTexture(name, texId);
        }
        else
        {
            throw new IllegalArgumentException("invalid sourceMode");
        }
    }

    public void bind()
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, getId());
    }


}
