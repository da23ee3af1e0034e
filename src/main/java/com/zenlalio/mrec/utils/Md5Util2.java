package com.zenlalio.mrec.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util2 {

    // 32 lower-case hex digits of the MD5 of the UTF-8 text
    public static String md5Hex(String text) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
