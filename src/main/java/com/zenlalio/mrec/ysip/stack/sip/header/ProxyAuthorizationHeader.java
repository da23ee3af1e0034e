/*
 * The same Digest parameter setters as Authorization, under the header name Proxy-Authorization.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Proxy-Authorization header. */
public class ProxyAuthorizationHeader extends AuthorizationHeader {

    public ProxyAuthorizationHeader(String value) {
        super("Proxy-Authorization", value);
    }
}
