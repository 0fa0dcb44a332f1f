/*
 * Loads the work locations of one attendance setting into locations, which the inner adapter
 * lists, and handles a tap in one of three ways chosen in initData from the extras. The add form
 * builds a new location from fields filled by other screens: address and coordinates from the map
 * screen, days from the day picker, and hours from two time pickers. addLocation checks these and
 * saves them through saveWorkSetting, then clears the form and reloads. After an add or a return
 * from the editor, the list is fetched again through loadLocations rather than patched locally.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The work locations (with days and hours) of the company's attendance setting "settingId".
 * Started for a result it picks one: for a missed-punch application ("addSignRecordRes") it returns
 * RESULT_OK with "WorkLocationAndTime"; else the tapped location becomes the user's own site and
 * comes back with result code 3 as "findUserSite". Started to manage them, a tap opens the location
 * for editing, and a form below the list adds one. "fromSignCeneralSetting" (a member's view) only
 * lets the user choose his own site.
 */
public class SignWorkLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for the map screen, the location editor and the day picker; onActivityResult
     * branches on them.
     */
    private static final int REQUEST_MAP = 1;
    private static final int REQUEST_EDIT = 2;
    private static final int REQUEST_DAYS = 4;

    @FieldIndex(index = R.id.lv_sign_work_locations)
    private ListView locationList;
    @FieldIndex(index = R.id.tv_sign_without_work_location)
    private TextView emptyText;
    @FieldIndex(index = R.id.ll_sign_add_work_location)
    private LinearLayout addLayout;
    @FieldIndex(index = R.id.et_add_work_location_name)
    private EditText nameEdit;
    @FieldIndex(index = R.id.rl_add_work_location)
    private RelativeLayout locationLayout;
    @FieldIndex(index = R.id.tv_add_work_location)
    private TextView locationText;
    @FieldIndex(index = R.id.rl_add_work_days)
    private RelativeLayout daysLayout;
    @FieldIndex(index = R.id.tv_add_work_days)
    private TextView daysText;
    @FieldIndex(index = R.id.rl_add_goto_work)
    private RelativeLayout gotoWorkLayout;
    @FieldIndex(index = R.id.tv_add_goto_work)
    private TextView gotoWorkText;
    @FieldIndex(index = R.id.rl_add_off_work)
    private RelativeLayout offWorkLayout;
    @FieldIndex(index = R.id.tv_add_off_work)
    private TextView offWorkText;
    @FieldIndex(index = R.id.cb_add_default)
    private CheckBox defaultCheck;
    @FieldIndex(index = R.id.bt_add_work_location)
    private TextView addButton;

    /**
     * Client from AttendanceApi.getInstance, used for all four server calls on this screen.
     */
    private AttendanceApi apiClient;
    private String settingId;
    /**
     * Set by the mere presence of "fromSignCeneralSetting"; its value is not read.
     */
    private boolean memberView;
    private boolean pickForRecord;
    /**
     * Replaced as a whole by each successful load; the adapter and onItemClick index it by list
     * position.
     */
    private List<WorkLocationAndTime> locations = new ArrayList<>();
    /**
     * Days of the add form; replaced by each day-picker reply and reset to a new empty list after
     * a save.
     */
    private ArrayList<Integer> weekDays = new ArrayList<>();
    /**
     * The address stays null until the map screen answers, and addLocation refuses to save without
     * it. The coordinates start at 0, are passed back to the map screen on each open, and are not
     * reset after a save.
     */
    private String address;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_work_location);
        setTitle(R.string.sign_title_work_location);
        setBackText(R.string.sign_btn_back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        apiClient = AttendanceApi.getInstance(this);
        settingId = getIntent().getStringExtra("settingId");
        memberView = getIntent().hasExtra("fromSignCeneralSetting");
        pickForRecord = getIntent().getBooleanExtra("addSignRecordRes", false);
        // The add form is hidden whenever the screen only chooses a location, whether for a member
        // or for a caller waiting on a result.
        addLayout.setVisibility(memberView || isPicking() ? View.GONE : View.VISIBLE);
        // The adapter is attached before the first load, so notifyDataSetChanged in the callback
        // reaches the list.
        locationList.setAdapter(adapter);
        loadLocations();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        locationList.setOnItemClickListener(this);
        locationLayout.setOnClickListener(this);
        daysLayout.setOnClickListener(this);
        gotoWorkLayout.setOnClickListener(this);
        offWorkLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * This is also true for any start for a result, not only for a missed-punch application, which
     * routes such callers to the user-site branch in onItemClick.
     */
    private boolean isPicking() {
        return pickForRecord || getCallingActivity() != null;
    }

    private void loadLocations() {
        // Fetches the locations of settingId; the reply arrives in locationsCallback.
        apiClient.fetchWorkLocations("site/findSignInsSite", settingId, locationsCallback);
    }

    private HttpRequest.HttpCallback<List<WorkLocationAndTime>> locationsCallback = new HttpRequest.HttpCallback<List<WorkLocationAndTime>>() {
        @Override
        public void onSuccess(List<WorkLocationAndTime> data) {
            // A null reply counts as no locations, so getCount returns 0 and the empty text shows.
            locations = data == null ? new ArrayList<WorkLocationAndTime>() : data;
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFailure(int code, String message) {
            // Shows the server's message, or a generic service error when it is empty.
            showToast(TextUtils.isEmpty(message) ? getString(R.string.sign_service_error) : message);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes locations directly, since the adapter maps rows one-to-one
        // onto it.
        final WorkLocationAndTime site = locations.get(position);
        // For a missed-punch application, the tapped location is returned at once with no server
        // call.
        if (pickForRecord) {
            Intent intent = new Intent();
            intent.putExtra("WorkLocationAndTime", site);
            setResult(RESULT_OK, intent);
            finish();
        } else if (memberView || isPicking()) {
            // The result (code 3 with "findUserSite") is set and the screen closed only after the
            // server accepts the site; on failure the screen stays open with an error.
            apiClient.saveUserSite("signin/saveUserSite", site.getId(), new HttpRequest.HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    showToast(R.string.fkb_sign_in_SAVE_SUCCESS);
                    Intent intent = new Intent();
                    intent.putExtra("findUserSite", site);
                    setResult(3, intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    showError(code, message);
                }
            });
        } else {
            // The location is read again, so the editor starts from what the server has now.
            apiClient.querySite("site/querySignInsSite", site.getId(), new HttpRequest.HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // An empty body, or one that Gson parses to null, reloads the list instead of
                    // opening the editor.
                    WorkLocationAndTime current = data == null ? null : new Gson().fromJson(data, WorkLocationAndTime.class);
                    if (current == null) {
                        loadLocations();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("WorkLocationAndTime", current);
                    // Whatever the editor returns, onActivityResult reloads the list for
                    // REQUEST_EDIT.
                    openActivityForResult(SignCheckWorkLocationActivity.class, bundle, REQUEST_EDIT);
                }

                @Override
                public void onFailure(int code, String message) {
                    showError(code, message);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == locationLayout) {
            Bundle bundle = new Bundle();
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
            bundle.putString("address", address);
            openActivityForResult(SignAddLocationMapActivity.class, bundle, REQUEST_MAP);
        } else if (v == daysLayout) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("choice", weekDays);
            openActivityForResult(SignAddWorkDayActivity.class, bundle, REQUEST_DAYS);
        } else if (v == gotoWorkLayout || v == offWorkLayout) {
            // One picker handles both hours; the tapped row decides which text view receives the
            // result and which title is shown.
            final TextView target = v == gotoWorkLayout ? gotoWorkText : offWorkText;
            TimePickerView picker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
            // The picker opens at the current time, not at the time already shown.
            picker.setTime(new Date());
            picker.setCyclic(false);
            picker.setCancelable(true);
            picker.setTitle(getString(v == gotoWorkLayout ? R.string.sign_lable_choose_gotowork_time : R.string.sign_lable_choose_offwork_time));
            picker.show();
            picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // Stored as "HH:mm" text, for example "08:30", which is what addLocation later
                    // reads back and checks.
                    target.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
                }
            });
        } else if (v == addButton) {
            addLocation();
        }
    }

    /** Adds the location of the form, under the same rules as an edit of one. */
    private void addLocation() {
        // Trimmed, so a name of only spaces counts as empty.
        String title = nameEdit.getText().toString().trim();
        String gotoWork = gotoWorkText.getText().toString();
        String offWork = offWorkText.getText().toString();
        // Name, address, days and start time are required together; a missing end time gets its
        // own message below.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(address) || weekDays.isEmpty() || TextUtils.isEmpty(gotoWork)) {
            showToast(R.string.toast_info_uncomplete);
            return;
        }
        if (TextUtils.isEmpty(offWork)) {
            showToast(R.string.sign_without_set_out_work_time);
            return;
        }
        // A start and end pair that SignUtils.isWithinHours refuses with a limit of 10 stops the
        // save with the 10-hour message.
        if (!SignUtils.isWithinHours(gotoWork, offWork, 10)) {
            showToast(R.string.sign_lable_time_limit_10);
            return;
        }
        // The days are sent as a label built by workingDaysText, together with settingId and the
        // state of the default box.
        apiClient.saveWorkSetting("site/saveSignInsSite", title, workingDaysText(), gotoWork, offWork, address,
                latitude, longitude, settingId, defaultCheck.isChecked(), new HttpRequest.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        showToast(R.string.fkb_sign_in_SAVE_SUCCESS);
                        // After a save, every form field and the days are cleared and the list is
                        // reloaded; the coordinates are left as they were.
                        nameEdit.setText("");
                        locationText.setText("");
                        daysText.setText("");
                        gotoWorkText.setText("");
                        offWorkText.setText("");
                        defaultCheck.setChecked(false);
                        address = null;
                        weekDays = new ArrayList<>();
                        loadLocations();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Any failure shows the fixed save-failed text; the server's message is
                        // not shown.
                        showToast(R.string.save_fail);
                    }
                });
    }

    /** The days as the server keeps them (see SignCheckWorkLocationActivity): every day and Monday to Friday have their own labels. */
    private String workingDaysText() {
        // List.equals compares elements in order, so the picked days match ALL_DAYS or WORK_DAYS
        // only when they come in the same order.
        if (weekDays.equals(SignUtils.ALL_DAYS)) {
            return getString(R.string.sign_lable_week_one2_seven);
        }
        if (weekDays.equals(SignUtils.WORK_DAYS)) {
            return getString(R.string.sign_lable_week_one_two_five);
        }
        // Any other set of days, such as Monday and Wednesday, gets a label built by SignUtils.
        return SignUtils.formatWeekDays(this, weekDays);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit reply reloads the list whatever its result code.
        if (requestCode == REQUEST_EDIT) {
            loadLocations();
        } else if (requestCode == REQUEST_MAP && resultCode == 1 && data != null) {
            address = data.getStringExtra("location");
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            locationText.setText(address);
        } else if (requestCode == REQUEST_DAYS && data != null) {
            ArrayList<Integer> days = data.getIntegerArrayListExtra("weekDays");
            weekDays = days == null ? new ArrayList<Integer>() : days;
            daysText.setText(weekDays.isEmpty() ? "" : SignUtils.formatWeekDays(this, weekDays));
        }
    }

    /**
     * Row ids are the positions, and recycled row views are refilled rather than inflated again.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_sign_work_location, parent, false);
            }
            WorkLocationAndTime site = locations.get(position);
            ((TextView) convertView.findViewById(R.id.tv_work_location_title)).setText(site.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_work_location_address)).setText(site.getAddress());
            ((TextView) convertView.findViewById(R.id.tv_work_location_time)).setText(
                    SignUtils.convertWeekLabel(SignWorkLocationActivity.this, site.getWorkingDays()) + "  " + site.getGotoWork() + "-" + site.getAfterWork());
            // The default badge shows only when isDefault is 1.
            convertView.findViewById(R.id.tv_work_location_default).setVisibility(site.isDefault == 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };
}
