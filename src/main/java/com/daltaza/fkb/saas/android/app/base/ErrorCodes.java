package com.daltaza.fkb.saas.android.app.base;

/**
 * Server error codes: their messages are BaseConfig.ErrorMessages, which callers also reach as
 * ErrorCodes.ErrorMessages and ErrorCodes.BaseConfig.ErrorMessages.
 */
public class ErrorCodes extends BaseConfig {
    public static class BaseConfig extends com.daltaza.fkb.saas.android.app.base.BaseConfig {
    }
}
