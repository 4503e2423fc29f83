precision mediump float;
uniform sampler2D sNormalMap;
uniform sampler2D sEnvMap;
uniform sampler2D sHeightMap;
uniform sampler2D sShadowMap;
uniform vec2 uScreenSize;
uniform vec3 uDiffuseColor;
varying vec2 vUV;
varying vec2 vNormalUV;
varying vec2 vHeightUV;
varying vec3 vView;
void main() {
  vec3 n = texture2D(sNormalMap, vNormalUV).xyz * 2.0 - 1.0;
  float h = texture2D(sHeightMap, vHeightUV).r;
  vec3 refl = texture2D(sEnvMap, gl_FragCoord.xy / uScreenSize + n.xy * 0.02).rgb;
  float fresnel = 1.0 - abs(normalize(vView).y);
  vec3 c = mix(uDiffuseColor * (0.8 + 0.4 * h), refl, fresnel);
  gl_FragColor = vec4(c * texture2D(sShadowMap, vUV).r, 1.0);
}
