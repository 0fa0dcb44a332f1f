/*
 * Holds a shared default cap of 100 as a boxed Integer constant.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.converter;

public interface DefaultLimit{
    public static final Integer maxCount = 100;
}
