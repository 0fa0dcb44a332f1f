/*
 * Collects a bank card number and a bank name, checks both, and sends them with a default-account
 * flag as JSON through DaltazaApi.addBankCard. A loading dialog covers the call. On success the
 * same JSON goes back to the caller as the result and the screen closes. On failure the dialog
 * closes and the user stays on the form.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;

public class BankCardAddActivity extends BaseActivity implements
        View.OnClickListener, ToggleButton.OnToggleChanged {

    @FieldIndex(index = R.id.et_bank_cardno)
    private EditText cardNoInput;

    @FieldIndex(index = R.id.et_bank_open)
    private EditText bankNameInput;

    @FieldIndex(index = R.id.tb_default_bankcard)
    private ToggleButton defaultToggle;

    @FieldIndex(index = R.id.btn_add_bank_card)
    private Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.lable_add_bank_card_msg);
        setLeftButtonText(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // New cards start marked as the default account.
        defaultToggle.setToggle(true);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        addButton.setOnClickListener(this);
        defaultToggle.setOnToggleChanged(this);
    }

    /**
     * Nothing happens on toggle; the toggle's state is read only when the add button is pressed.
     */
    @Override
    public void onToggle(View v, boolean on) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_bank_card: {
                String cardNo = cardNoInput.getText().toString();
                String openName = bankNameInput.getText().toString();
                if (TextUtils.isEmpty(cardNo)) {
                    showToast(R.string.error_bankcard_no);
                    return;
                }
                // A name made only of spaces, tabs or line breaks is rejected, because it is empty
                // once they are removed.
                if (TextUtils.isEmpty(openName)
                        || TextUtils.isEmpty(openName.replaceAll("\r|\n|\\s",
                        ""))) {
                    showToast(R.string.error_open_bankname);
                    return;
                }
                int isDef = defaultToggle.isToggleOn() ? 1 : 0;// 是否是默认
                getLoadingDialog(this).show();
                // The name is sent with all whitespace removed, inner spaces included, so Bank of
                // X goes out as BankofX.
                final String requestJson = buildRequestJson(
                        openName.replaceAll("\r|\n|\\s", ""), cardNo, isDef);
                // Both callbacks dismiss the loading dialog. A failure leaves the form as it was
                // for another try.
                DaltazaApi.getInstance(this).addBankCard(requestJson,
                        new HttpRequest.HttpCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                dismissLoadingDialog();
                                Intent intent = new Intent();
                                // The caller gets back the JSON that was sent, not the server's
                                // reply, stored under the CONTENT key's name.
                                intent.putExtra(
                                        EditActivity.EditExtraKey.CONTENT.name(),
                                        requestJson);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String error) {
                                dismissLoadingDialog();
                            }

                        });
                break;
            }
        }
    }

    /**
     * Builds bankName, bankNo and ifDefaultAccountNo, with the flag as 1 or 0. If building throws,
     * null is returned and passed on to the request as is.
     */
    private String buildRequestJson(String openName, String cardNo, int isDef) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bankName", openName);
            jsonObject.put("bankNo", cardNo);
            jsonObject.put("ifDefaultAccountNo", isDef);// int
            return jsonObject.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
