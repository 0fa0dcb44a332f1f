/*
 * Screen for creating, viewing, editing or deleting one train booking entry, backed by a
 * TravelBookDetail sent to TravelBookApi. initData reads the uuid and status extras, and onCreate
 * then loads the stored entry when status is not -1, filling the form through fillFromDetail. Each
 * field row opens a picker dialog, or a child screen whose result comes back through
 * onActivityResult under a request code. save copies the form state into the shared detail
 * instance and posts it, and the activity's own onSuccess and onFailure handle the reply. The
 * current user's travel seat level decides whether the chosen seat is flagged as over standard.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Standard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AmountKeyboardDialog;

import java.util.Date;
import java.util.List;

public class TrainBookingActivity extends BaseActivity implements View.OnClickListener, HttpRequest.HttpCallback<String>, DateTimeDialog.OnDateSetListener, AmountKeyboardDialog.AmountConfirmListener, AmountKeyboardDialog.AmountChangeListener {

    private DateTimeDialog dateDialog;
    private AmountKeyboardDialog currencyDialog;
    private IOSDialog cancelDialog, deleteDialog;

    private LinearLayout successLayout, addLayout, deleteLayout, gotoTrainLayout, personInfoLayout, chooseInfoLayout;
    private TextView passengerView, identityCardView, telView, etdView, dCityView, aCityView, trainNumberView,
            seatLevelView, priceView, remarkView, foldView, standardRightView, outStandardView;

    /**
     * Starts as an empty entry for new bookings and is replaced by the server copy once
     * detailCallback succeeds, so later saves send that loaded instance back.
     */
    private TravelBookDetail detail = new TravelBookDetail();

    private TravelBookApi travelApi;
    private User user;
    private Date departureDate;
    private String startCityName;
    private String startCityCode;
    private String toCityCode;
    private String toCityName;
    private String seatLevelName;
    private String seatLevelCode;
    private double price;
    private Currency currency;
    private List<Currency> currencies;
    /**
     * isReadOnly is true for statuses 1, 2 and 3. addAnother is set by the add button and makes a
     * successful save clear the form instead of closing the screen.
     */
    private boolean isReadOnly, addAnother = false;
    private String uuid;
    /**
     * Holds -1 when the intent carries no status, which this class treats as a new entry with
     * nothing to load.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_booking);

        setTitle(R.string.title_train_booking);
        setBackText(R.string.back);
        // status and travelApi are read here, so initData must already have set them from the
        // intent before this line runs; otherwise status is 0 and a load is attempted.
        if (status != -1) {
            travelApi.getDetail(uuid, detailCallback);
        }
        // Read-only entries get no right button; only editable ones can jump to ticket search from
        // here.
        if (status == 1 || status == 2 || status == 3) {
            isReadOnly = true;
        } else {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_train_tickets);
        }
        //更新出差标准
        DaltazaApi.getInstance(this).refreshTravelStandard(new HttpRequest.HttpCallback<List<Standard>>() {
            @Override
            public void onSuccess(List<Standard> o) {
                onStandardsLoaded(o);
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            public void onStandardsLoaded(List<Standard> standards) {
                // The log shows the level held before loadUser re-reads the user, so it can differ
                // from the refreshed value.
                log("update standard after get the standard, Seat level = " + user.getTravelSeatLevel());
                loadUser();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        dateDialog = new DateTimeDialog(context);
        currencyDialog = new AmountKeyboardDialog(this);
        cancelDialog = new IOSDialog(context);
        deleteDialog = new IOSDialog(context);

        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a click coming from cancelDialog itself closes the screen; the negative
                // button just dismisses it.
                if (dialog == cancelDialog) {
                    finish();
                }
            }
        });
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        addLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoTrainLayout = (LinearLayout) findViewById(R.id.llGotoTrain);
        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);
        passengerView = (TextView) findViewById(R.id.tv_passenger);
        identityCardView = (TextView) findViewById(R.id.tv_identity_cards);
        telView = (TextView) findViewById(R.id.tv_tel);
        etdView = (TextView) findViewById(R.id.tv_ETD);
        dCityView = (TextView) findViewById(R.id.tv_DCity);
        aCityView = (TextView) findViewById(R.id.tv_ACity);
        trainNumberView = (TextView) findViewById(R.id.tv_train_number);
        seatLevelView = (TextView) findViewById(R.id.tv_seat_level);
        priceView = (TextView) findViewById(R.id.tv_price);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        foldView = (TextView) findViewById(R.id.tvFold);
        standardRightView = (TextView) findViewById(R.id.tv_train_booking_standard_right);
        outStandardView = (TextView) findViewById(R.id.tv_train_booking_out_standard);
    }

    @Override
    public void onBackPressed() {
        // In editable mode, back asks for confirmation first because unsaved form input would be
        // lost; read-only screens close at once.
        if (!isReadOnly) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On delete success deleteCallback finishes without setResult, unlike a save.
                travelApi.deleteDetail(uuid, deleteCallback);
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        // uuid and status must be read before setExpandState and before onCreate uses them to
        // decide whether to load and lock the form.
        uuid = getIntent().getStringExtra("uuid");
        status = getIntent().getIntExtra("status", -1);

        TravelUtils.setExpandState(status, successLayout, addLayout, deleteLayout, gotoTrainLayout, personInfoLayout, foldView, chooseInfoLayout);

        travelApi = TravelBookApi.getInstance(context);
        // Fills the passenger rows and the standard label from the locally stored user before any
        // server refresh arrives.
        loadUser();
        dateDialog.initDate();
        // May return null, in which case the price row shows a toast instead of opening the amount
        // keyboard.
        currencies = TravelUtils.getCnyCurrencyList(this);
    }

    private void loadUser() {
        user = UserRepository.getInstance(context).getCurrentUser();
        passengerView.setText(user.getNickname());
        identityCardView.setText(user.getIdCard());
        telView.setText(user.getMobile());
        showSeatLevel();
    }

    /**
     * 显示出差标准
     */
    private void showSeatLevel() {
        // Levels 1 to 3 map to a label; any other value, including 0, gives null and shows the
        // no-standard text.
        String s = seatLevelName(user.getTravelSeatLevel());
        if (!TextUtils.isEmpty(s)) {
            standardRightView.setText(s);
        } else {
            standardRightView.setText(R.string.lable_none_standard);
        }
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        dateDialog.setOnDateSetListener(this);
        currencyDialog.setAmountChangeListener(this);
        currencyDialog.setAmountConfirmListener(this);
        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label between spread and retract while the next line flips the
                // optional section, so both stay in step as long as they start matched.
                foldView.setText(textOf(foldView).equals(getString(R.string.lable_spread)) ? getString(R.string.lable_retract) : getString(R.string.lable_spread));
                chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Action buttons are handled first; in editable mode every click then also falls through
        // to onFieldClick, which ignores ids it does not list.
        switch (v.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_save2:
                save();
                break;
            case R.id.tv_add:
                // Set before save so onSaved knows to reset the form; onFailure clears it again.
                addAnother = true;
                save();
                break;
            case R.id.tv_delete:
                deleteDialog.show();
                break;
            case R.id.llGotoTrain:
                // Uses the id of the loaded detail, which is null-backed only when the detail was
                // never loaded.
                travelApi.getCtripToken(detail.getId(), tokenCallback);
                break;
            default:
                break;
        }
        if (isReadOnly) {
            return;
        }
        onFieldClick(v);
    }

    /**
     * The request codes used here (27, 41, 46, 58, 59) must match the cases in onActivityResult,
     * which routes each returned value to its field.
     */
    private void onFieldClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ETD:
                dateDialog.setTitle(R.string.title_choose_departure_time);
                // Passing the current departureDate reopens the picker on the last chosen time; it
                // is null until a date is set or loaded.
                dateDialog.setDate(departureDate);
                dateDialog.show();
                break;
            case R.id.rl_DCity:
                startForResult(ChooseCityActivity.class, 46);
                break;
            case R.id.rl_ACity:
                startForResult(ChooseCityActivity.class, 58);
                break;
            case R.id.rl_train_number:
                EditActivityLauncher.startEdit(this, R.string.lable_train_number, R.string.hint_please_input_train_number,
                        textOf(trainNumberView), null, 20, 41);
                break;
            case R.id.rl_seat_level:
                startForResult(TrainSeatLevelActivity.class, 59);
                break;
            case R.id.rl_remark:
                startEditActivity(R.string.lable_remark, R.string.hint_please_input_remark_200, textOf(remarkView), 200, 27);
                break;
            case R.id.rl_price:
                if (currencies == null) {
                    showToast(getString(R.string.toast_not_set_cny_currency));
                    break;
                }
                // Only the first currency of the list is offered, so the amount is always entered
                // in that one currency.
                currencyDialog.setCurrencies(new Currency[]{currencies.get(0)});
                currencyDialog.setAmount(price);
                currencyDialog.showAboveView(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or results without data leave every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 27:
                remarkView.setText(getEditResult(data));
                break;
            case 41:
                String s = getInputResult(data);
                if (TextUtils.isEmpty(s)) {
                    trainNumberView.setText("");
                    trainNumberView.setHint(getString(R.string.hint_please_input));
                } else {
                    int maxLength = 20;
                    // Keeps at most 20 characters; a 25-character entry is stored as its first 20.
                    trainNumberView.setText(s.length() > maxLength ? s.substring(0, maxLength) : s);
                }
                break;
            case 46:
                startCityName = data.getStringExtra("name");
                startCityCode = data.getStringExtra("code");
                dCityView.setText(startCityName);
                break;
            case 58:
                toCityName = data.getStringExtra("name");
                toCityCode = data.getStringExtra("code");
                aCityView.setText(toCityName);
                break;
            case 59:
                seatLevelName = data.getStringExtra("name");
                seatLevelCode = data.getStringExtra("code");
                int levelTag = data.getIntExtra("travelLevel", 0);
                seatLevelView.setText(seatLevelName);
                log("levelTag====" + levelTag);
                // A user level of 0 means no standard, so nothing is flagged. With user level 1
                // and a picked levelTag of 2, 0 < 1 < 2 holds and the over-standard notice is
                // shown; save later sends this visibility as ifBeyondStandard.
                boolean outStandard = user.getTravelSeatLevel() > 0 && user.getTravelSeatLevel() < levelTag;
                outStandardView.setVisibility(outStandard ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void save() {
        if (!validateForm()) return;

        // Compares the displayed city names, so picking the same name for both ends is rejected
        // even if the codes differ.
        if (textOf(aCityView).equals(textOf(dCityView))) {
            showToast(getString(R.string.toast_city_choose_error_tips));
            return;
        }
        // Safe to dereference only because validateForm has already required a non-empty departure
        // text, which is set together with departureDate.
        detail.setStartTime(departureDate.getTime());
        detail.setStartCity(startCityName);
        detail.setStartCityCode(startCityCode);
        detail.setToCity(toCityName);
        detail.setToCityCode(toCityCode);
        detail.setPositionLevelName(seatLevelName);
        detail.setPositionLevelCode(seatLevelCode);
        // An empty price text means either nothing was entered or 0 was confirmed, and both send a
        // price of 0.
        if (!TextUtils.isEmpty(textOf(priceView))) {
            detail.setPrice(price);
        } else {
            detail.setPrice(0);
        }
        if (!TextUtils.isEmpty(textOf(remarkView))) {
            detail.setRemark(textOf(remarkView));
        } else {
            detail.setRemark(null);
        }
        if (!TextUtils.isEmpty(textOf(trainNumberView))) {
            detail.setTrainsNo(textOf(trainNumberView));
        } else {
            detail.setTrainsNo(null);
        }
        detail.setIfBeyondStandard(outStandardView.getVisibility() == View.VISIBLE);
        // The progress dialog is closed by onSaved or onFailure, whichever the request ends in.
        createProgressDialog(this, R.string.lable_save_ing).show();
        travelApi.saveDetail(detail, this);
    }

    /**
     * Toasts only the first missing or invalid field, in the order departure time, arrival city,
     * departure city, seat level, expiry; the return value repeats the same checks.
     * Short-circuiting means departureDate is only tested once the departure text is non-empty.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(textOf(etdView))) {
            showToast(getString(R.string.toast_please_set_ETD));
        } else if (TextUtils.isEmpty(textOf(aCityView))) {
            showToast(getString(R.string.toast_please_set_ACity));
        } else if (TextUtils.isEmpty(textOf(dCityView))) {
            showToast(getString(R.string.toast_please_set_DCity));
        } else if (TextUtils.isEmpty(textOf(seatLevelView))) {
            showToast(getString(R.string.toast_please_set_seat_level));
        } else if (TravelUtils.isExpired(departureDate)) {
            showToast(R.string.toast_now_time_unbefore);
        }
        return !TextUtils.isEmpty(textOf(etdView))
                && !TextUtils.isEmpty(textOf(aCityView))
                && !TextUtils.isEmpty(textOf(dCityView))
                && !TextUtils.isEmpty(textOf(seatLevelView))
                && !TravelUtils.isExpired(departureDate);
    }

    @Override
    public void onDateSet(DatePicker picker, Date date, Date maxDate, String maxText, String minText) {
        departureDate = date;
        // The text and departureDate are set together so validation of the text implies a usable
        // date.
        etdView.setText(CommonConstants.minuteFormat.format(date));
    }

    @Override
    public void onAmountChanged(Currency currency, CharSequence integerPart, CharSequence decimalPart) {

    }

    @Override
    public void onAmountConfirmed(Currency currency, double money) {
        this.currency = currency;
        this.price = money;
        // Zero clears the text so save treats the price as unset; any other amount is shown
        // formatted and colored, followed by the currency code.
        if (money == 0) {
            priceView.setText(null);
        } else {
            String s = CommonConstants.moneyFormat.format(money);
            SpannableString string = new SpannableString(s);
            String color = "#ed68e9";
            string.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(string);
            priceView.append(" " + this.currency.getCode());
        }
    }

    private HttpRequest.HttpCallback<CtripToken> tokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken o) {
            onTokenReceived(o);
        }

        @Override
        public void onFailure(int code, String msg) {
            // Only these two codes open the not-opened screen. Other failures show their
            // message.
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            } else {
                showToast(msg);
            }
        }

        public void onTokenReceived(CtripToken token) {
            // Only a status 2 entry with no approval order number goes through TravelUtils; every
            // other case opens the in-app browser directly on the train search page.
            if (status == 2 && token.getApprovalOrderNo() == null) {
                TravelUtils.openCtripBrowser(TrainBookingActivity.this, token, "TrainSearch", travelApi);
            } else {
                Intent intent = new Intent(context, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "TrainSearch");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onSuccess(String s) {
        onSaved(s);
    }

    /**
     * Also serves as the activity's save callback. With addAnother the screen stays open and the
     * same detail instance is kept for the next save; otherwise RESULT_OK tells the caller the
     * entry changed.
     */
    public void onSaved(String s) {
        dismissProgressDialog();
        showToast(s);
        if (addAnother) {
            addAnother = false;
            resetForm();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clears the visible fields and price, but not the stored city, seat and date fields;
     * validateForm checks the views, so each value must be picked again before the next save goes
     * through.
     */
    private void resetForm() {
        etdView.setText("");
        etdView.setHint(getString(R.string.hint_required));
        dCityView.setText("");
        dCityView.setHint(getString(R.string.hint_required));
        aCityView.setText("");
        aCityView.setHint(getString(R.string.hint_required));

        trainNumberView.setText("");
        trainNumberView.setHint(getString(R.string.hint_please_input));

        seatLevelView.setText("");
        seatLevelView.setHint(getString(R.string.hint_required));

        priceView.setText("");
        priceView.setHint(getString(R.string.hint_please_input));
        price = 0;

        remarkView.setText("");
        remarkView.setHint(getString(R.string.hint_please_input));

        outStandardView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int code, String msg) {
        dismissProgressDialog();
        // Clearing the flag stops a failed add-another save from resetting the form on a later,
        // plain save.
        addAnother = false;
        Log.i("xmh", code + msg);
        showToast(msg);
    }

    private HttpRequest.HttpCallback<String> deleteCallback = new HttpRequest.HttpCallback<String>() {

        @Override
        public void onSuccess(String o) {
            onDeleted(o);
        }

        @Override
        public void onFailure(int code, String msg) {
            showToast(msg);
        }

        public void onDeleted(String message) {
            showToast(message);
            finish();
        }
    };

    private HttpRequest.HttpCallback<TravelBookDetail> detailCallback = new HttpRequest.HttpCallback<TravelBookDetail>() {

        @Override
        public void onSuccess(TravelBookDetail o) {
            onDetailLoaded(o);
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.i("xmh", code + msg);
            showToast(msg);
            // A failed load closes the screen rather than showing an empty form for an existing
            // entry.
            finish();
        }

        public void onDetailLoaded(TravelBookDetail bookDetail) {
            detail = bookDetail;
            fillFromDetail();
        }
    };

    /**
     * Restores both the view texts and the fields that save reads, so saving an unchanged loaded
     * entry sends the same values back. A price of 0 leaves the price row empty, matching
     * onAmountConfirmed.
     */
    private void fillFromDetail() {
        Date d = new Date(detail.getStartTime());
        String s = CommonConstants.minuteFormat.format(d);
        etdView.setText(s);
        departureDate = d;
        dCityView.setText(detail.getStartCity());
        startCityName = detail.getStartCity();
        startCityCode = detail.getStartCityCode();
        aCityView.setText(detail.getToCity());
        toCityName = detail.getToCity();
        toCityCode = detail.getToCityCode();
        trainNumberView.setText(detail.getTrainsNo());
        seatLevelView.setText(detail.getPositionLevelName());
        seatLevelName = detail.getPositionLevelName();
        if (detail.getPrice() != 0) {
            String s1 = CommonConstants.moneyFormat.format(detail.getPrice());
            SpannableString spannableString = new SpannableString(s1);
            String color = "#ed68e9";
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);
            // The suffix uses the currency code stored on the detail, while the currency field
            // stays unset until the user confirms a new amount.
            priceView.append(" " + detail.getCurrencyCode());
            price = detail.getPrice();
        }
        seatLevelCode = detail.getPositionLevelCode();
        price = detail.getPrice();
        remarkView.setText(detail.getRemark());
        outStandardView.setVisibility(detail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRightBtnClick(View v) {
        // Editable screens request a token without an id; read-only ones pass the loaded detail's
        // id.
        travelApi.getCtripToken(!isReadOnly ? null : detail.getId(), tokenCallback);
    }

    /**
     * Returns null for any level other than 1, 2 or 3; showSeatLevel relies on that to show the
     * no-standard label.
     */
    private String seatLevelName(int data) {
        String sl = null;
        if (data == 1) {
            sl = getResources().getString(R.string.lable_base_level);
        } else if (data == 2) {
            sl = getResources().getString(R.string.lable_nice_level);
        } else if (data == 3) {
            sl = getResources().getString(R.string.lable_business_level);
        }
        return sl;
    }
}
