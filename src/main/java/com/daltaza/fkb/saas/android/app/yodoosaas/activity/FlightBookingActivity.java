/*
 * Screen for creating, viewing, editing and deleting one flight booking entry, and for getting a
 * token to open CtripBrowserActivity on its flight search page. Each field row opens a picker
 * menu, a dialog or a child activity, and the results arrive in onActivityResult or in listener
 * callbacks, which update both a TextView and the matching name/code fields. save validates the
 * TextViews, copies the fields into travelBookDetail and posts it, with this activity as the
 * response callback. An intent status other than -1 loads an existing record into the form, and
 * statuses 1 to 3 make the form read-only. The chosen seat class and discount are compared with
 * the current user's travel standard to show or hide the over-standard marker.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.ResponseCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Standard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.SelectListCenterMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AmountKeyboardDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CommonAddressDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 机票预定界面
 */
public class FlightBookingActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback<String>, SelectListCenterMenu.OnItemSelectListener,
        CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateSetListener,
        AmountKeyboardDialog.AmountConfirmListener, AmountKeyboardDialog.AmountChangeListener {
    /**价格输入对话框*/
    private AmountKeyboardDialog currencyPicker;
    /**地点选择对话框*/
    private CommonAddressDialog addressDialog;
    /**选择机票等级对话框*/
    private SelectListCenterMenu classMenu;
    /**类型对话框*/
    private SelectListCenterMenu typeMenu;
    /**日期选择对话框*/
    private DateTimeDialog dateTimeDialog;
    /**编辑中取消对话框*/
    private IOSDialog cancelEditDialog;
    /**删除对话框*/
    private IOSDialog deleteDialog;
    /**
     * Display name of the flight type, mapped in initData from the intent's "tbType" extra.
     */
    private String travelBookType;
    private String departureCity;
    private String arrivalCity;
    private String airlineName;
    private String seatLevelName;
    private String flightTypeName;
    /**
     * The name and code fields are always set together by a picker result or by fillFromDetail,
     * and save copies both into the booking.
     */
    private String departureCityCode;
    private String arrivalCityCode;
    private String airlineCode;
    private String seatLevelCode;
    /**
     * Type code sent to the server; it is paired with flightTypeName and set from the type menu,
     * the intent or the loaded record.
     */
    private String productType;
    /**
     * Set by the date dialog or the loaded record; checkInput and save dereference it, so a save
     * is only possible after etdText has been filled through one of those paths.
     */
    private Date departureDate;
    private List<Currency> currencies;
    private Currency currency;
    /**
     * Amount from the keyboard dialog; 0 means no price, and the price text is then left blank.
     */
    private double price;
    /**
     * Starts empty for a new booking and is replaced by the server record in detailCallback, so
     * save mutates the loaded object.
     */
    private TravelBookDetail travelBookDetail = new TravelBookDetail();
    /**
     * Set only by the add button; onSaved then clears the form instead of finishing, and onFailure
     * resets it so a later plain save still closes the screen.
     */
    private boolean saveAndAdd = false;
    private String bookingUuid;
    /**
     * Defaults to -1 when the intent has no "status" extra, which marks a new booking that is not
     * fetched from the server.
     */
    private int bookingStatus;
    /**
     * When true, onClick stops after the action buttons and back leaves without the cancel-edit
     * confirmation.
     */
    private boolean readOnly;
    private LinearLayout successLayout;
    private LinearLayout addBottomLayout;
    private LinearLayout deleteBottomLayout;
    private LinearLayout gotoFlightLayout;
    private LinearLayout personInfoLayout;
    private LinearLayout chooseInfoLayout;
    private TextView passengerText, identityCardText, passportText, telText;
    private TextView typeText, etdText, departureCityText, arrivalCityText, airlineText, classText,
            flightText, priceText, discountText, discountHintText, remarkText, foldText;
    private TextView standardRightText, outStandardText;
    /**
     * Class rank 1 to 4 from the class menu or from the loaded seat code, and 0 when unknown;
     * updateOutStandardState compares it with the user's standard level.
     */
    private int seatLevel;
    private TravelBookApi travelBookApi;
    private User user;
    /**
     * Last clicked view; onAddressSelected reads its id to decide whether a chosen city is the
     * departure or the arrival.
     */
    private View currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This method depends on bookingStatus, bookingUuid and travelBookApi, which are only
        // assigned in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking);
        setTitle(R.string.title_flight_booking);
        setBackText(R.string.back);
        // Only an existing booking is fetched; detailCallback fills the form or finishes the
        // screen if the fetch fails.
        if(bookingStatus != -1){
            travelBookApi.getDetail(bookingUuid, detailCallback);
        }
        // Statuses 1, 2 and 3 lock the form, while other statuses, including a new booking, get
        // the right-hand button that requests a token through onRightBtnClick.
        if(bookingStatus == 1 || bookingStatus == 2 || bookingStatus == 3) {
            readOnly = true;
        }else {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_air_tickets);
        }
        // After the travel standard is refreshed, the standard line is redrawn from user; on
        // failure the text set in initData stays.
        DaltazaApi.getInstance(this).refreshTravelStandard(new HttpRequest.ResponseCallback<List<Standard>>(){

			@Override
			public void onSuccess(List<Standard> result) {
				log("update standard after get the standard.");
				refreshStandardText();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
			}
        	
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(context);
        addressDialog = new CommonAddressDialog(context);
        classMenu = new SelectListCenterMenu(context);
        typeMenu = new SelectListCenterMenu(context);
        currencyPicker = new AmountKeyboardDialog(this);
        cancelEditDialog = new IOSDialog(context);
        deleteDialog = new IOSDialog(context);
        cancelEditDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        // The positive button closes the screen and drops unsaved edits, but only when the
        // callback's dialog is cancelEditDialog.
        cancelEditDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog == cancelEditDialog) {
                    finish();
                }
            }
        });
        cancelEditDialog.setNegativeButton(R.string.btn_cancel, null);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        addBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        deleteBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoFlightLayout = (LinearLayout) findViewById(R.id.llGotoFlight);
        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);
        passengerText = (TextView) findViewById(R.id.tv_passenger);
        identityCardText = (TextView) findViewById(R.id.tv_identity_cards);
        passportText = (TextView) findViewById(R.id.tv_passport);
        telText = (TextView) findViewById(R.id.tv_tel);
        typeText = (TextView) findViewById(R.id.tv_type);
        etdText = (TextView) findViewById(R.id.tv_ETD);
        departureCityText = (TextView) findViewById(R.id.tv_DCity);
        arrivalCityText = (TextView) findViewById(R.id.tv_ACity);
        airlineText = (TextView) findViewById(R.id.tv_preferred_airline);
        classText = (TextView) findViewById(R.id.tv_class);
        flightText = (TextView) findViewById(R.id.tv_flight);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountHintText = (TextView) findViewById(R.id.tv_discount_zi);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        foldText = (TextView) findViewById(R.id.tvFold);
        standardRightText = (TextView) findViewById(R.id.tv_flight_booking_standard_right);
        outStandardText = (TextView) findViewById(R.id.tv_flight_booking_out_standard);
    }

    @Override
    public void onBackPressed() {
        if (!readOnly) {
            cancelEditDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        // Confirming the delete dialog calls the server, and deleteCallback closes the screen on
        // success.
        deleteDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                travelBookApi.deleteDetail(bookingUuid, deleteCallback);
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        travelBookType = getIntent().getStringExtra("tbType");
        if (travelBookType != null) {
            // Any tbType other than the flight01 string is treated as the second flight type, and
            // productType is chosen to match the resulting display name.
            travelBookType = travelBookType.equals(getString(R.string.flight01)) ? getString(R.string.flightType01) : getString(R.string.flightType02);
            typeText.setText(travelBookType);
            flightTypeName = travelBookType;
            productType = getString(travelBookType.equals(getString(R.string.flightType01)) ? R.string.Type01 : R.string.Type02);
        }
        bookingUuid = getIntent().getStringExtra("uuid");
        // The status read here decides the fetch and read-only handling in onCreate and the branch
        // in ctripCallback.
        bookingStatus = getIntent().getIntExtra("status", -1);
        TravelUtils.setExpandState(bookingStatus, successLayout, addBottomLayout, deleteBottomLayout, gotoFlightLayout, personInfoLayout, foldText, chooseInfoLayout);
        travelBookApi = TravelBookApi.getInstance(context);
        // Must come before refreshStandardText, which reads the user's seat level and discount
        // from user.
        loadUserInfo();
        dateTimeDialog.initDate();
        classMenu.setItems(R.array.flight_class);
        typeMenu.setItems(R.array.flight_type);
        // May be null; the price row then shows a toast instead of the amount keyboard.
        currencies = TravelUtils.getCnyCurrencyList(this);
        refreshStandardText();
    }
    
    /**
     * Shows the user's flight standard, for example the class name and formatted discount joined
     * by "/", or the none-standard label when buildDiscountText returns null or empty.
     */
    private void refreshStandardText(){
        String stdtxt = buildDiscountText(getSeatLevelName(user.getFlightSeatLevel()), user.getFlightDiscount());
        if(!TextUtils.isEmpty(stdtxt)){
            standardRightText.setText(stdtxt);
        }else{
            standardRightText.setText(R.string.lable_none_standard);
        }
    }

    private void loadUserInfo() {
        user = UserRepository.getInstance(context).getCurrentUser();
        passengerText.setText(user.getNickname());
        identityCardText.setText(user.getIdCard());
        passportText.setText(user.getPassport());
        telText.setText(user.getMobile());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSetListener(this);
        addressDialog.setAddressSelectListener(this);
        currencyPicker.setAmountChangeListener(this);
        currencyPicker.setAmountConfirmListener(this);
        classMenu.setOnItemSelectListener(this);
        // Position 0 selects the first flight type and position 1 the second, each setting both
        // the display name and the product code; any other position keeps the previous values but
        // still redraws the text and closes the menu.
        typeMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu parent, int position) {
                if (position == 0) {
                    flightTypeName = getResources().getString(R.string.flightType01);
                    productType = getResources().getString(R.string.Type01);
                } else if (position == 1) {
                    flightTypeName = getResources().getString(R.string.flightType02);
                    productType = getResources().getString(R.string.Type02);
                }
                typeText.setText(flightTypeName);
                typeMenu.dismiss();
            }
        });
        // Toggles the label between spread and retract and shows or hides the optional-information
        // block.
        foldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldText.setText(getTextString(foldText).equals(getString(R.string.lable_spread)) ? getString(R.string.lable_retract) : getString(R.string.lable_spread));
                chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stored before any branch so that onAddressSelected can later tell which city row was
        // clicked.
        currentView = v;
        // These action buttons work in read-only mode too; the same save path serves both save
        // buttons, and the add button differs only in setting saveAndAdd first.
        switch (v.getId()) {
            case R.id.tv_save:
            case R.id.tv_save2:
                save();
                break;
            case R.id.tv_delete:
                deleteDialog.show();
                break;
            case R.id.tv_add:
                saveAndAdd = true;
                save();
                break;
            case R.id.llGotoFlight:
                // Uses the id of the loaded booking, which is null-free only after detailCallback
                // has replaced travelBookDetail.
                travelBookApi.getCtripToken(travelBookDetail.getId(), ctripCallback);
                break;
        }
        // Editing rows are ignored in read-only mode, so a locked booking can only be saved,
        // deleted or opened in the browser.
        if (readOnly) {
            return;
        }
        handleFieldClick(v);
    }

    private void handleFieldClick(View v) {
        String discount;
        switch (v.getId()) {
            case R.id.rl_type:
                typeMenu.show();
                break;
            case R.id.rl_DCity:
                // The request codes used here (46 departure, 58 arrival, 45 airline, 42 flight, 43
                // discount, 27 remark) select the matching case in onActivityResult.
                startForResult(ChooseCityActivity.class, 46);
                break;
            case R.id.rl_ETD:
                dateTimeDialog.setTitle(R.string.title_choose_departure_time);
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();
                break;
            case R.id.rl_ACity:
                startForResult(ChooseCityActivity.class, 58);
                break;
            case R.id.rl_class:
                classMenu.show();
                break;
            case R.id.rl_preferred_airline:
                startForResult(ChooseAirlineActivity.class, 45);
                break;
            case R.id.rl_flight:
                EditActivityLauncher.startEdit(this, R.string.lable_flight,
                        R.string.hint_please_input_flight, getTextString(flightText), null, 20, 42);
                break;
            case R.id.rl_price:
                // Only the first currency of the list is offered, and the current price is
                // preloaded so the keyboard edits the existing amount.
                if (currencies == null) {
                    showToast(getString(R.string.toast_not_set_cny_currency));
                    return;
                }
                currencyPicker.setCurrencies(new Currency[]{currencies.get(0)});
                currencyPicker.setAmount(price);
                currencyPicker.showAboveView(v);
                break;
            case R.id.rl_discount:
                discount = getTextString(discountText);
                // The editor gets a number even when full price is shown, for example the
                // full-price label becomes "10.0" and "8.5" passes through Double.valueOf as
                // "8.5".
                if (getString(R.string.lable_full_price).equals(discount)) {
                    discount = "10.0";
                } else if (!TextUtils.isEmpty(discount)) {
                    discount = "" + Double.valueOf(discount);
                }
                startInputForResult(R.string.lable_discount, R.string.hint_please_input_discount, discount,
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 43);
                break;
            case R.id.rl_remark:
                startLongInputForResult(R.string.lable_remark, R.string.hint_please_input_remark_200,
                        getTextString(remarkText), 200, 27);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child activities and results without data leave the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String input;
        Double dDiscount;
        switch (requestCode) {
            case 45:
                airlineName = data.getStringExtra("name");
                airlineCode = data.getStringExtra("code");
                airlineText.setText(airlineName);
                break;
            case 46:
                departureCity = data.getStringExtra("name");
                departureCityCode = data.getStringExtra("code");
                departureCityText.setText(departureCity);
                break;
            case 58:
                arrivalCity = data.getStringExtra("name");
                arrivalCityCode = data.getStringExtra("code");
                arrivalCityText.setText(arrivalCity);
                break;
            case 42:
                input = getInputText(data);
                if(TextUtils.isEmpty((input))) {
                    flightText.setText("");
                    flightText.setHint(getString(R.string.hint_please_input));
                }else {
                    // Flight numbers are cut to 20 characters, and an empty result restores the
                    // hint instead.
                    flightText.setText(input.length()>20?input.substring(0, 20):input);
                }
	            break;
            case 43:
                input = getInputText(data);
                // The lone "." is rejected before parsing because Double.valueOf(".") throws
                // NumberFormatException; zero is rejected with a toast.
                if (!TextUtils.isEmpty(input) && !input.equals(".") && Double.valueOf(input) != 0) {
                    dDiscount = Double.valueOf(input);
                    // Discounts use a 10-point scale: 12 becomes the full-price label, "7.56" is
                    // cut to "7.5", "7." becomes "7.0", "8" becomes "8.0" and ".5" (dot at index
                    // 0) goes to the last branch and becomes "0.5".
                    if (dDiscount >= 10) {
                        discountText.setText(getString(R.string.lable_full_price));
                        discountHintText.setVisibility(View.GONE);
                    } else if (input.indexOf(".") > 0) {
                        if (!TextUtils.isEmpty(input.substring(input.indexOf(".") + 1))) {
                            discountText.setText(input.substring(0, input.indexOf(".") + 2));
                        } else {
                            discountText.setText(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dDiscount));
                        }
                        discountHintText.setVisibility(View.VISIBLE);
                    } else {
                        discountText.setText(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dDiscount));
                        discountHintText.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(input)) discountHintText.setVisibility(View.GONE);
                    }
                    // The over-standard marker is recomputed from the text just shown, so it
                    // always matches the displayed discount.
                    updateOutStandardState(seatLevel, discountText.getText().toString());
                } else {
                    showToast(R.string.toast_discount_0_error);
                }
                break;
            case 27:
                remarkText.setText(getLongInputText(data));
                break;

        }
    }

    private void save() {
        // checkInput shows its own toast for the first missing field, so this method only returns.
        if (!checkInput()) {
            return;
        }
        // Cities are compared by their displayed names, so picking the same city for both ends
        // stops the save with a toast.
        if (getTextString(arrivalCityText).equals(getTextString(departureCityText))) {
            showToast(getString(R.string.toast_city_choose_error_tips));
            return;
        }
        travelBookDetail.setProductType(productType);
        travelBookDetail.setStartTime(departureDate.getTime());
        travelBookDetail.setStartCity(departureCity);
        travelBookDetail.setStartCityCode(departureCityCode);
        travelBookDetail.setToCity(arrivalCity);
        travelBookDetail.setToCityCode(arrivalCityCode);
        travelBookDetail.setPositionLevelName(seatLevelName);
        travelBookDetail.setPositionLevelCode(seatLevelCode);
        String discount = getTextString(discountText);
        // Converts the 10-point display back to a fraction: the full-price label becomes 1.0 and
        // "8.5" becomes 0.85.
        if(discount.equals(getString(R.string.lable_full_price))){
            travelBookDetail.setDiscount(1.0);
        }else if(!TextUtils.isEmpty(discount)){
            travelBookDetail.setDiscount(Double.valueOf(discount) / 10.0);
        }
        if (!TextUtils.isEmpty(airlineName)) {
            travelBookDetail.setAirlineCode(airlineCode);
            travelBookDetail.setAirlineName(airlineName);
        }
        // String.valueOf of a double is never empty, so the price is always copied, including 0.
        if (!TextUtils.isEmpty(String.valueOf(price))) {
            travelBookDetail.setPrice(price);
        }
        if (!TextUtils.isEmpty(getTextString(remarkText))) {
            travelBookDetail.setRemark(getTextString(remarkText));
        }
        if (!TextUtils.isEmpty(getTextString(flightText))) {
            travelBookDetail.setTrainsNo(getTextString(flightText));
        }
        if (!TextUtils.isEmpty(getTextString(passengerText))) {
            travelBookDetail.setUserName(getTextString(passengerText));
        }
        // The over-standard flag is taken from the marker's visibility, which
        // updateOutStandardState keeps current.
        travelBookDetail.setIfBeyondStandard(outStandardText.getVisibility() == View.VISIBLE);
        createProgressDialog(this, R.string.lable_save_ing).show();
        // This activity is the callback: onSuccess forwards to onSaved and onFailure reports the
        // error, and both dismiss the progress dialog.
        travelBookApi.save(travelBookDetail, this);
    }

    /**
     * After a save with the add button the form is reset for another entry and the screen stays
     * open; otherwise RESULT_OK is returned to the caller and the screen closes.
     */
    public void onSaved(String msg) {
        dismissProgressDialog();
        showToast(msg);
        if (saveAndAdd) {
            saveAndAdd = false;
            clearFields();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Because checkInput reads the TextViews, blanking them forces the user to pick the type,
     * time, cities, class and discount again before the next save; the name and code fields for
     * the type, cities and date are not reset here.
     */
    private void clearFields() {
        // 重置上一条预定的数据，避免带入新的预定
        travelBookDetail = new TravelBookDetail();
        price = 0;
        airlineName = null;
        airlineCode = null;
        seatLevel = 0;
        seatLevelName = null;
        seatLevelCode = null;
        typeText.setText("");
        typeText.setHint(getString(R.string.hint_required));
        etdText.setText("");
        etdText.setHint(getString(R.string.hint_required));
        departureCityText.setText("");
        departureCityText.setHint(getString(R.string.hint_required));
        arrivalCityText.setText("");
        arrivalCityText.setHint(getString(R.string.hint_required));
        airlineText.setText("");
        airlineText.setHint(getString(R.string.lable_please_choose));
        classText.setText("");
        classText.setHint(getString(R.string.hint_required));
        flightText.setText("");
        flightText.setHint(getString(R.string.hint_please_input));
        priceText.setText("");
        priceText.setHint(getString(R.string.hint_please_input));
        discountText.setText("");
        discountText.setHint(getString(R.string.hint_required));
        discountHintText.setVisibility(View.GONE);
        remarkText.setText("");
        remarkText.setHint(getString(R.string.hint_please_input));
        outStandardText.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Clearing saveAndAdd means a failed add does not turn the next ordinary save into another
        // add.
        saveAndAdd = false;
        dismissProgressDialog();
        Log.i("jdoe", errorCode + errorMessage);
        showToast(errorMessage);
    }

    /**
     * Toasts only the first problem in the order type, time, arrival, departure, class, discount,
     * expired date; the return value repeats these checks, using seatLevelName for the class.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(getTextString(typeText))) {
            showToast(getString(R.string.toast_please_set_flight_type));
        } else if (TextUtils.isEmpty(getTextString(etdText))) {
            showToast(getString(R.string.toast_please_set_ETD));
        } else if (TextUtils.isEmpty(getTextString(arrivalCityText))) {
            showToast(getString(R.string.toast_please_set_ACity));
        } else if (TextUtils.isEmpty(getTextString(departureCityText))) {
            showToast(getString(R.string.toast_please_set_DCity));
        } else if (TextUtils.isEmpty(getTextString(classText))) {
            showToast(getString(R.string.toast_please_set_class_level));
        } else if (TextUtils.isEmpty(getTextString(discountText))) {
            showToast(getString(R.string.toast_please_set_flight_discount));
        } else if (TravelUtils.isExpired(departureDate)) {
            showToast(R.string.toast_now_time_unbefore);
        }
        return !TextUtils.isEmpty(getTextString(etdText))
                && !TextUtils.isEmpty(getTextString(arrivalCityText))
                && !TextUtils.isEmpty(getTextString(departureCityText))
                && !TextUtils.isEmpty(getTextString(typeText))
                && !TextUtils.isEmpty(seatLevelName)
                && !TextUtils.isEmpty(getTextString(discountText)) && !TravelUtils.isExpired(departureDate);
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText) {
        // The Date is kept for saving and expiry checks, and the text uses the shared minute
        // format.
        departureDate = date;
        etdText.setText(CommonConstants.minuteFormat.format(date));
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        // Only the two city rows are handled, so a selection after any other click changes
        // nothing.
        City city = addressDialog.getSelectedCity();
        switch (currentView.getId()) {
            case R.id.rl_DCity:
                departureCity = city.getCityName();
                departureCityCode = city.getCode();
                departureCityText.setText(city.getCityName());
                break;
            case R.id.rl_ACity:
                arrivalCity = city.getCityName();
                arrivalCityCode = city.getCode();
                arrivalCityText.setText(city.getCityName());
                break;
        }
    }

    @Override
    public void onAmountChanged(Currency currency, CharSequence newText, CharSequence appendText) {
    }

    /**
     * A zero amount clears the price text; otherwise the formatted amount is drawn in a fixed
     * color and followed by a space and the currency code.
     */
    @Override
    public void onAmountConfirmed(Currency currency, double amount) {
        this.currency = currency;
        this.price = amount;
        if (amount == 0) {
            priceText.setText(null);
        } else {
            String moneyText = CommonConstants.moneyFormat.format(amount);
            SpannableString spannText = new SpannableString(moneyText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFED68E9);
            spannText.setSpan(colorSpan, 0, moneyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.setText(spannText);
            priceText.append(" " + this.currency.getCode());
        }
    }

    @Override
    public void onItemSelected(SelectListCenterMenu parent, int position) {
        // Menu positions 0 to 3 map to seatLevel 1 to 4 with their name and code, and each
        // recomputes the over-standard marker; other positions only redraw the class text with the
        // previous name.
        if (position == 0) {
            seatLevel = 1;
            seatLevelName = getResources().getString(R.string.flightClass01);
            seatLevelCode = getResources().getString(R.string.Class01);
            updateOutStandardState(seatLevel, discountText.getText().toString());
        } else if (position == 1) {
            seatLevel = 2;
            seatLevelName = getResources().getString(R.string.flightClass02);
            seatLevelCode = getResources().getString(R.string.Class02);
            updateOutStandardState(seatLevel, discountText.getText().toString());
        } else if (position == 2) {
            seatLevel = 3;
            seatLevelName = getResources().getString(R.string.flightClass03);
            seatLevelCode = getResources().getString(R.string.Class03);
            updateOutStandardState(seatLevel, discountText.getText().toString());
        } else if (position == 3) {
            seatLevel = 4;
            seatLevelName = getResources().getString(R.string.flightClass04);
            seatLevelCode = getResources().getString(R.string.Class04);
            updateOutStandardState(seatLevel, discountText.getText().toString());
        }
        classText.setText(seatLevelName);
        classMenu.dismiss();
    }

    /**
     * On success the server record replaces the working detail and fills the form; on failure the
     * screen shows the message and closes, because there is nothing to edit.
     */
    private ResponseCallback<TravelBookDetail> detailCallback = new ResponseCallback<TravelBookDetail>() {
        @Override
        public void onSuccess(TravelBookDetail detail) {
            travelBookDetail = detail;
            fillFromDetail();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            Log.i("jdoe", errorCode + errorMessage);
            showToast(errorMessage);
            finish();
        }
    };

    private void fillFromDetail() {
        // The type is only set when the record has a product code: Type01 maps to the first flight
        // type and any other code maps to the second.
        if (travelBookDetail.getProductType() != null) {
            flightTypeName = getString(travelBookDetail.getProductType().equals(getString(R.string.Type01)) ?
                    R.string.flightType01 : R.string.flightType02);
            productType = travelBookDetail.getProductType();
            typeText.setText(flightTypeName);
        }
        Date date = new Date(travelBookDetail.getStartTime());
        String time = CommonConstants.minuteFormat.format(date);
        etdText.setText(time);
        departureDate = date;
        departureCityText.setText(travelBookDetail.getStartCity());
        departureCity = travelBookDetail.getStartCity();
        departureCityCode = travelBookDetail.getStartCityCode();
        arrivalCityText.setText(travelBookDetail.getToCity());
        arrivalCity = travelBookDetail.getToCity();
        arrivalCityCode = travelBookDetail.getToCityCode();
        airlineText.setText(travelBookDetail.getAirlineName());
        classText.setText(travelBookDetail.getPositionLevelName());
        seatLevelName = travelBookDetail.getPositionLevelName();
        seatLevelCode = travelBookDetail.getPositionLevelCode();
        // The rank is rebuilt from the seat code so that a later discount edit can still be
        // compared with the user's standard level.
        seatLevel = getSeatLevel(seatLevelCode);
        airlineText.setText(travelBookDetail.getAirlineName());
        airlineName = travelBookDetail.getAirlineName();
        airlineCode = travelBookDetail.getAirlineCode();
        flightText.setText(travelBookDetail.getTrainsNo());
        // A zero price leaves the hint visible, while price is still set to 0.
        if (travelBookDetail.getPrice() != 0) {
            priceText.setText(String.valueOf(travelBookDetail.getPrice()));
        }
        price = travelBookDetail.getPrice();
        // A stored fraction of 1.0 is shown as full price; otherwise it is scaled to the 10-point
        // display, for example 0.85 becomes "8.5".
        if (travelBookDetail.getDiscount() == 1.0) {
            discountText.setText(getString(R.string.lable_full_price));
            discountHintText.setVisibility(View.GONE);
        } else {
            discountText.setText(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(travelBookDetail.getDiscount() * 10));
            discountHintText.setVisibility(TextUtils.isEmpty(getTextString(discountText)) ? View.GONE : View.VISIBLE);
        }
        remarkText.setText(travelBookDetail.getRemark());
        // The marker comes from the saved flag rather than a recomputation, so it reflects the
        // standard that applied when the booking was saved.
        outStandardText.setVisibility(travelBookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }

    /**
     * After a successful delete the caller gets RESULT_OK and the screen closes; a failure only
     * shows the message and leaves the form open.
     */
    private ResponseCallback<String> deleteCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String msg) {
            showToast(msg);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            showToast(errorMessage);
        }
    };

    @Override
    public void onSuccess(String result) {
        onSaved(result);
    }

    private ResponseCallback<CtripToken> ctripCallback=new ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken ctripToken) {
            // For status 2 with no approval order number the token is handed to
            // TravelUtils.openCtripBrowser; every other case starts CtripBrowserActivity directly
            // with the token and the "FlightSearch" page.
            if(bookingStatus == 2 && ctripToken.getApprovalOrderNo()==null) {
                TravelUtils.openCtripBrowser(FlightBookingActivity.this, ctripToken, "FlightSearch", travelBookApi);
            }else {
                Intent intentWebView = new Intent(context, CtripBrowserActivity.class);
                intentWebView.putExtra("CtripToken", ctripToken);
                intentWebView.putExtra("InitPage", "FlightSearch");
                startActivity(intentWebView);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // Only these two codes open TravelNotOpenedActivity. Other failures show their
            // message.
            if(errorCode==1102 || errorCode==1103){
                Intent intent=new Intent(context,TravelNotOpenedActivity.class);
                startActivity(intent);
            }else {
                showToast(errorMessage);
            }
        }
    };

    /**
     * Inverse of getSeatLevel for ranks 1 to 4; any other rank, including 0 for no standard, gives
     * null, which buildDiscountText treats as no class part.
     */
    private String getSeatLevelName(int seatLevel) {
        if (seatLevel == 1){
			return getResources().getString(R.string.flightClass01);
		}else if (seatLevel == 2) {
			return getResources().getString(R.string.flightClass02);
		}else if (seatLevel == 3) {
			return getResources().getString(R.string.flightClass03);
        }else if (seatLevel == 4) {
        	return getResources().getString(R.string.flightClass04);
        }else {
        	return null;
        }
    }

    /**
     * Returns the 1-based position of the code among Class01 to Class04, for example the Class03
     * string gives 3; a null or unknown code gives 0.
     */
    private int getSeatLevel(String seatLevelCode) {
        int[] codes = {R.string.Class01, R.string.Class02, R.string.Class03, R.string.Class04};
        for (int i = 0; i < codes.length; i++) {
            if (getString(codes[i]).equals(seatLevelCode)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Joins the class name and the formatted discount with "/"; with only one present it returns
     * that part alone, and with neither (empty name and discount of 0 or less) it returns null.
     */
    private String buildDiscountText(String seatLevelName, double discount) {
        StringBuilder discountStr = !TextUtils.isEmpty(seatLevelName) ? new StringBuilder(seatLevelName) : null;
        if(discount > 0){
            if(discountStr == null){
                discountStr = new StringBuilder(this.getResources().getString(R.string.value_discount, discount));
            }else {
                discountStr.append("/" + this.getResources().getString(R.string.value_discount, discount));
            }
        }
        return discountStr != null ? discountStr.toString() : null;
    }

    private void updateOutStandardState(int seatLevel, String inputDiscount) {
        // A standard level of 0 or less and a standard discount of 0 or less each mean the user
        // has no limit of that kind.
        int standardLevel = user.getFlightSeatLevel();
        double standardDiscount = user.getFlightDiscount();
        // 全价按 10 折比较
        if (getString(R.string.lable_full_price).equals(inputDiscount)) {
            inputDiscount = "10.0";
        }
        // A higher seatLevel number than the standard marks the booking as over standard; for
        // example a standard of 2 with class position 2 (seatLevel 3) shows the marker.
        if (standardLevel > 0 && standardLevel < seatLevel) {
            outStandardText.setVisibility(View.VISIBLE);
            return;
        }else if (!TextUtils.isEmpty(inputDiscount) && standardDiscount > 0 && (standardDiscount < Double.valueOf(inputDiscount))) {
            outStandardText.setVisibility(View.VISIBLE);
            return;
        }
        outStandardText.setVisibility(View.GONE);
    }

    @Override
    public void onRightBtnClick(View view){
        // A read-only booking passes its own id to the token request, and an editable or new one
        // passes null.
        travelBookApi.getCtripToken(readOnly? travelBookDetail.getId() : null,ctripCallback);
    }

}
