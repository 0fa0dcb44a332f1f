/*
 * Dialog-styled screen that shows the "msg" text. When "editable" is true it also shows an input
 * field and a cancel button. ok returns the typed text under "edittext" with RESULT_OK; ok and
 * cancel take a View, as layout click handlers do.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

/**
 * A message in a dialog-styled screen; with EDITABLE it also takes a text, returned under "edittext"
 * with RESULT_OK when confirmed.
 */
public class DialogActivity extends BaseActivity {
    /** The extras it is opened with. */
    public static class MessageExtras {
        public static final String MESSAGE = "msg";
        public static final String message = MESSAGE;
        public static final String EDITABLE = "editable";
    }

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra(MessageExtras.MESSAGE));
        editText = (EditText) findViewById(R.id.et_input);
        boolean editable = getIntent().getBooleanExtra(MessageExtras.EDITABLE, false);
        // Without "editable" only the message and ok remain, and ok still returns the hidden
        // field's text, which is empty unless something set it.
        editText.setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void ok(View view) {
        setResult(RESULT_OK, new Intent().putExtra("edittext", getText(editText)));
        finish();
    }

    public void cancel(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        finish();
    }
}
