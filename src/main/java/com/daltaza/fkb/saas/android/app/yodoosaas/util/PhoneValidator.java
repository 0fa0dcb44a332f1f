package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;

/**
 * Checks of phone numbers and e-mail addresses, the app's storage folders, the device id, manifest
 * meta-data and a text hash.
 */
public class PhoneValidator {
    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isValid(String mobile) {
        return isValidMobile(mobile);
    }

    /** A mobile or a fixed-line number (optionally with area code and extension). */
    public static boolean isValidPhone(String phone) {
        return isValidMobile(phone) || (phone != null && phone.matches("(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?"));
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}");
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return hasSdcard();
    }

    /** The app's folder on the external storage, created if missing. */
    public static String getAppDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "daltaza");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getStoragePath() {
        return getAppDirectory();
    }

    public static String getStorageDir() {
        return getAppDirectory();
    }

    public static String getRootDir() {
        return getAppDirectory();
    }

    public static String getFileStoragePath() {
        return getAppDirectory();
    }

    /** The folder for camera photos, created if missing. */
    public static File getPhotoDir() {
        File dir = new File(getAppDirectory(), "photo");
        dir.mkdirs();
        return dir;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A string meta-data value of the application in the manifest; null if absent. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The SHA-256 of the text's UTF-8 bytes, as lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
