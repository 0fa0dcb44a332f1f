/*
 * Matches search keys against text by literal substring or by pinyin, and wraps the match in a
 * formatted highlight label. highlightPinyinMatch first tries the key literally. If that fails, it
 * tokenises the text with HanziToPinyin and asks matchPinyinPrefix, for each end position, whether
 * some run of tokens ending there starts with the key in full pinyin or initials. The matched
 * Chinese source text is then replaced in the value.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.daltaza.fkb.saas.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextShareUtil {

    /**
     * A null text, or any exception from the converter, yields an empty list, so callers never get
     * null.
     */
    public static List<HanziToPinyin.Token> toPinyinTokens(String text) {
        if (text == null) {
            return new ArrayList<>();
        } else {
            try {
                return HanziToPinyin.getInstance().get(text);
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Tries token runs ending at index j, starting with the single token j and growing leftward.
     * Each run is checked as lowercase full pinyin and as first letters. For tokens
     * 张(zhang),三(san), j=1 and keyword "zs": i=1 gives "san"/"s" with no match, then i=0 gives
     * "zhangsan"/"zs", so it returns "张三".
     */
    public static String matchPinyinPrefix(String keyword, List<HanziToPinyin.Token> listTemp, int j) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        if (listTemp == null) {
            return null;
        }

        // An index past the last token returns null rather than throwing.
        if (listTemp.size() <= j) {
            return null;
        }

        //逐个遍历开始
        for (int i = j; i >= 0; i--) {
            StringBuffer pinyin = new StringBuffer();
            StringBuilder source = new StringBuilder();
            StringBuffer initials = new StringBuffer();
            for (int k = i; k <= j; k++) {
                HanziToPinyin.Token t = listTemp.get(k);
                String temp = t.target.toLowerCase(Locale.getDefault());
                pinyin.append(temp);
                source.append(t.source);
                initials.append(temp.charAt(0));
            }
            Pattern stringPattern = Pattern.compile("^" + keyword);
            if (stringPattern.matcher(pinyin).find() || stringPattern.matcher(initials).find()) {
                return source.toString();
            }
        }
        //逐个遍历结束
        return null;
    }

    //高亮拼音
    public static String highlightPinyinMatch(Context context, String key, String value) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return null;
        }
        value = value.trim();
        // Bracketed runs of 2 to 5 characters are removed only for tokenising; the literal match
        // and replacement still work on the original value.
        List<HanziToPinyin.Token> mPinyinTokens = toPinyinTokens(value.replaceAll("\\[.{2,5}\\]", "")); // 去掉表情
        Pattern stringPattern;
        try {
            stringPattern = Pattern.compile(Pattern.quote(key));
        } catch (Exception e) {
            return null;
        }

        Matcher matcher = stringPattern.matcher(value);
        // A literal match wins and skips pinyin matching entirely.
        if (matcher.find()) { // 找到，替换
            return matcher.replaceFirst(Matcher.quoteReplacement(formatCheckLabel(context, key)));
        }
        String matchedText;
        int count = mPinyinTokens.size();
        //逐次遍历
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty((matchedText = matchPinyinPrefix(key, mPinyinTokens, i)))) {
                return replace(context, value.trim(), matchedText);
            }
        }
        //逐次遍历结束，没找到，直接返回null
        return null;
    }

    //替换需要高亮的字段
    public static String formatCheckLabel(Context context, String key) {
        // The lable_check_data string resource must contain a format placeholder for the key.
        return String.format(context.getString(R.string.lable_check_data), key);
    }

    public static String replace(Context context, String value, String key) {
        // key is matched as literal text, and only its first occurrence is wrapped.
        return value.replaceFirst(Pattern.quote(key), Matcher.quoteReplacement(formatCheckLabel(context, key)));
    }
}
