uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
uniform vec3 uCameraPos;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vUV;
void main() {
  vUV = aTextureCoord + uCameraPos.xz * 0.01;
  gl_Position = uMVPMatrix * aPosition;
}
