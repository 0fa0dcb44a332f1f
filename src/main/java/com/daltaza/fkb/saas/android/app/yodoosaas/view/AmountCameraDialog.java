package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

/**
 * The amount keyboard's camera menu: photograph a receipt into the album, or pick a receipt
 * from the album. A pick returns to the host under {@link #REQUEST_PICK}, the gallery code that
 * {@link CameraPhotoDialog} takes, so a form that forwards its results there attaches it.
 */
public class AmountCameraDialog extends MenuSheet {

    private static final int REQUEST_PICK = 65521;
    private static final int REQUEST_CAPTURE = 0x5C;

    private final IzhuoBaseActivity activity;

    public AmountCameraDialog(IzhuoBaseActivity activity) {
        super(activity);
        this.activity = activity;
        addOption(activity.getText(R.string.btn_receipt_take_photo));
        addOption(activity.getText(R.string.btn_receipt_from_album));
    }

    @Override
    void onOption(int which) {
        if (which == 1) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQUEST_PICK);
        }
    }
}
