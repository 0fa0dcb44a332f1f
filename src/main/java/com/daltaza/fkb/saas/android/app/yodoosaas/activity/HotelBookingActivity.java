/*
 * Edits or displays one hotel booking request, and the intent's status decides which of the save,
 * delete and go-to-hotel controls appear and whether the rows respond. initData loads a saved
 * request into the shared detail object and into the city, code and check-in fields. City picks,
 * remark input and the date dialog update those same fields, and save() validates them and writes
 * them back into detail before calling saveHotel. Save and delete share doneCallback, which
 * finishes with RESULT_OK on success. Both token requests share tokenCallback, which either hands
 * off to TravelUtils or opens CtripBrowserActivity directly.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.util.Date;

/**
 * Hotel booking request: the city and the check-in date (and a remark), saved as the flight and
 * train requests are; the hotel itself is booked on the Ctrip hotel pages, opened with a token
 * asked for hotel booking. Opened with extras "uuid" and "status" (as the train and flight
 * booking screens) it shows that saved request: editable and deletable while to be submitted
 * (0), read-only once submitted (1 to approve, 2 to book on it, 3 booked).
 */
public class HotelBookingActivity extends BaseActivity implements View.OnClickListener, DateTimeDialog.OnDateSetListener {
    @FieldIndex(index = R.id.tv_hotel_city)
    private TextView cityView;
    @FieldIndex(index = R.id.tv_hotel_checkin)
    private TextView checkInView;
    @FieldIndex(index = R.id.tv_remark)
    private TextView remarkView;
    @FieldIndex(index = R.id.ll_bottom_add)
    private View saveLayout;
    @FieldIndex(index = R.id.tv_delete)
    private View deleteButton;
    @FieldIndex(index = R.id.llGotoHotel)
    private View gotoHotelButton;

    private TravelBookApi travelApi;
    private DateTimeDialog dateDialog;
    /**
     * Starts blank for a new request; initData replaces it with the loaded request, so save() then
     * updates that object and keeps whatever fields it does not set.
     */
    private TravelBookDetail detail = new TravelBookDetail();
    private String uuid;
    /**
     * Is -1 when no "status" extra was passed, which marks a new request.
     */
    private int status;
    private boolean readOnly;
    /**
     * The name is shown and the code is saved alongside it; both come from ChooseCityActivity or
     * from the loaded detail.
     */
    private String cityName, cityCode;
    private Date checkIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_hotel_booking);
        setBackText(R.string.back);
        travelApi = TravelBookApi.getInstance(this);
        dateDialog = new DateTimeDialog(this);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        dateDialog.setOnDateSetListener(this);
        uuid = getIntent().getStringExtra("uuid");
        // Visibility follows from this value. For -1, save and go-to-hotel are shown. For 0, save
        // and delete are shown. For 2, only go-to-hotel is shown. For 1 or 3, all three are
        // hidden. Any other value shows only save.
        status = getIntent().getIntExtra("status", -1);
        readOnly = status == 1 || status == 2 || status == 3;
        saveLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        gotoHotelButton.setVisibility(status == -1 || status == 2 ? View.VISIBLE : View.GONE);
        // Only an opened request is fetched; a new one keeps empty fields until the user fills
        // them.
        if (status != -1) {
            travelApi.getDetail(uuid, new HttpRequest.HttpCallback<TravelBookDetail>() {
                @Override
                public void onSuccess(TravelBookDetail loaded) {
                    detail = loaded;
                    cityName = loaded.getToCity();
                    cityCode = loaded.getToCityCode();
                    // The stored start time is in milliseconds; it becomes the check-in Date used
                    // by the dialog and by save().
                    checkIn = new Date(loaded.getStartTime());
                    cityView.setText(cityName);
                    checkInView.setText(CommonConstants.dateFormat.format(checkIn));
                    remarkView.setText(loaded.getRemark());
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On a failed load the message is shown and the screen stays with empty
                    // fields.
                    showToast(msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_delete:
                // Deleting is only sent after the user confirms in this dialog; cancel does
                // nothing.
                IOSDialog dialog = new IOSDialog(this);
                dialog.setMessage(R.string.toast_you_sure_delete_expense);
                dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        travelApi.deleteDetail(uuid, doneCallback);
                    }
                });
                dialog.setNegativeButton(R.string.btn_cancel, null);
                dialog.show();
                break;
            case R.id.llGotoHotel:
                // With a uuid the token is requested for this request; a new request has none and
                // uses the three-argument form with fixed values instead.
                if (uuid != null) {
                    travelApi.getCtripToken(uuid, tokenCallback);
                } else {
                    travelApi.getCtripToken(0, 1, 1, tokenCallback);
                }
                break;
            case R.id.rl_hotel_city:
                if (!readOnly) {
                    // Code 46 comes back to onActivityResult carrying the chosen city's name and
                    // code; read-only requests ignore the tap.
                    startForResult(ChooseCityActivity.class, 46);
                }
                break;
            case R.id.rl_hotel_checkin:
                if (!readOnly) {
                    dateDialog.setTitle(R.string.lable_hotel_checkin);
                    // The dialog opens on the current check-in date, which is null on a new
                    // request until one is set.
                    dateDialog.setDate(checkIn);
                    dateDialog.show();
                }
                break;
            case R.id.rl_remark:
                if (!readOnly) {
                    // The current remark is passed so editing starts from it, and the text comes
                    // back under request code 27.
                    startLongInputForResult(R.string.lable_remark, R.string.hint_please_input_remark_200,
                            getTextString(remarkView), 200, 27);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous city or remark in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 46) {
            cityName = data.getStringExtra("name");
            cityCode = data.getStringExtra("code");
            cityView.setText(cityName);
        } else if (requestCode == 27) {
            remarkView.setText(getLongInputText(data));
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText) {
        // The dialog's own dateText is shown as-is, while a loaded date is formatted with
        // CommonConstants.dateFormat.
        checkIn = date;
        checkInView.setText(dateText);
    }

    /** Needs the city and a check-in date from today on. */
    private void save() {
        // The checks run in order and the first one that fails shows its toast and stops, so
        // nothing is sent.
        if (TextUtils.isEmpty(cityName)) {
            showToast(R.string.toast_please_set_hotel_city);
            return;
        }
        if (checkIn == null) {
            showToast(R.string.toast_please_set_checkin);
            return;
        }
        // The check-in time is compared with NetworkUtils.startOfDay of the current time, and
        // anything earlier is rejected.
        if (checkIn.getTime() < NetworkUtils.startOfDay(System.currentTimeMillis())) {
            showToast(R.string.toast_now_time_unbefore);
            return;
        }
        // The fields go into detail, which for an opened request is the loaded object, so the same
        // record is saved again.
        detail.setToCity(cityName);
        detail.setToCityCode(cityCode);
        detail.setStartTime(checkIn.getTime());
        detail.setRemark(getTextString(remarkView));
        // The progress dialog is shown before the request, and doneCallback dismisses it on
        // success and on failure.
        createProgressDialog(this, R.string.lable_save_ing).show();
        travelApi.saveHotel(detail, doneCallback);
    }

    /** A save or delete: its message, then back to the list. */
    private final HttpRequest.HttpCallback<String> doneCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String message) {
            dismissProgressDialog();
            showToast(message);
            // The caller receives RESULT_OK before this screen closes, after a save or a delete.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int code, String msg) {
            dismissProgressDialog();
            showToast(msg);
        }
    };

    /**
     * Used by both getCtripToken forms, whichever the go-to-hotel button chose.
     */
    private final HttpRequest.HttpCallback<CtripToken> tokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken token) {
            // As for trains: an approved request without an approval order signs in first.
            if (status == 2 && token.getApprovalOrderNo() == null) {
                TravelUtils.openCtripBrowser(HotelBookingActivity.this, token, "HotelSearch", travelApi);
            } else {
                // Every other case opens the Ctrip browser directly at its hotel search page with
                // the token.
                Intent intent = new Intent(context, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // Codes 1102 and 1103 open TravelNotOpenedActivity; any other failure only shows its
            // message.
            if (code == 1102 || code == 1103) {
                startActivity(new Intent(context, TravelNotOpenedActivity.class));
            } else {
                showToast(msg);
            }
        }
    };
}
