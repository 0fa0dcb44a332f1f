/*
 * Maps each emoticon text to a drawable through a quoted regex. The regexes sit in an
 * insertion-ordered map built once when the class loads. getSmiledText walks that map to lay image
 * spans over matches, and containsKey tests a whole string against it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import com.daltaza.fkb.saas.android.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat emoticons. Each is sent as a short bracketed text held in a field ee_1..ee_N (the keys
 * the emoticon grid uses) and shown as its picture.
 */
public class SmileUtils {

    public static final String ee_1 = "[smile]";
    public static final String ee_2 = "[grin]";
    public static final String ee_3 = "[wink]";
    public static final String ee_4 = "[cool]";
    public static final String ee_5 = "[cry]";
    public static final String ee_6 = "[angry]";
    public static final String ee_7 = "[shy]";
    public static final String ee_8 = "[sleep]";
    public static final String ee_9 = "[kiss]";
    public static final String ee_10 = "[love]";
    public static final String ee_11 = "[shock]";
    public static final String ee_12 = "[sweat]";
    public static final String ee_13 = "[think]";
    public static final String ee_14 = "[sad]";
    public static final String ee_15 = "[laugh]";
    public static final String ee_16 = "[silly]";
    public static final String ee_17 = "[sick]";
    public static final String ee_18 = "[ok]";
    public static final String ee_19 = "[bye]";
    public static final String ee_20 = "[yeah]";

    /** Pattern of each emoticon text, in grid order, to its picture. */
    public static final Map<Pattern, Integer> emoticons = new LinkedHashMap<>();

    static {
        // The order here is the map's order, which getSmiledText and any caller iterating the map
        // follow.
        add(ee_1, R.drawable.ee_1);
        add(ee_2, R.drawable.ee_2);
        add(ee_3, R.drawable.ee_3);
        add(ee_4, R.drawable.ee_4);
        add(ee_5, R.drawable.ee_5);
        add(ee_6, R.drawable.ee_6);
        add(ee_7, R.drawable.ee_7);
        add(ee_8, R.drawable.ee_8);
        add(ee_9, R.drawable.ee_9);
        add(ee_10, R.drawable.ee_10);
        add(ee_11, R.drawable.ee_11);
        add(ee_12, R.drawable.ee_12);
        add(ee_13, R.drawable.ee_13);
        add(ee_14, R.drawable.ee_14);
        add(ee_15, R.drawable.ee_15);
        add(ee_16, R.drawable.ee_16);
        add(ee_17, R.drawable.ee_17);
        add(ee_18, R.drawable.ee_18);
        add(ee_19, R.drawable.ee_19);
        add(ee_20, R.drawable.ee_20);
    }

    private static void add(String text, int resId) {
        // Pattern.quote makes the brackets literal, so the pattern matches only the exact text
        // "[smile]" and not any single letter inside the brackets.
        emoticons.put(Pattern.compile(Pattern.quote(text)), resId);
    }

    /**
     * The text with every emoticon text shown as its picture.
     *
     * @param size side of the pictures, in pixels
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int size) {
        // Copies the text into a new Spannable, so the spans land on the copy and not on the
        // caller's object.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                // A drawable is fetched for each match, and each gets its own bounds of size by
                // size.
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                drawable.setBounds(0, 0, size, size);
                // For "hi[smile]" the span covers characters 2 to 9, so one picture stands in for
                // those seven characters. The exclusive flags keep text typed at either edge out
                // of the span.
                spannable.setSpan(new CenteredImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // When nothing matched, this still returns the spannable, holding the plain text.
        return spannable;
    }

    /** Whether the text is exactly one emoticon text. */
    public static boolean containsKey(String key) {
        // matches() needs the whole string: "[smile]" gives true, while "[smile] " and "a[smile]"
        // give false. A null key throws.
        for (Pattern pattern : emoticons.keySet()) {
            if (pattern.matcher(key).matches()) {
                return true;
            }
        }
        return false;
    }
}
