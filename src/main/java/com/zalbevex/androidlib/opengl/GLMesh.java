/*
 * Holds one mesh's geometry as an interleaved float array, where each vertex takes floatsPerVertex
 * floats and each attribute sits at a fixed float offset inside that stride, plus a short array of
 * indices. A mesh is built by the public constructor (position plus texture layout), by
 * load/loadStream from a binary stream, or by createQuad. setIndex and setAttribData change only
 * the Java arrays; uploadVertices and uploadIndices copy them into direct native-order buffers and
 * send them to the GL buffer objects. Drawing binds both buffers, calls enableAttrib for each
 * attribute, then calls draw. The constructor calls glGenBuffers, so a GL context must be current
 * when a mesh is created.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.util.ResourceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mesh holds geometry.
 * Simply push positions, texture coordinates, normals, colors and other information into it.
 * Create it with the public constructor, {@link #load} or {@link #createQuad}.
 * Upload with {@link #uploadIndices()} and {@link #uploadVertices()}.
 * To draw it, call {@link #bindVertexBuffer()} and {@link #bindIndexBuffer()},
 * enable the attributes and call {@link #draw()}.
 */
public class GLMesh {
  private final String name;
  /**
   * Both ids come from one glGenBuffers call in the constructor and are freed by release.
   */
  private final int vertexBufferId, indexBufferId;
  /**
   * Interleaved vertex data of length vertexCount * floatsPerVertex; attribute a of vertex v
   * starts at attribOffsets[a] + v * floatsPerVertex.
   */
  private final float[] vertexData;
  private final int vertexCount;
  private FloatBuffer vertexBuffer;
  private final short[] indexData;
  private final int indexCount;
  private ShortBuffer indexBuffer;
  /**
   * Float offset of each attribute inside one vertex, indexed by the order in which attributes
   * were added.
   */
  private int[] attribOffsets;
  /**
   * Maps attribute name to its Integer index; its size is the next free index.
   */
  private Map attribMap;
  private int[] attribSizes;
  /**
   * Stride in floats; the constructor always overwrites this initial value.
   */
  private int floatsPerVertex = 5;
  /**
   * Stay -1 until attributes named "P" and "texture0" are added; setPosition and setTexCoord write
   * through them.
   */
  private int positionIndex = -1, textureIndex = -1;
  private int drawMode;

  /**
   * attribs is the capacity of the attribute arrays, and floatsPerVertex should equal the sum of
   * the component counts later passed to addAttribute.
   */
  private GLMesh(String name, int vertexCount, int indexCount, int attribs, int floatsPerVertex, int drawMode) {
    this.name = name;
    this.floatsPerVertex = floatsPerVertex;
    this.vertexCount = vertexCount;
    this.indexCount = indexCount;
    this.drawMode = drawMode;

    vertexData = new float[this.vertexCount * this.floatsPerVertex];
    indexData = new short[this.indexCount];
    // Four bytes per float, in native byte order, so GL can read the buffer directly.
    vertexBuffer = ByteBuffer.allocateDirect(this.vertexCount * this.floatsPerVertex * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    indexBuffer = ByteBuffer.allocateDirect(this.indexCount * 2)
        .order(ByteOrder.nativeOrder()).asShortBuffer();
    int[] bufferIds = new int[2];
    GLES20.glGenBuffers(2, bufferIds, 0);
    // The first generated id is used for indices and the second for vertices.
    indexBufferId = bufferIds[0];
    vertexBufferId = bufferIds[1];
    Log.d("GLMesh", String.format("mesh index buffer: %d", indexBufferId));
    Log.d("GLMesh", String.format("mesh vertex buffer: %d", vertexBufferId));

    attribOffsets = new int[attribs];
    attribMap = new HashMap();
    attribSizes = new int[attribs];
  }

  /**
   * Create the mesh with position and texturing data. Attributes with names "P" and "texture0" are added.
   */
  public GLMesh(String name, int vertexCount, int indexCount, int drawMode) {
    // Two attributes, five floats per vertex: three for "P" and two for "texture0".
    this(name, vertexCount, indexCount, 2, 5, drawMode);
    addDefaultAttributes();
  }

  /**
   * Load a mesh from json data, reading its cgeo data from the source given by sourceMode.
   *
   * @param o          the mesh json data
   * @param rootPath   directory of the cgeo, if the mesh comes from some other source, this may be null
   * @param sourceMode 0 = raw resource, 1 = ".cgeo" file in rootPath
   * @return the loaded mesh
   * @throws IOException   thrown on IO failure
   * @throws JSONException thrown on json parsing failure
   */
  public static GLMesh load(JSONObject o, String rootPath, int sourceMode)
      throws IOException, JSONException {
    GLMesh mesh;
    String name = o.getString("name");
    // Mode 0 looks the mesh up as a raw resource by its name; a zero resource id is treated as not
    // found.
    if (sourceMode == 0) {
      int resourceId = ResourceManager.getResourceId(name, "raw");
      if (resourceId == 0) {
        throw new RuntimeException("mesh '" + name + "' not found.");
      }
      mesh = loadStream(name, ResourceManager.getResources().openRawResource(resourceId));
    } else if (sourceMode == 1) {
      // Mode 1 reads the file name + ".cgeo" from rootPath.
      mesh = loadStream(name, new FileInputStream(new File(rootPath, name + ".cgeo")));
    } else {
      throw new IllegalArgumentException("invalid sourceMode");
    }
    return mesh;
  }

  /**
   * Reads big-endian data: vertex, triangle and attribute counts as ints; per attribute a 32-byte
   * padded name and an int component count; tris * 3 shorts; then each attribute's floats for
   * every vertex in turn. Example: 4 vertices, 2 triangles, P(3) and texture0(2) give a stride of
   * 5, 6 indices, 12 P floats then 8 texture floats.
   */
  private static GLMesh loadStream(String name, InputStream is) throws IOException {
    byte[] buf = new byte[32];
    DataInputStream dis = new DataInputStream(is);
    GLMesh mesh;
    try {
      int verts = dis.readInt(), tris = dis.readInt(), elems = dis.readInt();
      Log.d("GLMesh", String.format("%d, %d, %d", verts, tris, elems));
      String[] attribName = new String[elems];
      int[] attribSize = new int[elems];
      int[] attribIndex = new int[elems];
      int fpv = 0;

      for (int i = 0; i < elems; i++) {
        dis.readFully(buf, 0, 32);
        // trim strips the padding after the name.
        attribName[i] = new String(buf).trim();
        attribSize[i] = dis.readInt();
        // The stride is the sum of all component counts.
        fpv += attribSize[i];
        Log.d("GLMesh", String.format("%s %d", attribName[i], attribSize[i]));
      }

      mesh = new GLMesh(name, verts, tris * 3, elems, fpv, GLES20.GL_TRIANGLES);

      for (int t = 0; t < tris; t++) {
        mesh.setIndex(3 * t, dis.readShort());
        mesh.setIndex(3 * t + 1, dis.readShort());
        mesh.setIndex(3 * t + 2, dis.readShort());
      }

      for (int i = 0; i < elems; i++) {
        // Attributes are added in file order, so their offsets follow that order while their data
        // arrives one attribute at a time and is scattered into the interleaved array.
        attribIndex[i] = mesh.addAttribute(attribName[i], attribSize[i]);
        float[] tmp = new float[attribSize[i]];
        for (int v = 0; v < verts; v++) {
          for (int c = 0; c < attribSize[i]; c++) {
            tmp[c] = dis.readFloat();
          }
          // tmp is reused for every vertex because setAttribData copies out of it.
          mesh.setAttribData(attribIndex[i], v, tmp);
        }
      }
    } finally {
      // The stream is closed even when reading fails; upload only runs after a full read.
      dis.close();
    }
    mesh.uploadVertices();
    mesh.uploadIndices();
    return mesh;
  }

  /**
   * Builds a unit square centred on the origin in the z = 0 plane, texture coordinates 0 to 1 at
   * the corners, with indices forming triangles (2,1,0) and (1,3,2).
   */
  public static GLMesh createQuad(String name, float width, float height) {
    GLMesh mesh = new GLMesh(name, 4, 6, GLES20.GL_TRIANGLE_FAN);
    mesh.setVertex(0, -0.5f, -0.5f, 0, 0, 0);
    mesh.setVertex(1, 0.5f, -0.5f, 0, 1, 0);
    mesh.setVertex(2, -0.5f, 0.5f, 0, 0, 1);
    mesh.setVertex(3, 0.5f, 0.5f, 0, 1, 1);
    mesh.setIndex(0, (short) 2);
    mesh.setIndex(1, (short) 1);
    mesh.setIndex(2, (short) 0);
    mesh.setIndex(3, (short) 1);
    mesh.setIndex(4, (short) 3);
    mesh.setIndex(5, (short) 2);
    mesh.uploadIndices();
    mesh.uploadVertices();
    return mesh;
  }

  public String getName() {
    return name;
  }

  public void setIndex(int index, short v) {
    indexData[index] = v;
  }

  /**
   * Offsets are cumulative: adding P(3) then texture0(2) gives offsets 0 and 3. A duplicate name
   * throws before anything is changed.
   */
  public int addAttribute(String name, int components) {
    int index = attribMap.size();
    if (attribMap.containsKey(name)) {
      throw new IllegalArgumentException(String.format("Attribute '%s' already exists", name));
    }
    attribMap.put(name, index);
    if (index == 0) {
      attribOffsets[index] = 0;
    } else {
      attribOffsets[index] = attribOffsets[index - 1] + attribSizes[index - 1];
    }
    attribSizes[index] = components;
    if (name.equals("P")) {
      positionIndex = index;
    }
    if (name.equals("texture0")) {
      textureIndex = index;
    }
    return index;
  }

  public void addDefaultAttributes() {
    addAttribute("P", 3);
    addAttribute("texture0", 2);
  }

  /**
   * Returns -1 for an unknown name; GLObject treats that as an error.
   */
  public int getAttribIndex(String name) {
    Integer i = (Integer) attribMap.get(name);
    return i != null ? i.intValue() : -1;
  }

  public void setVertex(int i, float x, float y, float z, float u, float v) {
    setPosition(i, x, y, z);
    setTexCoord(i, u, v);
  }

  public void setPosition(int i, float x, float y, float z) {
    setAttribData(positionIndex, i, new float[]{x, y, z});
  }

  public void setTexCoord(int i, float u, float v) {
    setAttribData(textureIndex, i, new float[]{u, v});
  }

  /**
   * Writes attribSizes[attribIndex] floats from src starting at offset + vertexIndex * stride;
   * with stride 5, texture0 at offset 3 and vertex 2, that is floats 13 and 14. A later upload is
   * needed for GL to see it.
   */
  public void setAttribData(int attribIndex, int vertexIndex, float[] src) {
    System.arraycopy(src, 0,
        vertexData, attribOffsets[attribIndex] + vertexIndex * floatsPerVertex,
        attribSizes[attribIndex]);
  }

  public void bindIndexBuffer() {
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
  }

  public void bindVertexBuffer() {
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
  }

  public void uploadIndices() {
    // The position is reset before put and again after it, so GL reads from the first element.
    indexBuffer.position(0);
    indexBuffer.put(indexData).position(0);
    bindIndexBuffer();
    // Size in bytes is two per short. The index buffer stays bound afterwards.
    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2,
        indexBuffer, GLES20.GL_STATIC_DRAW);
  }

  public void uploadVertices() {
    vertexBuffer.position(0);
    vertexBuffer.put(vertexData).position(0);
    bindVertexBuffer();
    // Four bytes per float across all vertices.
    GLES20.glBufferData(
        GLES20.GL_ARRAY_BUFFER, floatsPerVertex * 4 * vertexCount, vertexBuffer, GLES20.GL_STATIC_DRAW);
  }

  /**
   * Enable an attribute for the next draw. Call after binding
   * the index and vertex buffer.
   *
   * @param attribIndex mesh attribute location index
   * @param glHandle    shader attribute location index
   */
  public void enableAttrib(int attribIndex, int glHandle) {
    // Stride and offset are given in bytes; for the default layout texture0 has stride 20 and
    // offset 12. These refer to the array buffer that is currently bound.
    GLMisc.setVertexAttrib(glHandle, attribSizes[attribIndex], GLES20.GL_FLOAT, false,
        floatsPerVertex * 4, attribOffsets[attribIndex] * 4);
  }

  public void draw() {
    // Draws every index, starting at byte 0 of the bound element buffer, so bindIndexBuffer must
    // come first.
    GLES20.glDrawElements(drawMode, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
  }

  /**
   * After this the ids no longer name GL buffers, though the Java arrays remain.
   */
  public void release() {
    GLES20.glDeleteBuffers(1, new int[]{indexBufferId}, 0);
    GLES20.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
  }
}
