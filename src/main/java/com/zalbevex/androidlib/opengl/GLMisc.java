/*
 * Holds small OpenGL ES 2.0 helpers that need a current GL context on the calling thread: error
 * checks, vertex attribute setup, shader compiling and linking, a perspective projection, and a 4
 * by 4 inverse. The shader helpers return 0 on failure instead of throwing, and linkProgram
 * deletes the shaders it compiles on each path that finishes without a thrown error. The matrix
 * helpers work on column-major float arrays, the layout that GLES20's matrix uniforms take.
 * perspectiveMatrix relies on its caller to zero the entries it skips.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.util.Log;

public class GLMisc {
  private static final float[] scratch = new float[32];

  /**
   * Reads only one pending error flag per call and throws on it.
   */
  public static void checkGlError(String op) {
    // glGetError returns and clears one flag while other flags stay queued, so an error left by an
    // earlier call can surface under a later op's name.
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      // For example, "glLinkProgram: glError 1282 GL_INVALID_OPERATION".
      throw new RuntimeException(op + ": glError " + error + " " + errorName(error));
    }
  }

  private static String errorName(int error) {
    String name;
    // Any code that is not listed maps to UNKNOWN_ERROR.
    switch (error) {
      case GLES20.GL_INVALID_VALUE:
        name = "GL_INVALID_VALUE";
        break;
      case GLES20.GL_INVALID_ENUM:
        name = "GL_INVALID_ENUM";
        break;
      case GLES20.GL_INVALID_OPERATION:
        name = "GL_INVALID_OPERATION";
        break;
      case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
        name = "GL_INVALID_FRAMEBUFFER_OPERATION";
        break;
      case GLES20.GL_OUT_OF_MEMORY:
        name = "OUT_OF_MEMORY";
        break;
      default:
        name = "UNKNOWN_ERROR";
        break;
    }
    return name;
  }

  public static void setVertexAttrib(int location, int components, int type, boolean normalize, int stride, int offset) {
    // The array is enabled before its pointer is set. offset is a byte offset into the bound
    // GL_ARRAY_BUFFER, which is how this int overload of glVertexAttribPointer reads it; stride is
    // in bytes, and 0 means tightly packed.
    GLES20.glEnableVertexAttribArray(location);
    GLES20.glVertexAttribPointer(location, components, type, normalize, stride, offset);
  }

  /**
   * Returns 0 if the shader can't be created or compiled. A failed shader is logged with its info
   * log and deleted.
   */
  public static int compileShader(int type, String code) {
    // glCreateShader returns 0 on failure, for example with no current context; in that case
    // nothing is logged and 0 is returned.
    int shader = GLES20.glCreateShader(type);
    if (shader != 0) {
      GLES20.glShaderSource(shader, code);
      GLES20.glCompileShader(shader);
      int[] success = new int[1];
      // The status reads 0, which is GL_FALSE, when compiling failed.
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, success, 0);
      if (success[0] == 0) {
        // Any type other than GL_VERTEX_SHADER is called fragment in this message.
        Log.e("GLMisc", "Could not compile " + ((type == GLES20.GL_VERTEX_SHADER) ? "vertex" : "fragment") + " shader:");
        Log.e("GLMisc", GLES20.glGetShaderInfoLog(shader));
        // The failed shader object is deleted, because only 0 is returned and no caller could free
        // it.
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }

  /**
   * Returns 0 if either shader fails to compile or the program fails to link.
   */
  public static int linkProgram(String vs, String fs) {
    // The vertex shader compiles first; if it fails, the fragment shader is never compiled.
    int vShader = GLMisc.compileShader(GLES20.GL_VERTEX_SHADER, vs);
    if (vShader == 0) {
      return 0;
    }
    int fShader = GLMisc.compileShader(GLES20.GL_FRAGMENT_SHADER, fs);
    if (fShader == 0) {
      // Frees the vertex shader that did compile, so this early return does not keep it.
      GLES20.glDeleteShader(vShader);
      return 0;
    }
    int program = GLES20.glCreateProgram();
    // When glCreateProgram returns 0, both shaders are still deleted below and 0 is returned.
    if (program != 0) {
      GLES20.glAttachShader(program, vShader);
      // checkGlError throws a RuntimeException here instead of returning 0.
      GLMisc.checkGlError("glAttachShader");
      GLES20.glAttachShader(program, fShader);
      GLMisc.checkGlError("glAttachShader");
      GLES20.glLinkProgram(program);
      int[] value = new int[1];
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, value, 0);
      // Anything other than GL_TRUE counts as a failed link.
      if (value[0] != GLES20.GL_TRUE) {
        Log.e("GLMisc", "Could not link program: ");
        Log.e("GLMisc", GLES20.glGetProgramInfoLog(program));
        // The handle is set to 0, so callers treat a link failure the same way as a compile
        // failure.
        GLES20.glDeleteProgram(program);
        program = 0;
      }
    }
    // Attached shaders are freed with their program; the others are freed now.
    GLES20.glDeleteShader(vShader);
    // Runs after linking on every path that reaches here, whether or not the link worked.
    GLES20.glDeleteShader(fShader);
    return program;
  }

  /**
   * Writes only entries 0, 5, 8, 9, 10, 11 and 14 of a column-major frustum, so every other entry
   * of m, including m[15], must already be 0. The angle × π / 360 is half the angle in radians.
   * Left and right come from extent; bottom and top are extent / aspect. subcoordinates {-1, 1,
   * -1, 1} give a symmetric frustum. Example: 90°, zNear 1, aspect 2 gives left -1, right 1,
   * bottom -0.5, top 0.5, so m[0] = 1 and m[5] = 2.
   */
  public static void perspectiveMatrix(float[] m, float vfovDegrees, float aspect, float zNear, float zFar, float[] subcoordinates) {
    // Another example: 60° and zNear 0.1 give tan(π / 6) ≈ 0.5774, so extent ≈ 0.0577.
    float extent = (float) Math.tan(3.1415927f * vfovDegrees / 360.0) * zNear;

    float left = subcoordinates[0] * extent;

    float right = extent * subcoordinates[1];

    float bottom = extent / aspect * subcoordinates[2];

    float top = extent / aspect * subcoordinates[3];
    // Requires right ≠ left, top ≠ bottom and zFar ≠ zNear; equal values divide by zero and give
    // infinite or NaN entries.
    m[0] = (2 * zNear) / (right - left);
    m[5] = (2 * zNear) / (top - bottom);
    // For example, zNear 1 and zFar 100 give m[10] = -101 / 99 ≈ -1.0202 and m[14] = -200 / 99 ≈
    // -2.0202.
    m[10] = -(zFar + zNear) / (zFar - zNear);
    // m[8] and m[9] are 0 for symmetric bounds. subcoordinates {0, 1, -1, 1} with extent 1 give
    // left 0 and right 1, so m[0] = 2 and m[8] = 1.
    m[8] = (right + left) / (right - left);
    m[9] = (top + bottom) / (top - bottom);
    // Puts -z into w, which supplies the perspective divide.
    m[11] = -1;
    m[14] = -(2 * zFar * zNear) / (zFar - zNear);
  }

  /**
   * Works on 16 column-major floats at the given offsets. Every source value is read into locals
   * before anything is written, so inv and m may be the same array.
   */
  public static boolean invertMatrix(float[] inv, int invOffset, float[] m, int mOffset) {
    // Invert a 4 x 4 matrix using Cramer's Rule

    // transpose matrix
    float src0 = m[mOffset + 0],
        src4 = m[mOffset + 1],
        src8 = m[mOffset + 2],
        src12 = m[mOffset + 3];
    // Each srcN is m's entry at row N / 4 and column N % 4, so src reads the column-major input in
    // row-major order; src1 is m[4], for example.
    float src1 = m[mOffset + 4],
        src5 = m[mOffset + 5],
        src9 = m[mOffset + 6],
        src13 = m[mOffset + 7];
    float src2 = m[mOffset + 8],
        src6 = m[mOffset + 9],
        src10 = m[mOffset + 10],
        src14 = m[mOffset + 11];
    float src3 = m[mOffset + 12],
        src7 = m[mOffset + 13],
        src11 = m[mOffset + 14],
        src15 = m[mOffset + 15];

    // calculate pairs for first 8 elements (cofactors)
    float tmp0 = src10 * src15,
        tmp1 = src11 * src14,
        tmp2 = src9 * src15,
        tmp3 = src11 * src13,
        tmp4 = src9 * src14,
        tmp5 = src10 * src13,
        tmp6 = src8 * src15,
        tmp7 = src11 * src12,
        tmp8 = src8 * src14,
        tmp9 = src10 * src12,
        tmp10 = src8 * src13,
        tmp11 = src9 * src12;

    // calculate first 8 elements (cofactors)
    float dst0 = tmp0 * src5 + tmp3 * src6 + tmp4 * src7;
    // Each dstN is a positive sum minus a negative sum of products, the two halves of one 3 by 3
    // cofactor expansion.
    dst0 -= tmp1 * src5 + tmp2 * src6 + tmp5 * src7;
    float dst1 = tmp1 * src4 + tmp6 * src6 + tmp9 * src7;
    dst1 -= tmp0 * src4 + tmp7 * src6 + tmp8 * src7;
    float dst2 = tmp2 * src4 + tmp7 * src5 + tmp10 * src7;
    dst2 -= tmp3 * src4 + tmp6 * src5 + tmp11 * src7;
    float dst3 = tmp5 * src4 + tmp8 * src5 + tmp11 * src6;
    dst3 -= tmp4 * src4 + tmp9 * src5 + tmp10 * src6;
    float dst4 = tmp1 * src1 + tmp2 * src2 + tmp5 * src3;
    dst4 -= tmp0 * src1 + tmp3 * src2 + tmp4 * src3;
    float dst5 = tmp0 * src0 + tmp7 * src2 + tmp8 * src3;
    dst5 -= tmp1 * src0 + tmp6 * src2 + tmp9 * src3;
    float dst6 = tmp3 * src0 + tmp6 * src1 + tmp11 * src3;
    dst6 -= tmp2 * src0 + tmp7 * src1 + tmp10 * src3;
    float dst7 = tmp4 * src0 + tmp9 * src1 + tmp10 * src2;
    dst7 -= tmp5 * src0 + tmp8 * src1 + tmp11 * src2;

    // calculate pairs for second 8 elements (cofactors)
    tmp0 = src2 * src7;
    // These pairs come from rows 0 and 1 of src and are combined with rows 3 and 2 below.
    tmp1 = src3 * src6;
    tmp2 = src1 * src7;
    tmp3 = src3 * src5;
    tmp4 = src1 * src6;
    tmp5 = src2 * src5;
    tmp6 = src0 * src7;
    tmp7 = src3 * src4;
    tmp8 = src0 * src6;
    tmp9 = src2 * src4;
    tmp10 = src0 * src5;
    tmp11 = src1 * src4;

    // calculate second 8 elements (cofactors)
    float dst8 = tmp0 * src13 + tmp3 * src14 + tmp4 * src15;
    dst8 -= tmp1 * src13 + tmp2 * src14 + tmp5 * src15;
    float dst9 = tmp1 * src12 + tmp6 * src14 + tmp9 * src15;
    dst9 -= tmp0 * src12 + tmp7 * src14 + tmp8 * src15;
    float dst10 = tmp2 * src12 + tmp7 * src13 + tmp10 * src15;
    dst10 -= tmp3 * src12 + tmp6 * src13 + tmp11 * src15;
    float dst11 = tmp5 * src12 + tmp8 * src13 + tmp11 * src14;
    dst11 -= tmp4 * src12 + tmp9 * src13 + tmp10 * src14;
    // dst8 to dst11 used row 3 of src (src12 to src15); dst12 to dst15 use row 2 (src8 to src11).
    float dst12 = tmp2 * src10 + tmp5 * src11 + tmp1 * src9;
    dst12 -= tmp4 * src11 + tmp0 * src9 + tmp3 * src10;
    float dst13 = tmp8 * src11 + tmp0 * src8 + tmp7 * src10;
    dst13 -= tmp6 * src10 + tmp9 * src11 + tmp1 * src8;
    float dst14 = tmp6 * src9 + tmp11 * src11 + tmp3 * src8;
    dst14 -= tmp10 * src11 + tmp2 * src8 + tmp7 * src9;
    float dst15 = tmp10 * src10 + tmp4 * src8 + tmp9 * src9;
    dst15 -= tmp8 * src9 + tmp11 * src10 + tmp5 * src8;

    // calculate determinant
    float det =
        src0 * dst0 + src1 * dst1 + src2 * dst2 + src3 * dst3;

    // Only an exactly zero determinant is rejected, and then inv is left unchanged. A nearly
    // singular matrix still returns true, with very large values.
    if (det == 0.0f) {
      return false;
    }

    // calculate matrix inverse
    float invdet = 1 / det;
    // The dst values are written in order with no further transpose, because the cofactors were
    // taken from the transposed source; an identity input gives an identity output.
    inv[invOffset] = dst0 * invdet;
    inv[invOffset + 1] = dst1 * invdet;
    inv[invOffset + 2] = dst2 * invdet;
    inv[invOffset + 3] = dst3 * invdet;

    inv[invOffset + 4] = dst4 * invdet;
    inv[invOffset + 5] = dst5 * invdet;
    inv[invOffset + 6] = dst6 * invdet;
    inv[invOffset + 7] = dst7 * invdet;

    inv[invOffset + 8] = dst8 * invdet;
    inv[invOffset + 9] = dst9 * invdet;
    inv[invOffset + 10] = dst10 * invdet;
    inv[invOffset + 11] = dst11 * invdet;

    inv[invOffset + 12] = dst12 * invdet;
    inv[invOffset + 13] = dst13 * invdet;
    inv[invOffset + 14] = dst14 * invdet;
    inv[invOffset + 15] = dst15 * invdet;

    return true;
  }
}
