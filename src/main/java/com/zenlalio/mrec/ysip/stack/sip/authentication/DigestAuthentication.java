/*
 * Computes an MD5 Digest response and fills Authorization or Proxy-Authorization headers with it.
 * Realm, nonce, opaque and algorithm come from an authentication header. Method, uri, body and
 * credentials come from the caller, or in the first constructor from an existing Authorization
 * header. All values are fixed at construction, so getResponse gives the same result on each call,
 * and fill computes it after appending the other parameters.
 */
package com.zenlalio.mrec.ysip.stack.sip.authentication;

import com.zenlalio.mrec.ysip.stack.sip.header.AuthenticationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.AuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ProxyAuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.WwwAuthenticateHeader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/** HTTP Digest authentication with MD5 (RFC 2617), as SIP uses it. */
public class DigestAuthentication {

    /**
     * Shared by every instance to make client nonces.
     */
    private static final Random random = new Random();

    private final String method, uri, body, username, password;
    private final String realm, nonce, opaque, algorithm, qop, cnonce, nc;

    /** Computes the response for the credentials already written in an Authorization header. */
    public DigestAuthentication(String method, AuthorizationHeader ah, String body, String password) {
        // Uri, qop, username, cnonce and nc are read from the header itself, so this yields that
        // header's response value when method, body and password are the ones it was built with.
        this(method, ah.getParameter("uri"), ah, ah.getParameter("qop"), body, ah.getParameter("username"),
                password, ah.getParameter("cnonce"), ah.getParameter("nc"));
    }

    /** Answers the challenge of a WWW-Authenticate or Proxy-Authenticate header; qop may be null. */
    public DigestAuthentication(String method, String uri, WwwAuthenticateHeader wh, String qop, String body,
                                String username, String password) {
        // With a qop, the client nonce is a random non-negative 63-bit number in hex and the nonce
        // count is fixed at 00000001. Without a qop both stay null and are left out of the digest
        // and the header.
        this(method, uri, wh, qop, body, username, password,
                qop == null ? null : Long.toHexString(random.nextLong() & Long.MAX_VALUE), "00000001");
    }

    private DigestAuthentication(String method, String uri, AuthenticationHeader header, String qop, String body,
                                 String username, String password, String cnonce, String nc) {
        this.method = method;
        this.uri = uri;
        this.body = body;
        this.username = username;
        this.password = password;
        this.realm = header.getParameter("realm");
        this.nonce = header.getParameter("nonce");
        this.opaque = header.getParameter("opaque");
        this.algorithm = header.getParameter("algorithm");
        this.qop = qop;
        this.cnonce = cnonce;
        this.nc = nc;
    }

    /** @return request-digest = KD(H(A1), nonce[:nc:cnonce:qop]:H(A2)) as 32 hex digits */
    public String getResponse() {
        // H(A1) is the MD5 of username:realm:password; with algorithm MD5-sess it is hashed again
        // with the nonce and client nonce.
        String ha1 = md5(username + ":" + realm + ":" + password);
        if ("MD5-sess".equalsIgnoreCase(algorithm)) {
            ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
        }
        // A2 is method:uri; for qop auth-int, the hex MD5 of the body (or of an empty string when
        // null) is appended.
        String a2 = method + ":" + uri;
        if ("auth-int".equalsIgnoreCase(qop)) {
            a2 += ":" + md5(body == null ? "" : body);
        }
        // For example, nonce n, nc 00000001, cnonce c and qop auth give
        // md5(H(A1):n:00000001:c:auth:H(A2)); without a qop it is md5(H(A1):n:H(A2)).
        return md5(ha1 + ":" + nonce + ":" + (qop != null ? nc + ":" + cnonce + ":" + qop + ":" : "") + md5(a2));
    }

    public AuthorizationHeader getAuthorizationHeader() {
        return fill(new AuthorizationHeader("Digest"));
    }

    public ProxyAuthorizationHeader getProxyAuthorizationHeader() {
        return fill(new ProxyAuthorizationHeader("Digest"));
    }

    /**
     * Appends username, realm, nonce, uri, algorithm, qop, nc, cnonce, opaque and response in that
     * order, skipping any null value; nc and cnonce appear only with a qop. Pass a fresh header,
     * since setParameter appends rather than replaces.
     */
    private <T extends AuthorizationHeader> T fill(T ah) {
        ah.setUsername(username);
        ah.setRealm(realm);
        ah.setNonce(nonce);
        ah.setUri(uri);
        ah.setParameter("algorithm", algorithm, false);
        ah.setQop(qop);
        if (qop != null) {
            ah.setParameter("nc", nc, false);
            ah.setParameter("cnonce", cnonce, true);
        }
        ah.setParameter("opaque", opaque, true);
        ah.setResponse(getResponse());
        return ah;
    }

    /**
     * Each %02x on a byte gives its unsigned two-digit form, so 0x0a becomes 0a and -1 becomes ff,
     * and the 16 digest bytes become 32 lower-case digits.
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
