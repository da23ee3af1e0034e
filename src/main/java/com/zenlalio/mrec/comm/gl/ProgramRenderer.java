/*
 * Draws a texture over one full rectangle using a given Texture2dProgram, and lets the owner
 * choose whether releasing it also deletes the program. After release the program reference is
 * null, so getId and draw throw NullPointerException.
 */
package com.zenlalio.mrec.comm.gl;

public class ProgramRenderer {
    private Texture2dProgram program;
    /**
     * Geometry is fixed at construction and shared by every draw call of this renderer.
     */
    private final Drawable2d fullRect = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    public ProgramRenderer(Texture2dProgram program) {
        this.program = program;
    }

    /**
     * With deleteProgram false, only this renderer's reference is dropped and the program object
     * is left for other holders. A second call does nothing.
     */
    public void release(boolean deleteProgram) {
        if(program != null) {
            if(deleteProgram) {
                program.release();
            }

            this.program = null;
        }
    }

    public int getId() {
        return program.getId();
    }

    /**
     * Passes the identity matrix and the full-rectangle geometry, starting at vertex 0, together
     * with the caller's texture id, texture matrix and time value, to the program's draw.
     */
    public void draw(int texId, float[] texMatrix, int animateTimeMS) {
        program.draw(GlUtil.identityMatrix,
                fullRect.getVertexArray(),
                0,
                fullRect.getVertexCount(),
                fullRect.getCoordsPerVertex(),
                fullRect.getVertexStride(),
                texMatrix,
                fullRect.getTexCoordArray(),
                texId,
                fullRect.getTexCoordStride(),
                animateTimeMS);
    }
}
