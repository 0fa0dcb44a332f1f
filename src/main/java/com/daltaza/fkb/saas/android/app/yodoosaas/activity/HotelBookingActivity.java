package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.util.Date;

/**
 * Hotel booking: hotels are booked on the Ctrip hotel pages, opened with a token asked for hotel
 * booking. Opened with extras "uuid" and "status" (as the train and flight booking screens) it
 * shows that saved booking request, which can be deleted, and books on it.
 */
public class HotelBookingActivity extends BaseActivity implements View.OnClickListener {
    @FieldIndex(index = R.id.tv_hotel_city)
    private TextView cityView;
    @FieldIndex(index = R.id.tv_hotel_checkin)
    private TextView checkInView;
    @FieldIndex(index = R.id.tv_remark)
    private TextView remarkView;
    @FieldIndex(index = R.id.ll_booking_info)
    private View infoLayout;
    @FieldIndex(index = R.id.tv_delete)
    private View deleteButton;
    @FieldIndex(index = R.id.llGotoHotel)
    private View gotoHotelButton;

    private TravelBookApi travelApi;
    private String uuid;
    private int status;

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
        uuid = getIntent().getStringExtra("uuid");
        status = getIntent().getIntExtra("status", -1);
        boolean saved = uuid != null && status != -1;
        infoLayout.setVisibility(saved ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(saved ? View.VISIBLE : View.GONE);
        if (saved) {
            travelApi.getDetail(uuid, new HttpRequest.HttpCallback<TravelBookDetail>() {
                @Override
                public void onSuccess(TravelBookDetail detail) {
                    cityView.setText(detail.getToCity());
                    checkInView.setText(detail.getStartTime() > 0 ? CommonConstants.dateFormat.format(new Date(detail.getStartTime())) : null);
                    remarkView.setText(detail.getRemark());
                }

                @Override
                public void onFailure(int code, String msg) {
                    showToast(msg);
                }
            });
        }
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        gotoHotelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_delete) {
            IOSDialog dialog = new IOSDialog(this);
            dialog.setMessage(R.string.toast_you_sure_delete_expense);
            dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    travelApi.deleteDetail(uuid, new HttpRequest.HttpCallback<String>() {
                        @Override
                        public void onSuccess(String message) {
                            showToast(message);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            showToast(msg);
                        }
                    });
                }
            });
            dialog.setNegativeButton(R.string.btn_cancel, null);
            dialog.show();
        } else if (v.getId() == R.id.llGotoHotel) {
            if (uuid != null) {
                travelApi.getCtripToken(uuid, tokenCallback);
            } else {
                travelApi.getCtripToken(0, 1, 1, tokenCallback);
            }
        }
    }

    private final HttpRequest.HttpCallback<CtripToken> tokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken token) {
            // As for trains: an approved request without an approval order signs in first.
            if (status == 2 && token.getApprovalOrderNo() == null) {
                TravelUtils.openCtripBrowser(HotelBookingActivity.this, token, "HotelSearch", travelApi);
            } else {
                Intent intent = new Intent(context, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (code == 1102 || code == 1103) {
                startActivity(new Intent(context, TravelNotOpenedActivity.class));
            }
        }
    };
}
