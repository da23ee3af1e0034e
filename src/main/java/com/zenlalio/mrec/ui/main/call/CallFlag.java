/*
 * Holds one boolean flag that is set at construction and only read afterwards.
 */
package com.zenlalio.mrec.ui.main.call;

public class CallFlag {
    private boolean flag;

    public CallFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
