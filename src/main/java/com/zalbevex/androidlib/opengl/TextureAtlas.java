/*
 * Loads a sprite atlas: a text descriptor lists frames as pixel rectangles on one or more sheet
 * images, and the class turns them into normalized per-frame values, uploads every sheet as its
 * own GL texture, and packs the values into a float array and optionally a lookup texture. Both
 * constructors run parseDescriptor, then load the sheets from files or raw resources, then
 * buildVertexTexture when asked, then buildVertices; the sheet loaders depend on count and
 * textureIds set by parseDescriptor. At draw time setFrame picks a frame, bind binds that frame's
 * sheet, and getVertexOffset points into vertices.
 */
package com.zalbevex.androidlib.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.zalbevex.androidlib.util.PixelBuffer;
import com.zalbevex.androidlib.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextureAtlas extends Texture {

    /**
     * One GL id per sheet, indexed by sheet number; sized to count by parseDescriptor and
     * zero-filled by release.
     */
    public int[] textureIds;
    /**
     * For each frame, the number of the sheet that holds it; bind maps it through textureIds.
     */
    public int[] textureIndices;
    public float[] uMin;
    public float[] vMin;
    public float[] uMax;
    public float[] vMax;
    public float[] uScale;
    public float[] vScale;
    public float[] frameWidth;
    public float[] frameHeight;
    public float[] vertices;
    public int vertexTextureId;
    /**
     * Number of sheets: one more than the highest sheet index in the descriptor.
     */
    public int count;
    public String baseName;
    public int index;
    private int frameCount;
    private int atlasWidth;
    private int atlasHeight;
    private Map frameIndexByName;
    private final int compression;
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public TextureAtlas(String name, File packFile, boolean loadLazyTex, int compression) throws IOException
    {
        super(name);
        frameIndexByName = new HashMap();
        vertices = new float[0];
        this.compression = compression;
        // Drops only the last extension, so "sprites.txt" gives "sprites" and "a.b.txt" gives
        // "a.b"; sheet files are then looked up next to the pack file.
        baseName = packFile.getName().split("\\.(?=[^\\.]+$)")[0];
        parseDescriptor(new FileInputStream(packFile));
        loadFiles(packFile.getParentFile());
        if(loadLazyTex)
            buildVertexTexture();
        buildVertices();
    }

    public TextureAtlas(String name, String baseName, boolean loadLazyTex, int compression) throws IOException
    {
        super(name);
        frameIndexByName = new HashMap();
        vertices = new float[0];
        this.compression = compression;
        this.baseName = baseName;
        // The descriptor is the raw resource named baseName, and the sheets are raw resources
        // baseName0, baseName1 and so on.
        int resId = ResourceManager.getResourceId(baseName, "raw");
        if(resId == 0)
            throw new RuntimeException(String.format("Resource '%s' not found", new Object[] {
                    baseName
            }));
        parseDescriptor(ResourceManager.getResources().openRawResource(resId));
        loadResources();
        if(loadLazyTex)
            buildVertexTexture();
        buildVertices();
    }

    // loadMode 1: files under baseName, 0: raw resources
    public static Texture loadAtlas(JSONObject texInfo, String baseName, int loadMode) throws IOException, JSONException
    {
        String name = texInfo.getString("name");
        String packName = texInfo.getString("bitmap");
        String compressionStr = texInfo.optString("compression", "none");
        int compression;
        if(compressionStr.equals("none"))
            compression = 0;
        else
        if(compressionStr.equals("etc1"))
            compression = 1;
        else
            throw new IllegalArgumentException("invalid compression format");

        // This path always passes false for loadLazyTex, so atlases built from JSON get no vertex
        // texture and vertexTextureId stays 0.
        TextureAtlas atlas;
        if(loadMode == 1)
        {
            File packFile = new File(baseName, packName + ".txt");
            atlas = new TextureAtlas(name, packFile, false, compression);
        }
        else
        if(loadMode == 0)
            atlas = new TextureAtlas(name, packName, false, compression);
        else
            throw new IllegalArgumentException("invalid sourceMode");

        return atlas;
    }

    private void loadResources() throws IOException
    {
        for(int i = 0; i < count; i++)
        {
            // Sheet i is the resource named baseName followed by i, e.g. "sprites0"; compression 0
            // uploads a decoded bitmap, otherwise the resource stream goes to the ETC1 loader.
            String sheetName = baseName + String.valueOf(i);
            int resId = ResourceManager.getResourceId(sheetName, "raw");
            if(resId == 0)
                throw new RuntimeException("couldn't load texture" + sheetName);
            if(compression == 0) {
                Bitmap bmp = ResourceManager.loadBitmap(resId);
                textureIds[i] = ResourceManager.uploadBitmap(bmp, 0, GLES20.GL_TEXTURE_2D, false, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);
            }
            else
            {
                InputStream in = ResourceManager.getResources().openRawResource(resId);
                textureIds[i] = ResourceManager.loadEtc1Texture(in, 0, GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);
                in.close();
            }
        }
    }

    private void loadFiles(File packDir) throws IOException
    {
        for(int i = 0; i < count; i++)
        {
            String sheetName = baseName + String.valueOf(i);
            if(compression == 0)
            {
                InputStream in;
                File pngFile = new File(packDir, sheetName + ".png");
                // A PNG sheet is preferred; without one the JPG is opened, and if that is also
                // missing FileInputStream throws FileNotFoundException.
                if(pngFile.exists())
                    in = new FileInputStream(pngFile);
                else
                {
                    File jpgFile = new File(packDir, sheetName + ".jpg");
                    in = new FileInputStream(jpgFile);
                }
                Bitmap bmp = BitmapFactory.decodeStream(in, null, decodeOptions);
                in.close();
                textureIds[i] = ResourceManager.createTexture(bmp, false);
            }
            else
            {
                File pkmFile = new File(packDir, sheetName + ".pkm");
                if(!pkmFile.exists())
                    throw new IOException(String.format("ETC1 Texture not found: '%s.pkm'", new Object[] {
                            sheetName
                    }));
                InputStream in = new FileInputStream(pkmFile);
                textureIds[i] = ResourceManager.loadEtc1Texture(in, 0, GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);
                in.close();
            }
        }

    }

    private void parseDescriptor(InputStream in) throws IOException {
        frameIndexByName.clear();
        LineNumberReader frameListReader = new LineNumberReader(new InputStreamReader(in));
        // The first line is read and discarded; the second holds the frame count and the third the
        // atlas width and height in pixels.
        String line = frameListReader.readLine();
        frameCount = Integer.valueOf(frameListReader.readLine()).intValue();
        line = frameListReader.readLine();
        String fields[] = line.split("\\s+");
        atlasWidth = Integer.valueOf(fields[0]).intValue();
        atlasHeight = Integer.valueOf(fields[1]).intValue();
        textureIndices = new int[frameCount];
        uMin = new float[frameCount];
        vMin = new float[frameCount];
        uMax = new float[frameCount];
        vMax = new float[frameCount];
        uScale = new float[frameCount];
        vScale = new float[frameCount];
        frameWidth = new float[frameCount];
        frameHeight = new float[frameCount];

        // Each frame line holds a name, a sheet index, four pixel edges (uMin, vMin, uMax, vMax),
        // the frame width and height, then two sizes that become scales. With a 512-pixel-wide
        // atlas, a left edge of 128 gives uMin 0.25, a width of 128 gives frameWidth 0.25, and a
        // ninth field of 64 gives uScale 64 / 512 / 0.25 = 0.5.
        for(int i = 0; i < frameCount; i++) {
            line = frameListReader.readLine();
            fields = line.split("\\s+");
            // A repeated frame name keeps the later index in frameIndexByName.
            frameIndexByName.put(fields[0], Integer.valueOf(i));
            textureIndices[i] = Integer.valueOf(fields[1]).intValue();
            uMin[i] = Float.valueOf(fields[2]).floatValue() / (float)atlasWidth;
            vMin[i] = Float.valueOf(fields[3]).floatValue() / (float)atlasHeight;
            uMax[i] = Float.valueOf(fields[4]).floatValue() / (float)atlasWidth;
            vMax[i] = Float.valueOf(fields[5]).floatValue() / (float)atlasHeight;
            frameWidth[i] = Float.valueOf(fields[6]).floatValue() / (float)atlasWidth;
            frameHeight[i] = Float.valueOf(fields[7]).floatValue() / (float)atlasHeight;
            uScale[i] = Float.valueOf(fields[8]).floatValue() / (float)atlasWidth / frameWidth[i];
            vScale[i] = Float.valueOf(fields[9]).floatValue() / (float)atlasHeight / frameHeight[i];
            // Tracks the largest sheet index seen; indices 0 and 2 give count 3, so textureIds has
            // a slot for sheet 1 even if no frame uses it.
            if(textureIndices[i] >= count)
                count = textureIndices[i] + 1;
        }

        // Allocated only after every frame is read, since count is known only then.
        textureIds = new int[count];
        frameListReader.close();
    }

    private void buildVertexTexture()
    {
        // Writes eight values per frame into separate channels. They are sampled with GL_NEAREST, so
        // neighbouring frame values are not blended when sampled.
        PixelBuffer pix = new PixelBuffer(frameCount * 8, true);
        pix.writeChannel(uMin, 0, 8);
        pix.writeChannel(vMin, 1, 8);
        pix.writeChannel(uMax, 2, 8);
        pix.writeChannel(vMax, 3, 8);
        pix.writeChannel(frameWidth, 4, 8);
        pix.writeChannel(frameHeight, 5, 8);
        pix.writeChannel(uScale, 6, 8);
        pix.writeChannel(vScale, 7, 8);
        vertexTextureId = ResourceManager.createFilteredTexture(pix.createBitmap(), false,
                            GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    }

    /**
     * Interleaves eight floats per frame, so frame i starts at i * 8, the value getVertexOffset
     * returns. The scales come before width and height here, unlike the channel order in
     * buildVertexTexture.
     */
    private void buildVertices()
    {
        if(vertices.length == 0)
        {
            vertices = new float[frameCount * 8];
            int j = 0;
            for(int i = 0; i < frameCount; i++)
            {
                vertices[j++] = uMin[i];
                vertices[j++] = vMin[i];
                vertices[j++] = uMax[i];
                vertices[j++] = vMax[i];
                vertices[j++] = uScale[i];
                vertices[j++] = vScale[i];
                vertices[j++] = frameWidth[i];
                vertices[j++] = frameHeight[i];
            }

        }
    }

    public void bind()
    {
        // Two-step lookup: the current frame gives its sheet number, and that gives the GL id.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[textureIndices[index]]);
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public void release()
    {
        // Deletes all count sheet textures. vertexTextureId is deleted only when it was built.
        GLES20.glDeleteTextures(count, textureIds, 0);
        Arrays.fill(textureIds, 0);
        if(vertexTextureId != 0)
            GLES20.glDeleteTextures(1, new int[] {
                    vertexTextureId
            }, 0);
        vertexTextureId = 0;
    }

    public int getFrameCount()
    {
        return frameCount;
    }

    public void setFrame(int index)
    {
        // Rejects indices at or above frameCount; the chosen frame then drives bind and
        // getVertexOffset.
        if(index >= frameCount)
            throw new IllegalArgumentException(String.format("index(%d) >= texture count(%d)", new Object[] {
                    Integer.valueOf(index), Integer.valueOf(frameCount)
            }));
        this.index = index;
    }

    public int getFrame()
    {
        return index;
    }

    public int getVertexOffset()
    {
        return getFrame() * 8;
    }

    static
    {
        // Shared by every loadFiles decode, so bitmaps keep their pixel size instead of being
        // scaled for screen density.
        decodeOptions.inScaled = false;
    }
}
