/*
 * Holds a number of seconds, built from text, an int or a copied header. getDeltaSeconds parses
 * the trimmed value and throws NumberFormatException on anything else.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Expires header, a number of seconds. */
public class ExpiresHeader extends Header {

    public ExpiresHeader(String seconds) {
        super("Expires", seconds);
    }

    public ExpiresHeader(int seconds) {
        this(String.valueOf(seconds));
    }

    public ExpiresHeader(Header header) {
        super(header);
    }

    public int getDeltaSeconds() {
        return Integer.parseInt(value.trim());
    }
}
