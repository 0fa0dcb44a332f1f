/*
 * Hosts a cost-entry form fragment chosen by cost type, and passes back, click, save, result and
 * permission events to it. initData reads these intent extras: costType, costStatus, billId,
 * saveStatus, billLocalId, travel_uuid and expenses_source. It builds the fragment with
 * CostCateManager.createCostForm and adds it to fl_container; if costType is missing, the screen
 * closes instead. Tapping save runs the fragment's checks and then opens a SelectListMenu. The
 * chosen item becomes a SaveMode passed to the fragment, followed by onRefresh. Backing out of an
 * editable form first asks for confirmation in cancelDialog.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

/**
 * 创建费用界面，根据不同的费用类别会加载不同的界面
 */
public class CreateCostActivity extends BaseActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, SelectListMenu.OnMenuItemSelectedListener {
	
	/** 创建费用模式枚举类 */
	public enum SaveMode {
		/**
		 * onMenuItemSelected maps menu positions 0, 1 and 2 to SAVE, SAVE_RECODE and REIMBUSE, in
		 * the same order as these codes.
		 */
		SAVE(0), SAVE_RECODE(1), REIMBUSE(2);

		private int value;

		SaveMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** 费用类别fragment */
	private CostFormFragment costFragment;
	/** 选择菜单 */
	private SelectListMenu selectMenu;
	/** 取消对话框 */
	private IOSDialog cancelDialog;
	/** 费用保存按钮 */
	@FieldIndex(index = R.id.btn_save)
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnabled(false);
		setContentView(R.layout.activity_create_cost);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		cancelDialog = new IOSDialog(this);
		selectMenu = new SelectListMenu(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		removeRestoredFragments(savedInstanceState);
		Bundle bundle = getIntentBundle();
		setTitle(bundle.getString("title"));
		setLeftButtonText(R.string.btn_cancel);
		cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
		cancelDialog.setPositiveButton(R.string.btn_sure, this);
		cancelDialog.setNegativeButton(R.string.btn_cancel, null);

		CostCateManager mgr = CostCateManager.create(this.context);

		// 费用类别
		CostCateManager.CostType costType = (CostCateManager.CostType) bundle.getSerializable("costType");
		// 编辑模式（创建、编辑、查看）
		CostFormFragment.EditMode editMode = (CostFormFragment.EditMode) bundle.getSerializable("costStatus");
		// A missing mode means CREATE, and LOOK is turned into EDIT. For example, costStatus LOOK
		// leads to the EDIT branch below, which hides both buttons.
		if (editMode == null) {
			editMode = CostFormFragment.EditMode.CREATE;
		} else if (editMode == CostFormFragment.EditMode.LOOK) {
			editMode = CostFormFragment.EditMode.EDIT;
		}
		// 费用标识
		int billId = bundle.getInt("billId");
		// 费用状态
		int costStatus = bundle.getInt("saveStatus");
		// 本地ID
		int billLocalId = bundle.getInt("billLocalId");
		String travelGuid = bundle.getString("travel_uuid");

		if (costType == null) {
			finish();
		} else {
			// The cost type decides which form subclass is created.
			costFragment = mgr.createCostForm(costType);
			costFragment.setMode(editMode);
			costFragment.setBillId(billId);
			costFragment.setPendingId(costStatus); // 费用状态
			costFragment.setBillLocalId(billLocalId); // 本地费用Id
			costFragment.setTicketKey(travelGuid);

			// Swipe-back is allowed only when the form is not editable, so editable forms must go
			// through the cancel dialog.
			setSwipeBackEnabled(!costFragment.isEditable());

			// Every branch hides the right button, and the save button is shown only when
			// creating.
			switch (editMode) {
			case CREATE:
				getRightButton().setVisibility(View.GONE);
				saveButton.setVisibility(View.VISIBLE);
				break;
			case LOOK:
				getRightButton().setVisibility(View.GONE);
				getRightButton().setText(R.string.btn_edit);
				saveButton.setVisibility(View.GONE);
				break;
			case EDIT:
				getRightButton().setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				break;
			default:
				getRightButton().setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				break;
			}

			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.add(R.id.fl_container, costFragment);
			t.show(costFragment);
			t.commit();

			// If expenses_source equals the APPLY code, the menu uses the expense_save_values
			// items. Otherwise, including when the extra is missing (0), it uses
			// expense_save_types.
			int expenses_source = bundle.getInt("expenses_source", 0);
			int applyCode = InvoiceMapper.ApplyType.APPLY.getCode();
			if (expenses_source == applyCode) {
				selectMenu.setItems(R.array.expense_save_values);
			} else {
				selectMenu.setItems(R.array.expense_save_types);
			}
			selectMenu.setCancelable(true);
			selectMenu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		selectMenu.setOnMenuItemSelectedListener(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		// This screen closes and the same activity reopens with the same extras, except that
		// costStatus is set to EDIT.
		finish();
		Bundle bundle = this.getIntentBundle();
		bundle.putSerializable("costStatus", CostFormFragment.EditMode.EDIT);
		this.openActivity(CreateCostActivity.class, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the form fragment.
		costFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Each click goes to the fragment first. For the save button, only one step runs per tap.
		// A form that cannot submit runs checkInvoiceAmount, a form that needs rate data runs
		// validateTxRate, and only a supported form opens the save menu.
		costFragment.handleClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			if (!costFragment.canSubmit()) {
				costFragment.checkInvoiceAmount();
			} else if (costFragment.needsTxRateInfo()) {
				costFragment.validateTxRate();
			} else if (costFragment.isSupported()) {
				selectMenu.show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (costFragment != null) {
			// The form is reset after the base teardown, but only if it was created.
			costFragment.reset();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the cancel dialog's positive button reaches this, because its negative button has
		// no listener.
		if (dialog == cancelDialog) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// An editable form asks for confirmation before closing. Otherwise back behaves as usual.
		if (costFragment.isEditable()) {
			cancelDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onMenuItemSelected(SelectListMenu selectMenu, int pos) {
		// Every save mode needs the network. Without it, the selection is dropped after a toast.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.toast_net_not_available);
			return;
		}

		SaveMode saveMode = null;
		// Positions outside 0 to 2 leave saveMode null.
		switch (pos) {
		case 0:
			saveMode = SaveMode.SAVE;
			break;
		case 1:
			saveMode = SaveMode.SAVE_RECODE;
			break;
		case 2:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.toast_not_net_connt_claim);
				return;
			}
			saveMode = SaveMode.REIMBUSE;
			break;
		}
		costFragment.setSourceType(saveMode);
		// The fragment acts on the chosen mode through onRefresh.
		costFragment.onRefresh();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The null check matters because the form is never created when costType is missing.
		if (costFragment != null) {
			costFragment.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public Button getSaveButton() {
		return saveButton;
	}

}
