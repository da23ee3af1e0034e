/*
 * Converts raw YUV camera frames to ARGB_8888 bitmaps with the RenderScript YUV-to-RGB intrinsic.
 * The constructor creates the RenderScript context and the script. convert lazily builds an input
 * and an output allocation and caches them, rebuilding them only when the frame length changes.
 * release destroys the allocations, the script and the context, and belongs after the last
 * convert.
 */
package com.zenlalio.mrec.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.zenlalio.mrec.utils.log.LogHelper;

public class YuvConverter {

    private RenderScript renderScript;
    private Type.Builder inputType;
    private Type.Builder outputType;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private ScriptIntrinsicYuvToRGB script;
    private int lastLength = 0;

    public YuvConverter(Context context) {
        try {
            renderScript = RenderScript.create(context);
        } catch (Exception ex) {
            LogHelper.logError("create :" + ex.toString());
            // Returning early leaves script null, so every later convert logs and returns null.
            return;
        }
        script = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }


    public Bitmap convert(byte[] data, int w, int h) {
        if (script == null) {
            LogHelper.logError("create fail");
            return null;
        }

        Bitmap bitmap = null;
        try {
            // Allocations are reused while data.length stays the same, so w and h take effect only
            // when the length changes.
            if (lastLength != data.length) {
                lastLength = data.length;
                // The old allocations are destroyed before they are replaced, so their native
                // memory is freed.
                if (inputAllocation != null) inputAllocation.destroy();
                if (outputAllocation != null) outputAllocation.destroy();
                inputType = new Type.Builder(renderScript,
                        Element.U8(renderScript)).setX(data.length);
                inputAllocation = Allocation.createTyped(renderScript,
                        inputType.create(), Allocation.USAGE_SCRIPT);
                // One RGBA cell per pixel, w wide and h high, matching the bitmap created below.
                outputType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(w).setY(h);
                outputAllocation = Allocation.createTyped(renderScript,
                        outputType.create(), Allocation.USAGE_SCRIPT);
            }

            inputAllocation.copyFrom(data);
            script.setInput(inputAllocation);
            // forEach runs the conversion over every cell of the output allocation.
            script.forEach(outputAllocation);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            outputAllocation.copyTo(bitmap);
        } catch (Exception e) {
            // A failure before createBitmap returns null. If only copyTo fails, the new but
            // unfilled bitmap is still returned.
            LogHelper.logError("sub ddd" + e.toString());
        }
        return bitmap;
    }

    public void release() {
        try {
            if (inputAllocation != null) {
                inputAllocation.destroy();
            }
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            if (script != null) {
                script.destroy();
            }
            if (renderScript != null) {
                renderScript.destroy();
            }
        } catch (Exception e) {
        }
    }
}
