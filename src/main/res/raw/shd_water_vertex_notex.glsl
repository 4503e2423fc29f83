uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
uniform vec3 uCameraPos;
uniform vec2 uUVDataNormals[4];
uniform vec2 uUVDataHeight[4];
uniform float uTime;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vUV;
varying vec2 vNormalUV;
varying vec2 vHeightUV;
varying vec3 vView;
void main() {
  vUV = aTextureCoord;
  vNormalUV = mix(uUVDataNormals[0], uUVDataNormals[1], aTextureCoord);
  vHeightUV = mix(uUVDataHeight[0], uUVDataHeight[1], aTextureCoord);
  vec4 p = aPosition;
  p.y += 0.02 * sin(uTime + p.x);
  vView = uCameraPos - (uOMatrix * p).xyz;
  gl_Position = uMVPMatrix * p;
}
