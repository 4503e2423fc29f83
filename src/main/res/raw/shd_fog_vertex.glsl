uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
uniform float uCamPosZ;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying float vFog;
void main() {
  vec4 world = uOMatrix * aPosition;
  vFog = clamp((uCamPosZ - world.z) * 0.02, 0.0, 1.0);
  gl_Position = uMVPMatrix * aPosition;
}
