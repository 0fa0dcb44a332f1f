/*
 * Long-text editor. initData reads the extras, sets the limit and mode, and fills the field.
 * bindListeners adds this as text watcher, and afterTextChanged keeps the "typed of limit" counter
 * current. The save button appears only in edit mode and returns the text.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * Edits (or, in SINGLE_LOOK mode, shows) a long text. Gets "title", "hint", "content", the length
 * limit "number" and the mode "editStatus"; saving answers RESULT_OK with the text as
 * "longContent".
 */
public class EditLongContentActivity extends BaseActivity implements TextWatcher {

    public enum EditMode {
        /** The text can be changed and saved. */
        EDIT,
        /** The text is only shown. */
        SINGLE_LOOK
    }

    @FieldIndex(index = R.id.et_content)
    private EditText contentEdit;
    @FieldIndex(index = R.id.tv_count)
    private TextView countText;

    /**
     * Maximum length taken from "number"; 0 means no filter, and then the counter stays hidden.
     */
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_long_content);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArgs();
        setTitle(args.getString("title"));
        setBackText(R.string.back);
        // Any mode other than SINGLE_LOOK, including a missing extra, counts as editable.
        boolean editable = args.getSerializable("editStatus") != EditMode.SINGLE_LOOK;
        limit = args.getInt("number", 0);
        if (limit > 0) {
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
        contentEdit.setHint(args.getString("hint"));
        contentEdit.setText(args.getString("content"));
        // Puts the cursor after the given text; with no content the length is 0.
        contentEdit.setSelection(contentEdit.length());
        contentEdit.setEnabled(editable);
        countText.setVisibility(editable && limit > 0 ? View.VISIBLE : View.GONE);
        if (editable) {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.btn_save);
        }
        // Called once by hand because setText ran before the watcher was added in bindListeners,
        // so the counter starts at the initial length.
        afterTextChanged(contentEdit.getText());
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        contentEdit.addTextChangedListener(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        hideKeyboard();
        setResult(RESULT_OK, new Intent().putExtra("longContent", getInputText(contentEdit)));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fills lable_content_count with the current length, then the limit; content "hello" with
        // number 200 gives 5 and 200.
        countText.setText(getString(R.string.lable_content_count, s.length(), limit));
    }
}
