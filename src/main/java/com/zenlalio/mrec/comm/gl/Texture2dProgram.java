/*
 * Compiles one vertex shader and one external-texture fragment shader, looks up their attribute
 * and uniform locations once, and creates a texture object set up for external images. draw then
 * binds the program, matrices and buffers for one triangle-strip pass and unbinds them afterwards.
 * release deletes both GL objects; the program cannot draw after that.
 */
package com.zenlalio.mrec.comm.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws an external (camera or decoder) texture. It must be created and used on
 * a thread with a current GL context. Its texture object is made with the program; getId() returns
 * it, for a SurfaceTexture to fill.
 */
public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_EXT
    }

    /**
     * The position is multiplied by the MVP matrix, and the texture coordinate by the tex matrix,
     * such as the one a SurfaceTexture reports, before it is passed to the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension line before anything else.
     * A plain sampler2D cannot read camera or decoder frames.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Not final, because release overwrites it once the program is deleted.
     */
    private int programHandle;
    private final int textureId;
    private final int uMVPMatrixLoc;
    private final int uTexMatrixLoc;
    private final int aPositionLoc;
    private final int aTextureCoordLoc;

    public Texture2dProgram(ProgramType programType) {
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        // A handle of 0 means the shaders did not compile or link. Throwing here keeps a broken
        // program from ever reaching draw.
        if (programHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        GlUtil.checkLocation(aPositionLoc, "aPosition");
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        GlUtil.checkLocation(aTextureCoordLoc, "aTextureCoord");
        uMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkLocation(uMVPMatrixLoc, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        GlUtil.checkLocation(uTexMatrixLoc, "uTexMatrix");

        int[] textures = new int[1];
        // The texture is created in the GL context that is current on this thread, so it belongs
        // to that context.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures accept only nearest or linear filtering and have no mipmaps. Here
        // minification is nearest and magnification is linear.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge is the only wrap mode that external textures accept, on both axes.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public int getId() {
        return textureId;
    }

    public void release() {
        // Must run on a thread where the same context is current, or the names refer to other
        // objects.
        GLES20.glDeleteProgram(programHandle);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        // -1 marks the handle as released; the texture id itself stays as it was.
        programHandle = -1;
    }

    /**
     * Draws count vertices from first as a triangle strip, sampling textureId through texMatrix.
     * animateTimeMS is not used by this program.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride, int animateTimeMS) {
        // The program is bound first, so the uniform calls below go to it.
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds the caller's textureId, which need not be the one this program created.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // false means the matrix is not transposed: it is read column-major, the layout
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glVertexAttribPointer(aPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc);
        // Texture coordinates are always read as 2 floats per vertex, advancing by texStride.
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // With a Drawable2d full rectangle, firstVertex 0 and vertexCount 4 draw two triangles
        // that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // Disabling the arrays and unbinding afterwards returns GL to a neutral state for other
        // code that shares the context.
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
