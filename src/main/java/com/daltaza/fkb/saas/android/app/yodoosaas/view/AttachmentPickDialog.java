/*
 * Shows a full-width dialog pinned to the bottom of the screen with camera, attachment and cancel
 * buttons. A camera tap passes 4098 to the registered listener and an attachment tap passes 4099;
 * after any tap the dialog closes. The storage permission check is a separate call the caller
 * makes, and it works through the activity given to the constructor.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

/**
 * 附件上传选择类型的弹出对话框
 */

public class AttachmentPickDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the permission check, which reads the package manager and package name from it and
     * shows its toast through it.
     */
    private BaseActivity activity;
    private AttachmentPickListener listener;

    public AttachmentPickDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        View view = View.inflate(activity, R.layout.view_pop_icon, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        // These attributes make the window span the full width and sit at the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        dialogWindow.setAttributes(lp);

        Button cameraButton = (Button) view.findViewById(R.id.btn_camera);
        // The camera and attachment button labels are set here from string resources, so they
        // replace whatever text the layout gives them.
        cameraButton.setText(activity.getResources().getString(R.string.attach_take_pic));
        cameraButton.setOnClickListener(this);
        Button photoButton = (Button) view.findViewById(R.id.btn_photo);
        photoButton.setText(activity.getResources().getString(R.string.lable_enclosure));
        photoButton.setOnClickListener(this);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(AttachmentPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The cancel button has no case here, so it only reaches the dismiss below. A null
        // listener also leads to a plain dismiss with no callback.
        switch (v.getId()) {
            case R.id.btn_camera:
                if (listener != null) listener.onOptionSelected(4098);
                break;
            case R.id.btn_photo:
                if (listener != null) listener.onOptionSelected(4099);
                break;
        }
        dismiss();
    }

    /**
     * Receives the fixed request code of the chosen option, 4098 or 4099.
     */
    public interface AttachmentPickListener {
        void onOptionSelected(int requestCode);
    }

    /**
     * 检查是否有读写外部存储权限
     */
    public boolean checkStoragePermission() {
        // Asks the package manager first; if the package already holds the write permission, the
        // method returns true without requesting anything. Otherwise it passes the request to
        // NetworkUtils with code 62 and treats a false result as refusal, showing a toast and
        // returning false.
        PackageManager pkgManager = activity.getPackageManager();
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName())
                        == PackageManager.PERMISSION_GRANTED;
        if (!sdCardWritePermission) {
            sdCardWritePermission = NetworkUtils.requestPermission(activity,
                    62,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!sdCardWritePermission) {
                activity.showToast(activity.getString(R.string.sign_toast_please_read_file));
                return false;
            }
            return true;
        }
        return true;
    }
}
