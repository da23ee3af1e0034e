package com.zenlalio.mrec.ysip.stack.sip.header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An authentication header (RFC 2617): a scheme followed by comma-separated
 * {@code name=value} or {@code name="value"} parameters.
 */
public class AuthenticationHeader extends Header {

    public AuthenticationHeader(String name, String value) {
        super(name, value);
    }

    public AuthenticationHeader(Header header) {
        super(header);
    }

    /** @return the parameter's value without quotes, or null when absent */
    @Override
    public String getParameter(String param) {
        Matcher m = Pattern.compile("(?:^|[\\s,])" + param + "\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]*))",
                Pattern.CASE_INSENSITIVE).matcher(value);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Appends the parameter; a null value is left out. */
    public void setParameter(String param, String paramValue, boolean quoted) {
        if (paramValue != null) {
            value += (value.contains("=") ? ", " : " ") + param + "="
                    + (quoted ? "\"" + paramValue + "\"" : paramValue);
        }
    }
}
