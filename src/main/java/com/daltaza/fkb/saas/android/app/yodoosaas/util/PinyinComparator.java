package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SortModel;

import java.util.Comparator;

/**
 * Orders entries by their index letter, "#" last. Entries under one letter keep their order, as the
 * airline list's icons and codes follow the names' order in their arrays.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        String left = lhs.getSortLetters();
        String right = rhs.getSortLetters();
        if (left.equals(right)) {
            return 0;
        }
        if (left.equals("#")) {
            return 1;
        }
        if (right.equals("#")) {
            return -1;
        }
        return left.compareTo(right);
    }
}
