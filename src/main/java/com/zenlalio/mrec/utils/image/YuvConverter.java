package com.zenlalio.mrec.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;
import android.support.v8.renderscript.e;

import com.zenlalio.mrec.utils.log.LogHelper;

/**
 * Keeps its allocations and reuses them while the input length stays the same.
 */
public class YuvConverter {

    private RenderScript renderScript;
    private Type.a inputType;
    private Type.a outputType;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private e script;
    private int lastLength = 0;

    /**
     * If the RenderScript context cannot be created, script stays null and convert() always
     * returns null.
     */
    public YuvConverter(Context context) {
        try {
            renderScript = RenderScript.a(context);
        } catch (Exception ex) {
            LogHelper.logError("create :" + ex.toString());
            return;
        }
        script = e.a(renderScript, Element.d(renderScript));
    }


    public Bitmap convert(byte[] data, int w, int h) {
        if (script == null) {
            LogHelper.logError("create fail");
            return null;
        }

        Bitmap bitmap = null;
        try {
            // Allocations are rebuilt only when the byte length changes. w and h are not compared,
            // so for a given data length callers must keep the same size.
            if (lastLength != data.length) {
                lastLength = data.length;
                inputType = new Type.a(renderScript,
                        Element.b(renderScript)).a(data.length);
                inputAllocation = Allocation.a(renderScript,
                        inputType.a(), 1);
                outputType = new Type.a(renderScript, Element.c(renderScript)).a(w).b(h);
                outputAllocation = Allocation.a(renderScript,
                        outputType.a(), 1);
            }

            inputAllocation.a(data);
            script.b(inputAllocation);
            script.c(outputAllocation);
            // A new ARGB_8888 bitmap on each call. Any exception leaves the result null.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            outputAllocation.a(bitmap);
        } catch (Exception e) {
            LogHelper.logError("sub ddd" + e.toString());
        }
        return bitmap;
    }

    /**
     * Exceptions during release are ignored. The converter must not be used after this call.
     */
    public void release() {
        try {
            if (script != null) {
                script.b();
            }
            if (renderScript != null) {
                renderScript.h();
            }
        } catch (Exception e) {
        }
    }
}
