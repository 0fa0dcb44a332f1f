/*
 * Lets the user view and edit one existing sign-in work location, passed in as a
 * WorkLocationAndTime extra, and then save it, delete it or make it the current site through
 * AttendanceApi. initData copies the location into fields and on-screen text. The listeners from
 * initListener open pickers, dialogs and the map and work-day screens, whose results come back
 * through onActivityResult and overwrite those same fields and views. The views also hold state:
 * workDaysText's tag holds the working-days string sent to the server, and defaultSettingText's
 * text decides the default flag. save and updateLocationSite run the same checks and send the same
 * update, but only the latter, on success, goes on to call saveUserSite before closing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignCheckWorkLocationActivity extends BaseActivity {

    private double longitude;// 经度
    private double latitude;// 纬度
    private String address;// 地址
    private String locationTitle;
    private String workingDays;
    /**
     * Day numbers 1 to 7, Monday to Sunday as the switch in onActivityResult maps them; each
     * work-day result replaces the whole list.
     */
    private List<Integer> weekDays;
    /**
     * Copied from the loaded location; 1 makes the default label read true, and any other value
     * makes it read false.
     */
    private int isDefault;

    private TimePickerView timePicker;
    private AttendanceApi apiClient;
    private Button saveButton;

    /**
     * Text colour for rows that hold a value, loaded from item_have_select in initData.
     */
    private int selectedColor;

    @FieldIndex(index = R.id.tv_have_setting_work_location)
    TextView workLocationText;
    @FieldIndex(index = R.id.tv_have_setting_work_days)
    TextView workDaysText;
    @FieldIndex(index = R.id.tv_have_setting_choise_time)
    TextView gotoWorkText;
    @FieldIndex(index = R.id.tv_have_setting_out_work_time)
    TextView offWorkText;
    @FieldIndex(index = R.id.bt_hava_setting_delect)
    Button deleteButton;

    @FieldIndex(index = R.id.rl_sign_set_work_location)
    RelativeLayout workLocationLayout;
    @FieldIndex(index = R.id.et_work_location_name)
    EditText locationNameEdit;
    @FieldIndex(index = R.id.rl_sign_set_work_day)
    RelativeLayout workDayLayout;
    @FieldIndex(index = R.id.rl_have_set_add_work_time)
    RelativeLayout addWorkTimeLayout;
    @FieldIndex(index = R.id.rl_have_set_out_work_time)
    RelativeLayout outWorkTimeLayout;
    @FieldIndex(index = R.id.rl_dafault_setting)
    RelativeLayout defaultSettingLayout;
    @FieldIndex(index = R.id.tv_dafault_setting)
    TextView defaultSettingText;
    @FieldIndex(index = R.id.bt_default_setting)
    Button defaultSettingButton;

    /**
     * Day list exchanged with the work-day picker: it goes out as the picker's current selection
     * and is replaced by what the picker returns.
     */
    private ArrayList<Integer> choiceDays = null;
    /**
     * Request code for the work-day picker; it is 0, so it stays apart from the map request code 1
     * that onActivityResult also handles.
     */
    protected int weekDaysRequestCode = 0;

    private WorkLocationAndTime workLocation;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm"); // 时间显示格式
    /**
     * Shared buffer for building a custom day list; onActivityResult clears it after each use so
     * names don't pile up across picks.
     */
    private StringBuilder builder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_check_work_location);
    }

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        setBackText(R.string.sign_btn_back);
        // The title bar's right button is reused as the save button.
        saveButton = getRightButton();
        saveButton.setText(R.string.sign_save);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        apiClient = AttendanceApi.getInstance(this);
        selectedColor = getResources().getColor(R.color.item_have_select);
        // Expects the location under this key; if it is absent, getParcelableExtra returns null
        // and the next line throws NullPointerException.
        workLocation = getIntent().getParcelableExtra("WorkLocationAndTime");
        longitude = Double.valueOf(workLocation.getLongitude());
        latitude = Double.valueOf(workLocation.getLatitude());
        address = workLocation.getAddress();
        locationTitle = workLocation.getTitle();
        workingDays = workLocation.getWorkingDays();
        weekDays = SignUtils.toWeekNumbers(context, workingDays);
        isDefault = workLocation.isDefault;
        // Long titles are cut to four characters plus an ellipsis: "Head Office" shows as
        // "Head...", and a four-character title such as "Abcd" also becomes "Abcd...".
        if (workLocation.getTitle().length() < 4) {
            setTitle(workLocation.getTitle());
        } else {
            setTitle(workLocation.getTitle().substring(0, 4) + "...");
        }

        locationNameEdit.setText(workLocation.getTitle());

        workLocationText.setText(workLocation.getAddress());
        workLocationText.setTextColor(selectedColor);

        workDaysText.setText(SignUtils.formatWeekDays(context, weekDays));
        // The tag keeps the raw working-days string from the location while the text shows it
        // formatted; save sends the tag, not the text.
        workDaysText.setTag(workLocation.getWorkingDays());
        workDaysText.setTextColor(selectedColor);

        gotoWorkText.setText(workLocation.getGotoWork());
        gotoWorkText.setTextColor(selectedColor);
        offWorkText.setText(workLocation.getAfterWork());
        offWorkText.setTextColor(selectedColor);

        defaultSettingText.setText(getString(isDefault == 1 ? R.string.btn_true : R.string.btn_false));
    }

    private void save() {
        // An empty tag means no working days were chosen, because onActivityResult sets the tag to
        // an empty string for an empty pick.
        if (!isLocationNameFilled() || TextUtils.isEmpty(workDaysText.getTag().toString())) {
            showToast(R.string.toast_info_uncomplete);
            return;
        }
        // The checks run in this order: name and working days filled, then the start and off-work times within the
        // 10-hour limit, then off-work time set. The first failure shows its toast and stops the
        // save.
        if (!SignUtils.isWithinHours(gotoWorkText.getText().toString(), offWorkText.getText().toString(), 10)) {
            showToast(R.string.sign_lable_time_limit_10);
            return;
        }
        if (getString(R.string.hint_unsetting).equals(offWorkText.getText().toString())) {
            showToast(R.string.sign_without_set_out_work_time);
            return;
        }
        String title = getTextOf(locationNameEdit).toString();
        String workDays = workDaysText.getTag().toString();
        String gotoTime = gotoWorkText.getText().toString();
        String offWorkTime = offWorkText.getText().toString();
        // The flag is read from the label, so it is true only when the label text equals the
        // btn_true string exactly.
        boolean isDefault = getString(R.string.btn_true).equals(defaultSettingText.getText());

        // Sends the coordinates and address held in fields; these start from the loaded location
        // and change only after a map pick.
        apiClient.updateSite("site/updateSignInsSite", workLocation.getId(), title, workDays, gotoTime, offWorkTime, address, latitude, longitude, isDefault, updateCallback);
    }

    private void deleteWorkLocation() {
        apiClient.deleteSite("site/deleteSignInsSite", workLocation.getId(), deleteCallback);
    }

    private void uploadUserSite() {
        apiClient.saveUserSite("signin/saveUserSite", workLocation.getId(), saveUserSiteCallback);
    }

    /**
     * On success the screen closes without setting a result; on failure it stays open so the user
     * can try again.
     */
    private HttpRequest.ResponseCallback<String> updateCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String data) {
            showToast(getString(R.string.sign_toast_update_success));
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showToast(R.string.save_fail);
        }
    };

    /**
     * Returns result code 3 with the deleted location under delWat so the calling screen can
     * remove it.
     */
    private HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String data) {
            showToast(R.string.fkb_sign_in_DEL_SUCCESS);
            Intent intent = new Intent();
            intent.putExtra("delWat", workLocation);
            setResult(3, intent);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showToast(R.string.fkb_sign_in_DEL_FAIL);
        }
    };

    /**
     * Last step of the make-current path: it runs only after updateSiteCallback succeeds, and a
     * failure shows the server's error number and message.
     */
    private HttpRequest.ResponseCallback<String> saveUserSiteCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String data) {
            showToast(R.string.fkb_sign_in_SAVE_SUCCESS);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showToast(errorNo, strMsg);
        }
    };

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Cancel sets the label to false and confirm sets it to true, so either answer decides the
        // flag sent on save.
        defaultSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IOSDialog dialog = new IOSDialog(SignCheckWorkLocationActivity.this);
                dialog.setTitle(R.string.fkb_sign_in_set_current_work_location)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                defaultSettingText.setText(R.string.btn_false);
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        defaultSettingText.setText(R.string.btn_true);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A location loaded as default is always saved as default, whatever the dialog
                // choice, because the label is forced back to true before save reads it.
                if (workLocation.isDefault == 1) {
                    defaultSettingText.setText(R.string.btn_true);
                }
                save();
            }
        });
        // A view keeps one click listener, so the listener set on this same button further down in
        // this method replaces this one.
        defaultSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultSettingDialog(SignCheckWorkLocationActivity.this);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are attached after show(). The confirm check uses the flag loaded
                // with the location, not the label, so a default location is never deleted from
                // here.
                final IOSDialog dialog = new IOSDialog(context);
                dialog.setTitle(R.string.sign_del_work_location);
                dialog.show();
                dialog.setNegativeButton(getString(R.string.izhuo_lable_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton(getString(R.string.izhuo_lable_sure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                dialog.dismiss();
                                if (workLocation.isDefault == 1) {
                                    showToast(getString(R.string.sign_lable_not_delete_default_working_place));
                                } else {
                                    deleteWorkLocation();
                                }
                            }
                        });
            }
        });
        workLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current coordinates and address so the map can open at them;
                // onActivityResult matches request code 1.
                Bundle mBundle = new Bundle();
                mBundle.putDouble("longitude", longitude);
                mBundle.putDouble("latitude", latitude);
                mBundle.putString("address", address);
                Log.i("test", "longtitude: " + longitude + "latitude: " + latitude);
                openActivityForResult(SignAddLocationMapActivity.class, mBundle, 1);
            }
        });

        workDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection goes out as "choice" so the picker opens with those days
                // already set.
                choiceDays = (ArrayList<Integer>) weekDays;
                Bundle mBundle = new Bundle();
                mBundle.putIntegerArrayList("choice", choiceDays);
                openActivityForResult(SignAddWorkDayActivity.class, mBundle, weekDaysRequestCode);
            }
        });

        addWorkTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh picker, opening at the current time with no wrap-around;
                // the choice is formatted as HH:mm, so 9:05 becomes 09:05.
                timePicker = new TimePickerView(SignCheckWorkLocationActivity.this, TimePickerView.Type.HOURS_MINS);
                timePicker.setTime(new Date());// 当前日期
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.setTitle(getString(R.string.sign_lable_choose_gotowork_time));
                timePicker.show();
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        String startTime = format.format(date);
                        gotoWorkText.setText(startTime);
                        gotoWorkText.setTextColor(selectedColor);
                    }
                });
            }
        });

        // Unlike the start-time row, the chosen off-work time keeps the label's existing colour.
        outWorkTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker = new TimePickerView(SignCheckWorkLocationActivity.this, TimePickerView.Type.HOURS_MINS);
                timePicker.setTime(new Date());// 当前日期
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.setTitle(getString(R.string.sign_lable_choose_offwork_time));
                timePicker.show();
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        String offWorkTime = format.format(date);
                        offWorkText.setText(offWorkTime);
                    }
                });
            }
        });

        // Confirming runs the full update and then, through updateSiteCallback, marks this as the
        // user's current site.
        defaultSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final IOSDialog dialog = new IOSDialog(context);
                dialog.setTitle(R.string.fkb_sign_in_set_current_location);
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        updateLocationSite();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no returned data leaves every field unchanged.
        if (data == null) return;
        if (requestCode == weekDaysRequestCode) {
            choiceDays = data.getIntegerArrayListExtra("weekDays");
            weekDays = choiceDays;
            // An empty pick resets the label to the prompt and clears the tag, which save then
            // rejects as incomplete.
            if (null == choiceDays || choiceDays.size() == 0) {
                workDaysText.setText(R.string.hint_please_choose);
                workDaysText.setTag("");
            } else if (choiceDays.equals(SignUtils.ALL_DAYS)) {
                workDaysText.setText(getString(R.string.sign_lable_everydays));
                workDaysText.setTag(getString(R.string.sign_lable_week_one2_seven));
                workDaysText.setTextColor(Color.BLACK);
                return;
            } else if (choiceDays.equals(SignUtils.WORK_DAYS)) {
                workDaysText.setText(getString(R.string.sign_lable_week_one2_five));
                workDaysText.setTag(getString(R.string.sign_lable_week_one_two_five));
                workDaysText.setTextColor(Color.BLACK);
                return;
            } else {
                // Joins day names with commas, then cuts at the last comma to drop the trailing
                // one: [1, 3] builds the Monday and Wednesday names followed by a comma, and the
                // cut leaves just the two names joined by one comma.
                for (Integer day : choiceDays) {
                    String weekDay = null;
                    switch (day) {
                        case 1:
                            weekDay = getString(R.string.sign_lable_Monday);
                            break;
                        case 2:
                            weekDay = getString(R.string.sign_lable_Tuesday);
                            break;
                        case 3:
                            weekDay = getString(R.string.sign_lable_Wednesday);
                            break;
                        case 4:
                            weekDay = getString(R.string.sign_lable_Thursday);
                            break;
                        case 5:
                            weekDay = getString(R.string.sign_lable_Friday);
                            break;
                        case 6:
                            weekDay = getString(R.string.sign_lable_Saturday);
                            break;
                        case 7:
                            weekDay = getString(R.string.sign_lable_Sunday);
                            break;
                    }
                    builder.append(weekDay);
                    builder.append(",");
                }
                String selectedDays = builder.toString().substring(0, builder.toString().lastIndexOf(","));
                workDaysText.setText(selectedDays);
                // Unlike the fixed lists, a custom pick uses the same joined text as both label
                // and tag.
                workDaysText.setTag(selectedDays);
                workDaysText.setTextColor(selectedColor);
                builder.setLength(0);
            }
        }
        // The map screen reports a pick with result code 1; missing coordinates fall back to 0.0.
        if (requestCode == 1 && resultCode == 1) {
            address = data.getStringExtra("location");
            locationTitle = data.getStringExtra("locationTitle");
            longitude = data.getDoubleExtra("longitude", 0.0);
            latitude = data.getDoubleExtra("latitude", 0.0);
            workLocationText.setText(address);
            workLocationText.setTextColor(selectedColor);
        }
    }

    /**
     * Unlike the dialog on the default-setting row, cancelling here leaves the label as it is;
     * only confirm changes it, to true.
     */
    private void showDefaultSettingDialog(Context context) {
        final IOSDialog dialog = new IOSDialog(context);
        dialog.setTitle(R.string.fkb_sign_in_set_current_work_location).
                setNegativeButton(R.string.sign_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                defaultSettingText.setText(R.string.btn_true);
                dialog.dismiss();
            }
        }).show();
    }

    private boolean isLocationNameFilled() {
        return !TextUtils.isEmpty(getTextOf(locationNameEdit));
    }

    /**
     * Runs the same checks and sends the same payload as save, but passes the result to
     * updateSiteCallback so that success leads on to uploadUserSite instead of closing at once.
     */
    private void updateLocationSite() {
        if (!isLocationNameFilled() || TextUtils.isEmpty(workDaysText.getTag().toString())) {
            showToast(R.string.toast_info_uncomplete);
            return;
        }
        if (!SignUtils.isWithinHours(gotoWorkText.getText().toString(), offWorkText.getText().toString(), 10)) {
            showToast(R.string.sign_lable_time_limit_10);
            return;
        }
        if (getString(R.string.hint_unsetting).equals(offWorkText.getText().toString())) {
            showToast(R.string.sign_without_set_out_work_time);
            return;
        }
        String title = getTextOf(locationNameEdit).toString();
        String workDays = workDaysText.getTag().toString();
        String gotoTime = gotoWorkText.getText().toString();
        String offWorkTime = offWorkText.getText().toString();
        boolean isDefault = getString(R.string.btn_true).equals(defaultSettingText.getText());

        apiClient.updateSite("site/updateSignInsSite", workLocation.getId(), title, workDays, gotoTime, offWorkTime, address, latitude, longitude, isDefault,
                updateSiteCallback);
    }

    /**
     * Success does not close the screen here; the callback of uploadUserSite does that after the
     * second request succeeds.
     */
    private HttpRequest.ResponseCallback<String> updateSiteCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String data) {
            uploadUserSite();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showToast(R.string.save_fail);
        }
    };
}
