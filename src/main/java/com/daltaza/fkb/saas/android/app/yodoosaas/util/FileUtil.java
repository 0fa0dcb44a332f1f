/*
 * Static helpers for files used by attachments. getFileHash streams a file through MD5, and
 * saveFile writes bytes under a folder. getIconResId maps an extension to an icon. UriPathResolver
 * turns a picked Uri into a readable local path, copying the content into the cache folder when no
 * usable path exists. Failures are caught and returned as null or false rather than thrown.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.daltaza.fkb.saas.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File helpers: content hashes (upload keys), saving downloads, file-type icons and the path of a
 * picked file.
 */
public class FileUtil {
    /** The MD5 of the file's content as lower-case hex; null if it cannot be read. */
    public static String getFileHash(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which stops the loop. An empty file
                // hashes the empty input.
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes data to dir/fileName (creating dir); false if that fails. */
    public static boolean saveFile(byte[] data, String dir, String fileName) {
        try {
            File folder = new File(dir);
            // mkdirs returns false when the folder already exists, so its result is not used. A
            // folder that cannot be made instead makes the stream below throw, and the method
            // returns false.
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                out.write(data);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The icon of a file by its extension. */
    public static int getIconResId(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ENGLISH);
        // With no dot, lastIndexOf gives -1 and the whole name is the extension. For example
        // "Report.DOCX" gives "docx" and the Word icon, while "readme" falls through to the
        // generic icon.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // matches tests the whole extension, so "jpg" and "jpeg" match but "jpgx" does not.
        if (ext.matches("jpe?g|png|gif|bmp|webp")) {
            return R.drawable.file_icon_image;
        } else if (ext.equals("pdf")) {
            return R.drawable.file_icon_pdf;
        } else if (ext.matches("docx?|wps")) {
            return R.drawable.file_icon_word;
        } else if (ext.matches("xlsx?|et")) {
            return R.drawable.file_icon_excel;
        } else if (ext.matches("pptx?|dps")) {
            return R.drawable.file_icon_ppt;
        }
        return R.drawable.file_icon_other;
    }

    /** The local file path of a picked file (a content uri's data is copied to the cache folder when it has no path). */
    public static class UriPathResolver {
        public static String resolve(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            // The DATA column may be missing, or may name a file this app cannot read. queryColumn
            // gives null on any error, so both cases fall through to the copy.
            String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
            if (path != null && new File(path).canRead()) {
                return path;
            }
            try {
                String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
                // getName drops any folder part of the display name, so the copy stays in the
                // cache folder. A later pick with the same name overwrites the earlier copy. With
                // no name, the current time in milliseconds is used.
                File file = new File(context.getCacheDir(), name == null ? String.valueOf(System.currentTimeMillis()) : new File(name).getName());
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // The path of the cache copy; the copy is not removed here.
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String getPath(Context context, Uri uri) {
            return resolve(context, uri);
        }

        private static String queryColumn(Context context, Uri uri, String column) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
                // Only the first row's single requested column is read.
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
