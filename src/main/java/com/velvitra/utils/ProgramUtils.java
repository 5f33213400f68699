package com.velvitra.utils;

import android.opengl.GLES20;

public class ProgramUtils {
    /**
     * Compiles both shaders and links them into a new program; needs a current GL context.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Both shaders are compiled and attached before linking; the link status is not read here,
        // so the id comes back whether or not the link succeeded.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }
}
