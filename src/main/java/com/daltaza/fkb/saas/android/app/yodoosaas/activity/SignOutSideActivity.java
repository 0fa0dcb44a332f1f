/*
 * Runs the outside check-in screen. It shows a ticking clock and a live or hand-picked address,
 * lets the user attach up to four watermarked camera photos and choose colleagues, then sends
 * everything in one sign-in request. initData reads the caller's bundle and starts the clock and
 * the AMap location client, and initListener wires the photo, submit and colleague controls.
 * Results come back through onActivityResult: request code 1 for photos, 0 for a picked location,
 * and resultCode (3) for picked colleagues. Each finished photo upload appends a QiNiuImgHelper to
 * uploadedImages, which the submit call sends. Both a successful sign-in and the back button
 * return locationTitle and selectedAddress to the caller.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImgHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 外勤签到
 */
public class SignOutSideActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Address chosen on the fine-tune screen. Once it is non-empty, location fixes no longer
     * change the displayed address, and it is returned to the caller as the "location" extra.
     */
    private String selectedAddress;
    @FieldIndex(index = R.id.tv_sign_outsite_address)
    TextView addressView;
    @FieldIndex(index = R.id.tv_sign_outside_time)
    TextView timeView;
    @FieldIndex(index = R.id.iv_outside_speech)
    SpeechToTextImage speechImage;
    @FieldIndex(index = R.id.iv_tack_Photo)
    ImageView takePhotoView;
    /**
     * Holds one thumbnail per attached photo, added in the same order as imagePaths;
     * onImagesChanged and onClick rely on child index i matching imagePaths index i.
     */
    @FieldIndex(index = R.id.ll_outside_img)
    LinearLayout imageContainer;
    @FieldIndex(index = R.id.tv_sign_out_location_litter_set)
    TextView litterSetView;
    @FieldIndex(index = R.id.bt_outside_submit)
    Button submitButton;
    @FieldIndex(index = R.id.tv_outside_add_remark)
    EditText remarkEdit;
    @FieldIndex(index = R.id.sign_outside_nominator)
    RelativeLayout nominatorLayout;
    @FieldIndex(index = R.id.tv_sign_select_colleage)
    TextView colleagueText;
    /**
     * Hidden until a sign-in succeeds, then shows the nickname stamp with a scale and fade
     * animation.
     */
    @FieldIndex(index = R.id.sign_iv_stemp)
    ImageView stampImage;
    /**
     * Passed with imageContainer to SignUtils.showIfHasChildren at the end of onActivityResult.
     */
    @FieldIndex(index = R.id.line)
    View dividerView;
    private static final String logTag = SignOutSideActivity.class.getSimpleName();
    protected static final int signType = SignConstants.OUTSIDE_SIGN_TYPE;
    /**
     * Local paths of attached photos, kept parallel to imageContainer's children; deleteTempImages
     * removes these files on destroy or when every image is cleared.
     */
    private ArrayList<String> imagePaths;
    private String nickname;
    private String orgName;
    private Bitmap signBitmap;
    /**
     * Camera output path, set only when the camera returns no thumbnail; recorded as the image
     * path instead if saving the watermarked copy fails.
     */
    private String tempPhotoPath = null;
    /**
     * Recreated for each upload; the upload callbacks dismiss it only while destroyed is false.
     */
    private ProgressDialog uploadDialog;
    private User currentUser;
    private String title;
    private String fineTuningScope;
    private String currentLocation;
    private String addressLabel;
    /**
     * A value of 1 enables the fine-tune link in initData; any other value greys it out and leaves
     * it unclickable.
     */
    private int fineTuning;
    /**
     * Seeded from the bundle, then overwritten by each good location fix or a location pick;
     * submit refuses to send while either coordinate is -1.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Pre-selected reporter ids from "all_checked_ids"; when null, memberIds is empty and
     * memberList starts empty.
     */
    private ArrayList<Integer> checkedIds;
    private String userState;
    /**
     * Serves both as the request code for the colleague picker and as the result code handed back
     * to the caller. onActivityResult's parameter of the same name shadows it, hence
     * this.resultCode there.
     */
    private int resultCode = 3;
    private String locationTitle =  "";
    private AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;
    private String selectedIdsText = "";
    /**
     * Pre-selected ids as "chat"+id strings; passed to the colleague picker and merged into the
     * display list after a pick.
     */
    private String[] memberIds;
    /**
     * Last "newmembers" array from the picker, sent back as "oldmembers" the next time the picker
     * opens.
     */
    private String[] selectedMembers;
    /**
     * Path of the photo whose upload is in flight. The upload callback copies it into the new
     * QiNiuImgHelper and clears it, which is how onImagesChanged later matches uploads to paths.
     */
    private String pendingPath = null;
    private Thread timeThread;
    /**
     * Only uploads that have already called back are here, and this list is what submit sends.
     */
    private List<QiNiuImgHelper> uploadedImages;
    /**
     * Set in onDestroy so upload callbacks arriving later skip dismissing the dialog.
     */
    private boolean destroyed;
    /**
     * Holds the same bundle-derived map instances as memberList; after each colleague pick it is
     * copied back into memberList so pre-selected reporters are kept.
     */
    private List<Map<String,Integer>> selectedMembersMap = new ArrayList<>();
    /**
     * Entries of the form {"userId": id}, sent as the member list of the sign-in request.
     */
    private List<Map<String,Integer>> memberList = new ArrayList<Map<String,Integer>>();
    private List<String> memberNames;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * activity; what == 0 messages carry the formatted time text.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                timeView.setText((String) msg.obj);
            }
        }
    };
    private HttpRequest.ResponseCallback<String> signCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String s) {
            // A success body equal to the sign-count tips string is treated as a refusal: a toast
            // shows and the screen neither stamps nor finishes.
            if (s.equals(getString(R.string.sign_lable_sign_counts_tips))) {
                showToast(R.string.sign_toast_most_sign_time_fail);
                return;
            }
            //生成签名图片
            Bitmap signBitmap =  SignUtils.createStampBitmap(SignOutSideActivity.this,nickname.equals("")?"":nickname);
            stampImage.setImageBitmap(signBitmap);
            stampImage.setVisibility(View.VISIBLE);
            //设置透明度动画
            AnimationSet set = new AnimationSet(true);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1.0f);
            alphaAnimation.setDuration(1000);
            //设置缩放从大到小
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f,1.0f,1.2f,1.0f);
            scaleAnimation.setDuration(1000);
            set.addAnimation(scaleAnimation);
            set.addAnimation( alphaAnimation);
            stampImage.startAnimation(set);

            // Waits two seconds so the one-second stamp animation completes and stays visible,
            // then returns the location extras under resultCode and closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("locationTitle", locationTitle);
                    intent.putExtra("location", selectedAddress);
                    setResult(resultCode, intent);
                    submitButton.setClickable(true);
                    finish();
                }
            },2000);
        }

        @Override
        public void onFailure(int code, String message) {
            // Re-enabled because the submit click disabled the button before sending.
            submitButton.setClickable(true);
            String intService = getResources().getString(R.string.sign_int_error);
            // A service error shows its own toast, any other failure the generic one.
            if (intService.equals(message)) {
                showToast(R.string.sign_service_error);
            } else {
                showToast(R.string.sign_toast_sign_fail);
            }
            Log.i("test",code+message);
        }
    };

    /**
     * Used by uploadImage for both file and byte uploads. The result work runs through
     * runOnUiThread, so pendingPath, uploadedImages and the dialog are touched on the UI thread.
     */
    private HttpRequest.ResponseCallback<PostFile> uploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile file) {
            log("oss url ==" + file.getUrl());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QiNiuImgHelper helper = new QiNiuImgHelper(file.getUrl());
                    helper.setEtag(file.getEtag());
                    // pendingPath holds one path at a time; it is copied and then cleared so the
                    // next upload starts from null.
                    if (null != pendingPath) {
                        helper.setPath(pendingPath);
                        pendingPath = null;
                    }
                    uploadedImages.add(helper);
                    if (!destroyed){
                        uploadDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onFailure(int code, String message) {
            if (!destroyed) {
                uploadDialog.dismiss();
            }
            showToast(R.string.sign_img_upload_fail);
        }
    };
    /**
     * Does the same bookkeeping as uploadCallback, but without the etag and without switching to
     * the UI thread.
     */
    private HttpRequest.ResponseCallback<PostFile> uploadFileCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile file) {
            QiNiuImgHelper helper = new QiNiuImgHelper(file.getUrl());
            if (null != pendingPath) {
                helper.setPath(pendingPath);
                pendingPath = null;
            }
            uploadedImages.add(helper);
            if (!destroyed){
                uploadDialog.dismiss();
            }

        }

        @Override
        public void onFailure(int code, String message) {
            if (!destroyed) {
                uploadDialog.dismiss();
            }
            showToast(R.string.sign_img_upload_fail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_outside);
        // Also used as the title drawn into each photo's watermark.
        title = getResources().getString(R.string.sign_title_outside_sign);
        setTitle(title);
        setBackText(R.string.sign_btn_back);
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // The first run happens on the new thread. It then posts itself to timeHandler, so every
        // later run happens on the handler's thread once a second. onDestroy stops these repeats
        // with removeCallbacks(timeThread).
        timeThread = new Thread(){
            @Override
            public void run() {
                Message msg = timeHandler.obtainMessage(0,SignUtils.currentTimeHourMinute());
                timeHandler.sendMessage(msg);
                timeHandler.postDelayed(this,1000);
            }
        };
        timeThread.start();
        imagePaths = new ArrayList<>();
        uploadedImages = new ArrayList<>();
        currentUser = UserRepository.getInstance(this).getCurrentUser();
        nickname = currentUser.getNickname();
        orgName = currentUser.getOrgName();
        Bundle bundle = getBundle();
        fineTuningScope = bundle.getString("fineTuningScope");
        currentLocation = bundle.getString("currentLocation");
        fineTuning = bundle.getInt("fineTuning");
        longitude = bundle.getDouble("longitude");
        latitude = bundle.getDouble("latitude");
        //提报人
        checkedIds = bundle.getIntegerArrayList("all_checked_ids");
        userState = bundle.getString("userState");
        if(!TextUtils.isEmpty(userState)){
            colleagueText.setText(userState);
        }
        // For example, checkedIds [12, 40] gives memberIds ["chat12", "chat40"]; the colleague
        // branch later strips this four-character prefix with substring(4).
        List<String> memberChatIds = new ArrayList<>();
        if (checkedIds != null) {
            for (Integer checkId : checkedIds ) {
                memberChatIds.add("chat" + checkId);
            }
        }
        memberIds =  memberChatIds.toArray(new String[0]);
        log("lon==" + longitude + "==lat==" + latitude);
        // A null location shows as a single space rather than the text "null".
        addressView.setText(currentLocation == null?" ":currentLocation);
        timeView.setText(SignUtils.currentTimeHourMinute());
        if (fineTuning != 1) {
            // 点击不起作用
            litterSetView.setTextColor(Color.parseColor("#cccccc"));
            litterSetView.setClickable(false);
            litterSetView.setFocusable(false);
        } else {
            litterSetView.setTextColor(Color.parseColor("#0094ff"));
            litterSetView.setClickable(true);
            litterSetView.setFocusable(true);
            litterSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fineTuningScope", fineTuningScope);
                    // Request code 0 routes the picker's reply to the location branch of
                    // onActivityResult.
                    openActivityForResult(SignLocationLitterSet.class, bundle, 0);
                }
            });
        }
        // Watermark address text; rebuilt on every location update.
        addressLabel = getResources().getString(R.string.label_arrdess_local,currentLocation);
        //提报人
        if (checkedIds != null) {
            // Each id is wrapped as {"userId": id}, and the same map instance goes into both
            // lists.
            for (int i = 0; i < checkedIds.size(); i++) {
                Integer memberId = checkedIds.get(i);
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put("userId",memberId);
                memberList.add(map);
                selectedMembersMap.add(map);
            }
        }
        // Fixes arriving after this overwrite the bundle's coordinates and address until a
        // location is picked.
        startLocation();
    }

    @Override
    public void onBackClick(View v) {
        // Returns the current location extras under resultCode, just as a successful sign-in does.
        Intent intent = new Intent();
        intent.putExtra("locationTitle", locationTitle);
        intent.putExtra("location", selectedAddress);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        speechImage.setEditText(remarkEdit);
        speechImage.setIzBaseActivity(this);
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the camera while at most three thumbnails exist, so the fourth photo is
                // the last one allowed; with four children the limit toast shows instead.
                if (imageContainer.getChildCount() <= 3) {
                    openCamera();
                } else {
                    showToast(R.string.sign_toast_most_have_four_pic);
                }
            }
        });
        //外勤签到
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled at once so repeat taps cannot send duplicate requests; each early
                // return and both signCallback paths re-enable it.
                v.setClickable(false);
                if (longitude == -1 || latitude == -1) {
                    showToast(getResources().getString(R.string.sign_toast_get_location_fail));
                    v.setClickable(true);
                    return;
                }
                String remark = remarkEdit.getText().toString();
                if (NetworkUtils.containsSpecialChars(remark)) {
                    showToast(R.string.label_input_special);
                    v.setClickable(true);
                    return;
                }
                String address = addressView.getText().toString().trim();
                // Sends the trimmed on-screen address, the coordinates as strings, memberList, the
                // remark or "" when empty, and uploadedImages.
                AttendanceApi.getInstance(SignOutSideActivity.this).submitSignIn(
                        "signin/createSignin",
                        address,
                        String.valueOf(longitude),
                        String.valueOf(latitude),
                        memberList, 2,
                        TextUtils.isEmpty(remark) ? "" : remark,
                        uploadedImages,
                        signType,
                        0,
                        "",
                        "", signCallback);
            }
        });
        //提报人选择
        nominatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                //对成员进行处理
                String[] merber =  SignUtils.excludeCurrentUser(memberIds,context);
                bundle.putStringArray("signOutSide", merber);
                bundle.putStringArray("oldmembers", selectedMembers);
                openActivityForResult(ChooseColleaguesActivity.class, bundle, resultCode);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only when the result is not OK and the request is not the location picker;
        // a location reply (code 0) is handled whatever its result code, provided data is
        // non-null.
        if (resultCode != RESULT_OK && requestCode != 0) {
            return;
        }
        if (requestCode == 1) {
            Bitmap bitmap = null;
            //获取bitmap方式
            if (data != null && data.hasExtra("data")) {
                if (data.hasExtra("data")) {
                    bitmap = (Bitmap) data.getParcelableExtra("data");
                    //生成水印图
                    signBitmap = SignUtils.drawWatermarkBar(context,bitmap,nickname,orgName,title,addressLabel);
                }
            } else {
                // When the camera returns no thumbnail, the photo was written to the EXTRA_OUTPUT file.
                // That file name must match the one used in openCamera.
                File temp = new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg");
                tempPhotoPath = temp.getAbsolutePath();
                // When the file is missing, only a storage-permission check runs; if it passes,
                // execution falls through with bitmap still null.
                if (null == temp || !temp.exists()) {
                    if (!NetworkUtils.checkPermissions(this, 4095, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        showToast(R.string.toast_no_sdcard_no_rights);
                        return;
                    }
                }else {
                    // The temp file is deleted in finally whether decoding succeeds or throws, so
                    // the next capture writes a fresh file.
                    try {
                        //raw图
                        bitmap = SignUtils.decodeSampledBitmap(temp.getAbsolutePath());
                        //生成水印图
                        signBitmap = SignUtils.drawWatermarkBar(context,bitmap,nickname,orgName,title,addressLabel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }finally {
                        temp.delete();
                    }
                }
            }
            // Stops with the storage toast only when a bitmap is missing and the permission check
            // also fails; if permission holds, the code goes on to the save step.
            if ((null == bitmap || signBitmap == null) && !NetworkUtils.checkPermissions(this,4095,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                showToast(R.string.toast_no_sdcard_no_rights);
                return;
            }
            //水印图路径
            String fName = SignUtils.generateUniqueId() + ".jpg";
            String newPath = Environment.getExternalStorageDirectory() + "/" + fName;

            try {
                //存储水印图
                SignUtils.saveBitmapAsJpeg(signBitmap, newPath);
                // Set before uploadImage so the callback tags the upload with this path; adding to
                // imagePaths here keeps it paired with the thumbnail added below.
                pendingPath = newPath;
                imagePaths.add(newPath);
                uploadImage(pendingPath,null,fName);
            } catch (FileNotFoundException e) {
                log(getString(R.string.sign_lable_sign_save_fail));
                // If the watermarked file could not be saved, the temp path is recorded instead
                // and signBitmap is uploaded as bytes under fName.
                pendingPath = tempPhotoPath;
                imagePaths.add(tempPhotoPath);
                //水印图保存失败
                uploadImage(null,signBitmap,fName);
            }
            //展示添加的图片
            LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(SignUtils.dpToPx(this,50),SignUtils.dpToPx(this,50));
            if (imageContainer.getChildCount() > 0) {
                ivLayoutParams.leftMargin = SignUtils.dpToPx(this, 10);
            }
            ImageView iv = new ImageView(this);
            iv.setScaleType( ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(bitmap);
            // Tapping a thumbnail goes to this activity's onClick, which opens the preview at that
            // thumbnail's index.
            iv.setOnClickListener(this);
            imageContainer.addView(iv, ivLayoutParams);
            imageContainer.setVisibility(View.VISIBLE);
        }
        // Missing extras fall back to 0.0 coordinates and a null address and title.
        if (data != null && requestCode == 0) {
            selectedAddress = data.getStringExtra("location");
            locationTitle = data.getStringExtra("locationTitle");
            latitude = data.getDoubleExtra("latitude", 0.0);
            longitude = data.getDoubleExtra("longitude", 0.0);
            addressView.setText(selectedAddress);
        }
        //选中的用户变更了
        if (requestCode == this.resultCode && resultCode == RESULT_OK) {
            selectedMembers = data.getStringArrayExtra("newmembers");
            // memberList is rebuilt on every pick: first the bundle's reporters are restored, then
            // each picked member is appended.
            memberList.clear();
            //keepOldMembers
            memberList.addAll(selectedMembersMap);
            // An empty pick resets the label to userState and returns before showIfHasChildren
            // runs.
            if (selectedMembers == null || selectedMembers.length == 0) {
                colleagueText.setText(userState);
                return;
            } else {
                // Picks come first, then the pre-selected ids; for example, picks ["chat7"] with
                // memberIds ["chat12"] give list ["chat7", "chat12"].
                List<String> list = new ArrayList<String>(Arrays.asList(selectedMembers));
                list.addAll(Arrays.asList(memberIds));
                for (int i = 0, len = selectedMembers.length; i < len; i++) {
                    String str = selectedMembers[i];
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    // substring(4) drops the "chat" prefix, so "chat7" becomes userId 7.
                    map.put("userId",Integer.parseInt(str.substring(4, str.length())));
                    memberList.add(map);

                }
                List<String> newlist = new ArrayList<String>();
                for (String userId : list) {
                    // Only ids longer than four characters are kept, which drops any bare "chat"
                    // entry.
                    if (userId.length() > 4) {
                        newlist.add(userId.substring(4, userId.length()));
                    }
                }
                // For ["7", "12"] this builds "[7],[12]," and then cuts the last comma to give
                // "[7],[12]".
                StringBuilder conulsUserIds = new StringBuilder();
                Iterator<String> iterator = newlist.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    conulsUserIds = conulsUserIds.append("[").append(next).append("]").append(",");
                }
                if(conulsUserIds.length()>0){
                    selectedIdsText = conulsUserIds.substring(0, conulsUserIds.lastIndexOf(","));
                }
                StringBuilder sb = new StringBuilder();
                memberNames = new ArrayList<String>();
                User currentUser = UserRepository.getInstance(getApplicationContext()).getCurrentUser();
                // Looks up each merged id as an easemob id and skips the current user. The first
                // three nicknames are joined into sb with trailing commas, and every nickname is
                // collected in memberNames.
                for (int i = 0, count = 0, len = list.size(); i < len; i++) {
                    //在成员表根据easemobId获取成员信息
                    User user = UserRepository.getInstance(this).getUserByEasemobId(list.get(i));
                    log("test===" + user.getNickname());
                    if (!list.get(i).equals(currentUser.getEasemobId())) {
                        if (count < 3) {
                            sb.append(user.getNickname()).append(",");
                        }
                        count += 1;
                        memberNames.add(user.getNickname());
                    }
                }
                // With more than three names, a joined text over 10 characters is cut to 7 and
                // followed by "..."; otherwise sb loses its last comma. Both then add the count
                // list.size(), which is the merged list, not memberNames.size().
                if (memberNames.size() > 3) {
                    if(sb.length()>10){
                        String substring = sb.substring(0, 7);
                        colleagueText.setText(new StringBuilder(substring).append("...").append(getString(R.string.lable_etc) + list.size() + getString(R.string.lable_person)).toString());
                        colleagueText.setTextColor(Color.BLACK);
                    }else {
                        colleagueText.setText(sb.toString().subSequence(0,
                                sb.lastIndexOf(",")) + getString(R.string.lable_etc) + list.size() + getString(R.string.lable_person));
                        colleagueText.setTextColor(Color.BLACK);
                    }
                } else {
                    // Three or fewer names: for example, sb "A,B," shows as "A,B".
                    colleagueText.setText((sb.toString().subSequence(0,
                            sb.lastIndexOf(","))));
                    colleagueText.setTextColor(Color.BLACK);
                }
            }
        }
        SignUtils.showIfHasChildren(imageContainer,dividerView,getApplicationContext());
    }

    /**
     * Deletes every listed file that exists, either a watermarked copy or, after a save failure,
     * the camera temp path, and then clears the list.
     */
    private void deleteTempImages() {
        if (imagePaths.size() > 0) {
            for (String temp : imagePaths) {
                File tempFile = new File(temp);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            imagePaths.clear();
        }
    }
    @Override
    public void onImagesChanged(ArrayList<String> mImagePaths) {
          /*
            remove all images
         */
        if (mImagePaths != null && mImagePaths.size() == 0) {
            imageContainer.removeAllViews();
            deleteTempImages();
            imageContainer.setVisibility(View.GONE);
            uploadedImages.clear();
            return;
        }
      // The map starts with every current path and loses each kept one, leaving only removed
      // paths; for example, imagePaths [a, b, c] with kept [a, c] leaves b, so index 1 is removed.
      Map<String, String> tmpImagePaths = new HashMap<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            tmpImagePaths.put(imagePaths.get(i), imagePaths.get(i));
        }
        for (int i = 0, len = mImagePaths.size(); i < len; i++) {
            if (null != tmpImagePaths.get(mImagePaths.get(i))) {
                tmpImagePaths.remove(mImagePaths.get(i));
            }
        }
        // Walks backwards so that removing index i does not shift entries not yet visited. The
        // same index i is used for imagePaths and the container children, which are added
        // together; uploaded entries are matched by path.
        for (int i = imagePaths.size() - 1; i >= 0; i--) {
              /*
                remove from selected images
             */
            if (null != tmpImagePaths.get(imagePaths.get(i))) {
                ImageView iv = (ImageView) imageContainer.getChildAt(i);
                if (null != iv) {
                    imageContainer.removeView(iv);
                }
                // Also walks backwards and removes every uploaded entry whose path matches,
                // including duplicates.
                for (int j = uploadedImages.size() - 1; j >= 0; j--) {
                    if (TextUtils.equals(imagePaths.get(i), uploadedImages.get(j).getPath())) {
                        uploadedImages.remove(j);
                    }
                }
                imagePaths.remove(i);
            }

        }
    }



    /**
     * Shows a non-cancelable spinner, then uploads either the file at path when it is non-empty or
     * the bitmap as PNG bytes under fName; both report to uploadCallback. An empty nickname
     * dismisses the spinner and uploads nothing.
     */
    private void uploadImage(final String path, Bitmap bitmap, String fName) {
        uploadDialog=new ProgressDialog(this);
        uploadDialog.setMessage(getString(R.string.fkb_sign_in_UPLOADIMAGE));
        uploadDialog.setIndeterminate(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        String nickname = currentUser.getNickname();
        if (null == nickname  || nickname.length() == 0) {
            uploadDialog.dismiss();
            return;
        }

        DaltazaApi uploadApi = DaltazaApi.getInstance(this);
        if (!TextUtils.isEmpty(path)) {
            uploadApi.uploadFileToOss(path, 10, "sign", uploadCallback);
        } else if(bitmap!=null){
            byte[] bytes = SignUtils.bitmapToPngBytes(bitmap);
            uploadApi.uploadBytes(bytes, fName, "sign", uploadCallback);
        }


    }
    /**
     * Starts the system camera with request code 1, pointed at _signImg.jpg in external storage.
     * On Android N and above the target is registered through a MediaStore insert and passed as a
     * content Uri, because file Uris cannot be shared with other apps there; older versions get a
     * plain file Uri. Without camera permission it calls NetworkUtils.checkPermissions and shows a
     * toast when that returns false.
     */
    private void openCamera() {
        boolean cameraPermission = getPackageManager().checkPermission(
                Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (cameraPermission) {
            //有拍照权限，才启动系统拍照功能
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(!checkStoragePermission()){
                return;
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                //动态申请SD卡权限
                if(!checkStoragePermission()){
                    return;
                }
                //创建临时文件
                File temp = new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg");
                //android 7.0系统的权限问题
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA,temp.getAbsolutePath());
                Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 1);
            }else {
                // 传递路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/_signImg.jpg")));
                startActivityForResult(intent, 1);
            }
        } else {
            if (!NetworkUtils.checkPermissions(this, 4095, new String[]{Manifest.permission.CAMERA})) {
                showToast(getString(R.string.sign_toast_please_start_pic));
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the activity destroyed so later upload callbacks leave the dialog alone, deletes
        // the photo files, removes the clock's pending posts, and stops and releases the location
        // client.
        super.onDestroy();
        destroyed = true;
        deleteTempImages();
        timeHandler.removeCallbacks(timeThread);
        stopLocation();
    }

    @Override
    public void onPostSetup(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // Re-tags every thumbnail with its current index before reading the tapped one's tag,
        // because removals in onImagesChanged shift positions; that index is also the position in
        // imagePaths passed to previewImages.
        int childCount = imageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = imageContainer.getChildAt(i);
            childAt.setTag(i);
        }
        int currentPosition = (Integer) v.getTag();
        String[] tem = new String[imagePaths.size()];
        previewImages(imagePaths.toArray(tem), currentPosition, true);
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // The client is created only once. It then runs in high-accuracy mode with a 5000 ms
        // interval, so fixes repeat every five seconds until stopLocation.
        if (locationClient == null){
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
        }
        locationClient.setLocationListener(locationListener);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(5000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        // 停止定位
        if (locationClient != null) {
            // The client is stopped, released and set to null, so the listener's null check
            // ignores late fixes and a later startLocation would build a new client.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
    /**
     * 定位回调
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            //已选择了地址
            if (!TextUtils.isEmpty(selectedAddress)) {
                addressLabel = getResources().getString(R.string.label_arrdess_local,selectedAddress);
                addressView.setText(selectedAddress);
            } else if(location != null && locationClient != null) {
                if(location.getErrorCode() == 0) {
                    latitude=location.getLatitude();//获取纬度
                    longitude=location.getLongitude();//获取经度
                    currentLocation = location.getAddress();
                    // When the fix has no full address, it is built by joining province, city,
                    // district, street and street number.
                    if (TextUtils.isEmpty(currentLocation)) {
                        String province= location.getProvince();//省信息
                        String city=location.getCity();//城市信息
                        String district=location.getDistrict();//城区信息
                        String street=location.getStreet();//街道信息
                        String streetNum=location.getStreetNum();//街道门牌号信息
                        currentLocation = province+city+district+street+streetNum;
                    }
                    addressLabel = getResources().getString(R.string.label_arrdess_local,currentLocation);
                    addressView.setText(currentLocation == null?" ":currentLocation);
                }else {
                    log("location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };
    /**
     * 检查存储权限
     */
    public boolean checkStoragePermission() {
        boolean storagePermission =getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!storagePermission && !NetworkUtils.checkPermissions(this, 62, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showToast(getString(R.string.sign_toast_please_read_file));
            return false;
        }
        return true;
    }
}
