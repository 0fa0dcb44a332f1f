package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;

/**
 * Edits one line of text (opened by EditActivityLauncher; the extras are keyed by the names of
 * {@link EditExtraKey}). The save button answers RESULT_OK with the text under CONTENT; in LOOK
 * status the text is only shown.
 */
public class EditActivity extends BaseActivity {

    public enum EditExtraKey {
        TITLE, HINT, CONTENT, INPUT_TYPE, SELECTED, LENGTH, STATUS
    }

    public enum EditStatus {
        EDIT, LOOK
    }

    protected EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Looked up here, not injected: injection skips the fields of superclasses (EditAmountActivity).
        contentEdit = (EditText) findViewById(R.id.et_content);
        Bundle args = getIntentBundle();
        setTitle(args.getString(EditExtraKey.TITLE.name()));
        setBackText(R.string.back);
        contentEdit.setHint(args.getString(EditExtraKey.HINT.name()));
        if (args.containsKey(EditExtraKey.INPUT_TYPE.name())) {
            contentEdit.setInputType(args.getInt(EditExtraKey.INPUT_TYPE.name()));
        }
        int length = args.getInt(EditExtraKey.LENGTH.name());
        if (length > 0) {
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        String content = args.getString(EditExtraKey.CONTENT.name());
        contentEdit.setText(content);
        if (args.getSerializable(EditExtraKey.STATUS.name()) == EditStatus.LOOK) {
            contentEdit.setFocusable(false);
            contentEdit.setCursorVisible(false);
            getRightButton().setVisibility(View.GONE);
        } else {
            if (content != null) {
                contentEdit.setSelection(contentEdit.length());
            }
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.btn_save);
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        String content = getInputText(contentEdit);
        if (!isValid(content)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EditExtraKey.CONTENT.name(), content);
        setResult(RESULT_OK, data);
        hideSoftInput();
        finish();
    }

    /** Whether the text may be returned; shows why not. */
    protected boolean isValid(String content) {
        return true;
    }
}
