/*
 * Compiles and links a GL program from vertex and fragment sources supplied by subclasses, then
 * caches its uniform and attribute locations and its list of active attributes. Construction runs
 * createProgram, which calls the overridable getVertexSource, getFragmentSource and getLocations
 * before any subclass constructor body or field initializer has run. bind makes the program
 * current and binds texture i to unit GL_TEXTURE0 + i; subclasses call super.bind() first and then
 * set their uniforms, which GL applies to the current program. fromJson picks the subclass by
 * name, and textures are looked up in the scene by name.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates OpenGL shaders.
 */
public class GLShader extends ParameterHolder {
    private static final String TAG = "GLShader";
    private final String name;
    private int programId;

    private String[] attribNames;
    private int[] attribSizes;
    private int[] attribTypes;
    private int[] attribWidths;
    private int[] attribLocations;

    private int mvpLocation = -1;
    private int oMatrixLocation = -1;
    private int positionLocation = -1;
    private int uvLocation = -1;

    /**
     * Counts createProgram calls, failed links included; getCompileId returns it.
     */
    private int compileCount;

    private Texture[] textures;

    private final Scene world;

    public GLShader(String name, Scene world) {
        Log.d(TAG, String.format("creating shader '%s'", name));
        this.name = name;
        this.world = world;
        createProgram();
    }

    public GLShader(String name, int texCount, Scene world) {
        this(name, world);
        // Allocated after the program is built; slots start null and bind skips null slots.
        textures = new Texture[texCount];
    }

    public GLShader(JSONObject json, Scene world) throws JSONException {
        this(json.getString("name"), world);

        // Requires a 'textures' array, whose length sets the number of texture slots.
        loadTextures(json);
    }

    public static GLShader fromJson(JSONObject json, Scene world) {
        // A name without a dot is taken from this package, so 'GLBlurShader' becomes
        // com.zalbevex.androidlib.opengl.GLBlurShader; a dotted name is used as a full class name.
        String classPath = json.optString("type", "GLShader");
        Class<?> impl;
        try {
            if (classPath.indexOf('.') == -1) {
                classPath = GLShader.class.getPackage().getName() + "." + classPath;
                impl = Class.forName(classPath);
            } else {
                impl = Class.forName(classPath);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            // The class needs a public (JSONObject, Scene) constructor; any failure, including one
            // thrown inside that constructor, is rethrown as RuntimeException.
            return (GLShader)impl.getConstructor(JSONObject.class, Scene.class).newInstance(json, world);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return programId != 0;
    }

    protected void createProgram() {
        // Releases any earlier program so that a rebuild does not keep the old one.
        deleteProgram();
        programId = GLMisc.linkProgram(getVertexSource(), getFragmentSource());
        GLMisc.checkGlError("createProgram");
        // A zero id means the link failed; locations and attributes then keep their defaults and
        // isValid returns false.
        if (programId != 0) {
            useProgram();
            GLMisc.checkGlError("bind()");
            getLocations();
            loadAttributes();
        }
        compileCount++;
    }

    protected void getLocations() {
        mvpLocation = getUniformLocation("uMVPMatrix");
        oMatrixLocation = getUniformLocation("uOMatrix");
        positionLocation = getAttribLocation("aPosition");
        uvLocation = getAttribLocation("aTextureCoord");
    }

    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_basic_vertex);
    }

    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_basic_fragment);
    }

    private void loadTextures(JSONObject json) throws JSONException {
        JSONArray texs = json.getJSONArray("textures");
        textures = new Texture[texs.length()];
        for (int i = 0; i < texs.length(); i++) {
            JSONObject o = texs.getJSONObject(i);
            String name = o.getString("name");
            // An empty name leaves slot i null, which keeps later textures on their own indices
            // and units.
            if (name.isEmpty())
                continue;
            Texture tex = world.getTexture(name);
            if (tex == null)
                throw new RuntimeException("texture '" + name + "' not found");
            setTexture(i, tex);
        }
    }

    // Number of float components of an attribute of the given GL type.
    private int widthOfType(int type) {
        switch (type) {
            case GLES20.GL_FLOAT: return 1;
            case GLES20.GL_FLOAT_VEC2: return 2;
            case GLES20.GL_FLOAT_VEC3: return 3;
            // vec4 falls through to mat2 because both hold 4 floats, 2 by 2 for mat2; any type not
            // listed throws.
            case GLES20.GL_FLOAT_VEC4:
            case GLES20.GL_FLOAT_MAT2: return 4;
            case GLES20.GL_FLOAT_MAT3: return 9;
            case GLES20.GL_FLOAT_MAT4: return 16;
        }
        throw new IllegalArgumentException("'type' is not a valid GLES attribute type");
    }

    private void loadAttributes() {
        int[] count = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_ACTIVE_ATTRIBUTES, count, 0);
        attribNames = new String[count[0]];
        attribSizes = new int[count[0]];
        attribTypes = new int[count[0]];
        attribWidths = new int[count[0]];
        attribLocations = new int[count[0]];

        // Each attribute gets a 64-byte slot in one shared name buffer; glGetActiveAttrib writes
        // attribute i's name starting at byte 64 times i and its length into length[i].
        int[] length = new int[count[0]];
        byte[] nameBuf = new byte[length.length * 64];

        for (int i = 0; i < count[0]; i++) {
            GLES20.glGetActiveAttrib(programId, i, nameBuf.length / length.length, length, i, attribSizes, i, attribTypes, i, nameBuf, (nameBuf.length / length.length) * i);
            // For example, with 3 attributes the buffer is 192 bytes, and attribute 1's name runs
            // from byte 64 up to 64 plus length[1].
            attribNames[i] = (new String(nameBuf)).substring((nameBuf.length / length.length) * i, (nameBuf.length / length.length) * i + length[i]);
            attribWidths[i] = widthOfType(attribTypes[i]);
            // Looked up by name because the active index i is not the attribute's location.
            attribLocations[i] = getAttribLocation(attribNames[i]);
            Log.d(TAG, String.format("%d name: %s, size: %d, type: %d, width: %d", attribLocations[i], attribNames[i], attribSizes[i], attribTypes[i], attribWidths[i]));
        }
    }

    public int getAttribCount() {
        // The attribute arrays are filled only after a successful link.
        if (programId == 0)
            return 0;
        return attribNames.length;
    }

    public String getAttribName(int index) {
        return attribNames[index];
    }

    public int getAttribSize(int index) {
        return attribSizes[index];
    }

    public int getAttribWidth(int index) {
        return attribWidths[index];
    }

    public int getAttribType(int index) {
        return attribTypes[index];
    }

    public void bind() {
        if (programId != 0) {
            useProgram();
            // Texture i goes to unit GL_TEXTURE0 + i, so a sampler uniform must name the texture's
            // index; null slots are skipped, and an invalid program binds nothing.
            for (int i = 0; i < getTextureCount(); i++) {
                if (getTexture(i) != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    getTexture(i).bind();
                }
            }
        }
    }

    private void useProgram() {
        if (programId == 0)
            throw new RuntimeException("Trying to use uninitialized shader");
        GLES20.glUseProgram(programId);
    }

    protected int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    protected int getAttribLocation(int i) {
        return attribLocations[i];
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public int getMVPMatrixHandle() {
        // A value of -1 means the program has no active uMVPMatrix.
        if (mvpLocation == -1)
            throw new RuntimeException("uMVPMatrix is not available");
        return mvpLocation;
    }

    public int getOMatrixHandle() {
        // Unchecked: returns -1 if uOMatrix is absent, and GL ignores uniform calls at location
        // -1.
        return oMatrixLocation;
    }

    public boolean hasPosition() {
        return positionLocation != -1;
    }

    public int getPositionHandle() {
        if (!hasPosition())
            throw new RuntimeException("aPosition is not available");
        return positionLocation;
    }

    public boolean hasUV() {
        return uvLocation != -1;
    }

    public int getUVHandle() {
        if (!hasUV())
            throw new RuntimeException("aUV is not available");
        return uvLocation;
    }

    public Texture[] getTextures() {
        return textures;
    }

    public int getTextureCount() {
        if (textures == null)
            return 0;
        return textures.length;
    }

    public Texture getTexture(int index) {
        // Throws for indexes past the end and when no texture array exists, as after the (name,
        // world) constructor.
        if (textures == null || index >= textures.length) {
            throw new RuntimeException(String.format("Texture index %d is out of bounds (n = %d)", index, getTextureCount()));
        }
        return textures[index];
    }

    public void setTexture(int index, Texture texture) {
        // Needs the array from the texCount or JSON constructor, and the index must be below
        // getTextureCount().
        textures[index] = texture;
    }

    public void onDestroy() {
        if (programId > 0)
            deleteProgram();
    }

    private void deleteProgram() {
        // Zeroes the id so that isValid turns false and a second call does nothing.
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public Scene getWorld() {
        return world;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        onDestroy();
    }

    @Override
    public String toString() {
        return String.format("GLShader(name=%s, id=%d)", getName(), programId);
    }

    public int getCompileId(){
        return compileCount;
    }
}
