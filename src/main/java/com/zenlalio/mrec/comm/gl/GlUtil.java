/*
 * Helpers for OpenGL ES 2.0 setup: compiling shaders and linking them into a program, turning
 * pending GL errors into exceptions, and building native-order float buffers for vertex data.
 * Shader and program creation report failure by returning 0 and logging, not by throwing. Every
 * GLES20 call must run on a thread with a current GL context.
 */
package com.zenlalio.mrec.comm.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {

    /**
     * Shared by every caller, for example ProgramRenderer passes it to each draw, so writing into
     * the array changes it for all of them.
     */
    public static final float[] identityMatrix = new float[16];

    /**
     * Returns a linked program id, or 0 if either shader fails to compile or linking fails. When
     * the fragment shader fails, the already compiled vertex shader is deleted before returning.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        try {
            // checkGlError throws DrawException on any pending error, and the catch below turns
            // that into deleting the program and returning 0.
            checkGlError("glCreateProgram");
            // A zero program is only logged and the steps continue; the GL errors raised by the
            // following calls on id 0 are then caught by the error checks.
            if (program == 0) {
                Log.e("GIU", "Could not create program");
            }
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("GIU", "Could not link program: ");
                Log.e("GIU", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        } catch (Exception ex) {
            Log.e("GIU", "Could not create program: " + ex.getMessage());
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Runs on both the success and failure paths. A shader still attached to a linked program
        // is only flagged for deletion by GL, so the program stays usable.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        return program;
    }

    /**
     * Returns the compiled shader id, or 0 after logging the compile log and deleting the shader.
     * A GL error right after glCreateShader is swallowed, so the compile-status check is the only
     * failure signal here.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        try {
            checkGlError("glCreateShader type=" + shaderType);
        } catch (Exception ex) {
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("GIU", "Could not compile shader " + shaderType + ":");
            Log.e("GIU", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * glGetError returns one pending error flag per call. For example, error 1280 produces the
     * message "glCreateProgram: glError 0x500", which is logged and then thrown.
     */
    public static void checkGlError(String op) throws DrawException {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GL", "glerror" + msg);
            throw new DrawException(msg);
        }
    }

    /**
     * Attribute and uniform lookups in GLES20 return -1 for names that are not active in the
     * program, so any negative value is rejected with an unchecked exception.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so 8 coordinates need 32 bytes. A direct buffer in native byte
        // order is what GL can read from without converting.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        // put leaves the position at the end of the data, so it is reset to 0 below so that GL
        // reads from the first float.
        fb.put(coords);
        ((Buffer) fb).position(0);
        return fb;
    }

    static {
        // Fills identityMatrix once, when the class is first loaded, before any caller can read
        // it.
        Matrix.setIdentityM(identityMatrix, 0);
    }
}
