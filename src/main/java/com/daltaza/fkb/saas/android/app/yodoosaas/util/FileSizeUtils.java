package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import java.io.File;

/**
 * Size of a file in a chosen unit.
 */
public class FileSizeUtils {

    /**
     * @param sizeType 1 bytes, 2 KB, 3 MB, 4 GB
     * @return the size of the file (0 when it does not exist) in that unit
     */
    public static double getFileSize(String path, int sizeType) {
        double size = new File(path).length();
        for (int i = 1; i < sizeType; i++) {
            size /= 1024;
        }
        return size;
    }
}
