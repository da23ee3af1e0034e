/*
 * Turns byte counts and millisecond durations into readable strings, stepping up one unit at a
 * time (1024 per size unit; 1000, 60 and 60 for time) and rounding to two decimals, half up; FTP
 * uses both to fill TransferResult.
 */
package com.zenlalio.mrec.comm.transfer.ftpclient;

import java.math.BigDecimal;

// 格式化输出类
public final class FormatUtils{
    /**
     * 四舍五入保留两位小数
     */
    public static String formatSize(double bytes){
        double a = bytes / 1024;
        // Below 1 KB the raw double is printed unrounded, e.g. 512 gives "512.0 Byte".
        if(a<1) return bytes + " Byte";
        double b = a / 1024;
        // e.g. 1536 bytes gives 1.5 KB, printed as "1.50 KB".
        if(b<1) return new BigDecimal(Double.toString(a)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " KB";
        double c = b / 1024;
        if(c<1) return new BigDecimal(Double.toString(b)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " MB";
        double d = c / 1024;
        if(d<1) return new BigDecimal(Double.toString(c)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " GB";
        // TB is the largest unit, so larger sizes keep growing in TB.
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " TB";
    }
    public static String formatDuration(long duration){
        double a = duration / 1000.;
        // e.g. 90000 ms gives 90 seconds, which is 1.5 minutes, printed as "1.50 MIN".
        if(a < 1) return duration + " MS";
        double b = a / 60;
        if(b < 1) return  new BigDecimal(Double.toString(a)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " SEC";
        double c = b / 60;
        if(c < 1) return new BigDecimal(Double.toString(b)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " MIN";
        return new BigDecimal(Double.toString(c)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " H";
    }
}
