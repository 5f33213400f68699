#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTexCoord;
uniform samplerExternalOES sTexture;
// One texel in texture coordinates.
uniform vec2 uStep;

// Skin smoothing: neighbours close in colour to the centre are averaged in, edges are kept.
void main() {
    vec4 center = texture2D(sTexture, vTexCoord);
    vec3 sum = center.rgb;
    float total = 1.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec3 color = texture2D(sTexture, vTexCoord + vec2(float(i), float(j)) * uStep * 2.0).rgb;
            float weight = 1.0 - min(distance(color, center.rgb) * 4.0, 1.0);
            sum += color * weight;
            total += weight;
        }
    }
    gl_FragColor = vec4(mix(center.rgb, sum / total, 0.7), center.a);
}
