package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * Base of the data models the server sends.
 */
public class BaseModel {
}
