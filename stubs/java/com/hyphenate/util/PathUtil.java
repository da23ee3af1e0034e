// Stand-in for com.hyphenate.util.PathUtil of the Hyphenate chat SDK (not served by any registry):
// the folder the SDK keeps chat pictures in, under the system's temporary folder.
package com.hyphenate.util;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "hyphenate/image");
        dir.mkdirs();
        return dir;
    }
}
