/*
 * Wraps the fixed coordinate arrays in FloatBuffers once, in the constructor, and reports the
 * vertex count and strides that a draw call needs. Prefab has a single value, and each instance is
 * built from the full-rectangle arrays.
 */
package com.zenlalio.mrec.comm.gl;

import java.nio.FloatBuffer;

/**
 * A shape to draw: its vertex and texture coordinates. A FULL_RECTANGLE covers the whole viewport
 * as a two-triangle strip, with the texture's full area mapped onto it.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Texture origin (0,0) pairs with vertex (-1,-1) in the bottom-left, so with an identity tex
     * matrix the texture is drawn upright.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    public enum Prefab {
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    private final int coordsPerVertex = 2;

    public Drawable2d(Prefab shape) {
        vertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        // 8 floats divided by 2 per vertex gives 4 vertices, which are the two triangles of the
        // strip.
        vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getVertexStride() {
        // 2 coordinates times 4 bytes gives 8 bytes from one vertex to the next.
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        // Texture coordinates are always 2 floats, so this stride is always 8 bytes.
        return 2 * SIZEOF_FLOAT;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }
}
