/*
 * Extends the KF5 SDK's record button so that a long press first checks the microphone permission
 * and, only when it is held, prepares the parent's audio recorder and marks it ready.
 * getPermission decides, and requestAudioPermission and collectMissingPermissions do the
 * runtime-permission work through ActivityCompat. When the permission is missing, the system
 * dialog is requested, a toast asks the user to allow recording, and that press does nothing
 * further, so the user must long-press again after granting.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.kf5sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.kf5sdk.utils.AudioManager;
import com.kf5sdk.view.AudioRecordButton;
import com.daltaza.fkb.saas.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyAudioRecordButton extends AudioRecordButton {


    public MyAudioRecordButton(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one Android uses when inflating the view from XML, installs the
     * long-press handler.
     */
    public MyAudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getPermission()){
                    // The parent keeps its recorder state private, so it is reached by reflection
                    Field[] fields = AudioRecordButton.class.getDeclaredFields();
                    // The catch wraps the whole loop, so an IllegalAccessException stops the scan
                    // and any field not yet reached is left untouched.
                    try {
                        for (Field field : fields) {
                            if (field.getName().equals("mAudioManager")) {
                                field.setAccessible(true);
                                AudioManager smanager = (AudioManager) field.get(MyAudioRecordButton.this);
                                smanager.prepareAudio();
                            }
                            if (field.getName().equals("mReady")) {
                                field.setAccessible(true);
                                field.set(MyAudioRecordButton.this, true);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the long click unconsumed, so the view's other handling
                // of the press still runs.
                return false;
            }
        });
    }


    public boolean getPermission() {
        // Without an Activity there is nothing to show the permission dialog on, so a non-Activity
        // context always yields false.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            boolean mHasPermission = getContext().getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // When the package check reports the permission as not granted, requestAudioPermission
            // shows the request dialog and returns false unless ActivityCompat sees the permission
            // as granted, so the toast appears alongside the dialog.
            if (!mHasPermission && !requestAudioPermission(activity, 0x3d, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(activity, activity.getString(R.string.sign_toast_please_start_record), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean requestAudioPermission(Activity activity, int requestCode, String... permission) {
        List<String> requestPermissions = new ArrayList<>();
        if (!collectMissingPermissions(activity, requestPermissions, permission)) {
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds each permission not yet granted to the list and returns true only when none are
     * missing, so an empty permissions array returns true. A null list is replaced by a local one
     * the caller never sees, so in that case only the return value carries the result.
     */
    public static boolean collectMissingPermissions(Activity activity, List<String> requestPermissions, String... permissions) {
        if (requestPermissions == null) {
            requestPermissions = new ArrayList<>();
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        return requestPermissions.size() == 0;
    }
}
