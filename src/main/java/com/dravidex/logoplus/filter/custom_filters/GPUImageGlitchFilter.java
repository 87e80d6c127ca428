/*
 * Applies a chromatic-smear glitch to the input texture. The fragment shader passed to the
 * BitmapObject constructor blurs each pixel sideways over up to 40 taps and tints each tap by a
 * spectrum weight. The only tunable uniform is numSamples. Its location is found in onInit() and
 * its stored value is pushed in onInitialized(), so onInit() must run first, and setNumSamples()
 * changes only the Java field.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import gpufilter.BitmapObject;

public class GPUImageGlitchFilter extends BitmapObject {
    public GPUImageGlitchFilter() {
        // The shader's time is a constant, mod(500, 32) / 110 = 20 / 110 ≈ 0.18, and GLITCH is
        // 0.3, so the offsets depend only on the pixel's uv and repeat identically on every frame.
        // Each tap moves uv.x by a further ofs * t, clamped to 0..1, so the shifts add up across
        // taps. RGB is divided by the summed spectrum weights, and alpha is averaged over
        // numSamples.
        super("precision highp float;uniform sampler2D inputImageTexture;varying vec2 textureCoordinate;varying vec2 resolution;uniform int numSamples;\nfloat sat( float t ) {   return clamp( t, 0.0, 1.0 );}vec2 sat( vec2 t ) {   return clamp( t, 0.0, 1.0 );}float remap  ( float t, float a, float b ) {    return sat( (t - a) / (b - a) );}float linterp( float t ) {    return sat( 1.0 - abs( 2.0*t - 1.0 ) );}vec3 spectrum_offset( float t ) {   vec3 ret;   float lo = step(t,0.5);   float hi = 1.0-lo;   float w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );   float neg_w = 1.0-w;   ret = vec3(lo,1.0,hi) * vec3(neg_w, w, neg_w);   return pow( ret, vec3(1.0/2.2) );}float rand( vec2 n ) {    return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);}float srand( vec2 n ) {   return rand(n) * 2.0 - 1.0;}float mytrunc( float x, float num_levels ){    return floor(x*num_levels) / num_levels;}vec2 mytrunc( vec2 x, float num_levels ){    return floor(x*num_levels) / num_levels;}void main(){   vec2 uv = textureCoordinate;   float time = mod(5.0*100.0, 32.0)/110.0;   float GLITCH = 0.1 + 0.2;   float gnm = sat( GLITCH );   float rnd0 = rand( mytrunc( vec2(time, time), 6.0 ) );   float r0 = sat((1.0-gnm)*0.7 + rnd0);   float rnd1 = rand( vec2(mytrunc( uv.x, 10.0*r0 ), time) );   float r1 = 0.5 - 0.5 * gnm + rnd1;   r1 = 1.0 - max( 0.0, ((r1<1.0) ? r1 : 0.9999999) );   float rnd2 = rand( vec2(mytrunc( uv.y, 40.0*r1 ), time) );   float r2 = sat( rnd2 );   float rnd3 = rand( vec2(mytrunc( uv.y, 10.0*r0 ), time) );   float r3 = (1.0-sat(rnd3+0.8)) - 0.1;   float pxrnd = rand( uv + time );   float ofs = 0.05 * r2 * GLITCH * ( rnd0 > 0.5 ? 1.0 : -1.0 );   ofs += 0.5 * pxrnd * ofs;   uv.y += 0.1 * r3 * GLITCH;   float RCP_NUM_SAMPLES_F = 1.0 / float(numSamples);   vec4 sum = vec4(0.0);   vec3 wsum = vec3(0.0);   for( int i=0; i<40; i++ )   {       if (i >= numSamples) break;       float t = float(i) * RCP_NUM_SAMPLES_F;       uv.x = sat( uv.x + ofs * t );       vec4 samplecol = texture2D(inputImageTexture, uv);       vec3 s = spectrum_offset( t );       samplecol.rgb = samplecol.rgb * s;       sum += samplecol;       wsum += s;   }   sum.rgb /= wsum;   sum.a *= RCP_NUM_SAMPLES_F;   gl_FragColor = sum;}");
    }

    /**
     * Must stay above zero, because the shader divides by it and by the weights summed over that
     * many taps, and at most 40, its loop's constant bound.
     */
    int numSamples = 20;
    /**
     * Uniform location for numSamples; it has a meaningful value only after onInit().
     */
    int numSamplesLocation;

    @Override
    public void onInit() {
        super.onInit();
        // Looked up by name once and reused in onInitialized().
        numSamplesLocation = GLES20.glGetUniformLocation(getProgram(), "numSamples");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setInteger(numSamplesLocation, numSamples);
    }

    /**
     * Only stored here; onInitialized() is what sends it to the shader.
     */
    public void setNumSamples(int numSamples) {
        this.numSamples = numSamples;
    }
}
