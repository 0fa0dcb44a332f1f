/*
 * A form that creates or edits one travel plan and returns it to the caller as JSON. Extras can
 * prefill the start city and start time, or, under "travel_add_book", a whole NewTravelBookDTO to
 * edit. Dates come from one shared DateTimeDialog; clickedView records which date field opened it,
 * so onDateSet knows which one to fill. Cities come from ChooseCityActivity, routed by request
 * code in onActivityResult. saveBook validates the form, writes it into the DTO and finishes with
 * RESULT_OK, the JSON and an isAgain flag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextEditText;

import java.util.Date;

public class TravelAddActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,DateTimeDialog.OnDateSetListener {
    @FieldIndex(index=R.id.tv_departure_time)
    private TextView departureTimeView;

    @FieldIndex(index=R.id.tv_end_time)
    private TextView endTimeView;

    @FieldIndex(index=R.id.tv_departure_city)
    private TextView departureCityView;

    @FieldIndex(index=R.id.tv_to_city)
    private TextView toCityView;

    @FieldIndex(index = R.id.radio_fly)
    private CheckBox flyCheckBox;

    @FieldIndex(index = R.id.radio_train)
    private CheckBox trainCheckBox;

    @FieldIndex(index = R.id.radio_stay)
    private CheckBox stayCheckBox;

    @FieldIndex(index = R.id.et_speech_remark)
    private SpeechToTextEditText remarkEditText;


    /**
     * Created in initView; initData and initListener both call it, so initView must run before
     * either.
     */
    private DateTimeDialog dateTimeDialog;

    /**
     * Set on every click; onDateSet reads its id to decide whether the picked date is the
     * departure or the end date.
     */
    private View clickedView;

    /**
     * Null until a date is loaded or picked. Every shown path that sets a date also fills its text
     * view, and saveBook relies on that pairing.
     */
    private Date departureDate;

    private Date endDate;

    private String startCity;

    private String toCity;

    private String startCityCode;

    private String toCityCode;

    /**
     * Null for a new trip. When editing, it holds the loaded DTO, which saveBook updates in place
     * instead of creating a new one.
     */
    private NewTravelBookDTO travelBookDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_add);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(this);

        Bundle bundle = getIntentExtras();

        // 0 means no start time was passed; only a positive value fills the departure field.
        long startTime = 0l;

        if(bundle != null){
            startCity = bundle.getString("startcity");

            startCityCode = bundle.getString("startcityCode");

            startTime = bundle.getLong("startTime");
        }

        if(!TextUtils.isEmpty(startCity)){
            departureCityView.setText(startCity);
        }

        if(startTime > 0){
            departureDate = new Date(startTime);

            departureTimeView.setText(CommonConstants.dateFormat.format(departureDate));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_travel_title);

        setBackText(R.string.back);

        remarkEditText.setIzBaseActivity(this);

        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);

        // A new trip is opened without extras.
        Bundle extras = getIntentExtras();
        // The book's values overwrite the start city, start code and departure date taken from the
        // other extras.
        String addBook = extras == null ? null : extras.getString("travel_add_book");

        if(!TextUtils.isEmpty(addBook)) {
            //show book.
            travelBookDto = JsonUtils.fromJson(addBook, NewTravelBookDTO.class);

            long startTime = travelBookDto.getStartTime();
            long endTime = travelBookDto.getEndTime();

            // A time of 0 or less leaves the matching Date null and its text field empty.
            if(startTime > 0){
                departureDate = new Date(startTime);

                departureTimeView.setText(CommonConstants.dateFormat.format(departureDate));
            }

            if(endTime > 0){
                endDate = new Date(travelBookDto.getEndTime());

                endTimeView.setText(CommonConstants.dateFormat.format(endDate));
            }

            startCity = travelBookDto.getStartCity();
            startCityCode = travelBookDto.getStartCityCode();

            toCity = travelBookDto.getToCity();
            toCityCode = travelBookDto.getToCityCode();

            if(!TextUtils.isEmpty(startCity)){
                departureCityView.setText(startCity);
            }

            if(!TextUtils.isEmpty(toCity)){
                toCityView.setText(toCity);
            }


            // A tbType of 1 checks train, 2 checks fly, and any other value leaves both unchecked;
            // saveBook writes back the same mapping.
            trainCheckBox.setChecked(travelBookDto.getTbType() == 1);
            flyCheckBox.setChecked(travelBookDto.getTbType() == 2);

            stayCheckBox.setChecked(travelBookDto.isHotelBooking());

            remarkEditText.setText(travelBookDto.getRemark());
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSetListener(this);

        flyCheckBox.setOnCheckedChangeListener(this);

        trainCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        clickedView = view;

        switch (view.getId()) {
            case R.id.tv_departure_time:
                //change start date.
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();

                break;
            case R.id.tv_end_time:
                // When no end date exists yet, the dialog opens on the departure date; otherwise
                // it opens on endDate, which may still be null.
                if (endDate == null && departureDate != null) {
                    dateTimeDialog.setDate(departureDate);
                }else{
                    dateTimeDialog.setDate(endDate);
                }

                dateTimeDialog.show();

                break;
            case R.id.tv_departure_city:
                // Request codes 65523 and 65524 tell onActivityResult whether the chosen city is
                // the start or the destination.
                openActivityForResult(ChooseCityActivity.class, 65523);

                break;
            case R.id.tv_to_city:
                openActivityForResult(ChooseCityActivity.class, 65524);

                break;
            case R.id.img_city_change:
                //地址交换
                String temp = startCityCode;

                String tmp = startCity;

                startCityCode = toCityCode;

                startCity = toCity;

                toCityCode = temp;

                toCity = tmp;

                departureCityView.setText(startCity);

                toCityView.setText(toCity);
                break;
            case R.id.btn_confirm:
                //保存

                saveBook(false);
                break;
            case R.id.btn_save_again:
                //保存

                saveBook(true);
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: start time, end time, date order, start city,
     * destination and remark. At the first failure it shows a toast and returns, leaving the
     * activity open with nothing returned.
     */
    private void saveBook(boolean isAgain){
        String startTimeString = getViewText(departureTimeView);

        if(TextUtils.isEmpty(startTimeString)){
            showToast(R.string.lable_start_date_error);

            return;
        }

        String endTimeString = getViewText(endTimeView);

        if(TextUtils.isEmpty(endTimeString)){
            showToast(R.string.lable_end_date_error);

            return;
        }

        // Both dates exist at this point because their text views were non-empty. Example: a
        // departure ten days after the end date is rejected here.
        if(departureDate.getTime()> endDate.getTime()){
            showToast(R.string.toast_end_date_min_satrt_date);

            return;
        }

        if(TextUtils.isEmpty(startCity)){
            showToast(R.string.lable_start_city_error);

            return;
        }

        if(TextUtils.isEmpty(toCity)){
            showToast(R.string.lable_end_city_error);

            return;
        }

        // The remark is trimmed, so a remark of only spaces counts as empty and is rejected.
        String remark = remarkEditText.getText().toString().trim();

        if(TextUtils.isEmpty(remark)){
            showToast(R.string.toast_please_input_remark);

            return;
        }

        if(travelBookDto == null){
            travelBookDto =  new NewTravelBookDTO();
        }

        travelBookDto.setRemark(remark);

        travelBookDto.setStartCity(startCity);

        travelBookDto.setStartCityCode(startCityCode);

        travelBookDto.setToCity(toCity);

        travelBookDto.setToCityCode(toCityCode);

        travelBookDto.setHotelBooking(stayCheckBox.isChecked());

        // Fly takes precedence and gives 2, train gives 1, and neither gives 0, matching how
        // initData reads tbType back.
        travelBookDto.setTbType(flyCheckBox.isChecked() ? 2 : (trainCheckBox.isChecked()? 1 : 0));

        travelBookDto.setStartTime(departureDate != null ? departureDate.getTime() : 0l);

        travelBookDto.setEndTime(endDate != null ? endDate.getTime() : 0);

        Intent intent = new Intent();

        // The result uses the same "travel_add_book" key this activity reads in initData, so the
        // caller can reopen the trip for editing with it.
        intent.putExtra("travel_add_book", JsonUtils.toJson(travelBookDto));

        intent.putExtra("isAgain", isAgain);

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onDateSet(DatePicker dp, Date mDate, Date dateStartTime, String strShowDate, String strShowTime) {
        // The text shown uses the same dateFormat as the prefilled fields.
        String time= CommonConstants.dateFormat.format(mDate);

        switch (clickedView.getId()) {
            case R.id.tv_departure_time:

                departureDate = mDate;

                departureTimeView.setText(time);

                break;
            case R.id.tv_end_time:

                // An end date earlier than the departure date is rejected and not stored. A new
                // departure date is stored without any check; saveBook catches a wrong order
                // later.
                if(departureDate != null && departureDate.getTime() > mDate.getTime()){
                    showToast(R.string.toast_end_date_min_satrt_date);

                    return;
                }

                endDate = mDate;

                endTimeView.setText(time);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result without data leaves both cities unchanged.
        if(resultCode != RESULT_OK || data == null){
            return;
        }

        switch (requestCode) {
            case 65523:
                // ChooseCityActivity returns the city under "name" and its code under "code".
                startCity = data.getStringExtra("name");
                startCityCode = data.getStringExtra("code");

                departureCityView.setText(startCity);
                break;
            case 65524:
                toCity = data.getStringExtra("name");
                toCityCode = data.getStringExtra("code");

                toCityView.setText(toCity);
                break;
        }
    }

    /**
     * Keeps fly and train mutually exclusive; stay has no listener and is independent of both.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        switch (compoundButton.getId()){
            case R.id.radio_fly:
                // Unchecking train here re-enters this method for train, which unchecks fly; the
                // next line then restores fly to the tapped state. For example, tapping fly while
                // train is checked ends with fly checked and train unchecked.
                trainCheckBox.setChecked(false);

                flyCheckBox.setChecked(check);

                break;
            case R.id.radio_train:
                flyCheckBox.setChecked(false);

                trainCheckBox.setChecked(check);

                break;
        }
    }
}
