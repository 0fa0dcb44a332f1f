/*
 * initData reads the punch details and shows the location, the time and the punch type. Each
 * camera shot is decoded, watermarked with the user's nickname, organisation and place, added as a
 * thumbnail and uploaded at once. Successful uploads collect in images, which submit sends with
 * the remark to the sign-in endpoint. On success the result callback shows an animated stamp and
 * closes with RESULT_OK after two seconds. On failure it re-enables the submit button.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImgHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Punch with photos, for when the location is unknown or outside the attendance range: the record
 * is kept as abnormal (state 0) with the watermarked photos as proof. The sign screen passes the
 * punch ("type", "signState"), the site ("site", "addressId") and the location ("address",
 * "latitude", "longitude").
 */
public class SignCardActivity extends BaseActivity {

    /**
     * The request code matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Compared with the number of successful uploads before the camera is opened.
     */
    private static final int MAX_PHOTOS = 4;

    @FieldIndex(index = R.id.tv_sign_card_address)
    private TextView addressText;
    @FieldIndex(index = R.id.tv_sign_card_time)
    private TextView timeText;
    @FieldIndex(index = R.id.tv_sign_card_type)
    private TextView typeText;
    @FieldIndex(index = R.id.iv_sign_card_photo)
    private ImageView takePhotoView;
    @FieldIndex(index = R.id.ll_sign_card_img)
    private LinearLayout imageContainer;
    @FieldIndex(index = R.id.et_sign_card_remark)
    private EditText remarkEdit;
    @FieldIndex(index = R.id.bt_sign_card_submit)
    private Button submitButton;
    @FieldIndex(index = R.id.sign_iv_stemp)
    private ImageView stampImage;

    private User user;
    private int type;
    private int signState;
    private String address;
    private double latitude;
    private double longitude;
    private WorkLocationAndTime site;
    /**
     * The media store entry the camera is asked to write the full photo into; null if the insert
     * failed.
     */
    private Uri photoUri;
    /**
     * Holds only successfully uploaded photos. This list, not the thumbnail strip, is what submit
     * checks and sends.
     */
    private final List<QiNiuImgHelper> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_card);
        setTitle(R.string.sign_title_photo_sign);
        setBackText(R.string.sign_btn_back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The user's nickname and organisation name are read later for the watermark and the
        // stamp.
        user = UserRepository.getInstance(this).getCurrentUser();
        Bundle bundle = getBundle();
        // A missing type counts as sign-in, and a missing signState reads as 0.
        type = bundle.getInt("type", SignConstants.SIGN_IN);
        signState = bundle.getInt("signState");
        address = bundle.getString("address");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        site = bundle.getParcelable("site");
        // An empty address shows the location-failure text on screen, but the address field itself
        // stays empty and is sent as it is.
        addressText.setText(TextUtils.isEmpty(address) ? getString(R.string.sign_get_location_fail) : address);
        timeText.setText(SignUtils.currentTimeHourMinute());
        String punch = getString(type == SignConstants.SIGN_IN ? R.string.sign_in : R.string.sign_out);
        // For example, a late sign-in shows the sign-in label followed by the late label in
        // brackets.
        if (signState == SignConstants.BE_LATE) {
            punch += " (" + getString(R.string.be_late) + ")";
        } else if (signState == SignConstants.LEAVE_EARLY) {
            punch += " (" + getString(R.string.leave_early) + ")";
        }
        typeText.setText(punch);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() >= MAX_PHOTOS) {
                    showToast(R.string.sign_toast_most_have_four_pic);
                    return;
                }
                openCamera();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void openCamera() {
        // Without camera permission, a toast asks for it and no camera intent is sent.
        if (!NetworkUtils.checkPermissions(this, 4095, new String[]{android.Manifest.permission.CAMERA})) {
            showToast(R.string.sign_toast_please_start_pic);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, SignUtils.generateUniqueId() + ".jpg");
        // Each shot gets a new media store entry named by a unique id, so the camera can write the
        // full-size picture there.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The flag lets the camera app write to that entry.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The camera is launched even when the insert failed; without EXTRA_OUTPUT the camera
        // returns only a small bitmap in "data".
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled shots and other request codes do nothing.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
            return;
        }
        // Some cameras hand back only a thumbnail in "data" instead of writing the file.
        Bitmap photo = data != null && data.hasExtra("data") ? (Bitmap) data.getParcelableExtra("data") : readPhoto();
        if (photo == null) {
            showToast(R.string.sign_img_upload_fail);
            return;
        }
        // The place line uses an empty string when no address is known.
        String place = getString(R.string.label_arrdess_local, address == null ? "" : address);
        // The watermarked bitmap is both shown and uploaded, and the raw photo is not kept.
        Bitmap marked = SignUtils.drawWatermarkBar(this, photo, user.getNickname(), user.getOrgName(), getString(R.string.sign_title_photo_sign), place);
        ImageView imageView = new ImageView(this);
        // Thumbnails are 50 dp squares with a 10 dp right margin, cropped to fill.
        int size = SignUtils.dpToPx(this, 50);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = SignUtils.dpToPx(this, 10);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(marked);
        imageContainer.addView(imageView, params);
        imageContainer.setVisibility(View.VISIBLE);
        // The thumbnail is added before the upload finishes, and onFailure removes the last child
        // again.
        upload(marked);
    }

    private Bitmap readPhoto() {
        if (photoUri == null) {
            return null;
        }
        // try-with-resources closes the stream. Any error yields null, which leads to the
        // upload-failure toast.
        try (InputStream in = getContentResolver().openInputStream(photoUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height (1/16 of the
            // pixels), so 4000x3000 becomes 1000x750.
            options.inSampleSize = 4;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            log("photo: " + e);
            return null;
        }
    }

    private void upload(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The upload is this JPEG at quality 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        showProgress(this, R.string.fkb_sign_in_UPLOADIMAGE);
        // Uploaded under the "sign" category with a fresh unique file name.
        DaltazaApi.getInstance(this).uploadBytes(out.toByteArray(), SignUtils.generateUniqueId() + ".jpg", "sign", new HttpRequest.HttpCallback<PostFile>() {
            @Override
            public void onSuccess(PostFile file) {
                dismissProgress();
                // Each image keeps its URL and etag for the submit call.
                QiNiuImgHelper image = new QiNiuImgHelper(file.getUrl());
                image.setEtag(file.getEtag());
                images.add(image);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                // Drops the last thumbnail so the strip matches the uploaded images.
                imageContainer.removeViewAt(imageContainer.getChildCount() - 1);
                showToast(R.string.sign_img_upload_fail);
            }
        });
    }

    private void submit() {
        // At least one uploaded photo is required.
        if (images.isEmpty()) {
            showToast(R.string.sign_toast_sign_photo_tips);
            return;
        }
        String remark = remarkEdit.getText().toString();
        if (NetworkUtils.containsSpecialChars(remark)) {
            showToast(R.string.label_input_special);
            return;
        }
        // Disabled to stop double submits. Both failure paths in signCallback enable it again.
        submitButton.setEnabled(false);
        // (0, 0) means no location, in which case longitude and latitude are sent as null.
        boolean located = latitude != 0 || longitude != 0;
        String siteId = getBundle().getString("addressId");
        // The time range is sent only for a sign-in with a known site; otherwise an empty string
        // is sent.
        String timeRange = type == SignConstants.SIGN_IN && site != null ? SignUtils.buildSignTimeRange(site) : "";
        AttendanceApi.getInstance(this).submitSignIn("signin/createSignin", address,
                located ? String.valueOf(longitude) : null, located ? String.valueOf(latitude) : null,
                new ArrayList<Map<String, Integer>>(), type, remark, images, 0, signState, timeRange,
                siteId == null ? "" : siteId, signCallback);
    }

    private HttpRequest.HttpCallback<String> signCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String data) {
            // The server can report too many sign-ins through a success body equal to this
            // localized string. That case is treated as a failure, and the button is enabled
            // again.
            if (getString(R.string.sign_lable_sign_counts_tips).equals(data)) {
                showToast(R.string.sign_toast_most_sign_time_fail);
                submitButton.setEnabled(true);
                return;
            }
            showToast(R.string.sign_toast_hit_card_success);
            stampImage.setImageBitmap(SignUtils.createStampBitmap(SignCardActivity.this, user.getNickname() == null ? "" : user.getNickname()));
            stampImage.setVisibility(View.VISIBLE);
            // The stamp fades from half to full opacity while shrinking from 1.2 times to its
            // normal size, both over one second.
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
            alpha.setDuration(1000);
            ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
            scale.setDuration(1000);
            set.addAnimation(scale);
            set.addAnimation(alpha);
            stampImage.startAnimation(set);
            // The stamp stays in view a moment before the screen closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // RESULT_OK tells the caller the punch was recorded.
                    setResult(RESULT_OK);
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onFailure(int code, String message) {
            submitButton.setEnabled(true);
            // Only this exact message text is reported as a service error; every other failure
            // gets the generic sign-failure toast.
            if (getString(R.string.sign_int_error).equals(message)) {
                showToast(R.string.sign_service_error);
            } else {
                showToast(R.string.sign_toast_sign_fail);
            }
        }
    };
}
