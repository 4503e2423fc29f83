/*
 * Wraps a named GL 2D texture id and builds one from a JSON texture entry, either from files under
 * a directory (loadMode 1) or from raw resources (loadMode 0). loadTexture reads the name, bitmap,
 * compression and wrap options, hands the upload to ResourceManager and wraps the returned id;
 * parseCompression and parseWrapMode are shared with the subclasses. release deletes the id once
 * and zeroes it, and finalize calls release.
 */
package com.zalbevex.androidlib.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Texture {

    private final String name;

    private int id;

    public Texture(String name) {
        // -1 marks a texture without a GL id yet; release skips it because it only deletes ids
        // above 0.
        this(name, -1);
    }

    public Texture(String name, int id) {
        Log.d("GLTexture", String.format("creating texture '%s', id: %d", new Object[] {
                name, Integer.valueOf(id)
        }));
        this.name = name;
        this.id = id;
    }

    // loadMode 1: files under baseName, 0: raw resources
    public static Texture loadTexture(JSONObject texInfo, String baseName, int loadMode) throws IOException, JSONException
    {
        String name = texInfo.getString("name");
        String bitmap = texInfo.getString("bitmap");
        String compressionStr = texInfo.optString("compression", "none");
        String wrapStr = texInfo.optString("wraps", "repeat");
        // Unknown wrap strings map to -1 and are passed on as is; missing keys default to repeat.
        int wrapS = parseWrapMode(wrapStr);
        wrapStr = texInfo.optString("wrapt", "repeat");
        int wrapT = parseWrapMode(wrapStr);
        int compression = parseCompression(compressionStr);
        if(compression == -1)
            throw new RuntimeException(String.format("invalid compression format: '%s'", new Object[] {
                compressionStr
            }));

        Texture texture;
        if(loadMode == 1)
        {
            int texId;
            // For files the string itself picks the loader: "none" decodes name.png through
            // BitmapFactory into a linear-filtered texture, and "etc1" streams name.pkm to the
            // ETC1 loader with the parsed wrap modes.
            if(compressionStr.equals("none"))
            {
                InputStream in = new FileInputStream(new File(baseName, bitmap + ".png"));
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                texId = ResourceManager.createFilteredTexture(bmp, false, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
            }
            else
            if(compressionStr.equals("etc1"))
            {
                InputStream in = new FileInputStream(new File(baseName, bitmap + ".pkm"));
                texId = ResourceManager.loadEtc1Texture(in, 0, GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR, wrapS, wrapT);
                in.close();
            }  else
            {
                throw new RuntimeException(String.format("invalid compression format: '%s'", new Object[] {
                        compressionStr
                }));
            }
            texture = new Texture(name, texId);
        }
        else
        if(loadMode == 0)
        {
            int resId = ResourceManager.getResourceId(bitmap, "raw");
            if(resId == 0)
                throw new RuntimeException("Bitmap '" + bitmap + "' not found");

            // Passing 0 as the existing texture name leaves the loader to
            // create one.
            int texId = ResourceManager.loadTextureResource(resId, compression, 0, GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR, wrapS, wrapT);
            texture = new Texture(name, texId);
        }
        else
        {
            throw new IllegalArgumentException("invalid sourceMode");
        }

        return texture;

    }

    protected static int parseCompression(String stringValue)
    {
        // Maps "none" to 0, "etc1" to 1 and anything else to -1, which the loaders in Texture and
        // CubeTexture check for.
        return stringValue.equals("none") ? 0 : (stringValue.equals("etc1") ? 1 : -1);
    }

    protected static int parseWrapMode(String stringValue)
    {
        // Returns the GL wrap enum for "repeat", "mirroredrepeat" or "clamp" (clamp to edge), and
        // -1 for any other string.
        return stringValue.equals("repeat") ? GLES20.GL_REPEAT : (stringValue.equals("mirroredrepeat") ? GLES20.GL_MIRRORED_REPEAT : (stringValue.equals("clamp") ? GLES20.GL_CLAMP_TO_EDGE : -1));
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void bind()
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    }

    /**
     * Zeroing the id makes a second release, including the one from finalize, do nothing.
     */
    public void release() {
        if(id > 0) {
            GLES20.glDeleteTextures(1, new int[] {
                    id
            }, 0);
            Log.d("GLTexture", String.format("releasing texture %d", new Object[] {
                    Integer.valueOf(id)
            }));
            id = 0;
        }
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        release();
    }

    public String toString()
    {
        return String.format("GLTexture(name=%s, id=%d)", new Object[] {
                getName(), Integer.valueOf(getId())
        });
    }

}
