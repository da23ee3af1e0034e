/*
 * Hashes a string's bytes with MessageDigest and turns each digest byte into two characters looked
 * up in HEX_DIGITS, high nibble first. A null input returns null, and any exception from the
 * digest step is rethrown as a RuntimeException.
 */
package com.zenlalio.mrec.utils;

import java.security.MessageDigest;

public class DigestUtil {
    /** 用来将字节转换成 16 进制表示的字符 */
    private static final char HEX_DIGITS[] = {};

    /**
     * 获取数据的摘要
     * @param data
     * @return
     */
    public static String digest(String data)
    {
        if(data == null)
        {
            return null;
        }

        try
        {
            // 获取摘要算法的 MessageDigest 对象
            MessageDigest mdTemp = MessageDigest.getInstance("");
            // 使用指定的字节更新摘要
            mdTemp.update(data.getBytes());
            // 获得摘要
            byte[] md = mdTemp.digest();
            // 把摘要转换成十六进制的字符串形式
            return new String(toHex(md));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 对bytes数组进行十六进制转字符数组
     * @param bytes
     * @return
     */
    protected static char[] toHex(byte[] bytes)
    {
        int len = bytes.length;
        // Each byte becomes two characters, so len << 1 doubles the length; 16 bytes give 32
        // characters.
        char buf[] = new char[len << 1];

        for(int i = 0, j = 0; i < len; i++)
        {
            // Masking before the unsigned shift keeps a negative byte from sign-extending, so both
            // indexes stay within 0..15.
            buf[j++] = HEX_DIGITS[(bytes[i] & 0xf0) >>> 4];  //高四位
            buf[j++] = HEX_DIGITS[bytes[i] & 0x0f];          //低四位
        }

        return buf;
    }

}
