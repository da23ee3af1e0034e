/*
 * Derives a prefix and a suffix from filePath, then appends an increasing counter until it finds a
 * path that does not exist on disk. When the path cannot be split into at least two pieces, it
 * returns a timestamp formatted by DateFormatter instead. With the video flag, the prefix is
 * rebuilt under Constants.getAssistantDir() plus mode when mode is set, otherwise under
 * Constants.getSnapDir(), and the suffix becomes JPG. The method is synchronized, so calls run one
 * at a time.
 */
package com.zenlalio.mrec.utils;

import com.zenlalio.mrec.comm.Constants;

import java.io.File;
import java.util.Date;

public class RecordFileNamer {

    /**
     * 内部 : 生成不重复的录制文件名
     * 
     * @param video
     * @param mode
     * @param filePath
     * @return
     */
    public static synchronized String generateRecordFileName(final boolean video, final String mode,
                    final String filePath) {

        String newFilePath = filePath.replace("", "");
        if (newFilePath.contains("")) {
            int index = newFilePath.indexOf("");
            // Takes a fixed five-character slice starting at the match. replaceFirst treats that
            // slice as a regular expression.
            String temp = newFilePath.substring(index, index + 5);
            newFilePath = newFilePath.replaceFirst(temp, "");
        }
        String[] fileSuffix = newFilePath.split("");
        if (fileSuffix == null || fileSuffix.length < 2) {
            return DateFormatter.formatDate(new Date(System.currentTimeMillis()),
                            DateFormatter.defaultFileFormat);
        }
        String suffix = fileSuffix[fileSuffix.length - 1];
        String prefix = newFilePath.split("" + suffix)[0];

        if (video) {
            String[] videoPrefix = newFilePath.split("");
            prefix = videoPrefix[videoPrefix.length - 1];
            if (mode != null) {
                prefix = Constants.getAssistantDir() + mode + "" + prefix.split("")[0];
            } else {
                prefix = Constants.getSnapDir() + prefix.split("")[0];
            }
            suffix = "JPG";
        }

        // The counter starts at 1 and rises by one each time the candidate file already exists.
        // The loop only ends when a missing file is found.
        int num = 1;

        while (true) {
            String newName = prefix + "" + (num < 10 ? "" + num : num) + "" + suffix;
            File file = new File(newName);
            if (!file.exists()) {
                return newName;
            }
            num++;
        }

    }

}
