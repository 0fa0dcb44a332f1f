/*
 * Offers a bottom menu to take a photo with the camera or pick one from the gallery, then crops
 * the chosen image to an 80 by 80 square and reports the saved file's path. Every intent is
 * launched through the host activity, so the host must pass its onActivityResult and
 * onRequestPermissionsResult calls to this dialog's methods of the same names for the flow to
 * continue. A camera result (1111) or gallery result (2222) leads to cropImage, whose result
 * (3333) leads to notifySaved, and the single photoFile field ties these steps together.
 * PickListener hears of starts and failures, and SaveListener hears of the final path.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

import java.io.File;

public class PhotoPickerDialog extends Dialog implements View.OnClickListener {
    private IzhuoBaseActivity activity;
    /**
     * Holds the last toast so that a new message cancels the one still showing.
     */
    private Toast toast;
    private View contentView;

    public PhotoPickerDialog(IzhuoBaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        View view = View.inflate(activity, R.layout.view_pop_icon, null);
        setContentView(view);
        Window window = getWindow();
        // Only the width and gravity are changed here; the height stays as the window attributes
        // had it.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        contentView = view.findViewById(R.id.ll_content);
        Button btnCamera = view.findViewById(R.id.btn_camera);
        Button btnPhoto = view.findViewById(R.id.btn_photo);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    /**
     * A new file is made on every camera or gallery click. It is the camera output and also the crop output,
     * so a later click replaces the path that a pending result will read.
     */
    private File photoFile;

    /**
     * Any result that is not RESULT_OK reports a failure, whatever its request code; an OK result
     * with a request code other than the three below does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode != Activity.RESULT_OK) {
                if (pickListener != null) {
                    pickListener.onPickFailed();
                }
                return;
            }
            switch (requestCode) {
                case 1111://拍照
                    // The capture intent was told to write to photoFile (through a MediaStore
                    // entry from API 24 on), so the file exists only if the camera saved an image;
                    // that image is then cropped onto the same file.
                    if (photoFile != null && photoFile.exists()) {
                        NetworkUtils.handleCapturedImage(photoFile.getAbsolutePath());
                        cropImage(Uri.fromFile(photoFile));
                    } else {
                        if (pickListener != null) {
                            pickListener.onPickFailed();
                        }
                        showToastRes(R.string.toast_no_sdcard);
                    }
                    break;
                case 2222://选择相册
                    // The gallery hands back the picked image's Uri in data, and the crop still
                    // writes its output to photoFile.
                    if (data != null) {
                        cropImage(data.getData());
                    } else {
                        if (pickListener != null) {
                            pickListener.onPickFailed();
                        }
                        showToastRes(R.string.toast_no_sdcard);
                    }
                    break;
                case 3333:
                    // The crop output was sent to photoFile, so notifySaved reports that path and
                    // not anything read from data.
                    if (data != null) {
                        notifySaved(data);
                    } else {
                        if (pickListener != null) {
                            pickListener.onPickFailed();
                        }
                        showToastRes(R.string.toast_no_sdcard);
                    }
                    break;
            }
        } catch (Exception e) {
            if (pickListener != null) {
                pickListener.onPickFailed();
            }
            showToastRes(R.string.toast_no_sdcard);
            e.printStackTrace();
        }
    }

    private SaveListener saveListener;
    private PickListener pickListener;

    /**
     * Receives the absolute path of photoFile once the crop has returned.
     */
    public interface SaveListener {
        void onSave(String path);
    }

    /**
     * onPickStarted follows a camera or gallery launch, onCropStarted follows a crop launch, and
     * onPickFailed covers cancelled results, missing data and exceptions.
     */
    public interface PickListener {
        void onPickFailed();

        void onCropStarted();

        void onPickStarted();
    }

    /**
     * 设置照片存储完毕监听
     */
    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    //截取图像
    private void cropImage(Uri uri) {
        // Asks the system crop action for a 1:1 square scaled to 80 by 80, returned as data and
        // also written as JPEG to photoFile. If no app handles the action, startActivityForResult
        // throws and the catch reports a failure, so onCropStarted is reached only after a
        // successful launch.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 80);
            intent.putExtra("outputY", 80);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("scale", true);
            activity.startActivityForResult(intent, 3333);
            if (pickListener != null) {
                pickListener.onCropStarted();
            }
        } catch (Exception e) {

            if (pickListener != null) {
                pickListener.onPickFailed();
            }
            showToastRes(R.string.toast_no_sdcard);
            e.printStackTrace();
        }
    }

    /**
     * 删除图片文件
     */
    public void deletePhotoFile() {
        // Removes only the file from the latest click, because files from earlier clicks are no
        // longer referenced here; the result of delete is ignored.
        try {
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the null check on data is made, and the path reported is photoFile's. An exception here
     * shows the toast but does not call onPickFailed.
     */
    private void notifySaved(Intent data) {
        try {
            if (data != null) {
                if (saveListener != null) {
                    saveListener.onSave(photoFile.getAbsolutePath());
                }
            } else {
                if (pickListener != null) {
                    pickListener.onPickFailed();
                }
                showToastRes(R.string.toast_no_sdcard);
            }
        } catch (Exception e) {
            showToastRes(R.string.toast_no_sdcard);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog before the storage check and leaves photoFile untouched.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }
        if (!PhoneValidator.hasSdcard()) {
            showToastRes(R.string.toast_no_sdcard);
            return;
        }
        try {
            // A timestamped name gives each click its own file in the photo directory.
            photoFile = new File(
                    PhoneValidator.getPhotoDir(),
                    System.currentTimeMillis() + ".png");

            switch (v.getId()) {
                case R.id.btn_camera:
                    Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getImageByCamera.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(photoFile);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                        uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    activity.startActivityForResult(getImageByCamera, 1111);
                    break;
                case R.id.btn_photo:
                    if (!PhoneValidator.hasSdcard()) {
                        showToastRes(R.string.toast_no_sdcard);
                        return;
                    }
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(photoPickerIntent, 2222);
                    break;
            }

            // Runs for either button, after the activity has been launched.
            if (pickListener != null) {
                pickListener.onPickStarted();
            }
            // The dialog closes while the other activity runs, and results arrive only through the
            // host's forwarded onActivityResult.
            dismiss();
        } catch (Exception e) {
            showToastRes(R.string.toast_no_sdcard);
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    protected void showToast(String msg) {
        // Null or empty messages are ignored.
        if (msg != null && !msg.isEmpty()) {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showToastRes(int resId) {
        showToast(activity.getString(resId));
    }

    @Override
    public void show() {
        // The request code must equal the case handled in onRequestPermissionsResult. When
        // checkPermissions returns false the dialog is not shown now; it appears only if that
        // callback later reports every permission granted.
        int REQUESET_CODE = 50;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        boolean result = NetworkUtils.checkPermissions(activity, REQUESET_CODE, permissions);
        if (!result) {
            return;
        }
        super.show();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            //申请权限时传入的请求码
            case 50:
                if (!NetworkUtils.isAllGranted(grantResults)) {
                    activity.showToast(R.string.toast_not_permission);
                } else {
                    // super.show() is called directly, so the permission check is not repeated.
                    super.show();
                }
                break;
            default:
                break;
        }
    }


}
