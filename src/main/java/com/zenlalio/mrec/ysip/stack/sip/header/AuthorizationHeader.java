/*
 * Builds Digest credentials by appending parameters through AuthenticationHeader.setParameter.
 * Each setter adds one parameter, quoted except qop, so a second call appends a second copy and a
 * null argument adds nothing.
 */
package com.zenlalio.mrec.ysip.stack.sip.header;

/** The Authorization header, e.g. {@code Digest username="..", realm="..", ...}. */
public class AuthorizationHeader extends AuthenticationHeader {

    public AuthorizationHeader(String value) {
        super("Authorization", value);
    }

    /**
     * Lets a subclass set its own header name while keeping these setters.
     */
    protected AuthorizationHeader(String name, String value) {
        super(name, value);
    }

    public void setUsername(String username) {
        setParameter("username", username, true);
    }

    public void setRealm(String realm) {
        setParameter("realm", realm, true);
    }

    public void setNonce(String nonce) {
        setParameter("nonce", nonce, true);
    }

    public void setUri(String uri) {
        setParameter("uri", uri, true);
    }

    public void setQop(String qop) {
        setParameter("qop", qop, false);
    }

    public void setResponse(String response) {
        setParameter("response", response, true);
    }
}
