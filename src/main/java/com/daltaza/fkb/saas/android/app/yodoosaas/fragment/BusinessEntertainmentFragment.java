/*
 * Business entertainment cost form built on CostFormFragment, adding a date, a total head count
 * and a participants text. The date comes from a DateTimeDialog, while the head count and
 * participants come from input dialogs whose results return through onActivityResult under request
 * codes 65535 and 0. The head count feeds onAmountChanged, which stores the last amount and limit
 * and marks the form over standard when the amount per person exceeds the limit. onRefresh sends
 * the extra fields along with the base request, creating or editing depending on the mode.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 商务招待
 * 
 */
public class BusinessEntertainmentFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

	@FieldIndex(index = R.id.ll_date)
	private View dateLayout;
	@FieldIndex(index = R.id.ll_total_people)
	private View totalPeopleLayout;
	@FieldIndex(index = R.id.ll_participant)
	private View participantLayout;
	@FieldIndex(index = R.id.tv_date)
	private TextView dateText;
	@FieldIndex(index = R.id.tv_total_people)
	private TextView totalPeopleText;
	@FieldIndex(index = R.id.tv_participant)
	private TextView participantText;

	/**
	 * The latest amount and limit from onAmountChanged are kept so that a new head count can rerun
	 * the check without them.
	 */
	private double limit, lastAmount;
	private DateTimeDialog dateDialog;
	private Date date;
	/**
	 * Set by fillDetail; its id identifies the record when saving in edit mode.
	 */
	private ExpensesDetail expense;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_business_entertainment, container, false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		dateDialog = new DateTimeDialog(getBaseActivity());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
		// Date and head count are tappable only when editable; participants stay tappable in both
		// modes, and handleClick chooses between an input dialog and EditActivityLauncher.
		dateLayout.setClickable(isEditable());
		totalPeopleLayout.setClickable(isEditable());
		participantLayout.setClickable(true);
	}

	@Override
	public void initStatus(Bundle savedInstanceState) {
		super.initStatus(savedInstanceState);
		dateDialog.setOnDateSetListener(this);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {
        case 0:
            String participant = getResultText(data);
            participantText.setText(participant);
            break;
        case 65535:
            String total = getResultText(data);
            // A zero head count, such as "0" or "0.0", is refused with a toast and the old value
            // is kept. Any other value is stored, and the over-standard check reruns with the last
            // amount and limit and no currency.
            if (!TextUtils.isEmpty(total) && Double.valueOf(total) == 0) {
                showToast(R.string.toast_total_people_is_0);
            } else {
                totalPeopleText.setText(total);
                onAmountChanged(lastAmount, limit, null);
            }
            break;
        default:
            break;
        }
    }

	@Override
	public void fillDetail(ExpensesDetail detail) {
		super.fillDetail(detail);
		expense = detail;
		long beDate = detail.getBeDate();
		// Only a positive timestamp sets the date; 0 leaves date as it was.
		if (beDate > 0) {
			date = new Date(beDate);
			dateText.setText(CommonConstants.dateFormat.format(date));
		}
		totalPeopleText.setText(String.valueOf(detail.getBePersons()));
		participantText.setText(detail.getBeJoinPersons());
	}

	@Override
	public void handleClick(View v) {
		super.handleClick(v);
		switch (v.getId()) {
		case R.id.ll_date:
			dateDialog.setTitle(R.string.title_choose_date);
			dateDialog.setDate(date);
			dateDialog.show();
			break;
		case R.id.ll_total_people:
			// Request code 65535 is the one onActivityResult matches for the head count.
			showTipDialog(R.string.title_total_people, R.string.hint_please_input_total_people, getText2(totalPeopleText), InputType.TYPE_CLASS_NUMBER, 65535);
			break;
		case R.id.ll_participant:
			if (isEditable()) {
				showTipDialog(R.string.title_participant, R.string.hint_please_input_participant, getText2(participantText), null, 0);
        	} else {
        		EditActivityLauncher.startEdit(getBaseActivity(), R.string.title_participant, R.string.hint_please_input_participant, getText2(participantText));
        	}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		String total = getText2(totalPeopleText);
		String participant = getText2(participantText);
		// An unset date is sent as 0.
		long beDate = date != null ? date.getTime() : 0;
		showProgress(getBaseActivity()).show();
		// Edit mode also sends the id of the detail given to fillDetail.
		if (getMode() == EditMode.CREATE) {
			DaltazaSaasApi.getInstance(getBaseActivity()).saveEntertainmentBasebill(buildRequestJson(), beDate, total, participant, createExpensesListCallback());
		} else if (getMode() == EditMode.EDIT) {
			DaltazaSaasApi.getInstance(getBaseActivity()).saveEntertainmentBasebill(buildRequestJson(), expense.getId(), beDate, total, participant, createExpensesListCallback());
		}
	}

	@Override
	public void checkInvoiceAmount() {
		super.checkInvoiceAmount();
		String total = getText2(totalPeopleText);
		// At most one toast is shown, and a missing date takes precedence over a missing head
		// count.
		if (date == null) {
			showToast(R.string.toast_please_choose_date);
		} else if (TextUtils.isEmpty(total)) {
			showToast(R.string.toast_please_set_total_people);
		}
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date today, String curTxt, String maxTxt) {
		this.date = date;
		dateText.setText(CommonConstants.dateFormat.format(date));
	}

	@Override
	public boolean canSubmit() {
		String total = getText2(totalPeopleText);
		// Adds a chosen date and a non-empty head count to the base submit rules.
		return super.canSubmit() && (date != null) && !TextUtils.isEmpty(total);
	}

	@Override
	public void onAmountChanged(double localAmount, double limitAmount, Currency currency) {
		super.onAmountChanged(localAmount, limitAmount, currency);
		limit = limitAmount;
		lastAmount = localAmount;
		String total = getText2(totalPeopleText);
		// An empty head count counts as 0 people.
		double totalPersons = TextUtils.isEmpty(total) ? 0 : Double.valueOf(total);
		setMaxRatio(totalPersons);
		// Flags only when both limit and head count are non-zero and the amount per person exceeds
		// the limit: 900 over 4 people is 225, above a limit of 200, so it is flagged, while 800
		// over 4 is exactly 200 and is not.
		setOverStandard(limitAmount != 0 && totalPersons != 0 && localAmount / totalPersons > limitAmount);
	}

}
