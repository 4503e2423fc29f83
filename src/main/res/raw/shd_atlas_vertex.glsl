uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
uniform vec2 uUVData[4];
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vUV;
void main() {
  vUV = mix(uUVData[0], uUVData[1], aTextureCoord);
  gl_Position = uMVPMatrix * aPosition;
}
