/*
 * Checked exception carrying a message text; GlUtil.checkGlError throws it when a GL call has
 * reported an error.
 */
package com.zenlalio.mrec.comm.gl;

/**
 * 自定义异常
 *
 */

public class DrawException extends Exception {

    public DrawException(String s) {
        super(s);
    }

}
