uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
uniform vec3 uCameraPos;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec3 vView;
void main() {
  vView = uCameraPos - (uOMatrix * aPosition).xyz;
  gl_Position = uMVPMatrix * aPosition;
}
