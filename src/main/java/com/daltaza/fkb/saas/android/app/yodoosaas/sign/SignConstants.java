package com.daltaza.fkb.saas.android.app.yodoosaas.sign;

/**
 * Values of the attendance (sign-in) records and of the punch states on the sign screen.
 */
public final class SignConstants {

    /** Record "type": 1 sign-in (clock in), 2 outside sign, 3 sign-out. */
    public static final int SIGN_IN = 1;
    public static final int SIGN_OUT = 3;

    /** Record "state" sent with a punch; 0 marks an abnormal record. */
    public static final int CARD_SIGN_MODE = 1;
    public static final int OUTSIDE_SIGN_TYPE = 2;

    /** Record "signAbnormalState"; 0 is a normal punch. */
    public static final int BE_LATE = 1;
    public static final int LATE = BE_LATE;
    public static final int LEAVE_EARLY = 2;

    /** Punch kinds shown by the sign screen's confirm dialog. */
    public static final int ON_TIME_SIGN_IN = 3;
    public static final int ON_TIME_SIGN_OUT = 4;
    /** No punch is possible now (not a work day or outside the punch windows). */
    public static final int NOT_SIGN_TIME = -1;

    private SignConstants() {
    }
}
