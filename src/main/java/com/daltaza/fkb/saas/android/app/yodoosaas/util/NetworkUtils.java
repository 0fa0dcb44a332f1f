/*
 * A static toolbox for the app's screens, spanning connectivity and foreground checks,
 * installed-package lookups, status bar styling, locale switching, runtime permissions, contacts
 * and gallery intents, span and input-filter text formatting, and date arithmetic. It holds no
 * state beyond the day-length constant, so the methods can be called in any order from any screen.
 * Many public methods are one-line aliases that delegate to a single implementation: the language
 * flags all come from isChineseLocale, and the permission checks all go through checkPermissions
 * and isAllGranted. Within the file, callPhone and addContact use checkPermissions,
 * setClickableText builds on createClickableSpan, and the date helpers share parse and startOfDay.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device, locale, permission, text and date helpers shared by the screens.
 */
public class NetworkUtils {
    /**
     * Milliseconds in a 24-hour day, used only as the divisor in daysBetween.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    // ---- network and app state ----

    public static boolean isNetworkAvailable(Context context) {
        // getSystemService may return null on some devices, so a missing manager is treated the
        // same as having no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that exists but is still connecting or has dropped counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True when none of the app's screens is in the foreground any more (the app went to the
     * background): the next resume then asks for the gesture lock.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The scan looks for the app's own process by package name, so any extra processes the app
        // runs with other names are not considered.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the process list is null or does not contain the app's process, so in
        // that case the app is reported as in the background.
        return true;
    }

    public static boolean isTablet(Context context) {
        // The size bucket is masked out of screenLayout, so both the large and xlarge buckets
        // count as tablet and small or normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The flags value 0 asks only for basic package info; the call is used purely as an
            // existence test through its exception.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        // This and the next method differ only in the fixed package name they pass to
        // isPackageInstalled.
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isSinaInstalled(Context context) {
        return isPackageInstalled(context, "com.sina.weibo");
    }

    /** Opens WeChat if it is installed. */
    public static void openWechat(Context context) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and in that case nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openWeChat(Context context) {
        openWechat(context);
    }

    // ---- system versions and the status bar ----

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsStatusBarColor() {
        return isLollipop();
    }

    /** Whether the screens draw under a translucent status bar (KitKat on). */
    public static boolean isStatusBarTranslucent() {
        // This is the only place that sets the version threshold; needsStatusBarPadding simply
        // echoes it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean needsStatusBarPadding() {
        return isStatusBarTranslucent();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension resource by name, so no app resource is needed;
        // when it is not found the id is 0 and the height falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Fragment fragment, int colorRes, boolean darkIcons) {
        Activity activity = fragment.getActivity();
        // Window.setStatusBarColor exists only from Lollipop onward, and a fragment that is
        // detached has no activity, so both cases return before touching the window.
        if (activity == null || !supportsStatusBarColor()) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        // The light status bar flag that gives dark icons exists only from Marshmallow, so older
        // versions get the colour without the icon change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; every other system UI flag already
            // on the decor view is kept.
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // ---- language ----

    public static boolean isChineseLocale(Context context) {
        // Compares the language code only, so every Chinese region and script variant counts as
        // Chinese.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isEnglish(Context context) {
        return !isChineseLocale(context);
    }

    /** Cities, expense types and hotels show their English ("temp") name outside Chinese. */
    public static boolean isOverseas(Context context) {
        return isEnglish(context);
    }

    public static boolean shouldShowTempName(Context context) {
        return isEnglish(context);
    }

    public static boolean isTempNamePreferred(Context context) {
        return isEnglish(context);
    }

    public static boolean prefersTempName(Context context) {
        return isEnglish(context);
    }

    /** The red highlight of Chinese phrases by character position is left out in English. */
    public static boolean isHighlightDisabled(Context context) {
        return isEnglish(context);
    }

    /** Applies the chosen language (1 Chinese, 2 English, else the system's) to the context's resources. */
    public static void applyLanguage(Context context, int languageType) {
        // For example, a languageType of 0 or 3 selects the device's default locale.
        Locale locale = languageType == 1 ? Locale.SIMPLIFIED_CHINESE : languageType == 2 ? Locale.ENGLISH : Locale.getDefault();
        Configuration configuration = context.getResources().getConfiguration();
        // The Configuration object is the resources' own, so it is changed in place and then
        // pushed back through updateConfiguration together with the current display metrics.
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    // ---- permissions ----

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array grants trivially and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True if all are granted; otherwise asks for them (the answer comes to onRequestPermissionsResult) and returns false. */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        // The request runs asynchronously, so false here means "not yet": the caller must redo its
        // action from onRequestPermissionsResult once the grant arrives.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    public static boolean checkPermission(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermission(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermissions(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean checkAndRequestPermissions(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean isAllGranted(int[] grantResults) {
        // The system can deliver empty result arrays when the permission dialog is interrupted, so
        // an empty array is treated as a refusal, not as all granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    // ---- phone, mail, clipboard, contacts, gallery ----

    /** Calls the number; without the call permission it is asked for first (requestCode). */
    public static void callPhone(String number, Context context, int requestCode) {
        // Only an Activity context goes through the permission check; any other context goes
        // straight on to the call intent.
        if (context instanceof Activity
                && !checkPermissions((Activity) context, requestCode, new String[]{Manifest.permission.CALL_PHONE})) {
            return;
        }
        // ACTION_CALL places the call at once rather than opening the dialer. The number is
        // appended to the tel: scheme as it is given.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendEmail(Context context, String[] to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a mail app the intent resolves to nothing, and startActivity would throw, so the
        // method silently does nothing instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text matters to paste targets.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Opens the gallery to pick an image. */
    public static void openGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (context instanceof Activity) {
            // The pick comes back to the screen as request 47 (a file to upload).
            ((Activity) context).startActivityForResult(intent, 47);
            return;
        }
        // A non-Activity context cannot receive a result, so the gallery is only opened and the
        // choice is not returned to the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Saves a colleague into the phone's contacts (with the avatar as photo); without the contacts
     * permission it is asked for first (requestCode). The callback runs on the main thread.
     */
    public static void addContact(final Context context, final String avatarUrl, final String name, final String mobile,
                                  final String email, final HttpRequest.HttpCallback<String> callback, int requestCode) {
        // Both read and write permission are needed for the batch insert; if either is missing,
        // the request is made and this call ends without saving or calling back.
        if (context instanceof Activity && !checkPermissions((Activity) context, requestCode,
                new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS})) {
            return;
        }
        // Runs off the main thread because loadImageSync blocks on the download and applyBatch
        // writes to the contacts provider.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // This raw contact insert must stay first in ops, because every data row
                    // refers back to result index 0 for its RAW_CONTACT_ID. Null account type and
                    // name make it a local device contact.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                    addData(ops, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
                    addData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
                    addData(ops, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.ADDRESS, email);
                    // A missing URL or a failed avatar load only leaves out the photo row; the
                    // contact is still saved.
                    Bitmap avatar = TextUtils.isEmpty(avatarUrl) ? null : ImageLoader.getInstance().loadImageSync(avatarUrl);
                    if (avatar != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The avatar is stored at full PNG quality as the photo blob.
                        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, out.toByteArray()).build());
                    }
                    // applyBatch applies the whole list as one batch, so the contact and its rows
                    // are inserted together. Any exception, from the provider or elsewhere in the
                    // block, marks the save as failed.
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                }
                final boolean success = saved;
                // Results go back through the main looper so the callback may touch views; the
                // null check is made there, so a null callback only skips the report.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess(name);
                        } else {
                            // A failure is reported with the fixed code 500 and a null message,
                            // whatever the cause was.
                            callback.onFailure(500, null);
                        }
                    }
                });
            }
        }).start();
    }

    private static void addData(List<ContentProviderOperation> ops, String mimeType, String column, String value) {
        // Empty or null values add no row, so for example a colleague with no email gets only the
        // name and phone rows.
        if (!TextUtils.isEmpty(value)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                    .withValue(column, value).build());
        }
    }

    /** Turns a photo taken by the camera upright (by its EXIF orientation), in place. */
    public static void handleCapturedImage(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // Pictures with no orientation tag, or an upright one, are left untouched and never
            // decoded.
            if (degrees == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            // The upright picture replaces the file as a JPEG at quality 90. Bitmap.compress
            // writes no EXIF data, so the orientation tag is gone afterwards and a second call
            // does nothing.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- views and texts ----

    /** Rotates a section arrow: pointing up when expanded. */
    public static void rotateArrow(Context context, ImageView arrow, boolean expanded) {
        // The rotation is absolute, not relative, so repeated calls with the same flag leave the
        // arrow where it is.
        arrow.animate().rotation(expanded ? 180f : 0f).setDuration(200).start();
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void resizeListView(Context context, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // UNSPECIFIED lets each row report its natural height whatever the list's current
            // size, and a fresh row view is built for each position.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows; for example 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** A text whose characters start..end are a link in the given colour. */
    public static SpannableString createClickableSpan(String text, final View.OnClickListener listener, final int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // The span covers start inclusive to end exclusive, so for example start 4 and end 8
        // colour characters 4 to 7.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                // Overrides the default link look, which would use the theme's link colour and an
                // underline.
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Shows prefix + link, the link in colour and tappable (the tap goes to listener with the text view). */
    public static void setClickableText(String prefix, String link, final View.OnClickListener listener, int color, final TextView textView) {
        // The inner listener swaps the span's widget argument for the given text view, so listener
        // always receives textView.
        SpannableString span = createClickableSpan(prefix + link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(textView);
            }
        }, color, prefix.length(), prefix.length() + link.length());
        textView.setText(span);
        // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setLinkText(String prefix, String link, View.OnClickListener listener, int color, TextView textView) {
        setClickableText(prefix, link, listener, color, textView);
    }

    /** Shows prefix + text with text in colour; a tap on the view goes to listener. */
    public static void setColoredText(String prefix, String text, View.OnClickListener listener, int color, TextView textView) {
        // A null text is shown as nothing, so only the prefix appears and the colour span is
        // empty.
        String value = text == null ? "" : text;
        SpannableString span = new SpannableString(prefix + value);
        span.setSpan(new ForegroundColorSpan(color), prefix.length(), prefix.length() + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        // The listener is set on the whole view, unlike setClickableText, where only the coloured
        // part reacts.
        textView.setOnClickListener(listener);
    }

    /** Limits a number input to the given count of decimal places. */
    public static void setDecimalInput(EditText editText, final int decimals) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would be after the edit, so pastes and edits in the middle
                // are checked too, not just typing at the end.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                // Returning "" rejects the edit and null accepts it. With decimals 2, typing 4
                // after "12.3" gives "12.34" (5 − 2 − 1 = 2) and is accepted, while a further 5
                // gives 3 places and is rejected. Text without a dot is never limited.
                return dot >= 0 && result.length() - dot - 1 > decimals ? "" : null;
            }
        }});
    }

    public static void setInputFilter(EditText editText, int decimals) {
        setDecimalInput(editText, decimals);
    }

    /** True if the text holds an emoji or another symbol outside letters, digits and punctuation. */
    public static boolean containsSpecialChars(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Checks single UTF-16 chars, so any character outside the basic plane, which includes
            // most emoji, shows up as a SURROGATE half; symbols inside the basic plane show up as
            // OTHER_SYMBOL.
            int type = Character.getType(text.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.PRIVATE_USE) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSpecialChar(String text) {
        return containsSpecialChars(text);
    }

    public static boolean hasSpecialChars(String text) {
        return containsSpecialChars(text);
    }

    /** A person's name: Chinese characters or Latin letters, with spaces or dots between words. */
    public static boolean isValidName(String name) {
        // The first character must be a letter, so for example "Mary Ann" passes and " Ann" or
        // ".Li" fail; trailing spaces or dots are allowed.
        return name != null && name.matches("[\\u4e00-\\u9fa5a-zA-Z][\\u4e00-\\u9fa5a-zA-Z .·]*");
    }

    public static boolean isChineseName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5·]+");
    }

    public static boolean isNumericOnly(String text) {
        // Requires at least one digit, so an empty string is false; signs and decimal points are
        // rejected.
        return text != null && text.matches("\\d+");
    }

    public static String listToString(List<String> list) {
        // Both null and an empty list give an empty string.
        return list == null ? "" : TextUtils.join(",", list);
    }

    /** The full address of a file the server stores by path. */
    public static String toFullUrl(String path) {
        // Absolute http and https addresses pass through unchanged; any other text is treated as a
        // server path.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Adds a slash only when the path lacks one, so "files/a.png" and "/files/a.png" both
        // become the server address plus "/files/a.png".
        return AppHelpers.ServerUrls.getServerUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String getFileUrl(String path) {
        return toFullUrl(path);
    }

    /** The addresses of the images in an HTML text, in order. */
    public static List<String> resolveImageUrls(String html) {
        List<String> urls = new ArrayList<String>();
        if (html == null) {
            return urls;
        }
        // Case-insensitive, and the lazy prefix stops at the first src inside each img tag. Only
        // quoted values are found; an unquoted src is skipped.
        Matcher matcher = Pattern.compile("<img[^>]*?src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE).matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        return urls;
    }

    public static void sortAscending(List<RealMessage> messages) {
        Collections.sort(messages, new Comparator<RealMessage>() {
            @Override
            public int compare(RealMessage lhs, RealMessage rhs) {
                // Long.compare avoids the overflow that subtracting two long send times and
                // casting to int could cause.
                return Long.compare(lhs.getSendDate(), rhs.getSendDate());
            }
        });
    }

    public static void sortDescending(List<RealMessage> messages) {
        // Collections.sort is stable, so messages with equal send times keep their input order
        // here and come out in reverse order after the flip.
        sortAscending(messages);
        Collections.reverse(messages);
    }

    // ---- dates ----

    /** "yyyy-MM-dd". */
    public static String formatDate(Date date) {
        // A new formatter is made per call, so the method can be called from several threads at
        // once.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** A "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" text as a date; null if it is neither. */
    public static Date parseDate(String text) {
        Date date = parse(text, "yyyy-MM-dd HH:mm");
        // A date-only text lacks the time part and so fails the first pattern, then matches the
        // second.
        return date != null ? date : parse(text, "yyyy-MM-dd");
    }

    public static Date parseDateTime(String text) {
        return parse(text, "yyyy-MM-dd HH:mm");
    }

    public static Date stringToDate(String text) {
        return parseDate(text);
    }

    private static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Midnight of the day of the time. */
    public static long startOfDay(long time) {
        // Uses the default time zone, so the midnight found is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Calendar days from start's day to end's day (the nights of a stay). */
    public static int daysBetween(Date start, Date end) {
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes. For example, 18:00
        // on one day to 09:00 two days later gives 2, whatever the hours.
        return (int) Math.round((startOfDay(end.getTime()) - startOfDay(start.getTime())) / (double) DAY);
    }

    /** Calendar days from start's day to end's day, both counted (a trip's days). */
    public static int getDaysBetween(Date start, Date end) {
        // The same example gives 3, since both end days are counted.
        return daysBetween(start, end) + 1;
    }

    /** The hours a leave may last (its duration is entered in hours): the hours from start to end. */
    public static double getDiffDays(Date start, Date end) {
        // A result in fractional hours; for example 90 minutes gives 1.5.
        return (end.getTime() - start.getTime()) / 3600000.0;
    }

    /** The minutes between the two times. */
    public static long getDiffHours(Date start, Date end) {
        // Integer division truncates toward zero, so 90 seconds gives 1 and −90 seconds gives −1.
        return (end.getTime() - start.getTime()) / 60000;
    }

    /** The milliseconds from start to end (negative if end is before start). */
    public static long getTimeDiff(Date start, Date end) {
        return end.getTime() - start.getTime();
    }

    /** The hours from start to end, to one decimal. */
    public static double getDuration(Date start, Date end) {
        // Dividing by 360000 counts tenths of an hour and rounding them first gives one decimal:
        // 100 minutes are 6,000,000 ms, 16.67 tenths, rounded to 17, so 1.7.
        return Math.round((end.getTime() - start.getTime()) / 360000.0) / 10.0;
    }

    /** Calendar months from start's month to end's month, both counted. */
    public static int getMonthsBetween(Date start, Date end) {
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.setTime(start);
        to.setTime(end);
        // Calendar months are zero-based, but only their difference is used. For example, November
        // of one year to February of the next gives 12 + 1 − 10 + 1 = 4. The days of the month are
        // ignored.
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH) + 1;
    }

    public static double calculateLimit(Date start, Date end) {
        // Returns the inclusive month count from getMonthsBetween, widened to double.
        return getMonthsBetween(start, end);
    }
}
