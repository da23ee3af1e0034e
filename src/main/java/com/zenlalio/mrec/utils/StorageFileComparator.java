/*
 * Sorts StorageFileInfo items by the number formed from the first 14 characters of each file name,
 * after removing underscores and hyphens. A larger number sorts first, so names that begin with
 * later timestamps come before earlier ones.
 */
package com.zenlalio.mrec.utils;

import com.zenlalio.mrec.comm.StorageFileInfo;

import java.util.Comparator;

public class StorageFileComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The casts throw ClassCastException if the list holds anything other than
        // StorageFileInfo.
        StorageFileInfo fileInfo1 = (StorageFileInfo) o1;
        StorageFileInfo fileInfo2 = (StorageFileInfo) o2;
        return compareByFileName(fileInfo1, fileInfo2);
    }

    public int compareByFileName(StorageFileInfo f1, StorageFileInfo f2) {
        String fileName1 = f1.getFileName().replace("_", "").replace("-", "");
        String fileName2 = f2.getFileName().replace("_", "").replace("-", "");

        // If either stripped name is shorter than 14 characters, or either prefix is not a number,
        // the method returns 1.
        if (fileName1.length() >= 14 && fileName2.length() >= 14) {
            String sk1 = fileName1.substring(0, 14);
            String sk2 = fileName2.substring(0, 14);

            long int1;
            long int2;
            try {
                int1 = Long.valueOf(sk1);
                int2 = Long.valueOf(sk2);
            } catch (NumberFormatException e) {
                return 1; // a name that does not start with a time sorts as a short name does
            }

            // A larger prefix returns -1 and sorts first. A smaller one skips the tie branch and
            // reaches the final return 1.
            if (int1 > int2) return -1;
            // For equal prefixes, a secondary number is parsed from the second split piece up to
            // its first dot. The larger value sorts later, a name with that piece sorts after one
            // without it, and any parse failure counts as equal.
            if (int1 == int2 || int2 == int1) {
                String[] nil = fileName1.split("");
                String[] nil2 = fileName2.split("");
                int sk3 = 0;
                int sk4 = 0;
                try {
                    if (nil.length > 1 && nil2.length > 1) {
                        sk3 = Integer.valueOf(nil[1].split("\\.")[0]);
                        sk4 = Integer.valueOf(nil2[1].split("\\.")[0]);
                        if (sk3 > sk4) return 1;
                        if (sk3 == sk4) return 0;
                        else return -1;
                    } else if (nil.length > 1 && nil2.length <= 1) return 1;
                    else if (nil.length <= 1 && nil2.length > 1) return -1;
                    
                } catch (Exception e) {
                    return 0;
                }
                return 0;
            }
        }
        return 1;
    }
    
}
