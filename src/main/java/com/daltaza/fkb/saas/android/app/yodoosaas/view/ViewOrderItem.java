/*
 * Pairs a view with a score and orders items by descending score. compareScore passes the other
 * item's score first, so items with scores 1.0 and 2.0 sort as 2.0 then 1.0.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.view.View;

public class ViewOrderItem implements Comparable {
    public View view;
    public float score;

    @Override
    public int compareTo(Object another) {
        return compareScore((ViewOrderItem) another);
    }

    public int compareScore(ViewOrderItem another) {
        return Float.compare(another.score, score);
    }
}
