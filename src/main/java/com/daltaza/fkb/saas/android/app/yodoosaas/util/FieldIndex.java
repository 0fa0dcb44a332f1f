/*
 * Runtime-retained field annotation carrying an integer index, which is -1 when not given.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface FieldIndex {
    int index() default -1;
}
