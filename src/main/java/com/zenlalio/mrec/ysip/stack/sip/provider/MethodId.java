package com.zenlalio.mrec.ysip.stack.sip.provider;

/** Listens for incoming requests of one method (e.g. MESSAGE). */
public class MethodId extends Identifier {

    public MethodId(String method) {
        super(method);
    }
}
