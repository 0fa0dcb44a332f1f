package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import java.util.Locale;

/**
 * File kinds told from an attachment's name. An attachment is a path, a URL, or "url,name".
 */
public class FileTypeUtil {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static boolean isImage(String file) {
        if (file == null) {
            return false;
        }
        String name = getFileName(file).toLowerCase(Locale.ENGLISH);
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The display name: the part after the comma of "url,name", else the last path segment
     * without any query.
     */
    public static String getFileName(String file) {
        int comma = file.lastIndexOf(',');
        if (comma >= 0) {
            return file.substring(comma + 1);
        }
        int query = file.indexOf('?');
        String path = query >= 0 ? file.substring(0, query) : file;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
