uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying float vFog;
void main() {
  vFog = 0.5;
  gl_Position = uMVPMatrix * vec4(aPosition.x, -aPosition.y, aPosition.z, 1.0);
}
