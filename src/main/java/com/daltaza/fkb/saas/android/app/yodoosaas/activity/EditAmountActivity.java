package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.R;

/**
 * Edits an amount: as EditActivity (same extras and result), but the text must be a plain decimal
 * number (or empty).
 */
public class EditAmountActivity extends EditActivity {

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (!getIntentBundle().containsKey(EditExtraKey.INPUT_TYPE.name())) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    @Override
    protected boolean isValid(String content) {
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        try {
            Double.parseDouble(content);
            return true;
        } catch (NumberFormatException e) {
            showToast(R.string.toast_amount_error);
            return false;
        }
    }
}
