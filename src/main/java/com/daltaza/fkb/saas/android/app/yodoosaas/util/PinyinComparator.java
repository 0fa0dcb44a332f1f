package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SortModel;

import java.util.Comparator;

/**
 * Orders entries by their index letter, "#" last, then by the pinyin of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        String left = lhs.getSortLetters();
        String right = rhs.getSortLetters();
        if (!left.equals(right)) {
            if (left.equals("#")) {
                return 1;
            }
            if (right.equals("#")) {
                return -1;
            }
            return left.compareTo(right);
        }
        PinyinHelper helper = PinyinHelper.getInstance();
        return helper.getPinyin(lhs.getName()).compareToIgnoreCase(helper.getPinyin(rhs.getName()));
    }
}
