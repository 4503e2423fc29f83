uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
void main() {
  gl_Position = uMVPMatrix * aPosition;
}
