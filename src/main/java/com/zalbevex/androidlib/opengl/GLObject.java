/*
 * Pairs a GLMesh with a GLShader, a 16-float transform and a layer inside a Scene. It maps each
 * shader attribute to a mesh attribute index, caches the result in meshAttribIndices, and rebuilds
 * the cache when the mesh or shader is set or when the shader's compile id changes. draw
 * multiplies the scene view matrix by the transform, binds the shader, sets the matrix uniforms,
 * binds the mesh buffers and enables the attributes before drawing. fromJson resolves the mesh and
 * shader by name from the scene.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.zalbevex.androidlib.util.StringIncrementer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLObject {
  private final String name;
  /**
   * Column-major 4x4 matrix as used by android.opengl.Matrix; elements 12 to 14 hold the
   * translation.
   */
  private float[] transform = new float[16];
  private boolean visible = true;
  private GLMesh mesh;
  private GLShader shader;
  private int layer;
  /**
   * Scratch array refilled on every draw.
   */
  private float[] mvpMatrix = new float[16];
  /**
   * Mesh attribute index for each shader attribute index.
   */
  private int[] meshAttribIndices;
  /**
   * Ensures the invalid-shader error is logged only once.
   */
  private boolean warned;
  private Map attribMapping;
  /**
   * Shader compile id at the time the mapping was built.
   */
  private int compileId;

  private final Scene scene;

  public GLObject(String name, Scene scene) {
    this.name = name;
    this.scene = scene;
  }

  public GLObject(String name, Scene scene, float[] transform, GLMesh mesh) {
    this(name, scene);
    if (transform.length != 16) {
      throw new IllegalArgumentException(String.format(
          "Transform must have 16 values, has %d", transform.length));
    }

    // The values are copied, so the caller's array is not shared. No shader is set yet, so setMesh
    // does not build the mapping.
    setTransform(transform);
    setMesh(mesh);
  }

  /**
   * The mesh must already be registered in the scene. The layer defaults to 0, and setting the
   * shader last builds the attribute mapping.
   */
  public static GLObject fromJson(JSONObject o, Scene scene, String rootPath, int sourceMode)
      throws JSONException {
    String name = o.getString("name");
    String meshName = o.getString("mesh");
    GLMesh mesh = scene.getMesh(meshName);
    if (mesh == null) {
      throw new RuntimeException("mesh '" + meshName + "' not found.");
    }
    JSONArray m = o.getJSONArray("transform");
    GLObject obj = new GLObject(name, scene, parseTransform(m), mesh);
    obj.setLayer(o.optInt("layer", 0));

    String shaderName = o.getString("shader");
    GLShader shader = scene.getShader(shaderName);
    if (shader == null) {
      throw new RuntimeException("shader '" + shaderName + "' not found.");
    }
    obj.setShader(shader);

    return obj;
  }

  public String getName() {
    return name;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public void copyTransform(float[] mat) {
    System.arraycopy(transform, 0, mat, 0, 16);
  }

  /**
   * Returns the live array, so changes to it move the object; copyTransform returns a copy.
   */
  public float[] getTransform() {
    return transform;
  }

  public void setTransform(float[] mat) {
    System.arraycopy(mat, 0, transform, 0, 16);
  }

  public void copyPosition(float[] pos) {
    System.arraycopy(transform, 12, pos, 0, 3);
  }

  public void setPosition(float[] pos) {
    System.arraycopy(pos, 0, transform, 12, 3);
  }

  public GLMesh getMesh() {
    return mesh;
  }

  private void setMesh(GLMesh mesh) {
    if (mesh == null) {
      throw new NullPointerException("mesh");
    }
    this.mesh = mesh;
    if (getShader() != null) {
      updateAttribs();
    }
  }

  public GLShader getShader() {
    return shader;
  }

  public void setShader(GLShader shader) {
    this.shader = shader;
    if (getMesh() != null && shader != null) {
      updateAttribs();
    }
  }

  public int getLayer() {
    return layer;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  /**
   * Shader names are translated through attribMapping, so aPosition reads "P" and aTextureCoord
   * reads "texture0", while any other name must match a mesh attribute exactly or this throws.
   */
  private void updateAttribs() {
    if (attribMapping == null) {
      attribMapping = new HashMap();
      attribMapping.put("aPosition", "P");
      attribMapping.put("aTextureCoord", "texture0");
    }
    meshAttribIndices = new int[shader.getAttribCount()];
    String shaderAttrib, meshAttrib;
    for (int i = 0; i < shader.getAttribCount(); i++) {
      shaderAttrib = shader.getAttribName(i);
      meshAttrib = (String) attribMapping.get(shaderAttrib);
      if (meshAttrib == null) {
        meshAttrib = shaderAttrib;
      }
      meshAttribIndices[i] = mesh.getAttribIndex(meshAttrib);
      if (meshAttribIndices[i] == -1) {
        throw new RuntimeException(String.format(
            "Shader %s's attribute '%s' (mapped to '%s') does not exist on mesh '%s'",
            shader.getName(), shaderAttrib, meshAttrib, mesh.getName()));
      }
      Log.d("GLObject", String.format("shader %s: %d, mesh %s: %d",
          shaderAttrib, shader.getAttribLocation(i), meshAttrib, meshAttribIndices[i]));
    }
    compileId = shader.getCompileId();
  }

  public static float[] parseTransform(JSONArray m) throws JSONException {
    float[] mat = new float[16];
    for (int i = 0; i < 16; i++) {
      // Fewer than 16 entries, or a non-numeric one, makes getDouble throw JSONException.
      mat[i] = (float) m.getDouble(i);
    }
    return mat;
  }

  public void draw() {
    // Computed before the validity check, so mvpMatrix is refreshed even when the draw is skipped.
    Matrix.multiplyMM(mvpMatrix, 0, scene.getViewMatrix(), 0, transform, 0);
    GLShader shader = getShader();
    if (!shader.isValid()) {
      if (!warned) {
        Log.e("GLObject", String.format(
            "Not drawing object '%s' because it has an invalid shader assigned ('%s')",
            getName(), shader.getName()));
        warned = true;
      }
      return;
    }
    // A recompiled shader may have different attributes, so the mapping is rebuilt.
    if (compileId != shader.getCompileId()) {
      updateAttribs();
    }
    shader.bind();

    int handle = getShader().getMVPMatrixHandle();
    // A handle of -1 means the shader has no such uniform.
    if (handle != -1) {
      GLES20.glUniformMatrix4fv(handle, 1, false, mvpMatrix, 0);
    }

    handle = getShader().getOMatrixHandle();
    if (handle != -1) {
      GLES20.glUniformMatrix4fv(handle, 1, false, transform, 0);
    }

    GLMesh mesh = getMesh();
    // Buffers are bound before enableAttrib because the attribute offsets refer to the bound array
    // buffer.
    mesh.bindIndexBuffer();
    mesh.bindVertexBuffer();
    for (int i = 0; i < shader.getAttribCount(); i++) {
      mesh.enableAttrib(meshAttribIndices[i], shader.getAttribLocation(i));
    }
    mesh.draw();
  }

  public void onUpdate() {
  }

  @Override
  public String toString() {
    return String.format("GLObject(name=%s)", getName());
  }

  public GLObject copy() {
    // Mesh and shader are shared with the original while the transform is copied; setMesh runs
    // first so the mapping is built once, in setShader.
    GLObject newObj = new GLObject(StringIncrementer.incrementSuffix(getName()), scene);
    newObj.setLayer(layer);
    newObj.setMesh(mesh);
    newObj.setShader(shader);
    newObj.setTransform(transform);
    return newObj;
  }
}
