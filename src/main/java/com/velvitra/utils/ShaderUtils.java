/*
 * Loads shader source text from a raw resource and hands it to OpenGL ES 2.0 for compilation.
 * readRawResource rebuilds the text line by line and ends each line with a newline. It turns any
 * I/O error into an unchecked RuntimeException that names the resource id.
 */
package com.velvitra.utils;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    public static String readRawResource(Context context, int resourceId) {
        StringBuilder source = new StringBuilder();
        try (InputStream is = context.getResources().openRawResource(resourceId)) {

            // The reader decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                source.append(nextLine)
                        .append('\n');
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("无法打开raw中的资源resourceId：" + resourceId);
        }
        return source.toString();
    }

    // 编译Shader程序
    public static int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderHandle, shaderSource);
        GLES20.glCompileShader(shaderHandle);
        // Like every GLES20 call, this must run on a thread with a current GL context; the caller
        // gets the raw shader handle and reads the compile status itself.
        return shaderHandle;
    }
}
