package com.zenlalio.mrec.ysip.jstun.core.util;

/**
 * Conversions between integers and network bytes.
 */
public class Utility {

    /**
     * Throws for a value that does not fit in one unsigned byte.
     */
    public static byte intToByte(int value) throws UtilityException {
        if (value < 0 || value > 255) {
            throw new UtilityException("Integer value " + value + " does not fit in one byte.");
        }
        return (byte) value;
    }
}
