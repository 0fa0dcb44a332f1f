/*
 * Manages a schedule's attachment list. files and etags are parallel lists of equal length: filled
 * from the extras, grown by uploads, shrunk by removals, and each change redraws through
 * showFiles. Adding runs from the add button through the pick dialog, permission checks and camera
 * or gallery to onFileSelected, which uploads; the upload callback appends the stored address and
 * its etag. Back returns both lists joined by commas when editing is allowed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EnclosureViewHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileTypeUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AttachmentPickDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A schedule's attachments. Gets "scheduleFile" (comma-separated file addresses) and "etags"
 * (their etags, in the same order); unless "canEdit" is false, files can be added (uploaded
 * here) and removed, and back answers RESULT_OK with both lists under the same keys.
 */
public class EnclosureActivity extends BaseActivity implements View.OnClickListener,
        AttachmentPickDialog.AttachmentPickListener, HttpRequest.HttpCallback<PostFile> {

    /** At most this many attachments per schedule. */
    private static final int MAX_FILES = 9;

    @FieldIndex(index = R.id.ll_enclosures)
    private LinearLayout filesLayout;
    @FieldIndex(index = R.id.ll_enclosure_images)
    private LinearLayout imagesLayout;
    @FieldIndex(index = R.id.btn_add_enclosure)
    private View addButton;
    @FieldIndex(index = R.id.tv_none_enclosure)
    private View noneView;

    /**
     * Stored addresses as given or as returned by the upload; compared with shown addresses only
     * after NetworkUtils.toFullUrl.
     */
    private final List<String> files = new ArrayList<>();
    /**
     * One etag per entry of files at the same index; every add and remove changes both lists to
     * keep indexes aligned.
     */
    private final List<String> etags = new ArrayList<>();
    private boolean canEdit;
    private AttachmentPickDialog pickDialog;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        pickDialog = new AttachmentPickDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_enclosure);
        setBackText(R.string.back);
        Bundle args = getArgs();
        // Defaults to true, so a caller must pass false to get a read-only screen.
        canEdit = args.getBoolean("canEdit", true);
        String fileText = args.getString("scheduleFile");
        String etagText = args.getString("etags");
        if (!TextUtils.isEmpty(fileText)) {
            // split(",") drops trailing empty fields, so "a,b," gives two files.
            files.addAll(Arrays.asList(fileText.split(",")));
        }
        // Limit -1 keeps empty fields so etag positions match file positions; "x,,z" gives three
        // etags with an empty middle one.
        String[] etagItems = TextUtils.isEmpty(etagText) ? new String[0] : etagText.split(",", -1);
        // Etags are padded with "" or cut to the number of files, so both lists start equal in
        // size.
        for (int i = 0; i < files.size(); i++) {
            etags.add(i < etagItems.length ? etagItems[i] : "");
        }
        addButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        showFiles();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        pickDialog.setListener(this);
    }

    private void showFiles() {
        // Final because the listener reads it; the listener's index refers to this non-image list,
        // not to files.
        final List<String> others = new ArrayList<>();
        List<String> images = new ArrayList<>();
        for (String file : files) {
            (FileTypeUtil.isImage(file) ? images : others).add(NetworkUtils.toFullUrl(file));
        }
        EnclosureViewHelper.showEnclosures(this, others, filesLayout, !canEdit, new EnclosureViewHelper.OnEnclosureClickListener() {
            @Override
            public void onClick(View v, int index) {
                String file = others.get(index);
                // In edit mode a tap removes the file; read-only mode opens the preview with the
                // full address.
                if (canEdit) {
                    remove(file);
                } else {
                    Bundle args = new Bundle();
                    args.putString("enclosure", file);
                    openActivity(EnclosurePreviewActivity.class, args);
                }
            }
        });
        // The image strip gets the screen width less its own left and right padding.
        int width = screenWidth - imagesLayout.getPaddingLeft() - imagesLayout.getPaddingRight();
        showImages(images, imagesLayout, width, canEdit);
        imagesLayout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        noneView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void remove(String fullUrl) {
        // Walks backwards so removing index i does not shift entries still to be checked; every
        // entry with that full address goes, together with its etag.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (NetworkUtils.toFullUrl(files.get(i)).equals(fullUrl)) {
                files.remove(i);
                etags.remove(i);
            }
        }
        showFiles();
    }

    /** The images left after the preview removed some. */
    @Override
    public void onEnclosureImagesChanged(ArrayList<String> urls, LinearLayout layout) {
        // Images whose full address is missing from urls are dropped; non-image files are never
        // touched here.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (FileTypeUtil.isImage(files.get(i)) && !urls.contains(NetworkUtils.toFullUrl(files.get(i)))) {
                files.remove(i);
                etags.remove(i);
            }
        }
        showFiles();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_enclosure) {
            // The limit counts images and other files together.
            if (files.size() >= MAX_FILES) {
                showToast(R.string.toast_choose_file_max_count);
            } else {
                pickDialog.show();
            }
        }
    }

    /** 4098 take a photo (its result comes as a file under 4095), 4099 choose a file. */
    @Override
    public void onOptionSelected(int id) {
        // Storage permission is needed for both choices; when the check returns false, the choice
        // is dropped and the user must pick again.
        if (!NetworkUtils.checkPermissions(this, 62, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        if (id == 4098) {
            if (NetworkUtils.checkPermissions(this, 51, new String[]{Manifest.permission.CAMERA})) {
                // The photo file lives in the app's external cache, named by the current time in
                // milliseconds.
                cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
                // Registering the path in the DATA column gives the camera a MediaStore uri that
                // writes to cameraFile.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 4095);
            }
        } else {
            NetworkUtils.openGallery(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file must exist, since a cancelled or failed capture leaves none.
        if (requestCode == 4095 && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            onFileSelected(cameraFile.getAbsolutePath());
        }
    }

    /** A picked file: it is uploaded, then listed. */
    @Override
    public void onFileSelected(String filePath) {
        createProgressDialog(context, R.string.Is_uploading).show();
        // The progress dialog shown here is dismissed in both onSuccess and onFailure.
        DaltazaApi.getInstance(context).uploadFileToOss(filePath, 10, "schedule", this);
    }

    @Override
    public void onSuccess(final PostFile file) {
        // List and view changes run on the UI thread through runOnUiThread, whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // An address already listed is rejected, so one stored file appears only once.
                if (files.contains(file.getUrl())) {
                    showToast(R.string.toast_enclosure_exsis);
                    return;
                }
                files.add(file.getUrl());
                // A null etag is stored as "" so the lists stay equal in length and the joined
                // text stays positional.
                etags.add(file.getEtag() == null ? "" : file.getEtag());
                showFiles();
            }
        });
    }

    @Override
    public void onFailure(int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // With an empty message only the dialog closes.
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Read-only screens set no result, so the caller gets RESULT_CANCELED.
        if (canEdit) {
            Intent data = new Intent();
            // Empty lists join to "", which initData reads again as no files.
            data.putExtra("scheduleFile", TextUtils.join(",", files));
            data.putExtra("etags", TextUtils.join(",", etags));
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View view) {
        // The title bar's back goes through onBackPressed, so the result is set either way.
        onBackPressed();
    }
}
