/*
 * Small static helpers. The server address comes from a system property, with a fixed fallback.
 * Hashing rejects empty names and missing files before calling FileUtil. The temp folder and the
 * device id are taken straight from PhoneValidator.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class AppHelpers {

    public static final class ServerUrls {

        /** The server address is the system property "daltaza.server.url", else the app's own. */
        public static String getBaseUrl() {
            return System.getProperty("daltaza.server.url", "https://app.example");
        }

        /**
         * Reads the same property with the same fallback as getBaseUrl, so the two always return
         * equal strings.
         */
        public static String getServerUrl() {
            return System.getProperty("daltaza.server.url", "https://app.example");
        }

    }

    public static class FileHashes {

        public static String hashString(String fileName) {

            if (TextUtils.isEmpty(fileName)) {
                return null;
            }

            return FileUtil.getFileHash(fileName);
        }

        /**
         * A null or nonexistent file gives null. Any other file is hashed by its absolute path
         * through hashString, whose empty-name check then always passes.
         */
        public static String hashFile(File file) {

            if (file == null || !file.exists()) {
                return null;
            }

            return hashString(file.getAbsolutePath());
        }

    }

    /** Folder for the app's temporary files. */
    public static String getTempDirPath() {
        return PhoneValidator.getRootDir();
    }

    public static final class DeviceInfo {

        public static String getDeviceId(Context context) {
            return PhoneValidator.getDeviceId(context);
        }

    }

}
