/*
 * Edits a single free-text note: initData fills the EditText from the incoming bundle's "beizhu"
 * value, and the screen always finishes with result code 0 and a "beizhu" extra. The finish button
 * returns the trimmed text, the back action returns the note it was opened with, and the cancel
 * text only clears the field without closing the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class SignRemarkBeiZhuActiviy extends BaseActivity {

    private Button finishButton;

    /**
     * The note as received, kept so onBackClick can hand it back unchanged.
     */
    private String remark;

    @FieldIndex(index = R.id.et_sign_remark_beizhu)
    EditText editText;

    @FieldIndex(index = R.id.tv_sign_remark_beizhu_cancle)
    TextView cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_remark_beizhu);
        setBackText(R.string.sign_cancle);
        setTitle(R.string.sign_title_remark);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        finishButton = getRightButton();
        finishButton.setText(R.string.sign_finish);
        finishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        remark = getBundle().getString("beizhu");
        if(!TextUtils.isEmpty(remark)) {
            editText.setText(remark);
        }
    }
    
    @Override
    public void initListener(Bundle savedInstanceState) {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "  buy milk " returns "buy milk"; "   " is not empty to TextUtils but
                // trims to "".
                if (TextUtils.isEmpty(editText.getText())) {
                    Intent intent = new Intent();
                    intent.putExtra("beizhu", "");
                    setResult(0, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("beizhu", editText.getText().toString().trim());
                    setResult(0, intent);
                    finish();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing only touches the field; the screen stays open until finish or back.
                if (TextUtils.isEmpty(editText.getText())) {
                    return;
                } 
                editText.setText("");
            }
        });
    }

    @Override
    public void onBackClick(View view) {
         // Back discards edits by returning the original note, which is null when the caller sent
         // no "beizhu".
         Intent intent = new Intent();
         intent.putExtra("beizhu", remark);
         setResult(0, intent);
        finish();
    }
}
