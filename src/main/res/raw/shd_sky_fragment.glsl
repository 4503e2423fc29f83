precision mediump float;
uniform sampler2D sTexture;
uniform float uGamma;
varying vec2 vUV;
void main() {
  vec4 c = texture2D(sTexture, vUV);
  gl_FragColor = vec4(pow(c.rgb, vec3(uGamma)), c.a);
}
