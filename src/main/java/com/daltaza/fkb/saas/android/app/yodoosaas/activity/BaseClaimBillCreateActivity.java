/*
 * Runs the shared create screen for claim and cash advance bills. It binds the form views, fills
 * the payee fields from the stored user and then refreshes them from the server. Each clickable
 * row opens a picker or editor, and the result comes back through onActivityResult by request
 * code. Linked application bills and chosen cash advance bills appear in two swipe-to-delete
 * lists, and cashAdvanceBillMap keeps the cash selection by id. isInputValid and
 * onValidationFailed check the same fields in the same order. buildBill turns the form into the
 * bill type that matches the concrete subclass, and notification users are read from and saved to
 * a per-user preference cache.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AvatarGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CashBillAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.RelationApplicationBillAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase.EmptyResponseCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.ResponseCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController.BillType;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController.BillCateType;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.SettlementCurrencyManager.CurrencyType;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DepartmentProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostDepartment;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationBaseApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData.PaymentTypeBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every form row and as the menu creator for both swipe lists, so
 * one delete item layout serves both lists.
 */
public abstract class BaseClaimBillCreateActivity<T> extends BaseBillCreateActivity<T> implements OnClickListener,
		SwipeMenuCreator {
	
	private LinearLayout payeeInfoLayout;
	private View associatedTravelLayout;
	private View cashAdvanceVerifyLayout;
	private ToggleButton associatedTravelToggle;
	private ToggleButton cashAdvanceToggle;
	private SwipeMenuListView associatedTravelList;
	private SwipeMenuListView cashAdvanceList;
	private ImageView payeeArrow;
	
	private RelationApplicationBillAdapter relationBillAdapter;
	private CashBillAdapter cashBillAdapter;
	private LayoutAnimationController slideInAnimation;
	
	private TextView approvalMethodView;
	private TextView accountingDepartmentView;
	private TextView projectView;
	private TextView paymentMethodView;
	private TextView currencyView;
	private TextView remarkView;
	private TextView beneficiaryView;
	private TextView cardNoView;
	private TextView bankAccountView;
	private TextView cardBankNameView;
	private TextView cardEndNoView;
	private TextView billCategoryNameView;
	private TextView addApplicationView;
	
	private String applyUserCacheKey;
	/**
	 * Ids of users to notify; null until showApplyUsers first runs, and entries from a chat source
	 * carry a "chat" prefix that buildBill strips.
	 */
	private List<String> applyUserIds;// 通知List
	private AvatarGridAdapter userGridAdapter;
	private PreferenceUtil applyUserCache;// 缓存常用人
	private ExpandGridView openApprovalGrid;
	private LinearLayout openApprovalLayout;
	private int userId;
	
	private String relatedBillId;
	/**
	 * Set from the linked bill's type in setRelationBill; buildBill reads it only for cash advance
	 * bills to choose which id field gets relatedBillId.
	 */
	private BillCateType relatedBillCateType;
	
	/**
	 * Chosen cash advance bills keyed by id, so selecting the same id twice keeps one entry;
	 * buildBill builds the write-off list from these values, not from the adapter.
	 */
	private Map<String, ClaimCashAdvanceBill> cashAdvanceBillMap = new HashMap<>();
	
	/**
	 * Set only by setBeneficiary; while it is empty, the server user refresh in setupViews may
	 * overwrite the beneficiary and card fields.
	 */
	private String manualBeneficiary;

	/**
	 * Works out which list was tapped by comparing the parent with the two list fields, then opens
	 * the detail screen with that bill's type, id, update time and creator.
	 */
	private OnItemClickListener onRelationItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int type=0;
			String businessId=null;
			long updatedOn=0;
			int createdBy=0;
			// Linked application bills carry their own type; cash advance rows always use the
			// CASH_ADVANCE category value.
			if (parent == associatedTravelList) {
				RelationBaseApplicationBill bill=(RelationBaseApplicationBill)parent.getItemAtPosition(position);
				type=bill.getType();
				businessId=bill.getId();
				updatedOn=bill.getUpdatedOn();
				createdBy=bill.getCreatedBy();
			}else if (parent==cashAdvanceList) {
				ClaimCashAdvanceBill bill=(ClaimCashAdvanceBill)parent.getItemAtPosition(position);
				type=BillCateType.CASH_ADVANCE.getValue();
				businessId=bill.getId();
				updatedOn=bill.getUpdatedOn();
				createdBy=bill.getCreatedBy();
			}
			// A parent matching neither list reaches this call with type 0, null id and zero
			// timestamps.
			openBillDetail(type, businessId,updatedOn,createdBy);
		}
	};
	
	/**
	 * Maps each toggle id to the section it controls and shows or hides that section; other ids
	 * are ignored.
	 */
	private OnToggleChanged associatedToggleListener=new OnToggleChanged() {
		
		@Override
		public void onToggle(View buttonView, boolean on) {
			View layout=null;
			switch (buttonView.getId()) {
			case R.id.tb_associated_travel:
				layout=associatedTravelLayout;
				break;
			case R.id.tb_verification_of_cash_advance:
				layout=cashAdvanceVerifyLayout;
				break;
			default:
				break;
			}
			if (layout!=null) {
				layout.setVisibility(on?View.VISIBLE:View.GONE);
			}
		}
	};
	
	/**
	 * Deletes the swiped linked bill from the adapter and keeps list visibility and relatedBillId
	 * consistent with what is left.
	 */
	private OnMenuItemClickListener relationMenuItemListener=new OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int postion, SwipeMenu menu, int index) {
			logDebug("onMenuItemClick=="+postion);
			RelationBaseApplicationBill item=relationBillAdapter.getItem(postion);
			relationBillAdapter.remove(item);
			relationBillAdapter.notifyDataSetChanged();
			// Removing the last linked bill also clears relatedBillId, so buildBill no longer
			// links anything.
			if (relationBillAdapter.getCount()==0) {//数据集无数据时隐藏list
				associatedTravelList.setVisibility(View.GONE);
				setRelatedBillId(null);
			}else {
				associatedTravelList.setVisibility(View.VISIBLE);
			}
			// On the travel claim screen, expenses that came from the removed trip are removed
			// along with it.
			if (BaseClaimBillCreateActivity.this instanceof TravelExpensesClaimBillCreateActivity) {
				TravelExpensesClaimBillCreateActivity me=(TravelExpensesClaimBillCreateActivity)BaseClaimBillCreateActivity.this;
				me.removeExpensesByTravel(item.getId());
			}
			return false;
		}
	};

	/**
	 * Deletes the swiped cash advance bill from both the adapter and cashAdvanceBillMap, so a
	 * later buildBill leaves out its write-off.
	 */
	private OnMenuItemClickListener cashAdvanceMenuItemListener=new OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int postion, SwipeMenu menu, int index) {
			ClaimCashAdvanceBill item=cashBillAdapter.getItem(postion);
			cashBillAdapter.remove(item);
			cashAdvanceBillMap.remove(item.getId());
			if (cashBillAdapter.getCount()==0) {//数据集无数据时隐藏list
				cashAdvanceList.setVisibility(View.GONE);
			}else {
				cashAdvanceList.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};
	
	/**
	 * Shows the text carried in msg.obj as the chosen approval method.
	 */
	private Handler.Callback approvalMethodCallback=new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			approvalMethodView.setText((CharSequence) msg.obj);
			return false;
		}
	};
	
	private ResponseCallback<PostDepartment> departmentCallback=new ResponseCallback<PostDepartment>() {

		@Override
		public void onSuccess(PostDepartment data) {
			// Changing the department clears the chosen project.
			accountingDepartmentView.setText(data.getAllPath());
			//选择部门后清空选择的项目
			setDepartmentProject(null);
			// Clears the displayed project name as well as the stored project, so validation asks
			// for a new one when the method needs a project.
			projectView.setText(null);
		}
		
		@Override
		public void onFailure(int statusCode, String errorMsg) {
			
		}
	};
	
	private ResponseCallback<PaymentTypeBean> paymentTypeCallback=new ResponseCallback<PaymentTypeBean>() {

		@Override
		public void onSuccess(PaymentTypeBean data) {
			paymentMethodView.setText(data.getName());
		}
		
		@Override
		public void onFailure(int statusCode, String errorMsg) {
			
		}
	};
	
	private ResponseCallback<DepartmentProject> projectCallback=new ResponseCallback<DepartmentProject>() {

		@Override
		public void onSuccess(DepartmentProject data) {
			projectView.setText(data.getProjectName());
		}
		
		@Override
		public void onFailure(int statusCode, String errorMsg) {
			
		}
	};
	
	/**
	 * Shows the currency name carried in msg.obj.
	 */
	private Handler.Callback currencyCallback=new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			currencyView.setText((CharSequence) msg.obj);
			return false;
		}
	};
	
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Looks up every view this class uses. The other lifecycle methods read these fields, so
		// this must run before setupViews and initListeners.
		super.initData(savedInstanceState);
		payeeInfoLayout=(LinearLayout)findViewById(R.id.ll_payee_info);
		associatedTravelLayout=findViewById(R.id.ll_associated_travel);
		cashAdvanceVerifyLayout=findViewById(R.id.ll_verification_of_cash_advance);
		associatedTravelToggle=(ToggleButton) findViewById(R.id.tb_associated_travel);
		cashAdvanceToggle=(ToggleButton) findViewById(R.id.tb_verification_of_cash_advance);
		associatedTravelList=(SwipeMenuListView) findViewById(R.id.lv_associated_travel);
		cashAdvanceList=(SwipeMenuListView) findViewById(R.id.lv_cash_advance);
		payeeArrow=(ImageView) findViewById(R.id.iv_payee_arrow);
		relationBillAdapter=new RelationApplicationBillAdapter(this);
		cashBillAdapter=new CashBillAdapter(this);
		approvalMethodView=(TextView)findViewById(R.id.tv_approval_method);
		accountingDepartmentView=(TextView)findViewById(R.id.tv_accounting_department);
		projectView=(TextView)findViewById(R.id.tv_for_project);
		paymentMethodView=(TextView)findViewById(R.id.tv_payment_method);
		currencyView=(TextView)findViewById(R.id.tv_settlement_currency);
		remarkView=(TextView)findViewById(R.id.tv_remark);
		beneficiaryView=(TextView)findViewById(R.id.tv_final_beneficiary);
		cardNoView=(TextView)findViewById(R.id.tv_card_no);
		bankAccountView=(TextView)findViewById(R.id.tv_bank_account);
		cardBankNameView=(TextView)findViewById(R.id.tv_card_bankname);
		cardEndNoView=(TextView)findViewById(R.id.tv_card_end_no);
		billCategoryNameView=(TextView)findViewById(R.id.tv_bill_cate_name);
		addApplicationView=(TextView)findViewById(R.id.tv_add_application);
		openApprovalLayout=(LinearLayout)findViewById(R.id.lay_include_open_approval);
		openApprovalGrid=(ExpandGridView)findViewById(R.id.gridview_open_approval_person);
	}
	
	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		super.setBackButtonText(R.string.back);
		setPayeeInfoExpanded(false);
		// A layout without the travel section has a null layout field, and the travel list wiring
		// is skipped.
		if (associatedTravelLayout!=null) {
			boolean on=associatedTravelToggle.isToggleOn();
			// Calls the toggle listener directly so the section's visibility matches the toggle's
			// current state. The list starts hidden until a linked bill is set.
			associatedToggleListener.onToggle(associatedTravelToggle, on);
			associatedTravelList.setAdapter(relationBillAdapter);
			associatedTravelList.setOnItemClickListener(onRelationItemClickListener);
			associatedTravelList.setVisibility(View.GONE);
		}
		// Same setup for the cash advance section, which only some screens include.
		if (cashAdvanceVerifyLayout!=null) {
			boolean on=cashAdvanceToggle.isToggleOn();
			associatedToggleListener.onToggle(cashAdvanceToggle, on);
			cashAdvanceList.setAdapter(cashBillAdapter);
			cashAdvanceList.setOnItemClickListener(onRelationItemClickListener);
			cashAdvanceList.setVisibility(View.GONE);
		}
		
		applyUserCache=PreferenceUtil.getInstance(this);  
    	userId=DaltazaApplication.getInstance().getCurrentUser().getId();  
    	
		// The subclass picks the category label, the add button text and the cache key for
		// notification users. For example, user 42 on the daily claim screen gets the key
		// "daily_reimburs_42". Any other subclass leaves the key null.
		if (this instanceof CashAdvanceBillCreateActivity) {
			setBillCategoryName(R.string.lable_daily_expense_travel_application_form);
			addApplicationView.setText(R.string.btn_daily_expense_travel_application_form);
			applyUserCacheKey= "cash_acvance_" + userId;
			
		}else if (this instanceof DailyExpensesClaimBillCreateActivity) {
			setBillCategoryName(R.string.lable_daily_expense_application_form);
			addApplicationView.setText(R.string.btn_daily_expense_application_form);
			applyUserCacheKey= "daily_reimburs_" + userId;
			
		}else if (this instanceof TravelExpensesClaimBillCreateActivity) {
			setBillCategoryName(R.string.lable_associated_travel_application_form);
			addApplicationView.setText(R.string.btn_associated_travel_application_form);
			applyUserCacheKey= "travel_reimburs_" + userId;
		}
		
		// Defaults to local currency: the int overload stores the type code, and the string
		// overload shows its name.
		int typeCode=CurrencyType.LOCAL_CURRENCY.getValue();
		setCurrency(typeCode);
		setCurrency(SettlementCurrencyManager.getInstance(this).getCurrencyName(typeCode));
		//显示当前用户信息
		UserRepository userRepository=UserRepository.getInstance(this);
		User currentUser=userRepository.getCurrentUser(); 
		// Fills the payee fields at once from the locally stored user, before the server answer
		// arrives.
		beneficiaryView.setText(currentUser.getNickname());
		cardNoView.setText(currentUser.getBankNo());
		bankAccountView.setText(currentUser.getBankName());
		//服务端获取最新的用户信息
		userRepository.fetchUser(false, userRepository.getCurrentUserName(), new EmptyResponseCallback<User>() {
			
			@Override
			public void onSuccess(User data) {
				// Server data replaces the beneficiary and card only if setBeneficiary has not set
				// a beneficiary, so a value loaded into the form is not overwritten.
				if (TextUtils.isEmpty(manualBeneficiary)) {
					beneficiaryView.setText(data.getNickname());
					BankCardInfo bankCardInfo = DaltazaApplication.getInstance().getBankCard();
					if (bankCardInfo != null) {
						setBankAccount(bankCardInfo.getBankName());
						setCardNo(bankCardInfo.getBankNo());
					}
				}
			}
		});
		//获取最近使用的常用人
		loadApplyUsers(null, false);
	}
	
	@Override
	public void initListeners(Bundle savedInstanceState) {
		super.initListeners(savedInstanceState);
		if (associatedTravelLayout!=null) {
			associatedTravelToggle.setOnToggleChanged(associatedToggleListener);
		}
		// The travel list gets its swipe menu without a null check on the layout, unlike the cash
		// list below.
		associatedTravelList.setOnMenuItemClickListener(relationMenuItemListener);
		associatedTravelList.setMenuCreator(this);
		if (cashAdvanceVerifyLayout!=null) {
			cashAdvanceToggle.setOnToggleChanged(associatedToggleListener);
			cashAdvanceList.setOnMenuItemClickListener(cashAdvanceMenuItemListener);
			cashAdvanceList.setMenuCreator(this);
		}
		
		// Only a new bill, one with an empty uuid, gets the default payment type; an existing bill
		// keeps its own.
		if (TextUtils.isEmpty(getUuid())) {
			showDefaultPaymentType(paymentMethodView);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored, so the fields keep their old values.
		if (resultCode != Activity.RESULT_OK || data==null) {
			return;
		}
		String extra=null;
		// Each request code matches the code passed when the screen was opened in onClick: 27
		// remark, 28 beneficiary, 29 bank card list, 30 bank account, 35 cash advance chooser.
		// 4097 is the code given to AvatarGridAdapter.
		switch (requestCode) {
		case 27:
			extra=getRemarkText(data);
			remarkView.setText(extra);
			break;
		case 28:
			extra=getInputText(data);
			beneficiaryView.setText(extra);
			break;
		case 30:
			extra=getInputText(data);
			bankAccountView.setText(extra);
			break;
		case 35:
			// The chooser returns its full selection as a JSON list. The map is rebuilt from it,
			// so bills left unselected there are dropped here.
			String stringExtra = data.getStringExtra("cashAdvanceBill");
			Type listType=new TypeToken<List<ClaimCashAdvanceBill>>() {}.getType();
			List<ClaimCashAdvanceBill> list=JsonUtils.fromJson(stringExtra, listType);
			cashAdvanceBillMap.clear();
			for (ClaimCashAdvanceBill mBill : list) {
				cashAdvanceBillMap.put(mBill.getId(), mBill);
			}
			setCashAdvanceBills(cashAdvanceBillMap.values());
			break;
		case 29:
			extra=getInputText(data);
			// The bank card arrives as JSON text; an empty result leaves the card and bank fields
			// as they are.
			if (!TextUtils.isEmpty(extra)) {
				BankCardInfo cardInfo=JsonUtils.fromJson(extra, BankCardInfo.class);
				setCardNo(cardInfo.getBankNo());
				setBankAccount(cardInfo.getBankName());
				
			}
			break;
		case 4097:
			String[] userIds = ContactPicker.getUserIds(data);
			// Picked contacts are added to the current notification list, not swapped in for it.
			showApplyUsers(Arrays.asList(userIds));
			break;
		}
	}
	
	public void setPayeeInfoExpanded(boolean expand){
		// Clears any running arrow animation before starting the open or close rotation.
		payeeArrow.clearAnimation();
		if (expand) {
			Animation animation=AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_open);
			payeeArrow.startAnimation(animation);
			payeeInfoLayout.setVisibility(View.VISIBLE);
			// The slide-in layout animation is applied only when expanding; collapsing just hides
			// the layout.
			payeeInfoLayout.setLayoutAnimation(getSlideInAnimation());
		}else {
			Animation animation=AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_close);
			payeeArrow.startAnimation(animation);
			payeeInfoLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_approval_method:
			loadApprovalMethod(approvalMethodCallback);
			break;
		case R.id.ll_accounting_department:
			loadPostDepartment(departmentCallback);
			break;
		case R.id.ll_for_the_project:
			loadDepartmentProject(projectCallback);
			break;
		case R.id.ll_payment_method:
			loadPaymentType(paymentTypeCallback);
			break;
		case R.id.ll_settlement_currency:
			loadCurrencyOptions(currencyCallback);
			break;
		case R.id.ll_remark:
			// The number passed last is the request code that onActivityResult matches to route
			// the returned text.
			startRemarkEdit(R.string.lable_remark, R.string.hint_please_input_remark_,getText2(remarkView), 27);
			break;
		case R.id.ll_final_beneficiary:
			EditActivityLauncher.startEdit(this, R.string.lable_final_beneficiary, R.string.hint_please_input_final_beneficiary, 
					getText2(beneficiaryView), null, 10, 28);
			break;
		case R.id.ll_card_no:
			openActivityForResult(BankCardListActivity.class, 29);
			break;
		case R.id.ll_bank_account:
			startEditActivity(R.string.lable_bank_account, R.string.hint_please_input_bank_account,
					getText2(bankAccountView), null, 30);
			break;
		case R.id.rl_payee_info:
			// Expands only when the layout is GONE; any other visibility counts as expanded and
			// collapses it.
			int visibility=payeeInfoLayout.getVisibility();
			payeeArrow.clearAnimation();
			setPayeeInfoExpanded(visibility == View.GONE);
			break;
		case R.id.ll_add_verification_of_cash_advance:
			 // Sends the ids already in cashAdvanceBillMap under "selectedExpenses", and the
			 // chooser's answer comes back as request 35.
			 ArrayList<String> selectedIds=new ArrayList<String>();
			for (ClaimCashAdvanceBill bill : cashAdvanceBillMap.values()) {
				selectedIds.add(bill.getId());
			}
			Bundle bundle=new Bundle();
			bundle.putStringArrayList("selectedExpenses", selectedIds);  
			openActivityForResult(ChooseCashAdvanceBillActivity.class,bundle,  
				35);  
			break;
		default:
			break;
		}
	}
	
	@Override
	public void create(SwipeMenu menu) {
		Resources res=getResources();
		SwipeMenuItem deleteItem=new SwipeMenuItem(context);
		deleteItem.setBackground(MessageFragment.deleteBackground);
		deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}
	
	/**
	 * 构建从上到下滑入显示的动画
	 * @return
	 */
	public LayoutAnimationController getSlideInAnimation(){
		// Built once and cached, so later expansions reuse the same controller.
		if (slideInAnimation!=null) {
			return slideInAnimation;
		}
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		slideInAnimation=new LayoutAnimationController(animation);
		// Per Android's LayoutAnimationController, each child starts half an animation duration
		// after the one before, in normal child order.
		slideInAnimation.setDelay(0.5f);
		slideInAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return slideInAnimation;
	}
	
	@Override
	public boolean isInputValid() {
		String cashPaymentLabel=getString(R.string.lable_cash_payment);
		String paymentMethod=getText2(paymentMethodView);
		int approvalMethodId=getApprovalMethodId();
		// All listed fields must be non-empty; the project is needed only for the PROJECT approval
		// type.
		return  !TextUtils.isEmpty(getText2(approvalMethodView))
				&& !TextUtils.isEmpty(getText2(accountingDepartmentView)) 
				&& (approvalMethodId != BillType.PROJECT.getValue()
				|| !TextUtils.isEmpty(getText2(projectView)))
				&& !TextUtils.isEmpty(paymentMethod) 
				&& !TextUtils.isEmpty(getText2(currencyView)) 
				&& !TextUtils.isEmpty(getText2(remarkView)) 
				&& !TextUtils.isEmpty(getText2(beneficiaryView)) 
				&& (paymentMethod.toUpperCase().trim().equals(cashPaymentLabel.toUpperCase().trim())
				||!TextUtils.isEmpty(getText2(cardNoView))
				);
	}
	
	@Override
	public void onValidationFailed() {
		super.onValidationFailed();
		int approvalMethodId=getApprovalMethodId();
		// Tests fields in the same order as isInputValid and shows a toast for only the first one
		// missing.
		if (TextUtils.isEmpty(getText2(approvalMethodView))) {
			showToast(R.string.toast_please_choose_approval_method);
		}else if (TextUtils.isEmpty(getText2(accountingDepartmentView))) {
			showToast(R.string.toast_please_choose_accounting_department);
		}else if (approvalMethodId == BillType.PROJECT.getValue()
				&& TextUtils.isEmpty(getText2(projectView))) {
			showToast(R.string.toast_please_choose_for_the_project);
		}else if (TextUtils.isEmpty(getText2(paymentMethodView))) {
			showToast(R.string.toast_please_choose_payment_method);
		}else if (TextUtils.isEmpty(getText2(currencyView))) {
			showToast(R.string.toast_please_choose_settlement_currency);
		}else if (TextUtils.isEmpty(getText2(remarkView))) {
			showToast(R.string.toast_please_input_remark);
		}else if (TextUtils.isEmpty(getText2(beneficiaryView))) {
			showToast(R.string.toast_please_input_final_beneficiary);
		}else if (TextUtils.isEmpty(getText2(cardNoView))) {
			showToast(R.string.lable_select_card);
		}
	}
	
	public void setBillCateType(BillCateType billCateType){
		relatedBillCateType=billCateType;
	}

	public String getRelatedBillId() {
		return relatedBillId;
	}

	public void setRelatedBillId(String relatedBillId) {
		this.relatedBillId = relatedBillId;
		// relatedBillId decides list visibility: a non-empty id shows the travel list and an empty
		// or null id hides it.
		if (!TextUtils.isEmpty(relatedBillId)) {//值不为空
			associatedTravelList.setVisibility(View.VISIBLE);
		}else {
			associatedTravelList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置关联表单的单据数据，并显示对应的控件
	 * @param relationBill
	 */
	public void setRelationBill(RelationBaseApplicationBill relationBill){
		// Holds at most one linked bill, because the adapter is cleared before the new one is
		// added.
		relationBillAdapter.clear();
		if (relationBill!=null) {
			relationBillAdapter.add(relationBill);
			setRelatedBillId(relationBill.getId());
			// Turns the bill's numeric type into a category so buildBill knows which id field to
			// fill.
			setBillCateType(BillCateController.getInstance(this).getCateType(relationBill.getType()));
		}else {
			setRelatedBillId(null);
		}
		if (relationBillAdapter.getCount()==0) {//数据集无数据时隐藏list
			associatedTravelList.setVisibility(View.GONE);
			// The toggle and the section follow the data: no linked bill turns both off, and one
			// bill turns both on.
			associatedTravelToggle.setToggle(false);
			associatedToggleListener.onToggle(associatedTravelToggle, false);
		}else {
			associatedTravelList.setVisibility(View.VISIBLE);
			associatedTravelToggle.setToggle(true);
			associatedToggleListener.onToggle(associatedTravelToggle, true);
		}
	}
	
	/**
	 * 设置关联的借款单
	 * @param cashAdvanceBills
	 */
	public void setCashAdvanceBills(Collection<ClaimCashAdvanceBill> cashAdvanceBills){
		// Adds to cashAdvanceBillMap without clearing it first, so callers that need a fresh set,
		// like request 35, clear the map themselves.
		cashBillAdapter.clear();
		if (cashAdvanceBills!=null) {
			cashBillAdapter.addAll(cashAdvanceBills);
			for (ClaimCashAdvanceBill bill : cashAdvanceBills) {
				cashAdvanceBillMap.put(bill.getId(), bill);
			}
		}
		// An empty collection or null turns the cash toggle off, and buildBill then sends an empty
		// write-off list.
		if (cashBillAdapter.getCount()==0) {//数据集无数据时隐藏list
			cashAdvanceList.setVisibility(View.GONE);
			cashAdvanceToggle.setToggle(false);
			associatedToggleListener.onToggle(cashAdvanceToggle, false);
		}else {
			cashAdvanceList.setVisibility(View.VISIBLE);
			cashAdvanceToggle.setToggle(true);
			associatedToggleListener.onToggle(cashAdvanceToggle, true);
		}
	}
	
	public String getRemark(){
		return getText2(remarkView);
	}
	
	/**
	 * 将ui的 的数据转换成bill bean对象
	 * @return
	 */
	public BaseClaimBill buildBill(){
		// Stays null when the activity is none of the three handled subclasses, and the method
		// then returns null.
		BaseClaimBill bill=null;
		List<WriteOffCashAdvanceBill> cashList=new ArrayList<>();
		// The write-off list is filled only when the cash toggle exists and its isToggleOn() returns true.
		// Otherwise the bill is sent with an empty list.
		if (cashAdvanceToggle!=null && cashAdvanceToggle.isToggleOn() ) {
			for (ClaimCashAdvanceBill mClaimBill : cashAdvanceBillMap.values()) {
				WriteOffCashAdvanceBill mWriteOffBill=new WriteOffCashAdvanceBill(mClaimBill.getId());
				cashList.add(mWriteOffBill);
			}
		}
		// A cash advance bill takes no write-off list. It links the related bill by relatedBillCateType:
		// a daily expense application fills the daily id and nulls the trip id, and a travel
		// application does the reverse. Any other type sets neither.
		if (this instanceof CashAdvanceBillCreateActivity) {
			bill=new CashAdvanceBill();
			CashAdvanceBill cashBill=(CashAdvanceBill)bill;
			if (relatedBillCateType==BillCateType.DAILY_EXPENSES_APPLICATION) {
				// The related id is linked only while the travel toggle is on; the other id field
				// is always set to null.
				if (associatedTravelToggle !=null && associatedTravelToggle.isToggleOn()) {
					cashBill.setDailyExpenseBillId(relatedBillId);
				}
				cashBill.setBusinessTripBillId(null);
			}else if (relatedBillCateType==BillCateType.TRAVEL_APPLICATION) {
				if (associatedTravelToggle !=null && associatedTravelToggle.isToggleOn()) {
					cashBill.setBusinessTripBillId(relatedBillId);
				}
				cashBill.setDailyExpenseBillId(null);
			}
		}else if (this instanceof DailyExpensesClaimBillCreateActivity) {
			bill=new DailyExpenseClaimBill();
			DailyExpenseClaimBill dailyBill=(DailyExpenseClaimBill)bill;
			if (associatedTravelToggle !=null && associatedTravelToggle.isToggleOn()) {
				dailyBill.setDailyExpenseBillId(relatedBillId);
			}
			dailyBill.setCashAdvanceBills(cashList);
		}else if (this instanceof TravelExpensesClaimBillCreateActivity) {
			bill=new TravelExpenseClaimBill();
			TravelExpenseClaimBill travelBill=(TravelExpenseClaimBill)bill;
			if (associatedTravelToggle !=null && associatedTravelToggle.isToggleOn()) {
				travelBill.setBusinessTripBillId(relatedBillId);
			}
			travelBill.setCashAdvanceBills(cashList);
		}
		if (bill!=null) {
			// Shared fields come from selections kept by the base class. The department is read
			// without a null check, while the project is optional.
			int approvalMethodId=getApprovalMethodId();
			PostDepartment postDepartment=getPostDepartment();
			DepartmentProject project= getDepartmentProject();
			PaymentTypeBean paymentType=getPaymentType();
			int currency=getCurrency();
			
			// The approval status comes from the save type, so the same build serves each save
			// action the base class offers.
			bill.setBillApprovalStatus(getSaveType().getValue());
			bill.setApprovalType(approvalMethodId);
			bill.setTallyDepartName(postDepartment.getAllPath());
			bill.setTallyDepartId(postDepartment.getId());
			if (project!=null) {
				bill.setTallyProjectName(project.getProjectName());
				bill.setTallyProjectId(project.getId());
			}
			bill.setPayType(paymentType.getEncode());
			bill.setCurrencySettleType(currency);
			bill.setRemark(getRemark());
			bill.setReceiver(getText2(beneficiaryView));
			bill.setBankNo(getText2(cardNoView));
			bill.setBankName(getText2(bankAccountView));
			/* 传送会话userid */
			//转化为字符串
			String applyuserids=NetworkUtils.listToString(applyUserIds);  
			bill.setApplyUserIds(!TextUtils.isEmpty(applyuserids) ? applyuserids.replaceAll("chat", "") : null);  
			logDebug("baseclaim bill userids=="+bill.getApplyUserIds());
		}
		return bill;
	}

	public void setApprovalMethod(String approvalMethod){
		approvalMethodView.setText(approvalMethod);
	}
	
	public void setAccountingDepartment(String accountingDepartment){
		accountingDepartmentView.setText(accountingDepartment);
	}

	public void setProject(String project){
		projectView.setText(project);
	}

	public void setPaymentMethod(String paymentMethod){
		paymentMethodView.setText(paymentMethod);
	}

	public void setCurrency(String currency){
		currencyView.setText(currency);
	}

	public void setRemark(String remark){
		remarkView.setText(remark);
	}

	public void setBeneficiary(String beneficiary){
		beneficiaryView.setText(beneficiary);
		// Recording the value stops the server user refresh in setupViews from overwriting it.
		this.manualBeneficiary = beneficiary;
	}

	public void setCardNo(String cardNo){
		cardNoView.setText(cardNo);
		// The tail label shows the last four characters when there are at least four. For example,
		// "6222021234" gives "1234", while a shorter value such as "123" is passed whole.
		cardEndNoView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(cardNo)&&cardNo.length()>3) {
			cardEndNoView.setText(context.getResources().getString(R.string.lable_card_endno,cardNo.substring(cardNo.length()-4)));
		}else {
			cardEndNoView.setText(context.getResources().getString(R.string.lable_card_endno,cardNo));
		}
	}

	public void setBankAccount(String bankAccount){
		bankAccountView.setText(bankAccount);
		// The same bank name fills both the editable field and the card summary line.
		cardBankNameView.setText(bankAccount);
	}
	
	public void setBillCategoryName(int resid){
		billCategoryNameView.setText(resid);
	}
	
	private void showApplyUsers(List<String> list) {
		// Appends to the existing list, so callers that want a replacement clear it first. A new
		// adapter is built over the same list on every call.
		if (applyUserIds == null) {
			applyUserIds = new ArrayList<>();
		}
		if (list != null && list.size() > 0) {
			applyUserIds.addAll(list);
		}
		// 4097 is the request code that ContactPicker results return under in onActivityResult;
		// the 6 and 1000 are passed as given.
		userGridAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, applyUserIds, 6, 1000, 4097);
		openApprovalGrid.setAdapter(userGridAdapter);
	}

	
	@Override
	public void onSaveSuccess(String billId) {
		super.onSaveSuccess(billId);
		/* 转化为字符串 */
		String cacheUserids=NetworkUtils.listToString(applyUserIds);  
		applyUserCache.put(applyUserCacheKey,cacheUserids);  
		logDebug(applyUserCacheKey+"==="+cacheUserids);
	}
	
	public List<String> getApplyUserIds() {
		return applyUserIds;
	}

	/**
	 * 加载申请界面最近使用的常用人
	 * @param userids
	 * @param isFromChat
	 */
	public void loadApplyUsers(String userids,boolean isFromChat) {  
		// The approval mode is read from the application each time this is called.
		int approvalMode=DaltazaApplication.getInstance().getApprovalMode();
		// Nothing is shown or loaded unless getApprovalMode() returns exactly 1.
		if(approvalMode==1){  
			openApprovalLayout.setVisibility(View.VISIBLE);  
			// Clears the old ids first, because showApplyUsers appends.
			if(applyUserIds!=null) {
				applyUserIds.clear();
			}
			if(isFromChat) {
				if(!TextUtils.isEmpty(userids)){
					// Splits the comma-separated ids and adds a "chat" prefix to each. For
					// example, "12,34" becomes "chat12" and "chat34", and buildBill later removes
					// the prefix.
					String[] preUserIds=userids.split(",");  
					for (int i = 0; i < preUserIds.length; i++) {  
						preUserIds[i]="chat"+preUserIds[i];  
					}
					showApplyUsers(Arrays.asList(preUserIds));
				}else {
					showApplyUsers(null);  
				}
			}else {
				// Otherwise the list saved by onSaveSuccess under applyUserCacheKey is shown.
				showApplyUsers(applyUserCache.getList(applyUserCacheKey));  
			}
		}
	}
}
