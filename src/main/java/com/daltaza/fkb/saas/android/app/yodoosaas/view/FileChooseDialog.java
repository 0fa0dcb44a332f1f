/*
 * Offers a bottom sheet with pick, camera and cancel buttons, and reports a file path through a
 * PhotoPickerDialog.SaveListener. The pick button uses request code 66 and starts either an
 * any-file chooser or an image pick, depending on setAnyFile. The camera button first makes sure
 * the CAMERA runtime permission is granted (request 51), then openCamera writes to a timestamped
 * JPEG under a temp folder with request code 67. The host activity must forward onActivityResult
 * and onRequestPermissionsResult to this dialog. It must also carry cameraFile through saveState
 * and restoreState, or a capture cannot be found after the activity is recreated.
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
import android.support.v4.content.ContextCompat;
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileChooseDialog extends Dialog {
    private BaseActivity activity;

    /**
     * Target of the latest capture, set in openCamera and read when result 67 arrives.
     */
    private File cameraFile;

    /**
     * False by default, which restricts the pick button to gallery images.
     */
    private boolean anyFile;

    private PhotoPickerDialog.SaveListener callback;

    public FileChooseDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        setupViews(activity);
    }

    /**
     * Uses the key "fileCameraFile", distinct from CameraPhotoDialog's "CameraFile", so both
     * dialogs can save into one bundle without overwriting each other. An existing target is kept
     * rather than replaced.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (cameraFile == null) {
                cameraFile = (File) savedInstanceState.getSerializable("fileCameraFile");
            }
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putSerializable("fileCameraFile",cameraFile);
    }

    @Override
    public void show() {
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
     * Non-OK results are dropped. Both request codes resolve to a path before checking for a
     * callback, so a missing camera file still shows a toast even with no callback set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Shared by the any-file chooser and the image pick; both return a content Uri that
            // FileUtil resolves to a path.
            case 66:
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();
                String filePath = FileUtil.UriPathResolver.getPath(activity, uri);
                if(callback != null)
                    callback.onSave(filePath);
                break;
            case 67:
                // A missing or never-written capture file shows the no-sdcard toast and skips the
                // callback.
                if (cameraFile == null || !cameraFile.exists()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                String cameraPath = cameraFile.getAbsolutePath();
                if(callback != null)
                    callback.onSave(cameraPath);
                break;
        }
    }

    private void setupViews(Context context) {
        setContentView(R.layout.view_cost_choose_enclosure_dialog);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs for every button, cancel included, so while storage is unavailable even
                // cancel only shows a toast and leaves the sheet open.
                if (!PhoneValidator.isSdcardAvailable()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                switch (v.getId()) {
                    case R.id.btn_photo:
                        if(anyFile){
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("*/*");
                            String getStr = activity.getString(R.string.title_choose_file);
                            activity.startActivityForResult(Intent.createChooser(intent, getStr), 66);
                        }else{
                            Intent mIntent = new Intent(Intent.ACTION_PICK, null);
                            mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(mIntent, 66);
                        }
                        break;
                    case R.id.btn_camera:
                        // The sheet closes right after this call. If a permission prompt is
                        // pending, the camera opens later from onRequestPermissionsResult, once
                        // the host forwards it.
                        requestCameraPermission();
                        break;
                }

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
     * Opens the camera at once when CAMERA is already granted; otherwise it asks the activity to
     * request it with code 51 and returns.
     */
    public void requestCameraPermission() {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA},51);
        }else{
            openCamera();
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE with the package manager. If it is missing, the outcome of
     * NetworkUtils.checkPermissions with code 0x3e decides the result, and a toast is shown when
     * that returns false.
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
    /**
     * The host activity must call this with its own permission results; only code 51, the camera
     * request, is acted on.
     */
    public void onRequestPermissionsResult(int requestCode,int[]grantResult){
        switch (requestCode){
            case 51:
                // Reads only index 0, the single permission requested; an empty array counts as
                // denied.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();

                }else{
                    activity.showToastMessage(activity.getString(R.string.sign_toast_please_start_pic));
                }
                break;
        }
    }
    public void openCamera(){
        // The folder is rebuilt from PhoneValidator.getFileStoragePath() on each capture and
        // created with its parents if absent.
        String tempPictureDir = PhoneValidator.getFileStoragePath() + "/fileTemp/";
        File file = new File(tempPictureDir);
        if (!file.exists())
            file.mkdirs();
        // The name is the capture's local date and time as eight digits, an underscore and six
        // digits, followed by ".jpg".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        cameraFile = new File(tempPictureDir, format.format(new Date()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,cameraFile.getAbsolutePath());
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }else{
            uri = Uri.fromFile(cameraFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 67);
    }
    /**
     * Read only when the pick button is clicked, so it must be set before that click to take
     * effect.
     */
    public void setAnyFile(boolean value) {
        this.anyFile = value;
    }
}
