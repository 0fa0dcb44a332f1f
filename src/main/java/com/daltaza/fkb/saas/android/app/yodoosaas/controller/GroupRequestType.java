package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

/**
 * Kinds of work chat group request.
 */
public class GroupRequestType {

    /**
     * The work item a work chat group is created for; the code is sent as "workType".
     */
    public enum Schedule2 {
        Schedule(1), Bill(2), Notice(3);

        private int code;

        Schedule2(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
