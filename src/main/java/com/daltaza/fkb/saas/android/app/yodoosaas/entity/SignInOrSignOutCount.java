package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * How many times the user has signed in or out today; an even count means the next punch is a
 * sign-in.
 */
public class SignInOrSignOutCount {
    public int count;
}
