package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog: a spinner and an optional message.
 */
public class Progress extends ProgressDialog {

    public Progress(Context context) {
        super(context);
    }
}
