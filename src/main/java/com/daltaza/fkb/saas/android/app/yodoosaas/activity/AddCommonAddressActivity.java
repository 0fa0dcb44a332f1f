/*
 * Lets the user add or edit one common address: company name, a region picked in
 * CommonAddressDialog, and a detail line capped at 30 characters with a live count of characters
 * left. Opened with a ServerAddress, it fills the form and shows the delete row, and saving then
 * updates that address; otherwise saving adds a new one. The region text arrives through
 * onAddressSelected, while the city code is read from the dialog's selected City only when saving.
 * A successful add or update returns a CommonAddress built from the form through setResult, and a
 * successful delete returns RESULT_OK with no data.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CommonAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CommonAddressDialog;

public class AddCommonAddressActivity extends BaseActivity implements TextWatcher, View.OnClickListener, HttpRequest.ResponseCallback, CommonAddressDialog.AddressSelectListener {
            /**
             * Each FieldIndex annotation names the layout view id for its field; nothing in this
             * class assigns these fields, yet initData reads them, so they must be bound before it
             * runs.
             */
            @FieldIndex(index = R.id.et_company_name) private EditText companyNameInput; @FieldIndex(index = R.id.et_detail_address) private EditText detailAddressInput; @FieldIndex(index = R.id.tv_word_count) private TextView wordCountView; @FieldIndex(index = R.id.tv_provincial_city) private TextView provincialCityView; @FieldIndex(index = R.id.ll_delete) private LinearLayout deleteLayout;
                    /**
                     * cityDialog is created in initView and is the only source of the chosen City
                     * at save time; editingAddress stays null in add mode.
                     */
                    private CommonAddressDialog cityDialog; private ServerAddress editingAddress;

@Override
protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_add_common_address); }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Built here so initListener can register this activity as its selection listener.
        cityDialog=new CommonAddressDialog(activity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getRightButton().setText(R.string.btn_save);
        getRightButton().setVisibility(View.VISIBLE);

        setLeftText(R.string.back);
        setTitle(R.string.title_add_common_address);

        Bundle bundle = getIntentBundle();
        // A null address means add mode: the delete row stays hidden and saving calls addAddress.
        // Otherwise saving calls updateAddress with this address's id.
        // The list opens this page without extras to add an address.
        editingAddress=bundle==null ? null : (ServerAddress) bundle.getSerializable("commonAddress");
        if(editingAddress==null){
            deleteLayout.setVisibility(View.GONE);
        }else {
            deleteLayout.setVisibility(View.VISIBLE);
            provincialCityView.setText(editingAddress.getCity());
            detailAddressInput.setText(editingAddress.getDetailAddress());
            companyNameInput.setText(editingAddress.getCompany());
            // Refreshes the remaining count for the prefilled text, since the text watcher is only
            // attached later in initListener.
            afterTextChanged(detailAddressInput.getText());
        }

        // Shows how many of the 30 allowed characters remain; for example, a 12-character detail
        // address shows 18.
        wordCountView.setText(String.valueOf(30-detailAddressInput.length()));
        // The filter is installed after the prefill above, so it limits only later edits.
        InputFilter[] inputFilters={new InputFilter.LengthFilter(30)};
        detailAddressInput.setFilters(inputFilters);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // From here on, each edit of the detail address updates the remaining count through
        // afterTextChanged.
        detailAddressInput.addTextChangedListener(this);
        cityDialog.setAddressSelectListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);

        // All three fields must be non-empty; the region counts as filled once the dialog has set
        // its text or the edited address supplied it.
        if(!isInputValid()){
            showToast(R.string.toast_info_uncomplete);
            return;
        }

        if(editingAddress==null){
            // In add mode the city code comes only from the dialog's selected City.
            City city=cityDialog.getSelectedCity();
            DaltazaSaasApi.getInstance(this).addAddress(getText(detailAddressInput), city.getCode(), getText(provincialCityView), getText(companyNameInput), this);
        }else {
            City city=cityDialog.getSelectedCity();
            String code;
            // When editing, an untouched region keeps the stored city code, and a new choice in
            // the dialog replaces it.
            if(city==null){
                code=editingAddress.getCityCode();
            }else {
                code=city.getCode();
            }
            // Both the add and the update request report back to this activity's onSuccess or
            // onFailure.
            DaltazaSaasApi.getInstance(this).updateAddress(editingAddress.getId(), getText(detailAddressInput), code, getText(provincialCityView), getText(companyNameInput), this);
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.btn_delete:
                // Delete uses its own callback, so success closes the page with RESULT_OK and no
                // address data, unlike add and update, which go through finishWithAddress.
                HttpRequest.ResponseCallback callback=new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onDeleteSuccess((String) result);
                    }

                    @Override
                    public void onFailure(int responseCode, String responseMsg) {

                    }

                    public void onDeleteSuccess(String result){
                        setResult(RESULT_OK);
                        finish();
                    }
                };
                DaltazaSaasApi.getInstance(this).deleteAddress(editingAddress.getId(), callback);
                break;
            case R.id.ll_provincial_city:
                // The dialog reports the chosen text through onAddressSelected. Its selected City is
                // read again at save time for the code.
                cityDialog.show();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule as in initData: 30 minus the current length.
        wordCountView.setText(String.valueOf(30-s.length()));
    }

    @Override
    public void onAddressSelected(Dialog dialog, String province_city) {
        // Only the displayed text changes here; the code behind it is taken from the dialog when
        // saving.
        provincialCityView.setText(province_city);
    }

    /**
     * Builds the returned CommonAddress from the form's current values rather than from the server
     * reply, then closes the page with RESULT_OK.
     */
    public void finishWithAddress(String addressId){
        City city=cityDialog.getSelectedCity();
        CommonAddress commonAddress=new CommonAddress();
        commonAddress.setCompanyName(getText(companyNameInput));
        commonAddress.setDetailAddress(getText(detailAddressInput));
        commonAddress.setProvincialCity(getText(provincialCityView));
        // an edited address keeps its city code when no new city was chosen
        commonAddress.setCode(city==null && editingAddress!=null ? editingAddress.getCityCode() : city.getCode());
        Intent data=new Intent();
        // Callers read the result from the "commonAddress" extra.
        data.putExtra("commonAddress", commonAddress);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean isInputValid(){
        // The region check looks at the text shown, not at whether a City was chosen in the
        // dialog.
        return !TextUtils.isEmpty(getText(companyNameInput)) && !TextUtils.isEmpty(getText(detailAddressInput)) && !TextUtils.isEmpty(getText(provincialCityView));
    }

    @Override
    public void onSuccess(Object result) {
        // Reached after either addAddress or updateAddress, since both pass this activity as their
        // callback.
        finishWithAddress((String) result);
    }

    @Override
    public void onFailure(int responseCode, String responseMsg) {
        // The form stays open after an error, so the user can save again.
        showError(responseCode, responseMsg);
    }
}
