precision mediump float;
uniform sampler2D sDiffMap;
varying vec2 vUV;
void main() {
  vec4 c = texture2D(sDiffMap, vUV);
  gl_FragColor = vec4(mix(c.rgb, vec3(1.0), 0.6), 1.0) * 0.8;
}
