uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vUV;
void main() {
  vUV = aTextureCoord;
  gl_Position = uMVPMatrix * aPosition;
}
