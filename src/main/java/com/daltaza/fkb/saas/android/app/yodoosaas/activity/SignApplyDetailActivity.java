/*
 * Shows a read-only detail of one sign-in record and lets the user move on to its bill status
 * screen. loadData takes the record id from the launching bundle and queries the record. On
 * success, showSigninDetail fills the views, stores the creator id and picks which of the two
 * action buttons is visible; on failure, the request goes to showError. Either button calls
 * openBillStatus, which passes the id, the creator and a view mode and waits on request code 291.
 * An OK result for that code closes this screen as well.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AvatarGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SigninBo;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SignApplyDetailActivity extends BaseActivity implements View.OnClickListener {
    @FieldIndex(index = R.id.tv_sign_record_time)
    private TextView recordTimeView;
    @FieldIndex(index = R.id.tv_sign_address_map)
    private TextView addressMapView;
    @FieldIndex(index = R.id.tv_sign_type)
    private TextView typeView;
    @FieldIndex(index = R.id.tv_sign_out)
    private TextView outView;
    @FieldIndex(index = R.id.tv_sign_address_label)
    private TextView addressLabelView;
    @FieldIndex(index = R.id.tv_sign_address)
    private TextView addressView;
    @FieldIndex(index = R.id.et_add_sign_cause)
    private EditText causeEdit;

    @FieldIndex(index = R.id.lay_sign_passto)
    private LinearLayout passtoLayout;
    @FieldIndex(index = R.id.gridview_detail_sign_del_copy)
    private ExpandGridView copyGridView;

    @FieldIndex(index = R.id.btn_approve)
    private Button approveButton;
    @FieldIndex(index = R.id.btn_status)
    private Button statusButton;

    @FieldIndex(index = R.id.ll_summary_enclosure_image)
    private LinearLayout enclosureLayout;

    private AvatarGridAdapter copyAdapter;

    /**
     * Copy recipients as avatar keys; created on first use and cleared before each fill, so a
     * repeated load does not duplicate entries.
     */
    private List<String> copyUsers;
    /**
     * Attachment paths from the record; appended to and never cleared here, and read by
     * showAttachments.
     */
    private List<String> attachmentPaths = new ArrayList<>();

    /**
     * Set in loadData before the request is sent, so it holds the id even if the query fails.
     */
    private String billId;
    /**
     * Stays 0 until a successful query has run showSigninDetail.
     */
    private int creatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record_apply_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setBackButtonText(R.string.back);
        setTitle(R.string.label_add_sign);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        billId = getIntentBundle().getString("id");
        // The callback casts the result to SigninBo, so the query must deliver that type for this
        // screen to fill.
        DaltazaSaasApi.getInstance(this).querySigninBill(billId, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                showSigninDetail((SigninBo) data);
            }

            @Override
            public void onFailure(int code, String message) {
                showError(code, message);
            }
        });
    }

    private void showSigninDetail(SigninBo signinBo) {
        creatorId = signinBo.getCreatedBy();

        recordTimeView.setText(CommonConstants.minuteFormat.format(new Date(signinBo.getSignTime())));
        addressMapView.setText(signinBo.getAddress());

        // Type codes drive two labels independently: 3 and 5 read as sign-out and the rest as
        // sign-in; 2, 4 and 5 are outside, and the rest show the site row. For example, type 5
        // gives sign-out plus outside, while type 3 gives sign-out plus the visible site name.
        int type = signinBo.getType();
        typeView.setText(type == 3 || type == 5 ? R.string.sign_out : R.string.sign_in);
        if (type == 2 || type == 4 || type == 5) {
            outView.setText(R.string.out_side);
        } else {
            outView.setText(R.string.label_is_sign_stard);
            addressLabelView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(signinBo.getSiteName());
        }
        causeEdit.setText(signinBo.getRemark());

        String attachmentInfo = signinBo.getDocPaths();
        if (!TextUtils.isEmpty(attachmentInfo)) {
            // Paths are comma-separated, so "a.jpg,b.jpg" adds two entries. A value made only of
            // commas splits to an empty array, which showAttachments turns into a hidden layout.
            String[] files = attachmentInfo.split(",");
            attachmentPaths.addAll(Arrays.asList(files));
            showAttachments();
        }

        String copyUserInfo = signinBo.getCopyer();
        if (!TextUtils.isEmpty(copyUserInfo)) {
            passtoLayout.setVisibility(View.VISIBLE);
            if (copyUsers == null)
                copyUsers = new ArrayList<>();
            copyUsers.clear();
            String[] copyer = copyUserInfo.split(",");
            for (String userId : copyer) {
                // Each id gets a "chat" prefix, so "12,34" becomes "chat12" and "chat34", the form
                // handed to the avatar grid.
                copyUsers.add("chat" + userId);
            }
            copyAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, copyUsers, 6, 1000, 4098);
            copyAdapter.setDisabled(true);
            copyGridView.setAdapter(copyAdapter);
        }

        // Exactly one of the two buttons ends up visible: value 1 shows the approve button and any
        // other value shows the status button. Both lead to openBillStatus, each with its own view
        // mode.
        if (signinBo.getWhetherShenpi() == 1) {
            approveButton.setVisibility(View.VISIBLE);
            statusButton.setVisibility(View.GONE);
        } else {
            statusButton.setVisibility(View.VISIBLE);
            approveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        approveButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_approve:
                openBillStatus(BaseBillDetailActivity.LookType.APPROVAL);
                break;
            case R.id.btn_status:
                openBillStatus(BaseBillDetailActivity.LookType.COMMON);
                break;
        }
    }

    private void openBillStatus(BaseBillDetailActivity.LookType type) {
        // The extras are added to the bundle this screen was opened with, so the target also
        // receives whatever that bundle already holds.
        Bundle intent = getIntentBundle();
        intent.putString("uuid", billId);
        intent.putInt("createBy", creatorId);
        intent.putSerializable("lookType", type);
        // Request code 291 must match the check in onActivityResult.
        openActivityForResult(BillStatusActivity.class, intent, 291);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the bill status screen closes this one; a cancel or any other
        // code leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            finish();
        }
    }

    private void showAttachments() {
        // Works on a copy, so the image helper gets its own list rather than attachmentPaths
        // itself.
        List<String> list = new ArrayList<>();
        for (String path : attachmentPaths) {
            list.add(path);
        }
        if (list.size() > 0) {
            enclosureLayout.setVisibility(View.VISIBLE);
            // Images get the screen width minus the layout's horizontal padding; for example, 1080
            // px with 24 px on each side leaves 1032 px.
            int width = screenWidth - enclosureLayout.getPaddingLeft() - enclosureLayout.getPaddingRight();
            super.showImages(list, enclosureLayout, width, false);
        } else {
            enclosureLayout.setVisibility(View.GONE);
        }
    }
}
