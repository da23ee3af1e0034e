package com.zenlalio.mrec.ysip.core.util;

public class TextUtil {

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * White space, line ends and the separators between header parameters.
     */
    public static boolean isDelimiter(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == ';' || c == ',';
    }
}
