/*
 * Keeps a static empty CallListener and a CallerWrapper that carries the CallerInfo which
 * CallRecord.report unwraps.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

public class CallerHolder {
    static CallListenerHolder.CallListener listener = new CallListenerHolder.CallListener() {
    };

    public static class CallerWrapper {
        public CallerInfo caller;
    }
}
