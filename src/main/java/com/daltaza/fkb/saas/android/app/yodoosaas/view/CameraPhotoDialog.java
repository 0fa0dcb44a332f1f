/*
 * Offers a bottom sheet with gallery, camera and cancel buttons, and reports the chosen or
 * captured image path through a PhotoPickerDialog.SaveListener. The gallery button starts an image
 * pick with request code 65521. The camera button creates a uniquely named PNG in a temp folder
 * and starts a capture with request code 4095. The host activity must forward onActivityResult to
 * this dialog so it can turn the result into a path for the callback. It must also route saveState
 * and restoreState through its own state bundle so the capture target survives the activity being
 * recreated.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

import java.io.File;
import java.util.UUID;

public class CameraPhotoDialog extends Dialog {
    private BaseActivity activity;

    /**
     * Target of the current capture; set when the camera button is pressed and read when result
     * 4095 arrives.
     */
    private File cameraFile;

    /**
     * Built once when the class loads from PhoneValidator's storage path, so later storage changes
     * are not picked up.
     */
    private static final String TEMP_PICTURE_DIR = PhoneValidator.getStoragePath() + "/tempPicture/";

    private PhotoPickerDialog.SaveListener callback;

    public CameraPhotoDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        setupViews(activity);
    }

    /**
     * Only fills cameraFile when it is null, so a capture target chosen in this instance is not
     * replaced by an older saved one.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (cameraFile == null) {
                cameraFile = (File) savedInstanceState.getSerializable("CameraFile");
            }
        }
    }

    /**
     * Stores the capture target under "CameraFile", which restoreState reads back; a null value is
     * stored as is.
     */
    public void saveState(Bundle bundle) {
        bundle.putSerializable("CameraFile", cameraFile);
    }

    @Override
    public void show() {
        // Layout is reapplied on every show: full width, pinned to the bottom, with height left to
        // the layout.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }

    public void setCallback(PhotoPickerDialog.SaveListener callback) {
        this.callback = callback;
    }

    /**
     * Results other than RESULT_OK are ignored, and both request codes do nothing without a
     * callback. Gallery results need an Intent carrying a Uri. Camera results rely only on the
     * file written to cameraFile.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 65521:
                if (callback == null) {
                    break;
                }
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();
                // Turns the picked content Uri into a file system path through FileUtil before
                // handing it to the callback.
                String filePath = FileUtil.UriPathResolver.getPath(activity, uri);
                callback.onSave(filePath);
                break;
            case 4095:
                if (callback == null) {
                    break;
                }
                // If the camera wrote nothing, or the target was lost, the user sees the no-sdcard
                // toast and the callback is not called.
                if (cameraFile == null || !cameraFile.exists()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                String cameraPath = cameraFile.getAbsolutePath();
                callback.onSave(cameraPath);
                break;
        }
    }

    private void setupViews(Context context) {
        setContentView(R.layout.view_cost_choose_enclosure_dialog);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs for every button except cancel. When storage is unavailable the dialog
                // stays open, because the dismiss below is skipped.
                if (v.getId() != R.id.btn_cancel && !PhoneValidator.isSdcardAvailable()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                switch (v.getId()) {
                    case R.id.btn_photo:
                        // When the permission check fails, no intent is sent, but the dialog still
                        // closes below.
                        if(checkStoragePermission()){
                            Intent mIntent = new Intent(Intent.ACTION_PICK);
                            mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(mIntent, 65521);
                        }

                        break;
                    case R.id.btn_camera:
                        if(checkStoragePermission()){
                            File cameraPhoto = new File(TEMP_PICTURE_DIR);
                            if(!cameraPhoto.exists()){
                                cameraPhoto.mkdirs();
                            }
                            // A random UUID gives each capture its own file name, so earlier
                            // photos in the folder are not overwritten.
                            cameraFile = new File(TEMP_PICTURE_DIR, UUID.randomUUID().toString() + ".png");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            // 7.0 适配
                            Uri uri;
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                ContentValues contentValues = new ContentValues(1);
                                contentValues.put(MediaStore.Images.Media.DATA,cameraFile.getAbsolutePath());
                                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }else{
                                uri = Uri.fromFile(cameraFile);
                            }

                            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                            activity.startActivityForResult(intent, 4095);
                        }

                        break;
                }

                // Reached after the gallery, camera or cancel handling, so any click that passes
                // the storage check closes the sheet.
                dismiss();
            }
        };

        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        Button buttonCamera = (Button) findViewById(R.id.btn_camera);
        Button buttonPhoto = (Button) findViewById(R.id.btn_photo);

        buttonCancel.setOnClickListener(listener);
        buttonCamera.setOnClickListener(listener);
        buttonPhoto.setOnClickListener(listener);
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE through the package manager first. If it is missing, the check
     * is handed to NetworkUtils.checkPermissions with code 0x3e, and when that returns false a
     * toast is shown and false is returned.
     */
    public boolean checkStoragePermission() {
        boolean fileCheckPermission = PackageManager.PERMISSION_GRANTED == activity.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", activity.getPackageName());
        if (!fileCheckPermission) {
            if (!NetworkUtils.checkPermissions(activity, 0x3e, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                activity.showToastMessage(activity.getString(R.string.sign_toast_please_read_file));
                return false;
            }
        }
        return true;
    }
}
