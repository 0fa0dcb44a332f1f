package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import com.easemob.util.HanziToPinyin;

/**
 * Turns Chinese text into pinyin for sorting and searching; other characters stay as they are.
 */
public class PinyinHelper {

    private static final PinyinHelper instance = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return instance;
    }

    /**
     * The pinyin of every character, joined without spaces. Null gives "".
     */
    public String getPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        if (text != null) {
            for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(text)) {
                pinyin.append(token.target);
            }
        }
        return pinyin.toString();
    }
}
