/*
 * Empty abstract base type with no fields or methods.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.model;

public abstract class ModelBase {
}
