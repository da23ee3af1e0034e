package com.zenlalio.mrec.ysip.stack.sip.provider;

/** The key under which a listener waits for messages in the SipStack (a method or a transaction). */
public class Identifier {

    private final String id;

    public Identifier(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && id.equals(((Identifier) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
