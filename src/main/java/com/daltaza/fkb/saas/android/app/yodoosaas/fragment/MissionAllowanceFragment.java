/*
 * Runs the posting-allowance form. One DateTimeDialog picks the two dates, and ChooseCityActivity
 * picks the home and posting cities under request codes 54 and 55. Each date or city change goes
 * through updateDays or onActivityResult into onAmountChanged. The fields days, cityLevel and
 * amount are kept so that every later change re-runs the over-standard check with the current
 * values. fillDetail restores a saved entry into the same fields, and onRefresh sends them to the
 * server, adding the detail's id only in EDIT mode.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseCityActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

/**
 * 驻外补助: the stay's first and last day, the home city and the city of the posting. The days
 * are the calendar days from the first to the last day; the posting city's level picks the
 * standard a day. Saved through saveBusinessSubsidyBasebill (type 7).
 */
public class MissionAllowanceFragment extends CostFormFragment implements DateTimeDialog.OnDateSetListener {

    /**
     * The row views are the tap targets switched on in initListener; the TextView beside each row
     * shows the chosen value.
     */
    @FieldIndex(index = R.id.ll_starting_time)
    private View startLayout;
    @FieldIndex(index = R.id.tv_starting_time)
    private TextView startText;
    @FieldIndex(index = R.id.ll_up_to_the_time)
    private View endLayout;
    @FieldIndex(index = R.id.tv_up_to_the_time)
    private TextView endText;
    @FieldIndex(index = R.id.ll_origin)
    private View originLayout;
    @FieldIndex(index = R.id.tv_origin)
    private TextView originText;
    @FieldIndex(index = R.id.ll_travel_sites)
    private View siteLayout;
    @FieldIndex(index = R.id.tv_travel_sites)
    private TextView siteText;
    @FieldIndex(index = R.id.tv_mission_days)
    private TextView daysText;

    /**
     * One dialog serves both date rows, so clickedView records which row opened it and onDateSet
     * uses that to pick the date to set.
     */
    private DateTimeDialog dateDialog;
    private View clickedView;
    private Date startDate;
    private Date endDate;
    /**
     * Codes come from ChooseCityActivity or the saved detail and are sent as they are; only
     * siteCode is required for submission.
     */
    private String originCode;
    private String siteCode;
    /** The city level of the posting, the standard's day index. */
    private int cityLevel;
    /**
     * Stays 0 while either date is missing or the end is before the start, and it is the divisor
     * in the over-standard check.
     */
    private int days;
    /**
     * The last amount given to onAmountChanged, reused when a date or city change re-runs the
     * check without a new amount.
     */
    private double amount;
    /**
     * Held only to supply its id when saving in EDIT mode.
     */
    private ExpensesDetail detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mission_allowance, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created here because initListener and initStatus configure this dialog and so rely on
        // initData having run first.
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        // Each row takes taps only while the form is editable.
        startLayout.setClickable(isEditable());
        endLayout.setClickable(isEditable());
        originLayout.setClickable(isEditable());
        siteLayout.setClickable(isEditable());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        super.initStatus(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Recorded for every click, including ones the switch ignores; only the two date rows lead
        // on to onDateSet.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_starting_time:
                dateDialog.setTitle(R.string.lable_starting_time);
                dateDialog.setDate(startDate);
                dateDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateDialog.setTitle(R.string.lable_up_to_the_time);
                // The end picker opens on the end date, else on the start date, so after picking a
                // start on the 3rd it opens on the 3rd.
                dateDialog.setDate(endDate != null ? endDate : startDate);
                dateDialog.show();
                break;
            case R.id.ll_origin:
                // The request codes 54 and 55 tell onActivityResult which city the result fills.
                openActivityForResult(ChooseCityActivity.class, 54);
                break;
            case R.id.ll_travel_sites:
                openActivityForResult(ChooseCityActivity.class, 55);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date date, Date time, String dateText, String timeText) {
        if (clickedView.getId() == R.id.ll_starting_time) {
            startDate = date;
            startText.setText(CommonConstants.dateFormat.format(date));
        } else if (clickedView.getId() == R.id.ll_up_to_the_time) {
            endDate = date;
            endText.setText(CommonConstants.dateFormat.format(date));
        }
        // The days are recounted after every pick, but while only one date is set they stay 0.
        updateDays();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result leaves the previous choice untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 54) {
            originCode = data.getStringExtra("code");
            originText.setText(data.getStringExtra("name"));
        } else if (requestCode == 55) {
            siteCode = data.getStringExtra("code");
            siteText.setText(data.getStringExtra("name"));
            // The level is the chosen city's category id; a missing city or an empty id gives
            // level 0.
            CitySortModel city = (CitySortModel) data.getSerializableExtra("city");
            cityLevel = city != null && !TextUtils.isEmpty(city.getCategoryId()) ? Integer.parseInt(city.getCategoryId()) : 0;
            // The standard for the new level is checked against the kept amount.
            onAmountChanged(amount, calculateStandardFor(cityLevel), null);
        }
    }

    @Override
    public void fillDetail(ExpensesDetail detail) {
        super.fillDetail(detail);
        this.detail = detail;
        // A stored date of 0 or below counts as unset, which leaves the date null and the text as
        // it was.
        if (detail.getStartDate() > 0) {
            startDate = new Date(detail.getStartDate());
            startText.setText(CommonConstants.dateFormat.format(startDate));
        }
        if (detail.getAbortDate() > 0) {
            endDate = new Date(detail.getAbortDate());
            endText.setText(CommonConstants.dateFormat.format(endDate));
        }
        originCode = detail.getBsStartCityCode();
        siteCode = detail.getBsBusinessCityCode();
        // Shows the cached city name where one exists, otherwise the raw code.
        originText.setText(cityName(originCode));
        siteText.setText(cityName(siteCode));
        // The level is read only if the cached posting city has a category id; otherwise cityLevel
        // keeps its current value.
        CitySortModel site = siteCode != null ? DataCache.getInstance(getBaseActivity()).loadCitySortModel(siteCode) : null;
        if (site != null && !TextUtils.isEmpty(site.getCategoryId())) {
            cityLevel = Integer.parseInt(site.getCategoryId());
        }
        // Runs after both dates are restored, so the day count and the check reflect the saved
        // entry.
        updateDays();
    }

    /** The cached city's name, else the code itself. */
    private String cityName(String code) {
        // A null code skips the cache and returns null.
        CitySortModel city = code != null ? DataCache.getInstance(getBaseActivity()).loadCitySortModel(code) : null;
        return city != null ? city.getName() : code;
    }

    /** Counts the days of the stay, both ends included, and re-runs the standard check. */
    private void updateDays() {
        // Only an ordered pair is counted: an end before the start, or a missing date, gives 0
        // days.
        days = startDate != null && endDate != null && !endDate.before(startDate) ? NetworkUtils.getDaysBetween(startDate, endDate) : 0;
        // The day count is left blank rather than showing 0.
        daysText.setText(days > 0 ? String.valueOf(days) : null);
        onAmountChanged(amount, calculateStandardFor(cityLevel), null);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getLoadingDialog(getBaseActivity()).show();
        if (getMode() == EditMode.CREATE) {
            // Both dates are dereferenced here, so they must be set when this runs; CREATE sends
            // no id and EDIT sends the detail's id.
            DaltazaSaasApi.getInstance(getBaseActivity()).saveBusinessSubsidyBasebill(buildRequestJson(), startDate.getTime(),
                    endDate.getTime(), originCode, siteCode, days, getStandardAmount(), createExpensesListCallback());
        } else if (getMode() == EditMode.EDIT) {
            DaltazaSaasApi.getInstance(getBaseActivity()).saveBusinessSubsidyBasebill(buildRequestJson(), detail.getId(), startDate.getTime(),
                    endDate.getTime(), originCode, siteCode, days, getStandardAmount(), createExpensesListCallback());
        }
    }

    @Override
    public void checkInvoiceAmount() {
        super.checkInvoiceAmount();
        // Only the first missing field is reported, checked in the order start, end, posting city.
        if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        } else if (endDate == null) {
            showToast(R.string.toast_please_choose_end_time);
        } else if (TextUtils.isEmpty(siteCode)) {
            showToast(R.string.toast_please_choose_travel_sites);
        }
    }

    @Override
    public boolean canSubmit() {
        // The home city is not required here, only both dates and the posting city.
        return super.canSubmit() && startDate != null && endDate != null && !TextUtils.isEmpty(siteCode);
    }

    @Override
    public boolean isSupported() {
        // Only an end strictly before the start is refused; equal dates pass, and both dates must
        // be non-null at this point.
        if (endDate.before(startDate)) {
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isSupported();
    }

    @Override
    public void onAmountChanged(double amount, double standard, Currency currency) {
        super.onAmountChanged(amount, standard, currency);
        // Stored after the superclass call so that later date or city changes re-check the latest
        // amount.
        this.amount = amount;
        setMaxRatio(days);
        // The standard is a day's allowance: 900 for 3 days is 300 a day, over a standard of 250.
        setOverStandard(standard != 0 && days != 0 && amount / days > standard);
    }
}
