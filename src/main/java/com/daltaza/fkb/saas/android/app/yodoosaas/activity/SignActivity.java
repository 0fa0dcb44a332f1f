/*
 * Drives the attendance clock-in screen: it shows the date, a live clock, the user's avatar, the
 * last sign record and a map centred on the device's location, and it submits sign-in or sign-out
 * records. Loading is a callback chain: onResume loads the org configuration, whose success loads
 * the user's work site, which computes the day flags and the sign window and then loads today's
 * sign count. A one-second handler tick re-evaluates the sign state once all four of isWorkDay,
 * isScheduled, orgConfiguration and signCount are non-null. Tapping the sign button opens a
 * confirmation dialog whose buttons check location, open another screen or submit through
 * createSignRecord, guarded by the shared canSign and canSubmit flags.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignCheckUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignInOrSignOutCount;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives location fixes as the AMapLocationListener and acts as the map's LocationSource, so the
 * map's location layer starts and stops positioning through activate and deactivate.
 */
public class SignActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    // 当前用户
    private User user;

    /**
     * Null until orgConfigCallback succeeds, and replaced on every reload (onResume and some
     * activity results); several click handlers reload it instead of acting while it is null.
     */
    public OrgConfiguration orgConfiguration;
    // 上班考勤地点
    private WorkLocationAndTime workLocation;

    // 判断是否在当天之前上班
    private boolean isBeforeGoWork;

    //判断是否在当天之后下班
    private boolean isAfterOffWork;

    // 是否在考勤范围
    private boolean isInAttendanceScope;

    /**
     * Shared client for every request below; set in initData before any load method can run.
     */
    private AttendanceApi apiClient;

    // 考勤地点是否已加载完成
    private boolean hasLoadedWorkLocation;

    // 管理员Id
    private ArrayList<Integer> adminIds;
    // 所有选中人员id
    private ArrayList<Integer> allCheckedIds;

    // 上下班时间是否在同一天内——利用考勤地点的上下班时间
    private Boolean isWorkDay;

    // 是否有考勤日程——利用当日是否在workLocation.getWorkingDays()中
    private Boolean isScheduled;

    //考勤数量——当前上班打卡状态
    private Integer signCount;

    //加载完打卡次数后才允许打卡
    protected boolean canSign = false;

    //盖章动画结束后才允许再次提交
    protected boolean canSubmit = true;

    //组织考勤设置id
    private String settingId;

    //上次打卡类型
    private Integer lastSignType;

    // 当前打卡状态
    private int signState;

    //考勤开始结束时间
    private String gotoWorkTime, afterWorkTime;

    //当前打卡地址经纬度
    private LatLng currentLatLng;

    //当前日期（含星期）
    private String currentDate;

    /**
     * Address text of the latest successful fix, falling back to joined province-to-street-number
     * parts when the fix has no address; passed to the photo sign screen.
     */
    private String currentAddress;

    // 考勤记录
    @FieldIndex(index = R.id.iv_sign_record)
    private ImageView signRecordIcon;

    // 外勤打卡
    @FieldIndex(index = R.id.tv_outside_sign)
    private TextView outsideSignText;

    // 打卡
    @FieldIndex(index = R.id.tv_card_sign)
    private TextView cardSignText;

    // 周几
    @FieldIndex(index = R.id.tv_sign_week_year)
    private TextView weekYearText;

    // 当前时间
    @FieldIndex(index = R.id.tv_sign_time)
    private TextView timeText;

    //当前地点
    @FieldIndex(index = R.id.tv_sign_location_detail)
    private TextView locationDetailText;

    //当前地点（lable)
    @FieldIndex(index = R.id.tv_sign_location)
    private TextView locationText;

    //上次打卡时间
    @FieldIndex(index = R.id.tv_sign_time_litter)
    private TextView lastSignTimeText;

    //上次打卡地址
    @FieldIndex(index = R.id.tv_sign_last_location)
    private TextView lastSignLocationText;

    // 头像
    @FieldIndex(index = R.id.iv_head)
    private ImageView avatarImage;

    /**
     * Shown only during the stamp animation after a successful submission, then hidden again after
     * 2000 ms.
     */
    @FieldIndex(index = R.id.sign_iv_stemp)
    private ImageView stampImage;

    /**
     * Right-hand action bar button; it opens the general settings for user type 0 and the member
     * settings otherwise.
     */
    private ImageButton settingButton;    //考勤设置按钮

    /**
     * Only created when network or GPS is unavailable at startup.
     */
    private IOSDialog gpsDialog;
    /**
     * Rebuilt each time checkLocationAndShowDialog needs to offer the photo sign fallback; its
     * positive listener dismisses this field.
     */
    private IOSDialog signDialog;
    /**
     * Holds the most recent confirmation dialog so each of its buttons can dismiss it.
     */
    private AlertDialog hitCardDialog;
    /**
     * Runnable that drives the one-second clock tick; onDestroy removes it from timeHandler by
     * this reference.
     */
    private Thread timeThread;

    /**
     * Its lifecycle calls (onCreate, onResume, onPause, onSaveInstanceState, onDestroy) are
     * forwarded from the matching activity callbacks below.
     */
    private MapView mapView;
    /**
     * Obtained once in initMap; onLocationChanged uses it to zoom the camera.
     */
    private AMap aMap;

    /**
     * Supplied by the map in activate; onLocationChanged ignores fixes while it is null, and
     * onDestroy clears it.
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Created lazily in activate and set back to null in deactivate, so every resume builds a
     * fresh client.
     */
    private AMapLocationClient locationClient;
    /**
     * Options for locationClient; rebuilt together with it in activate.
     */
    private AMapLocationClientOption clientOption;

    /**
     * When the window gains focus the action bar height is read, but the value is not used.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            getSupportActionBar().getHeight();
    }

    /**
     * Loads the layout and the current user from UserRepository; user is read later in the
     * settings and change-site click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_new);
        setTitle(R.string.title_sign);
        setBackText(R.string.back);
        user = UserRepository.getInstance(this).getCurrentUser();
    }

    /**
     * Turns the right action bar button into the visible settings button that initListener wires
     * up.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        settingButton = getRightImageButton();
        settingButton.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.setting);
        settingButton.setImageDrawable(drawable);
    }

    /**
     * Sets up the date, clock, connectivity prompt, location permission and map, then starts the
     * last-record and avatar loads; the org configuration load is left to onResume.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        apiClient = AttendanceApi.getInstance(this);
        signRecordIcon.setImageResource(NetworkUtils.isEnglish(this) ? R.drawable.sign_remark_en : R.drawable.sign_remark);
        currentDate = SignUtils.getTodayWithWeekday(context);
        weekYearText.setText(currentDate);
        final SimpleDateFormat df = new SimpleDateFormat("HH:mm",
                Locale.getDefault());
        timeText.setText(df.format(new Date()));
        // The first run happens on the started thread; after that timeHandler reposts this
        // Runnable every 1000 ms, so later runs execute on the handler's thread and keep the clock
        // and sign state fresh until onDestroy removes it.
        timeThread = new Thread() {
            public void run() {
                Message msg = timeHandler.obtainMessage(4, df.format(new Date()));
                timeHandler.sendMessage(msg);
                timeHandler.postDelayed(this, 1000);
            }
        };
        timeThread.start();
        // 判断网络是否正常，GPS 是否正常
        if (!SignUtils.isNetworkAvailable(this) || !SignUtils.isGpsEnabled(SignActivity.this)) {
            // Shown when either the network or GPS check fails; its positive button opens the
            // system settings screen so the user can enable them.
            gpsDialog = new IOSDialog(this);
            gpsDialog.setMessage(R.string.lable_open_gps);
            gpsDialog.setTitle(R.string.izhuo_lable_prompt);
            gpsDialog.setNegativeButton(R.string.izhuo_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            gpsDialog.dismiss();
                        }
                    });
            gpsDialog.setPositiveButton(R.string.izhuo_btn_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The action string opens the top-level system settings screen.
                            Intent intent = new Intent(
                                    "android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    });
            gpsDialog.show();
        }
        // Asks for coarse location with request code 4095; the outside-sign handler repeats this
        // request when no location is available.
        NetworkUtils.requestPermissions(this,
                4095,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before initMap asks it for its
        // map.
        mapView.onCreate(savedInstanceState);
        initMap(savedInstanceState);// 初始化地图
        // Runs independently of the configuration chain, so the last record can appear before the
        // sign state is known.
        loadLastSignRecord();
        loadAvatar();
    }

    /**
     * Runs on the thread that built the activity, so the clock label and the sign button can be
     * updated from the ticks posted by timeThread.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message code 4 is the clock tick; its obj is the "HH:mm" text formatted by
            // timeThread.
            if (msg.what == 4) {
                timeText.setText((String) msg.obj);
                updateSignState();
            }
        }
    };

    /**
     * Chooses between the sign-in/out state and the no-sign state from the day flags, the schedule
     * and the current time, and does nothing until the work site, configuration and sign count
     * have all loaded. It is called every second and after each sign count load, so the button
     * follows the clock without further requests.
     */
    private void updateSignState() {
        if (isWorkDay == null || isScheduled == null || orgConfiguration == null || signCount == null) {
            return;
        }

        // isWorkDay comes from calculateSignFlags, comparing the site's start and end times; false
        // means the shift crosses midnight.
        if (isWorkDay) {
            // isBeforeGoWork and isAfterOffWork are set in calculateSignTimes from the widened
            // window; the first two branches use isNowBetween, while the in-day case uses
            // isNowInTimeRange.
            if (isBeforeGoWork) {       // 上班前
                if (SignUtils.isNowBetween(gotoWorkTime, afterWorkTime)) {    // 当时在考勤时间内（上班-下班）
                    if (isScheduled) {
                        setSignInOrOutState();
                    } else {
                        setNoSignState();
                    }
                } else {
                    setNoSignState();
                }
            } else if (isAfterOffWork) {  // 下班后
                if (SignUtils.isNowBetween(gotoWorkTime, afterWorkTime)) {    // 当时在考勤时间内（上班-下班）
                    if (isScheduled) {
                        setSignInOrOutState();
                    } else {
                        setNoSignState();
                    }
                } else {
                    setNoSignState();
                }
            } else {                                // 上班中
                // For a window inside the day, signing is allowed only on a scheduled day and only
                // while the helper reports the current time in range.
                if (isScheduled) {                  // 今天有排班
                    if (SignUtils.isNowInTimeRange(gotoWorkTime, afterWorkTime)) {
                        setSignInOrOutState();
                    } else {
                        setNoSignState();
                    }
                } else {                            // 今天没排班
                    setNoSignState();
                }
            }
        } else {
            // For a shift that crosses midnight, signing is allowed in either of two ranges: from
            // the window start to 23:59:59 with day offset 0, or from 00:00:01 with day offset 1
            // to the window end. An unscheduled day falls through to the no-sign state.
            if (isScheduled) {      // 今天有排班
                Boolean beforeTomorrow = SignUtils.isNowInTimeRange(gotoWorkTime, SignUtils.getDayOffsetDateTime("23:59:59", 0));
                Boolean afterToday = SignUtils.isNowInTimeRange(SignUtils.getDayOffsetDateTime("00:00:01", 1), afterWorkTime);
                if (beforeTomorrow || afterToday) {
                    setSignInOrOutState();
                    return;
                }
                setNoSignState();
            }
            setNoSignState();
        }
    }

    /**
     * Marks the current time as outside the sign window; the sign button then shows the greyed
     * clock-in icon and its tap opens the not-in-time dialog.
     */
    private void setNoSignState() {
        signState = SignConstants.NOT_SIGN_TIME;
        updateSignButton(SignConstants.NOT_SIGN_TIME);
    }

    /**
     * An even count of today's records means the next action is a sign-in, an odd count a
     * sign-out; for example, count 0 gives SIGN_IN and count 3 gives SIGN_OUT. The button receives
     * the opposite constant because updateSignButton picks its label from the previous sign type.
     */
    private void setSignInOrOutState() {
        if (signCount % 2 == 0) {
            signState = SignConstants.SIGN_IN;
            updateSignButton(SignConstants.SIGN_OUT);
        } else {
            signState = SignConstants.SIGN_OUT;
            lastSignType = SignConstants.SIGN_IN;
            updateSignButton(SignConstants.SIGN_IN);
        }

    }

    /**
     * SIGN_IN shows the sign-out label and icon, while SIGN_OUT and NOT_SIGN_TIME both show the
     * clock-in label with different icons; any other value leaves resId at 0 for the drawable
     * lookup.
     */
    private void updateSignButton(int signType) {
        int resId = 0;
        if (signType == SignConstants.SIGN_IN) {
            resId = R.drawable.clockin_quit;
            cardSignText.setText(R.string.sign_lable_sign_out);
        } else if (signType == SignConstants.SIGN_OUT) {
            resId = R.drawable.daka;
            cardSignText.setText(R.string.sign_lable_clock_in);
        } else if (signType == SignConstants.NOT_SIGN_TIME) {
            resId = R.drawable.no_hit_card;
            cardSignText.setText(R.string.sign_lable_clock_in);
        }
        // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
        // width and height before being placed above the text.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        cardSignText.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Wires the settings, record, outside-sign and sign buttons; all four read state filled in by
     * the asynchronous loads, so several handlers fall back to reloading or a toast while that
     * state is missing.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void initListener(Bundle savedInstanceState) {
        // 打卡设置
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the configuration has loaded, a tap only starts a reload, and the user
                // must tap again once it arrives.
                if (orgConfiguration == null) {
                    loadOrgConfiguration();
                    return;
                } else {
                    // User type 0 gets the general settings screen with the whole configuration;
                    // other users get the member screen.
                    if (user.getType() == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fineTuningScope", orgConfiguration.getFineTuningScope());
                        bundle.putString("attendanceScope", orgConfiguration.getAttendanceScope());
                        bundle.putString("nominator", orgConfiguration.getNominator());
                        bundle.putInt("fineTuning", orgConfiguration.getFineTuning());
                        bundle.putString("nicknames", orgConfiguration.getNicknames());
                        bundle.putIntegerArrayList("admin_ids", adminIds);
                        bundle.putIntegerArrayList("all_checked_ids", allCheckedIds);
                        bundle.putFloat("goWorkAheadTime", orgConfiguration.goWorkAheadTime);
                        bundle.putFloat("offWorkLaterTime", orgConfiguration.offWorkLaterTime);
                        bundle.putString("settingId", orgConfiguration.getId());
                        openActivity(SignGeneralSettingActivity.class, bundle);
                    } else {
                        // Joins the checked member ids with commas, e.g. [3, 7, 9] becomes
                        // "3,7,9", and passes the result under the "nicknames" key.
                        StringBuffer usersIdBuffer = new StringBuffer();
                        for (int i = 0; i < allCheckedIds.size(); i++) {
                            usersIdBuffer.append(allCheckedIds.get(i));
                            if (i < (allCheckedIds.size() - 1)) {
                                usersIdBuffer.append(",");
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("nicknames", usersIdBuffer.toString());
                        bundle.putIntegerArrayList("admin_ids", adminIds);
                        bundle.putIntegerArrayList("all_checked_ids", allCheckedIds);
                        openActivity(SignSettingActivity.class, bundle);
                    }
                }
            }
        });
        // 打卡记录
        signRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The permission flag is added only when the configuration is loaded; the
                // settingId may still be null if it is not.
                if (orgConfiguration != null) {
                    bundle.putBoolean("permissionFlag", orgConfiguration.isPermissionFlag());
                }
                bundle.putString("settingId", settingId);
                openActivity(SignWatchRemarkActivity.class, bundle);
            }
        });
        // 外勤打卡
        outsideSignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the location label still shows the loading text no fix has arrived, so the
                // outside sign is refused and the permission request is repeated.
                if (!SignUtils.isNetworkAvailable(SignActivity.this)
                        || getString(R.string.sign_toast_on_loading).equals(locationDetailText.getText().toString())) {
                    showToast(R.string.sign_toast_location_fail);
                    NetworkUtils.requestPermissions(SignActivity.this,
                            4095,
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
                    return;
                }

                // The outside sign screen needs the fine-tuning values from the configuration, so
                // it cannot open before the configuration has loaded.
                if (orgConfiguration == null) {
                    showToast(R.string.sign_toast_location_fail);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("fineTuningScope", orgConfiguration.getFineTuningScope());
                bundle.putString("currentLocation", locationDetailText.getText().toString());
                bundle.putInt("fineTuning", orgConfiguration.getFineTuning());
                // A missing fix is sent as coordinates 0, 0.
                bundle.putDouble("longitude", currentLatLng == null ? 0 : currentLatLng.longitude);
                bundle.putDouble("latitude", currentLatLng == null ? 0 : currentLatLng.latitude);
                bundle.putIntegerArrayList("all_checked_ids", allCheckedIds);
                bundle.putString("userState", SignUtils.buildUserNames(orgConfiguration.getUserState(), context));
                // Request code 2 marks the outside sign result; onActivityResult reloads the last
                // record and the configuration for it.
                openActivityForResult(SignOutSideActivity.class, bundle, 2);
            }
        });

        // 打卡
        cardSignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Distinguishes "site still loading" from "site loaded but none assigned" using
                // hasLoadedWorkLocation, which is set on both success and failure.
                if (workLocation == null) {
                    showToast(hasLoadedWorkLocation ? R.string.sign_toast_without_user_work_location : R.string.lable_sign_load_addr);
                    return;
                }
                // 在考勤范围之内又分为
                // 1、准点（如果当前时间在上班时间前）
                // The site stores its coordinates as strings. Double.valueOf throws
                // NumberFormatException if they are not numeric.
                LatLng zuobiao = new LatLng(Double.valueOf(workLocation.getLatitude()), Double.valueOf(workLocation.getLongitude()));
                // The attendance scope is a string in the configuration and is parsed as a float
                // distance for SignUtils.isWithinDistance; the result is kept for the confirmation
                // dialog's sure button.
                isInAttendanceScope = SignUtils.isWithinDistance(currentLatLng, zuobiao, Float.valueOf(orgConfiguration.getAttendanceScope()));

                // 不上班时间打卡
                if (signState == SignConstants.NOT_SIGN_TIME) {
                    // The message shows the current hour and minute between two localized text
                    // pieces.
                    String date = new SimpleDateFormat("HH:mm").format(new Date());
                    String hitCardTips = getString(R.string.sign_lable_current_time_is) + date + getString(R.string.sign_lable_no_sign_in_tips);
                    showHitCardDialog(hitCardTips, SignConstants.NOT_SIGN_TIME);
                } else if (signState == SignConstants.SIGN_OUT) {      // 下班打卡
                    // A sign-out between the site's end time today and the widened window end
                    // counts as on time; anything earlier is offered as leaving early.
                    Boolean isBeforeAfterWork = SignUtils.isNowBetween(SignUtils.getDayOffsetDateTime(workLocation.getAfterWork(), 0), afterWorkTime);
                    String date = new SimpleDateFormat("HH:mm").format(new Date());
                    if (isBeforeAfterWork) {
                        String hitCardTips = getString(R.string.sign_lable_current_leave_early_time) + date + getString(R.string.sign_lable_sign_out_tips);
                        showHitCardDialog(hitCardTips, SignConstants.ON_TIME_SIGN_OUT);
                    } else {
                        String hitCardTips = getString(R.string.sign_lable_current_leave_early_time) + date + getString(R.string.sign_lable_leave_early_tips);
                        showHitCardDialog(hitCardTips, SignConstants.LEAVE_EARLY);
                    }
                } else if (signState == SignConstants.SIGN_IN) {      // 上班打卡
                    // A sign-in between the widened window start and the site's start time today
                    // counts as on time; otherwise the dialog reports it as late.
                    boolean BeforeGoWorkTime = SignUtils.isNowBetween(gotoWorkTime, SignUtils.getDayOffsetDateTime(workLocation.getGotoWork(), 0));
                    String date = new SimpleDateFormat("HH:mm").format(new Date());
                    if (!BeforeGoWorkTime) {
                        String hitCardTips = getString(R.string.sign_lable_current_be_late_time) + date + getString(R.string.sign_lable_be_late_tips);
                        showHitCardDialog(hitCardTips, SignConstants.BE_LATE);
                    } else {
                        String hitCardTips = getString(R.string.sign_lable_current_be_late_time) + date + getString(R.string.sign_lable_sign_in_tips);
                        showHitCardDialog(hitCardTips, SignConstants.ON_TIME_SIGN_IN);
                    }
                }
            }
        });
    }

    /**
     * Fills workLocation from signin/findUserSite and continues the loading chain into
     * calculateSignFlags and calculateSignTimes.
     */
    private HttpRequest.HttpCallback<WorkLocationAndTime> workLocationCallback = new HttpRequest.HttpCallback<WorkLocationAndTime>() {
        @Override
        public void onSuccess(WorkLocationAndTime data) {
            hasLoadedWorkLocation = true;
            // A reply without an id means no site is assigned; workLocation stays null, and the
            // sign button then reports the missing site.
            if (data.getId() != null) {
                workLocation = data;
                log("working days ===dddd========" + workLocation.getWorkingDays());
                calculateSignFlags();
                calculateSignTimes();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // Failure also marks the load as finished, so the sign button shows the no-site
            // message instead of the loading one.
            hasLoadedWorkLocation = true;
        }
    };

    //加载考勤数量
    private HttpRequest.HttpCallback<SignInOrSignOutCount> signCountCallback = new HttpRequest.HttpCallback<SignInOrSignOutCount>() {
        // Stores today's record count, refreshes the sign button immediately rather than waiting
        // for the next tick, and only then allows createSignRecord to run.
        @Override
        public void onSuccess(SignInOrSignOutCount data) {
            log("sign count===" + data);
            signCount = data.count;
            updateSignState();
            // This is the only place canSign turns true after a successful submission, because
            // success triggers a fresh count load.
            canSign = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            log("findsSignQuantum-fail:" + code + msg);
        }
    };


    //打卡提交结果
    private HttpRequest.HttpCallback<String> signCallback = new HttpRequest.HttpCallback<String>() {
        // Handles the submit reply; both guard flags were cleared by createSignRecord and are
        // restored here or later.
        @Override
        public void onSuccess(String data) {
            // A reply equal to the sign_lable_sign_counts_tips resource text is treated as a
            // rejected submission: a toast is shown and both flags are released at once.
            if (data.equals(getString(R.string.sign_lable_sign_counts_tips))) {
                showToast(getString(R.string.sign_toast_most_sign_time_fail));
                canSign = true;
                canSubmit = true;
            } else {
                // On success canSign returns with the new count, and canSubmit returns when the
                // stamp animation ends.
                loadSignCount();
                showToast(R.string.sign_toast_hit_card_success);
                loadLastSignRecord();
                //盖章动画
                playStampAnimation();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failed request releases both flags so the user can try again; only the
            // sign_int_error message gets a toast.
            canSign = true;
            canSubmit = true;
            if (getResources().getString(R.string.sign_int_error).equals(msg)) {
                showToast(getString(R.string.sign_service_error));
            } else {
                log("addSignRecord:" + code + msg);
            }
        }
    };

    /**
     * Submits one sign record with the current address and coordinates; the site argument is not
     * read, and siteId carries the site. It returns early unless the count has loaded and no
     * earlier submission or stamp animation is still pending, and it clears both flags so a double
     * tap cannot submit twice.
     */
    private void createSignRecord(WorkLocationAndTime site, int signInOrOutType, int state, int signAbnormalState, String signTimeQuantum, String siteId) {
        if (!canSign || !canSubmit) {
            return;
        }
        canSign = false;
        canSubmit = false;
        String longitude = null;
        String latitude = null;
        // Without a fix the coordinates are sent as null strings.
        if (currentLatLng != null) {
            longitude = String.valueOf(currentLatLng.longitude);
            latitude = String.valueOf(currentLatLng.latitude);
        }

        // The photo-related lists are sent empty and the remark empty, since this path signs by
        // card rather than by photo.
        apiClient.submitSignIn("signin/createSignin", locationDetailText.getText().toString(), longitude, latitude, new ArrayList(), signInOrOutType, "", new ArrayList(), state, signAbnormalState, signTimeQuantum, siteId, signCallback);
    }

    /**
     * Draws the stamp with the configured nicknames (empty if null) and animates it from 1.2x
     * scale and 0.5 alpha to full size and opacity over 1000 ms.
     */
    protected void playStampAnimation() {
        String username = orgConfiguration.getNicknames() != null ? orgConfiguration.getNicknames() : "";
        Bitmap bitmap = SignUtils.createStampBitmap(this, username);
        stampImage.setImageBitmap(bitmap);
        stampImage.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(1000);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        stampImage.startAnimation(animationSet);
        // After 2000 ms, one second after the animation ends, the stamp is hidden and a new
        // submission is allowed again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stampImage.setVisibility(View.GONE);
                canSubmit = true;
            }
        }, 2000);

    }

    /**
     * Keeps the map's listener and starts continuous positioning, creating and configuring the
     * client only when none exists since the last deactivate.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            clientOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setLocationCacheEnable(false);
            clientOption.setNeedAddress(true);
            clientOption.setOnceLocation(false);
            clientOption.setMockEnable(false);
            // Requests a fresh high-accuracy fix with an address every 3000 ms, with the location
            // cache and mock locations disabled.
            clientOption.setInterval(3000);
            locationClient.setLocationOption(clientOption);

        }
        locationClient.startLocation();
    }

    /**
     * Stops and destroys the client and nulls it, so the next activate builds a new one with the
     * same options.
     */
    @Override
    public void deactivate() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Each valid fix re-zooms the map to level 14, forwards the fix to the map's location layer
     * and refreshes currentLatLng and the address labels.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null && aMapLocation != null) {
            // A non-zero error code only logs and clears currentLatLng, so later signs and
            // distance checks see no location while the label keeps its last text.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                currentAddress = aMapLocation.getAddress();
                currentLatLng = new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                // When the fix carries no formatted address, the parts are joined without
                // separators.
                if (TextUtils.isEmpty(currentAddress)) {
                    currentAddress = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                }
                locationDetailText.setText(currentAddress);
                locationText.setText(R.string.sign_lable_current_location);
            } else {
                String errText = getString(R.string.sign_get_location_fail) + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                log(errText);
                currentLatLng = null;
            }
        }
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        // Runs once: the map becomes fixed in place, with no location button, zoom controls or
        // scroll and zoom gestures, and enabling the location layer makes it call activate on this
        // activity.
        if (aMap == null) {
            aMap = mapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();

            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 不显示默认的定位按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩放按钮
            aMap.getUiSettings().setScrollGesturesEnabled(false); // 不可移动的地图
            aMap.getUiSettings().setZoomGesturesEnabled(false); // 取消缩放地图的
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        // Resuming restarts positioning and reloads the configuration, which restarts the whole
        // site, window and count chain, so settings changed on other screens take effect.
        super.onResume();
        mapView.onResume();
        // Before the map has called activate the stored listener is null, and onLocationChanged
        // ignores fixes until the map supplies one.
        activate(locationChangedListener);
        loadOrgConfiguration();//查询打卡设置
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        // Positioning is stopped whenever the screen is not in the foreground.
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationChangedListener = null;
        mapView.onDestroy();
        // Removes any pending clock tick posted for timeThread, so the handler stops touching the
        // views of the destroyed activity.
        timeHandler.removeCallbacks(timeThread);
    }

    /**
     * Clears the avatar background and loads the logged-in user's avatar from the application
     * instance, not from the user field read in onCreate.
     */
    private void loadAvatar() {
        getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
        avatarImage.setBackgroundColor(Color.TRANSPARENT);
        DaltazaApplication application = DaltazaApplication.getInstance();
        User loginUser = application.getCurrentUser();
        AvatarLoader.loadUserAvatarOptional(this, loginUser, avatarImage, false);
    }

    /**
     * Fetches the most recent sign record for the last-sign labels; it is repeated after each
     * successful sign and after returning from the sign screens.
     */
    private void loadLastSignRecord() {
        apiClient.fetchUserSignData("signin/findHistoryFirst", lastSignCallback);
    }

    /**
     * Fills the last-sign time and address labels and plays a scale-in animation on them.
     */
    private HttpRequest.HttpCallback<UserMySignData> lastSignCallback = new HttpRequest.HttpCallback<UserMySignData>() {
        @Override
        public void onSuccess(UserMySignData data) {
            // A record without an address leaves the labels unchanged; otherwise lastSignType is
            // updated from the record.
            if (data.getAddress() != null) {
                lastSignType = data.getLastType();
                String lastSignTips = getString(R.string.sign_lable_last_sign) + "  " + data.getTime();
                lastSignTimeText.setText(data.getTime().equals("") || data == null ? "" : lastSignTips);
                lastSignLocationText.setText(data.getTime().equals("") || data == null ? "" : data.getAddress());
                // Scales from 60% to full size around the view centre over 1000 ms; the same
                // animation object is started on both labels.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                lastSignTimeText.startAnimation(scaleAnimation);
                lastSignLocationText.startAnimation(scaleAnimation);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // Only the sign_int_error message is shown to the user; every failure is logged.
            if (getResources().getString(R.string.sign_int_error).equals(msg)) {
                showToast(R.string.sign_service_error);
            }
            log("getLastUserMySignData:" + code + msg);
        }
    };

    /**
     * Needs workLocation and the two window strings, so it is called from calculateSignTimes after
     * they are set and again after a successful sign.
     */
    private void loadSignCount() {
        apiClient.fetchSignCount("signin/findSignQuantum", workLocation, gotoWorkTime, afterWorkTime, signCountCallback);
    }

    /**
     * isWorkDay holds whether the site's start time is not after its end time, and it is also
     * passed to the weekday check so a shift crossing midnight can be matched to the right day.
     */
    protected void calculateSignFlags() {
        isWorkDay = SignUtils.isTimeNotAfter(workLocation.getGotoWork(), workLocation.getAfterWork());
        isScheduled = SignUtils.isTodayInWeekSet(context, workLocation.getWorkingDays(), isWorkDay);
    }

    /**
     * Start of the loading chain; success triggers loadUserSite and rebuilds the member id lists.
     */
    private void loadOrgConfiguration() {
        apiClient.fetchOrgConfiguration("orgSetting/queryOrgSetting", orgConfigCallback);
    }

    private void loadUserSite() {
        apiClient.fetchWorkLocation("signin/findUserSite", workLocationCallback);
    }

    /**
     * Stores the configuration and splits its user list into all checked ids and admin ids, then
     * requests the user's site.
     */
    private HttpRequest.HttpCallback<OrgConfiguration> orgConfigCallback = new HttpRequest.HttpCallback<OrgConfiguration>() {
        @Override
        public void onSuccess(OrgConfiguration data) {
            log("getCompanyConfiguration onRequestSuccess==");
            // The site request is sent before orgConfiguration is assigned, but its reply arrives
            // through a later callback, and calculateSignTimes returns early if the configuration
            // is still null then.
            loadUserSite();
            orgConfiguration = data;
            List<SignCheckUser> signCheckUsers = orgConfiguration.getUserState();
            // Both lists are rebuilt from scratch on every load, so members removed on the server
            // disappear here.
            adminIds = new ArrayList<>();
            allCheckedIds = new ArrayList<>();
            if (signCheckUsers != null && signCheckUsers.size() > 0) {
                for (SignCheckUser signCheckUser : signCheckUsers) {
                    allCheckedIds.add(signCheckUser.getId());
                    // User types 1 and 2 count as admins; for example, ids 5, 6, 7 with types 0,
                    // 1, 2 give all [5, 6, 7] and admins [6, 7].
                    if (signCheckUser.getType() == 1 || signCheckUser.getType() == 2) {
                        adminIds.add(signCheckUser.getId());
                    }
                }
            }
            // Kept separately for the record screen, which is opened with this id even before the
            // configuration reloads.
            settingId = data.getId();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (getResources().getString(R.string.sign_int_error).equals(msg)) {
                showToast(R.string.sign_service_error);
            }
            log("getCompanyConfiguration:" + code + msg);
        }
    };

    /**
     * Handles returns from the sign, outside sign and site screens (codes 1, 2, 3) and a code 0
     * result that carries a chosen address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code 0 result with code 0 and data replaces the shown location label with the returned
        // "location" text.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            String address = data.getStringExtra("location");
            locationText.setText(getString(R.string.sign_lable_current_location));
            locationDetailText.setText(address);
        }
        // After any sign or site screen returns, the last record and the configuration are
        // reloaded, which also reloads the site and the count.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            loadLastSignRecord();//最后一次打卡
            loadOrgConfiguration();//查询打卡设置
        }
        // A site picked on the SignWorkLocationActivity screen is applied at once, recomputing the
        // flags and window without waiting for the reload.
        if (requestCode == 3 && resultCode == 3) {
            if (data != null) {
                workLocation = data.getParcelableExtra("findUserSite");
            }
            calculateSignFlags();
            calculateSignTimes();
        }
    }

    /**
     * Widens the site's start and end times by the configured ahead and later hours, derives the
     * before-start and after-end flags from the result, and then loads today's count with the new
     * window.
     */
    public void calculateSignTimes() {
        if (workLocation == null || orgConfiguration == null) {
            return;
        }
        // By the helper names, a 09:00 start with goWorkAheadTime 1.5 becomes a window start 1.5
        // hours earlier, and the end time is pushed later by offWorkLaterTime, with isWorkDay
        // passed so a shift crossing midnight is handled.
        gotoWorkTime = SignUtils.subtractHoursFromDateTime(workLocation.getGotoWork(), orgConfiguration.goWorkAheadTime);
        afterWorkTime = SignUtils.addHoursToDateTime(workLocation.getAfterWork(), orgConfiguration.offWorkLaterTime, isWorkDay);
        // These two flags select the first two branches of updateSignState.
        isBeforeGoWork = SignUtils.isBeforeDayStart(gotoWorkTime);
        isAfterOffWork = SignUtils.isAfterDayEnd(afterWorkTime);
        // The count request needs the window just computed, so it must come last.
        loadSignCount();
    }

    /**
     * Returns true only when a fix exists and the caller reports it inside the attendance scope;
     * otherwise it shows a dialog offering a photo sign instead and returns false, so no card
     * record is submitted.
     */
    protected boolean checkLocationAndShowDialog(boolean isInAttendScope,
                                                 final int signInOrOutType, final int state) {
        // Opens the photo sign screen with code 1, passing the window, coordinates, address, site
        // and the requested sign type and state.
        DialogInterface.OnClickListener listenerSure = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signDialog.dismiss();
                // The configuration may have been lost to a reload failure since the dialog
                // opened, in which case a reload starts instead.
                if (orgConfiguration == null) {
                    loadOrgConfiguration();
                    return;
                }
                // The state is checked again because the one-second tick may have closed the
                // window while the dialog was open.
                if (signState == SignConstants.NOT_SIGN_TIME) {
                    showToast(R.string.sign_toast_sign_time_error);
                    return;
                }

                if (workLocation == null) {
                    showToast(hasLoadedWorkLocation ? R.string.sign_toast_without_user_work_location : R.string.lable_sign_load_addr);
                }
                Bundle extras = new Bundle();
                extras.putString("attendanceScope", orgConfiguration.getAttendanceScope());
                extras.putString("gotoWorkTime", gotoWorkTime);
                extras.putString("afterWorkTime", afterWorkTime);
                extras.putString("nominator", orgConfiguration.getNominator());
                extras.putDouble("latitude", currentLatLng == null ? 0 : currentLatLng.latitude);
                extras.putDouble("longitude", currentLatLng == null ? 0 : currentLatLng.longitude);
                extras.putString("address", currentAddress);
                extras.putString("addressId", workLocation.getId());
                extras.putInt("type", signInOrOutType);
                extras.putInt("signState", state);
                extras.putParcelable("site", workLocation);
                openActivityForResult(SignCardActivity.class, extras, 1);
            }
        };

        // Both dialog texts end with the localized sign-in or sign-out word, depending on the
        // requested type.
        String signTips = getString(R.string.sign_toast_sign_photo_tips) + (signInOrOutType == SignConstants.SIGN_IN ? getString(R.string.sign_in) : getString(R.string.sign_out));
        String startSignTips = getString(R.string.sign_lable_start_photo) + (signInOrOutType == SignConstants.SIGN_IN ? getString(R.string.sign_in) : getString(R.string.sign_out));

        // No location yet (loading label or null fix) gets the location-failed title.
        if (getString(R.string.sign_toast_on_loading).equals(locationDetailText.getText().toString()) || currentLatLng == null) {
            signDialog = new IOSDialog(this);
            signDialog.setTitle(getString(R.string.sign_get_location_fail));
            signDialog.setMessage(signTips);
            signDialog.setPositiveButton(startSignTips, listenerSure);
            signDialog.show();
            return false;
        } else if (!isInAttendScope) {
            signDialog = new IOSDialog(this);
            signDialog.setTitle(getString(R.string.sign_lable_location_error));
            signDialog.setMessage(signTips);
            signDialog.setPositiveButton(startSignTips, listenerSure);
            signDialog.show();
            return false;
        }
        // Location is valid and in scope, so the caller can submit the card record directly.
        return true;
    }

    /**
     * Builds the confirmation dialog that shows the site name, working days and hours; signType
     * decides which buttons are visible and what the sure button submits.
     */
    public void showHitCardDialog(final String hitCardInfo, final int signType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.sign_hit_card_dialog, null);
        TextView hitCardInfoTips = (TextView) view.findViewById(R.id.tvInfoTips);
        TextView hitCardWorkLocationName = (TextView) view.findViewById(R.id.tvWorkLocationName);
        TextView hitCardWorkLocationDate = (TextView) view.findViewById(R.id.tvWorkLocationDate);
        TextView hitCardWorkLocationTime = (TextView) view.findViewById(R.id.tvWorkLocationTime);

        hitCardInfoTips.setText(hitCardInfo);
        // Reads workLocation directly; the only caller, the sign button, has already returned when
        // it is null.
        hitCardWorkLocationName.setText(getString(R.string.sign_lable_working_location) + workLocation.getTitle());
        hitCardWorkLocationDate.setText(getString(R.string.sign_lable_working_date) + SignUtils.convertWeekLabel(context, workLocation.getWorkingDays()));
        hitCardWorkLocationTime.setText(getString(R.string.sign_lable_working_time) + workLocation.getGotoWork() + "-" + workLocation.getAfterWork());

        Button bt_exchange = (Button) view.findViewById(R.id.bt_exchange);
        View view_exchange = view.findViewById(R.id.view_exchange);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        View view_sure = view.findViewById(R.id.view_sure);

        // Leaving early hides the change-site button and colours the sure button; outside the sign
        // window only change-site and cancel remain; the on-time and late cases show sure and
        // cancel.
        if (signType == SignConstants.LEAVE_EARLY) {// 早退
            bt_exchange.setVisibility(View.GONE);
            view_exchange.setVisibility(View.GONE);
            bt_sure.setTextColor(context.getResources().getColor(R.color.item_have_select));
        } else if (signType == SignConstants.NOT_SIGN_TIME) {// 不在上班时间
            bt_sure.setVisibility(View.GONE);
            view_sure.setVisibility(View.GONE);
            bt_exchange.setTextColor(context.getResources().getColor(R.color.def_blue));
        } else {
            bt_exchange.setVisibility(View.GONE);
            view_exchange.setVisibility(View.GONE);
        }

        // Opens the site picker with request code 3, flagged as coming from the general settings
        // when the user is type 0; an empty configuration id only triggers a reload.
        bt_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hitCardDialog.dismiss();
                // Comparing from the literal side avoids an exception when the id is null.
                if (("").equals(orgConfiguration.getId())) {
                    loadOrgConfiguration();
                    return;
                }
                Bundle bundle = new Bundle();
                if (user.getType() == 0) {//管理员
                    bundle.putString("fromSignCeneralSetting", "fromSignCeneralSetting");
                }
                bundle.putString("settingId", orgConfiguration.getId());
                openActivityForResult(SignWorkLocationActivity.class, bundle, 3);
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hitCardDialog.dismiss();
            }
        });

        // Submits the chosen record after the location check; on-time and late sign-ins send the
        // site's time range, and sign-outs send an empty one.
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hitCardDialog.dismiss();
                // The sign state may have changed since the dialog opened, so it is checked again
                // before submitting.
                if (signState == SignConstants.NOT_SIGN_TIME) {// 不在上班打卡时间
                    showToast(R.string.sign_toast_sign_time_error);
                    return;
                }
                // Each case passes the sign direction and an abnormal state (0 for on time,
                // LEAVE_EARLY or BE_LATE) both to the location check, for the photo sign fallback,
                // and to createSignRecord.
                if (signType == SignConstants.ON_TIME_SIGN_IN) {
                    if (checkLocationAndShowDialog(isInAttendanceScope, SignConstants.SIGN_IN, 0)) {
                        //准点=正常
                        createSignRecord(workLocation, SignConstants.SIGN_IN, SignConstants.CARD_SIGN_MODE, 0, SignUtils.buildSignTimeRange(workLocation), workLocation.getId());
                    }
                } else if (signType == SignConstants.ON_TIME_SIGN_OUT) {
                    if (checkLocationAndShowDialog(isInAttendanceScope, SignConstants.SIGN_OUT, 0)) {
                        //准点=正常
                        createSignRecord(workLocation, SignConstants.SIGN_OUT, SignConstants.CARD_SIGN_MODE, 0, "", workLocation.getId());
                    }
                } else if (signType == SignConstants.LEAVE_EARLY) {
                    if (checkLocationAndShowDialog(isInAttendanceScope, SignConstants.SIGN_OUT, SignConstants.LEAVE_EARLY)) {
                        //早退
                        createSignRecord(workLocation, SignConstants.SIGN_OUT, SignConstants.CARD_SIGN_MODE, SignConstants.LEAVE_EARLY, "", workLocation.getId());
                    }
                } else if (signType == SignConstants.BE_LATE) {
                    if (checkLocationAndShowDialog(isInAttendanceScope, SignConstants.SIGN_IN, SignConstants.BE_LATE)) {
                        //迟到
                        createSignRecord(workLocation, SignConstants.SIGN_IN, SignConstants.CARD_SIGN_MODE, SignConstants.BE_LATE, SignUtils.buildSignTimeRange(workLocation), workLocation.getId());
                    }
                }
            }
        });

        // hitCardDialog is replaced on every call, so its button handlers dismiss whichever dialog
        // was created last.
        builder.setView(view);
        hitCardDialog = builder.create();
        hitCardDialog.show();
    }

}
