/*
 * Backs the physical-examination expense form: examination date, examined person, examination type
 * and organization, on top of the shared cost form in CostFormFragment. Date clicks go through a
 * date-only dialog, the person and organization rows through text-input screens read back in
 * onActivityResult, and the type row through a chooser fed with synced static data whose pick
 * comes back through onSuccess. fillDetail restores a saved record, then resolves the type name
 * asynchronously from the static data. onRefresh sends the date, person, type id and organization
 * to saveCheckBasebillDefault.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.StaticDataRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;
import java.util.List;

/**
 * 类说明:体检费用
 */

public class PhysicalExaminationFragment extends CostFormFragment implements HttpRequest.ResponseCallback, DateTimeDialog.OnDateSetListener {

    @FieldIndex(index = R.id.ll_physical_examination_date)
    private View dateLayout;
    @FieldIndex(index = R.id.tv_physical_examination_date)
    private TextView dateText;
    @FieldIndex(index = R.id.ll_physical_examination_people)
    private View peopleLayout;
    @FieldIndex(index = R.id.tv_physical_examination_people)
    private TextView peopleText;
    @FieldIndex(index = R.id.ll_physical_examination_type)
    private View typeLayout;
    @FieldIndex(index = R.id.tv_physical_examination_type)
    private TextView typeText;
    @FieldIndex(index = R.id.ll_physical_examination_organization)
    private View organizationLayout;
    @FieldIndex(index = R.id.tv_physical_examination_organization)
    private TextView organizationText;

    private DateTimeDialog dateTimeDialog;

    private Date examDate;

    /**
     * Holds the chosen examination type id, with -1 meaning none chosen, which checkInvoiceAmount
     * and canSubmit test for.
     */
    private int selectedType = -1;

    /**
     * Set by fillDetail; onRefresh in EDIT mode reads its id, so that mode needs a loaded record.
     */
    private ExpensesDetail expensesDetail;

    /**
     * True once static data has been handed to the type chooser, and reset only by the Runnable
     * passed to createChooseCallback; while true, further data from the sync is ignored.
     */
    private boolean typePending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_physical_examination_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // The person row starts with the current user's remark; fillDetail or a text-input result
        // can replace it later.
        User user = UserRepository.getInstance(getBaseActivity()).getCurrentUser();
        if (user != null) {
            peopleText.setText(user.getRemark());
        }

        // Examination date carries no time of day and is shown with dateFormat.
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);

        dateLayout.setClickable(isEditable());
        peopleLayout.setClickable(isEditable());
        typeLayout.setClickable(isEditable());
        organizationLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);

        dateTimeDialog.setOnDateSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case 17:
                peopleText.setText(getResultText(data));
                break;
            case 22:
                organizationText.setText(getResultText(data));
                break;
            default:
                break;
        }
    }

    @Override
    public void fillDetail(ExpensesDetail expensesDetail) {
        super.fillDetail(expensesDetail);
        this.expensesDetail = expensesDetail;
        // The type id is set at once, so onRefresh and canSubmit see it even if the static-data
        // lookup below never finds a match; only the label waits for that lookup.
        this.selectedType = expensesDetail.getChCheckType();
        long checkDate = expensesDetail.getChCheckDate();
        // A stored date of 0 or less leaves examDate unset.
        if (checkDate > 0) {
            examDate = new Date(checkDate);
            dateText.setText(CommonConstants.dateFormat.format(examDate));
        }
        peopleText.setText(expensesDetail.getChCheckUser());
        organizationText.setText(expensesDetail.getChCompany());

        // Loading is asynchronous, and a failure is ignored, which leaves typeText empty while
        // selectedType still holds the stored id.
        StaticDataRepository.getInstance(getBaseActivity()).loadData(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                applyExamination((StaticData) o);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            public void applyExamination(StaticData staticData) {
                if (staticData == null) {
                    return;
                }
                List<StaticData.PhysicalExaminationBean> physicalExamination = staticData.getPhysicalExamination();
                if (physicalExamination != null) {
                    for (StaticData.PhysicalExaminationBean physicalExaminationBean : physicalExamination) {
                        // Each bean whose id equals the stored type sets the label; with no match
                        // the label stays unchanged.
                        if (physicalExaminationBean.getId() == selectedType) {
                            setExamination(physicalExaminationBean);
                        }
                    }
                }
            }
        });


    }

    /**
     * Keeps the id and the shown name of the type in step; used both by the chooser result and by
     * fillDetail's lookup.
     */
    public void setExamination(StaticData.PhysicalExaminationBean examination) {
        this.selectedType = examination.getId();
        typeText.setText(examination.getName());
    }

    @Override
    public void onSuccess(Object expensesItem) {
        // The chooser returns one PhysicalExaminationBean, the callback having been given the list
        // from getPhysicalExamination.
        setExamination((StaticData.PhysicalExaminationBean) expensesItem);
    }

    @Override
    public void onFailure(int code, String msg) {
        onError(code, msg);
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);

        switch (view.getId()) {
            case R.id.ll_physical_examination_date:
                dateTimeDialog.setTitle(R.string.lable_physical_examination_date);
                dateTimeDialog.setDate(examDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_physical_examination_people:
                // 17 and 22 are the request codes that onActivityResult matches to fill the person
                // and organization rows.
                showTipDialog(R.string.lable_physical_examination_people, R.string.hint_please_input_physical_examination_people,
                        getText2(peopleText), null, 17);
                break;
            case R.id.ll_physical_examination_organization:
                showTipDialog(R.string.lable_physical_examination_organization, R.string.hint_please_input_physical_examination_organization,
                        getText2(organizationText), null, 22);
                break;
            case R.id.ll_physical_examination_type:

                // Links the type chooser's result back to this fragment's onSuccess and onFailure;
                // the Runnable clears typePending so the next sync can show the chooser again.
                final HttpRequest.HttpCallback callback = getBaseActivity().createChooseCallback(this, new Runnable() {
                    @Override
                    public void run() {
                        typePending = false;
                    }
                });
                StaticDataRepository.getInstance(getBaseActivity()).syncData(new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        applyTypes((StaticData) o);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }

                    public void applyTypes(StaticData staticData) {
                        // Guards against handing data to the chooser a second time before the
                        // Runnable resets the flag.
                        if (typePending) {
                            return;
                        }
                        callback.onSuccess(staticData.getPhysicalExamination());
                        typePending = true;
                    }
                });

                break;
            default:
                break;

        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date day, Date time, String dayText, String timeText) {
        // Only the day is kept; the time arguments are ignored because the dialog is set to DATE.
        examDate = day;
        dateText.setText(CommonConstants.dateFormat.format(day));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Sent as epoch milliseconds, with 0 when no date is set.
        long examDate = this.examDate != null ? this.examDate.getTime() : 0;
        getLoadingDialog(getBaseActivity()).show();
        if (getMode() == CostFormFragment.EditMode.CREATE) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCheckBasebillDefault(buildRequestJson(), examDate, getText2(peopleText), selectedType, getText2(organizationText),
                    createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveCheckBasebillDefault(buildRequestJson(), expensesDetail.getId(), examDate, getText2(peopleText), selectedType, getText2(organizationText),
                    createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Shows at most one toast, for the first missing field in the order date, person, type;
        // canSubmit checks the same three.
        if (examDate == null) {
            showToast(R.string.toast_please_choose_physical_examination_date);
        } else if (TextUtils.isEmpty(getText2(peopleText))) {
            showToast(R.string.toast_please_set_physical_examination_people);
        } else if (selectedType == -1) {
            showToast(R.string.toast_please_choose_physical_examination_type);
        }
    }

    @Override
    public boolean canSubmit() {
        return super.canSubmit() && examDate != null && !TextUtils.isEmpty(getText2(peopleText)) && selectedType != -1;
    }

    @Override
    public void onAmountChanged(double rate, double max, Currency currency) {
        super.onAmountChanged(rate, max, currency);
        // A max of 0 never flags the amount; rate 120 against max 100 sets the over-standard mark,
        // and rate 100 against max 100 does not.
        setOverStandard(max != 0 && rate > max);
    }
}
