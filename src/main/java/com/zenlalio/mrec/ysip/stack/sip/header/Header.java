package com.zenlalio.mrec.ysip.stack.sip.header;

/**
 * One SIP header line, {@code Name: value}. Parameters are the {@code ;name=value} parts after
 * the main value (after the closing {@code >} when the value holds an address in brackets).
 */
public class Header {

    protected String name;
    protected String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Header(Header header) {
        this(header.name, header.value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** @return the parameter's value, "" for a parameter without value, or null when absent */
    public String getParameter(String param) {
        String[] parts = value.substring(value.lastIndexOf('>') + 1).split(";");
        for (int i = 1; i < parts.length; i++) {
            String[] nameValue = parts[i].split("=", 2);
            if (nameValue[0].trim().equalsIgnoreCase(param)) {
                return nameValue.length > 1 ? nameValue[1].trim() : "";
            }
        }
        return null;
    }

    /** Sets the parameter, replacing an earlier one of that name; a null value writes the name only. */
    public void setParameter(String param, String paramValue) {
        int start = value.lastIndexOf('>') + 1;
        String[] parts = value.substring(start).split(";");
        StringBuilder sb = new StringBuilder(value.substring(0, start)).append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].split("=", 2)[0].trim().equalsIgnoreCase(param)) {
                sb.append(';').append(parts[i]);
            }
        }
        sb.append(';').append(param);
        if (paramValue != null) {
            sb.append('=').append(paramValue);
        }
        value = sb.toString();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
