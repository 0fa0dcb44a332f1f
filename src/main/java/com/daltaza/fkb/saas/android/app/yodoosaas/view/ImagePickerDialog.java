/*
 * Shows a bottom-sheet gallery of up to 36 recent JPEG and PNG images from the media store, lets
 * the user check several, and sends the checked paths through the host ChatActivity either as
 * normal pictures or as originals. Construction starts a background media-store scan, but only
 * when external storage is mounted and read permission is held. The scan swaps its results into
 * the shared static galleryPaths on the UI thread and re-renders the strip. show() checks or
 * requests read permission with request code 55, and the activity must forward
 * onRequestPermissionsResult here so that a grant rescans and then shows. Two one-shot pre-draw
 * listeners square the preview items and match the send panel's height to the preview row.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SelectImageActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileSizeUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageUtils2;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 选择图片弹窗
 */
public class ImagePickerDialog extends Dialog {

    /**
     * 相册列表用的所有图片路径
     */
    public static final ArrayList<String> galleryPaths = new ArrayList<>();

    /**
     * 数字格式化
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("0.####");
    private HashSet<String> pathSet = new HashSet<>();
    private ChatActivity chatActivity;
    /**
     * Built in initialize, so it posts to the looper of the thread that constructs the dialog; it
     * only reacts to message 0x0110.
     */
    private Handler handler;
    private Button sendPictureButton;
    private LinearLayout pictureContainer;
    private View divider;
    private LinearLayout previewContainer;
    /**
     * Pixel size of each gallery thumbnail, computed once in initialize from the screen width and
     * spacing.
     */
    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private List<Object> pendingItems = new ArrayList<>();
    private List<String> pendingPaths = new ArrayList<>();
    /**
     * Paths the user has checked, in the order they were checked; showGallery clears the list and
     * the send buttons read it.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private LinearLayout sendContainer;
    private Button sendResourceButton;

    public ImagePickerDialog(BaseActivity baseActivity) {
        super(baseActivity, R.style.bottom_menu);
        initialize(baseActivity);
    }

    /**
     * 初始化
     */
    private void initialize(BaseActivity baseActivity) {
        // The activity passed in must be a ChatActivity; any other BaseActivity throws
        // ClassCastException here.
        this.chatActivity = (ChatActivity) baseActivity;

        // handler
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 0x0110 is posted by the scan thread once its scan has ended.
                switch (msg.what) {
                    case 0x0110:
                        refreshPictures();
                        break;
                }
                // Returning false lets Handler.handleMessage run as well, which does nothing in
                // the base Handler.
                return false;
            }
        });
        spacing = chatActivity.getResources().getDimensionPixelSize(R.dimen.verticalSpacing);

        // Fits four thumbnails and five gaps across the screen; e.g. screenWidth 1080 and spacing
        // 16 give (1080 - 80) / 4 = 250 wide and 250 * 4 / 3 = 333 high after integer division.
        itemWidth = (chatActivity.screenWidth - spacing * 5) / 4;
        itemHeight = itemWidth * 4 / 3;

        // view
        setContentView(createContentView(baseActivity));

        // reload pictures
        reloadPictures();
    }

    /**
     * 创建对话框内容
     */
    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_more_dialog, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @SuppressWarnings("SuspiciousMethodCalls")
            @Override
            public void onClick(View view) {
                // Every branch falls through to dismiss(), so cancel only closes the dialog.
                switch (view.getId()) {
                    case R.id.btn_cancel:
                        break;

                    case R.id.btn_send_picture:
                        // Each checked path is sent separately, in check order; sendResource does
                        // the same through sendOriginalPicture with true.
                        for (String path : selectedPaths) {
                            chatActivity.sendPicture(path);
                        }
                        break;

                    case R.id.btn_send_resource_picture:
                        for (String path : selectedPaths) {
                            chatActivity.sendOriginalPicture(path, true);
                        }
                        break;
                }

                dismiss();
            }
        };

        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);

        sendPictureButton = (Button) view.findViewById(R.id.btn_send_picture);
        sendResourceButton = (Button) view.findViewById(R.id.btn_send_resource_picture);

        sendPictureButton.setOnClickListener(onClickListener);
        sendResourceButton.setOnClickListener(onClickListener);

        pictureContainer = (LinearLayout) view.findViewById(R.id.ll_picture);
        divider = view.findViewById(R.id.line);
        previewContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        sendContainer = (LinearLayout) view.findViewById(R.id.ll_send);

        // Needs previewContainer, so it must run after the findViewById calls above.
        setupItemSizing();

        return view;
    }

    /**
     * 点击选择图片
     */
    public void onPickClick(View view) {
        show();
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        // When the check fails the dialog stays hidden; request code 55 is what
        // onRequestPermissionsResult turns into a rescan followed by show().
        if (!NetworkUtils.checkAndRequestPermissions(chatActivity, 55,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) return;
        showGallery();
    }

    /**
     * 显示本地相册
     */
    public void showGallery() {
        // clear
        selectedPaths.clear();
        // The selection was just cleared, and refreshPictures rebuilds every thumbnail unchecked,
        // so the send panel is hidden to match.
        sendContainer.setVisibility(View.GONE);

        // refresh views
        refreshPictures();

        // dialog
        Window dialogWindow = getWindow();
        // Stretches the window to full width and pins it to the bottom before it is shown.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        super.show();

        // Checked after super.show(), so the dialog is already visible when the toast appears.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            chatActivity.showToast(R.string.izhuo_lable_no_sdcard);
            return;
        }

        if (galleryPaths == null) {
            chatActivity.showToast(R.string.izhuo_lable_no_picture);
            return;
        }
    }

    /**
     * 是否允许访问本地图片
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a denial the dialog still opens through showGallery, which skips the permission check
        // and renders whatever galleryPaths already holds.
        if (!NetworkUtils.isAllGranted(grantResults)) {
            showGallery();
            return;
        }

        switch (requestCode) {
            // Code 50 rescans silently; code 55 rescans and then calls show() again.
            case 50:
                reloadPictures();
                break;

            case 55:
                scanPictures(true);
                break;
        }
    }

    /**
     * Scans without opening the dialog afterwards.
     */
    private void reloadPictures() {
        scanPictures(false);
    }

    /**
     * Returns silently when storage is unmounted or read permission is missing. Otherwise it
     * queries the media store on a new thread for the three image MIME types, newest first by
     * DATE_ADDED.
     */
    private void scanPictures(final boolean showAfter) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (!NetworkUtils.hasPermissions(chatActivity,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = chatActivity.getContentResolver().query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_ADDED + " DESC");

                // galleryPaths is static and shared by every instance, so results are collected
                // here and swapped in on the UI thread. A null cursor leaves it empty.
                final ArrayList<String> scannedPaths = new ArrayList<>();
                try {
                    while (cursor != null && cursor.moveToNext()) {

                        // The DATA column holds the file system path of each image.
                        String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (TextUtils.isEmpty(imagePath)) continue;

                        // 防止文件被删除
                        File file = new File(imagePath);


                        // Drops duplicate paths, files that no longer exist or can't be read, and
                        // files whose size from getFileSize(path, 2) is below 1.
                        if (TextUtils.isEmpty(imagePath)
                                || scannedPaths.contains(imagePath)
                                || !file.exists()
                                || !file.canRead()
                                || FileSizeUtils.getFileSize(imagePath, 2) < 1) {
                            continue;
                        }

                        scannedPaths.add(imagePath);
                    }
                } finally {
                    // The finally block closes the cursor even if reading a row throws.
                    if (cursor != null) cursor.close();
                }
                pathSet = null;

                handler.sendEmptyMessage(0x0110);

                // This runnable is what copies the new results into galleryPaths; doing it on the
                // UI thread keeps renderPictures from seeing a half-filled list.
                chatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        galleryPaths.clear();
                        galleryPaths.addAll(scannedPaths);
                        refreshPictures();

                        // Goes through show(), so the permission check runs again before the
                        // dialog opens.
                        if (showAfter) {
                            show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 刷新图片展示
     */
    private synchronized void refreshPictures() {
        // An empty list returns early and leaves whatever thumbnails were already rendered in
        // place.
        if (galleryPaths.size() == 0) return;

        renderPictures(galleryPaths);
    }

    /**
     * 打开图片查看器
     */
    private void openPictureViewer(ArrayList<String> paths, ArrayList<String> selectedPaths, int currentPosition) {
        // The bundle carries only the tapped position and the checked paths; the result comes back
        // to the chat activity with request code 0x0FF9.
        Bundle bundle = new Bundle();
        bundle.putInt("currentPosition", currentPosition);
        bundle.putStringArrayList("selectedPictures", selectedPaths);

        chatActivity.launchWithExtrasForResult(SelectImageActivity.class, bundle, 0x0FF9);
    }

    /**
     * 渲染图片
     */
    private synchronized void renderPictures(final ArrayList<String> paths) {
        pictureContainer.removeAllViews();

        int size = paths.size();
        // Caps the strip at the 36 newest images, since the scan sorts by DATE_ADDED descending.
        if (size > 36) size = 36;

        if (size == 0) {
            divider.setVisibility(View.GONE);
            pictureContainer.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            pictureContainer.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size; i++) {

            final int position = i;

            View childView;
            childView = View.inflate(chatActivity, R.layout.item_more_image, null);


            // layout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            // Every item gets a left margin and only the last also gets a right one, which gives
            // the five gaps that the itemWidth formula reserves for four items.
            layoutParams.leftMargin = spacing;
            if (i == size - 1) layoutParams.rightMargin = spacing;
            childView.setLayoutParams(layoutParams);
            pictureContainer.addView(childView);

            // setup children
            final ImageView imageView = (ImageView) childView.findViewById(R.id.iv_image);
            final CheckedTextView checkBox = (CheckedTextView) childView.findViewById(R.id.checkbox);
            checkBox.setChecked(false);

            final String path = paths.get(position);

            // image
            Picasso.with(chatActivity)
                    .load(new File(path))
                    .resize(itemWidth, itemHeight)
                    .centerCrop()
                    .into(imageView);
            ImageUtils2.applyImageStyle(imageView);
            // perform events
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then hands the current selection to the viewer along with
                    // the tapped index.
                    dismiss();
                    openPictureViewer(paths, selectedPaths, position);
                }
            });

            // perform events
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The box is toggled here by hand before its new state is read, and that state
                    // decides whether the path is added or removed.
                    checkBox.toggle();

                    if (checkBox.isChecked()) {
                        selectedPaths.add(path);
                    } else {
                        // remove(Object) drops the first equal path string.
                        selectedPaths.remove(path);
                    }

                    // Counts the selection after this change; zero hides the send panel again.
                    int size = selectedPaths.size();
                    if (size > 0) {
                        sendContainer.setVisibility(View.VISIBLE);

                        // send count
                        sendPictureButton.setText(chatActivity.getString(R.string.btn_send_picture, size));

                        // send resource
                        double sizeSum = 0;
                        // Adds up getFileSize(path, 3) for every checked path; sizeFormat keeps up
                        // to four decimals, so 1.5 + 0.25 prints as 1.75.
                        for (String path : selectedPaths) {
                            sizeSum += FileSizeUtils.getFileSize(path, 3);
                        }
                        sendResourceButton.setText(chatActivity.getString(R.string.btn_send_resource_picture, size, sizeFormat.format(sizeSum)));
                    } else {
                        sendContainer.setVisibility(View.GONE);
                    }
                }
            });


        }
    }

    /**
     * One-shot pre-draw hook registered on the first preview item's image. It reads that image's
     * measured width and applies it as both width and height to the image in each visible
     * previewContainer item, which makes them squares, and then queues the send-height sync. The
     * done flag is needed because the listener is never removed.
     */
    private class ItemSizeListener implements ViewTreeObserver.OnPreDrawListener {
        private boolean done = false;
        private View view;

        private ItemSizeListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onPreDraw() {

            if (done) return true;
            done = true;

            int itemSize = view.getMeasuredWidth();

            // adjust item size
            for (int i = 0; i < previewContainer.getChildCount(); i++) {
                View itemView = previewContainer.getChildAt(i);
                if (itemView.getVisibility() == View.GONE) continue;

                // Relies on each preview item nesting its image as child 0 of child 0 inside a
                // RelativeLayout; any other layout makes these casts throw.
                View target = ((ViewGroup) ((ViewGroup) itemView).getChildAt(0)).getChildAt(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                target.setLayoutParams(layoutParams);

                ImageUtils2.applyImageStyle((ImageView) target);
            }

            // adjust send height
            syncSendHeight();

            // Returning true lets the current frame draw with the new sizes.
            return true;
        }
    }

    /**
     * Picks the same nested image from the first preview item and waits for its measurement before
     * resizing.
     */
    private void setupItemSizing() {
        // calculate item size and adjust
        View target = ((ViewGroup) ((ViewGroup) previewContainer.getChildAt(0)).getChildAt(0)).getChildAt(0);
        ViewTreeObserver viewTreeObserver = target.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ItemSizeListener(target));
    }

    /**
     * Registers a new listener, so the height is copied on the next pre-draw, after the resized
     * items have been measured.
     */
    private void syncSendHeight() {
        ViewTreeObserver containerViewTreeObserver = previewContainer.getViewTreeObserver();
        containerViewTreeObserver.addOnPreDrawListener(new SendHeightListener());
    }

    /**
     * One-shot hook that sets sendContainer's height to previewContainer's measured height, so the
     * send buttons cover the preview row exactly.
     */
    private class SendHeightListener implements ViewTreeObserver.OnPreDrawListener {

        private boolean done = false;

        @Override
        public boolean onPreDraw() {
            if (done) return true;
            done = true;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendContainer.getLayoutParams();
            layoutParams.height = previewContainer.getMeasuredHeight();
            sendContainer.setLayoutParams(layoutParams);

            return true;
        }
    }

}
