/*
 * Shows a swipeable pager of images with a "(n/total)" label, built from a path list taken either
 * from a JSON query parameter of a Uri with the preview scheme or from the launch bundle. When the
 * bundle sets canEdit, the delete button removes the current path after confirmation, and going
 * back returns the remaining list as the result under "PATHS". The download button first obtains
 * storage permission with request code 50, then saves the current remote image into IMAGE_DIR
 * under a name taken from its URL and asks the media scanner to index it. downloadImage sets the
 * shared fileName field, which the asynchronous download callback reads later.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.KeyStoreSslSocketFactory;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;

public class ImagePreviewActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,DialogInterface.OnClickListener {

    @FieldIndex(index = R.id.vp_image)
    private GalleryViewPager viewPager;
    @FieldIndex(index = R.id.tv_position)
    private TextView textViewIndex;
    @FieldIndex(index = R.id.ib_delete)
    private ImageButton ibDelete;
    /**
     * Destination folder for downloads; downloadImage refuses any derived file name that resolves
     * outside it.
     */
    public static final String IMAGE_DIR = PhoneValidator.getStorageDir() + "/NorthwindImages";
    private FilePagerAdapter adapter;
    private IOSDialog deleteDialog;

    /**
     * Single list that backs the pager; deletions change it in place and onBackPressed returns it
     * as the result.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Holds the name picked by the latest downloadImage call; onSuccess reads it when the response
     * arrives, not when the request was sent.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        setTitleBarVisible(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The positive button routes to the DialogInterface onClick of this activity, which
        // deletes the current page; the negative button has no listener.
        deleteDialog = new IOSDialog(this);
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.izhuo_btn_sure,this);
        deleteDialog.setNegativeButton(R.string.cancel,null);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        boolean canEdit = false;
        Uri uri = getIntent().getData();
        String scheme = null;
        if (uri != null)
            scheme = uri.getScheme();
        String previewScheme = getString(R.string.lable_image_preview_scheme);
        String[] pathArray;
        int currentPosition = 0;
        // Uri launches leave canEdit false, so the delete button stays hidden; Integer.valueOf
        // throws NumberFormatException if currentPosition is missing or not numeric.
        if (uri != null && scheme != null && scheme.equals(previewScheme)) {
            String pathsJson = uri.getQueryParameter("PATHS");
            List<String> list = JsonUtils.fromJson(pathsJson,
                    new TypeToken<List<String>>() {
                    }.getType());
            pathArray = new String[list.size()];
            list.toArray(pathArray);
            currentPosition = Integer.valueOf(uri.getQueryParameter("currentPosition"));
        } else {
            // The bundle may have no PATHS array, which leaves pathArray null; the null check
            // below then gives an empty pager.
            pathArray = getBundle().getStringArray("PATHS");
            currentPosition = getBundle().getInt("currentPosition");
            canEdit = getBundle().getBoolean("canEdit");
        }
        ibDelete.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // Cleared first so that running initView again does not append duplicates.
        paths.clear();
        if (pathArray != null) {
            paths.addAll(Arrays.asList(pathArray));
        }
        adapter = new FilePagerAdapter(this, paths);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Taps on an image reach onClick(View) with an id other than the two buttons, so they take
        // its default branch.
        adapter.setOnImageClickListener(this);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.setPageMargin(40);
        // Called directly so the label is filled in for the first page; for example, position 2 of
        // 5 paths shows "(3/5)".
        onPageSelected(currentPosition);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 50 matches the request made by the download button; a grant resumes the download
        // that was interrupted, and other codes are ignored.
        switch (requestCode) {
            case 50:
                if (NetworkUtils.verifyPermissions(grantResults)) {
                    downloadImage();
                } else {
                    showToast(R.string.toast_not_permission);
                }
                break;
        }
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_delete:
                deleteDialog.show();
                break;
            case R.id.ib_download:
                // A false result means the permission is not held yet, and the download continues
                // in onRequestPermissionsResult.
                if (!NetworkUtils.checkPermissions(this, 50, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    return;
                }
                downloadImage();
                break;
            default:
                // An image tap closes the preview only when it was opened without edit rights.
                if(!getBundle().getBoolean("canEdit")){
                    finish();
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int currentIndex) {
        int total = paths.size();
        textViewIndex.setText("(" + (currentIndex + 1) + "/" + total + ")");
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK and carries the list after any deletions, so the caller
        // can sync its own copy.
        Intent intent=new Intent();
        intent.putStringArrayListExtra("PATHS",paths);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void downloadImage() {
        int currentPosition = viewPager.getCurrentItem();
        String path = paths.get(currentPosition);
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.File_does_not_exist);
            return;
        }
        // A path with no http or https scheme is taken to be a local file, so nothing is
        // downloaded.
        if (!path.contains("http://") && !path.contains("https://")) {
            showToast(R.string.toast_file_exists);
            return;
        }
        fileName = extractFileName(path);
        // The containment check rejects names, such as ones with ".." segments, that would land
        // outside IMAGE_DIR; a null name skips the check.
        if (fileName != null && !isInImageDir(fileName)) {
            showToast(R.string.toast_file_download_failure);
            return;
        }
        String absolutePath = IMAGE_DIR + "/" + fileName;
        // An existing file of the same name is not downloaded again.
        if(new File(absolutePath).exists()){
            showToast(R.string.toast_file_exists);
        }else{
            // For comma-separated entries only the part before the first comma is fetched; the
            // part after it was used as the file name.
            downloadFile(getFirstUrl(path));
        }
    }

    /**
     * Compares canonical paths and requires the base path plus a separator as prefix, so IMAGE_DIR
     * itself and a sibling such as NorthwindImages2 fail; an IOException also gives false.
     */
    private boolean isInImageDir(String name) {
        try {
            File base = new File(IMAGE_DIR).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * "u1,u2" gives "u1", and a string without a comma comes back whole.
     */
    private String getFirstUrl(String url){
        String[] urls = url.split(",");
        return urls[0];
    }

    private void downloadFile(final String fullUrl) {
        // A fresh client per download, with 20 s connect, 30 s overall and 20 s response timeouts.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(1000 * 20);
        client.setTimeout(1000 * 30);
        client.setResponseTimeout(20 * 1000);
        // BinaryHttpResponseHandler sends responses whose content type is not in this list to
        // onFailure instead of onSuccess.
        String[] allowedTypes = new String[] { "image/jpg", "image/png", "image/jpeg", "application/xml" };
        try {
            // The key-store socket factory is set only for https URLs; plain http uses the client
            // default.
            if (fullUrl.startsWith("https://")) {
                client.setSSLSocketFactory(KeyStoreSslSocketFactory.getSocketFactory());
            }
            // Both callbacks below dismiss this dialog.
            createLoadingDialog(context, R.string.is_downloading).show();
            client.get(fullUrl, new BinaryHttpResponseHandler(allowedTypes) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    if(FileUtil.saveFile(binaryData, IMAGE_DIR, fileName)){
                        String filePath = IMAGE_DIR + "/" + fileName;
                        showToast(getString(R.string.toast_file_download_success,filePath));
                        scanMediaFile(filePath);
                    }else{
                        showToast(R.string.toast_file_download_failure);
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    error.printStackTrace();
                    dismissLoadingDialog();
                    showToast(R.string.toast_file_download_failure);
                }
            });
        } catch (Exception e) {
            // A failure while setting up the request is only printed, and the user gets no toast.
            e.printStackTrace();
        }
    }

    /**
     * 通知系统图库进行图片扫描，这样才能在相册中看到刚刚存储的图片。
     */
    private void scanMediaFile(String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanIntent);
    }

    private String parseFileName(String url){
        String[] urls = url.split(",");
        String ret;
        if(urls.length > 1){
            ret = urls[1];
        }else{
            ret = url.subSequence(url.lastIndexOf("/") + 1, url.length()).toString();
        }
        if(!ret.contains(".")){
            ret = ret + ".jpg";
        }
        return ret;
    }

    private String extractFileName(String url) {
        String ret = null;
        if (!TextUtils.isEmpty(url)) {
            if(url.contains(",")){
                return parseFileName(url);
            }
            int pos = url.indexOf("?");
            if (pos > 0) {
                url = url.substring(0, pos);
            }
            pos = url.lastIndexOf("/");
            if (pos > 0) {
                ret = url.substring(pos+1);
            }
        }
        return ret;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int current = viewPager.getCurrentItem();
        // Deleting the last remaining path goes straight back and returns an empty list.
        paths.remove(current);
        if(paths.size() == 0) {
            onBackPressed();
            return;
        }
        // A new adapter is set so the pager rebuilds its pages from the shortened list.
        viewPager.setAdapter(new FilePagerAdapter(this, paths));
        // Moves to the previous page: deleting index 3 of 5 shows index 2 as "(3/4)", and deleting
        // index 0 stays on index 0.
        viewPager.setCurrentItem(current == 0 ? 0 : current - 1, false);
        onPageSelected(current == 0 ? 0 : current - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
