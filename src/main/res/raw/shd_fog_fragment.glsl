precision mediump float;
uniform vec4 uColor;
varying float vFog;
void main() {
  gl_FragColor = uColor * vFog;
}
