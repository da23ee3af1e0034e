/*
 * Extracts values from raw RTSP header text by plain string scanning: each field parser finds its
 * label with indexOf, trims what follows, skips to the first digit and copies the value's
 * characters. parsePlayResponse combines the private CSeq, Scale and Range parsers into a
 * RangeInfo, and none of the parsers keep state.
 */
package com.zenlalio.mrec.ysip.rtsp.parse;

import android.util.Log;

import com.zenlalio.mrec.ysip.core.util.TextUtil;

public class RtspParser {
    public static int parsePlayState(String info) {
        if (info == null) {
            return -1;
        }
        if (info.startsWith("PLAY")) {
            return 0;
        } else if (info.startsWith("PAUSE")) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Digits and dots after the label form the number, so "PauseTime: 12.5\r\n" yields 12.5; if no
     * digit follows, parseFloat gets an empty string and throws NumberFormatException.
     */
    public static float parsePauseTime(String headInfo) {
        int startIndex = headInfo.indexOf("PauseTime:");
        String res = headInfo.substring(startIndex + "PauseTime:".length()).trim();
        StringBuffer time = new StringBuffer();
        int i = 0;
        while (i < res.length() && !TextUtil.isDigit(res.charAt(i))) {
            i++;
        }
        while (i < res.length() && (TextUtil.isDigit(res.charAt(i)) || res.charAt(i) == '.')) {
            time.append(res.charAt(i));
            i++;
        }
        Log.e("YL-RTSP", "pase time=" + time.toString());
        return Float.parseFloat(time.toString());
    }

    public static RangeInfo parsePlayResponse(String res) {
        int cSeq = parseCSeq(res);
        float scale = parseScale(res);
        String range = parseRange(res);
        // String.split drops trailing empty pieces, so "10.5-20" gives start "10.5" and end "20",
        // while an open range "10.5-" gives a one-element array and a null end.
        String[] rangeVal = range.split("-");
        Log.e("YL-RTSP", "cseq->" + cSeq + "scale->" + scale + "range->" + range + "start=" + Float.parseFloat(rangeVal[0])
                + "end=" + (rangeVal.length > 1 ? Float.parseFloat(rangeVal[1]) : -1));
        return new RangeInfo(cSeq, scale, rangeVal[0],rangeVal.length > 1 ? rangeVal[1] : null);
    }

    /**
     * Unlike the scale and pause parsers, dots are not collected here: "CSeq: 7\r\n" yields 7.
     */
    private static int parseCSeq(String res) {
        int startIndex = res.indexOf("CSeq:");
        String tempStr = res.substring(startIndex + "CSeq:".length()).trim();
        StringBuffer cseq = new StringBuffer();
        int i = 0;
        while (i < tempStr.length() && !TextUtil.isDigit(tempStr.charAt(i))) {
            i++;
        }
        while (i < tempStr.length() && TextUtil.isDigit(tempStr.charAt(i))) {
            cseq.append(tempStr.charAt(i));
            i++;
        }
        return Integer.parseInt(cseq.toString().trim());
    }

    private static float parseScale(String res) {
        int startIndex = res.indexOf("Scale:");
        String tempStr = res.substring(startIndex + "Scale:".length()).trim();
        StringBuffer scale = new StringBuffer();
        int i = 0;
        while (i < tempStr.length() && !TextUtil.isDigit(tempStr.charAt(i))) {
            i++;
        }
        while (i < tempStr.length() && (TextUtil.isDigit(tempStr.charAt(i)) || tempStr.charAt(i) == '.')) {
            scale.append(tempStr.charAt(i));
            i++;
        }
        return Float.parseFloat(scale.toString().trim());
    }

    private static String parseRange(String res) {
        int startIndex = res.indexOf("Range:");
        String tempStr = res.substring(startIndex + "Range:".length()).trim();
        StringBuffer npt = new StringBuffer();
        String tmpNptStr = tempStr.substring(tempStr.indexOf("npt=") + "npt=".length());
        int i;
        if (tmpNptStr != null) {
            i = 0;
            while (i < tmpNptStr.length() && !TextUtil.isDigit(tmpNptStr.charAt(i))) {
                i++;
            }
            // Copying starts at the first digit after "npt=" and stops at the first character
            // TextUtil.isDelimiter accepts, so the '-' between start and end must pass that test
            // for parsePlayResponse to see both ends.
            while (i < tmpNptStr.length() && !TextUtil.isDelimiter(tmpNptStr.charAt(i))) {
                npt.append(tmpNptStr.charAt(i));
                i++;
            }
        }
        tempStr.substring(tempStr.indexOf("smpte=") + "smpte=".length());
        tempStr.substring(tempStr.indexOf("clock=") + "clock=".length());
        return npt.toString().trim();
    }
}
