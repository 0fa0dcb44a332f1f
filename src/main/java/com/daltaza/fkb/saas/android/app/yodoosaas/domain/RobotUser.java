package com.daltaza.fkb.saas.android.app.yodoosaas.domain;

/**
 * A chat robot (robots table).
 */
public class RobotUser extends EasemobUser {
}
