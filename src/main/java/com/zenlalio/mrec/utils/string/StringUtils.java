/*
 * Static checks and formatting for strings: emptiness, digit-only text, mobile numbers by country
 * code, password length, email and dotted IPv4 shape, plus a seconds-to-clock formatter. Most
 * checks build on isEmpty, so a null or empty string fails them.
 */
package com.zenlalio.mrec.utils.string;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串检查和格式化
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern IP = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /** 全是数字 */
    public static boolean isNumeric(String str) {
        return !isEmpty(str) && str.matches("\\d+");
    }

    /** 中国大陆手机号 1 开头 11 位, 其他国家 5 到 15 位数字 */
    public static boolean isValidMobile(String countryCode, String phone) {
        if (!isNumeric(phone)) {
            return false;
        }
        // "+86" and "86" both count as mainland China, because plus signs are removed before the
        // comparison.
        if ("86".equals(countryCode.replace("+", ""))) {
            return phone.matches("1\\d{10}");
        }
        return phone.length() >= 5 && phone.length() <= 15;
    }

    /** 密码至少 6 位 */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    public static boolean isIpValid(String str) {
        return !isEmpty(str) && IP.matcher(str).matches();
    }

    /** 秒数转 "mm:ss", 一小时以上 "HH:mm:ss" */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        // Worked example: 3725 s gives h=1, m=(3725%3600)/60=2 and s=5, so "01:02:05"; 125 s gives
        // "02:05". Hours have no cap, so 360000 s prints as "100:00:00".
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
