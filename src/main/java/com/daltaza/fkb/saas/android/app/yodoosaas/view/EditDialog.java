package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;

/**
 * An {@link IOSDialog} with a text field; the positive button's listener reads {@link #getText()}.
 */
public class EditDialog extends IOSDialog {

    private final EditText editText;

    public EditDialog(Context context) {
        super(context);
        editText = (EditText) dialog.findViewById(R.id.et_dialog_input);
        editText.setVisibility(View.VISIBLE);
    }

    public void setEditText(CharSequence text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString().trim();
    }
}
