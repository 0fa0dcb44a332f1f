/*
 * Shows two hour values, an ahead time and a later time, which the user can edit only when marked
 * admin, and returns both to the caller. loadData reads the admin flag and both values from the
 * launching bundle, hides the confirm button for non-admins and writes the value and tip labels.
 * An admin tapping either row opens a numeric input screen with request code 84 or 85.
 * onActivityResult then parses the entry into the matching field and refreshes its labels. Confirm
 * returns both values with result code 1 and closes the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.SelectListCenterMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 签到进出时间设置
 */
public class SignAttendanceTimeSettingActivity extends BaseActivity {

    @FieldIndex(index = R.id.rl_ahead_time)
    private RelativeLayout aheadTimeLayout;
    @FieldIndex(index = R.id.rl_later_time)
    private RelativeLayout laterTimeLayout;
    @FieldIndex(index = R.id.tv_ahead_time)
    private TextView aheadTimeView;
    @FieldIndex(index = R.id.tv_later_time)
    private TextView laterTimeView;
    @FieldIndex(index = R.id.tv_ahead_time_tips)
    private TextView aheadTipsView;
    @FieldIndex(index = R.id.tv_later_time_tips)
    private TextView laterTipsView;

    /**
     * Taken from the base class's right button in initView, so loadData and bindListeners need
     * initView to have run first.
     */
    private Button saveButton;

    /**
     * Both menus get the same item array, and their selections store the item index as the hour
     * value.
     */
    private SelectListCenterMenu aheadMenu;
    private SelectListCenterMenu laterMenu;

    private int selectedColor;

    /**
     * The hour values returned on confirm; they start from the launching bundle, where a missing
     * key reads as 0.
     */
    private float aheadHours;
    private float laterHours;
    /**
     * Gates both the confirm button and the row taps; it is false when the bundle lacks the flag.
     */
    private boolean isAdmin;
    protected final int typeFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_attendance_time);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.sign_title_sign_setting);
        setBackButtonText(R.string.sign_btn_back);

        saveButton = getRightButton();
        saveButton.setText(R.string.sign_sure);
        saveButton.setVisibility(View.VISIBLE);

        aheadMenu = new SelectListCenterMenu(context);
        laterMenu = new SelectListCenterMenu(context);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        isAdmin = getIntentBundle().getBoolean("isAdmin");
        if (!isAdmin) {
            saveButton.setVisibility(View.GONE);
        }
        aheadHours = getIntentBundle().getFloat("goWorkAheadTime");
        laterHours = getIntentBundle().getFloat("offWorkLaterTime");

        // Both labels use the same format string with the float as text, so 1.5f gives "1.5" and
        // 2f gives "2.0".
        String aheadStr = context.getResources().getString(R.string.lable_create_overtime, String.valueOf(aheadHours));
        String laterStr = context.getResources().getString(R.string.lable_create_overtime, String.valueOf(laterHours));

        aheadTimeView.setText(aheadStr);
        // Tip text is the before-work string, the formatted hours, then the open-channel string;
        // every place that changes the value rebuilds it the same way.
        aheadTipsView.setText(getString(R.string.sign_btn_before_gotoWork) + aheadStr +
                getString(R.string.sign_btn_open_office_attendance_channel));
        laterTimeView.setText(laterStr);
        laterTipsView.setText(getString(R.string.sign_btn_after_offWork) + laterStr +
                getString(R.string.sign_btn_close_office_attendance_channel));

        aheadMenu.setItems(R.array.sign_attendance_time);
        laterMenu.setItems(R.array.sign_attendance_time);

        // Applied to a value label once that value has been changed on this screen.
        selectedColor = getResources().getColor(R.color.item_have_select);
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("goWorkAheadTime", aheadHours);
                intent.putExtra("offWorkLaterTime", laterHours);
                // Result code 1 is used rather than RESULT_OK, so the caller must check for 1 to
                // read the two extras.
                setResult(1, intent);
                finish();
            }
        });

        aheadTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdmin) {
                    return;
                }
                // Seeds the input with the current value, such as "0.5", and allows decimals. Code
                // 84 marks the reply as the ahead value in onActivityResult.
                startInputActivity(R.string.label_sign_time_set, R.string.hint_ahead_time, aheadHours +"", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 84);
            }
        });

        laterTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdmin) {
                    return;
                }
                // Code 85 routes the reply to the later value.
                startInputActivity(R.string.label_sign_time_set, R.string.hint_later_time, laterHours+"", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 85);
            }
        });

        aheadMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu menu, int positon) {
                // The stored hours are the item index, not the item text: picking position 2
                // stores 2.0 while the label shows that item's string.
                aheadHours = positon;
                final String text = menu.getItem(positon);
                aheadTimeView.setText(text);

                aheadTipsView.setText(getString(R.string.sign_btn_before_gotoWork) + text
                        + getString(R.string.sign_btn_open_office_attendance_channel));
                aheadTimeView.setTextColor(selectedColor);
                aheadMenu.dismiss();
            }
        });
        laterMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu menu, int positon) {
                laterHours = positon;
                String text = menu.getItem(positon);
                laterTimeView.setText(text);

                laterTipsView.setText(getString(R.string.sign_btn_after_offWork) + text
                        + getString(R.string.sign_btn_close_office_attendance_channel));
                laterTimeView.setTextColor(selectedColor);
                laterMenu.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or any non-OK result leaves both values and all labels untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String input = getInputResult(data);

            // Built from the raw input before parsing, so the label shows the text exactly as
            // typed; an empty entry shows "0".
            String humberTime = context.getResources().getString(R.string.lable_create_overtime, TextUtils.isEmpty(input) ? "0" : String.valueOf(input));
            switch (requestCode) {
                case 84:
                    try {
                        // Empty input means 0. Text that fails to parse, such as "1.2.3", breaks
                        // out before the labels are touched, so the old value and labels remain.
                        // Input "1.5" sets 1.5 and shows "1.5".
                        aheadHours = TextUtils.isEmpty(input) ? 0 : Float.valueOf(input);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    aheadTimeView.setText(humberTime);
                    aheadTimeView.setTextColor(selectedColor);

                    aheadTipsView.setText(getString(R.string.sign_btn_before_gotoWork) + humberTime
                            + getString(R.string.sign_btn_open_office_attendance_channel));
                    break;
                case 85:
                    try {
                        // Same parsing rules as the ahead case, applied to the later value and its
                        // labels.
                        laterHours = TextUtils.isEmpty(input) ? 0 : Float.valueOf(input);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    laterTimeView.setText(humberTime);
                    laterTimeView.setTextColor(selectedColor);

                    laterTipsView.setText(getString(R.string.sign_btn_after_offWork) + humberTime
                            + getString(R.string.sign_btn_close_office_attendance_channel));
                    break;
            }
        }
    }

}
