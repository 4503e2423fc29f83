precision mediump float;
uniform sampler2D sEnvMap;
uniform vec2 uScreenSize;
uniform vec3 uDiffuseColor;
varying vec3 vView;
void main() {
  vec3 refl = texture2D(sEnvMap, gl_FragCoord.xy / uScreenSize).rgb;
  float fresnel = 1.0 - abs(normalize(vView).y);
  gl_FragColor = vec4(mix(uDiffuseColor, refl, fresnel), 1.0);
}
