package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileTypeUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * One attachment: an image is shown, any file can be opened in another app or downloaded. Gets
 * "enclosure" (the file's address) and optionally "fileName".
 */
public class EnclosurePreviewActivity extends BaseActivity implements View.OnClickListener {

    @FieldIndex(index = R.id.iv_image)
    private ImageView imageView;
    @FieldIndex(index = R.id.iv_icon)
    private ImageView iconView;
    @FieldIndex(index = R.id.tv_name)
    private TextView nameText;

    private String url;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure_preview);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_enclosure);
        setBackText(R.string.back);
        url = NetworkUtils.toFullUrl(getArgs().getString("enclosure"));
        fileName = getArgs().getString("fileName");
        if (TextUtils.isEmpty(fileName)) {
            // The name comes from the full URL only when none was passed; it then also decides the
            // type checks and the saved file's name.
            fileName = FileTypeUtil.getFileName(url);
        }
        nameText.setText(fileName);
        iconView.setImageResource(FileUtil.getIconResId(fileName));
        // The image test uses the name, so a passed fileName decides even when the address has no
        // extension.
        if (FileTypeUtil.isImage(fileName)) {
            imageView.setVisibility(View.VISIBLE);
            AvatarLoader.loadImage(this, url, imageView, R.drawable.img_load);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // The extension is taken from the display name, not from the URL.
                String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                // Lower-cased with a fixed locale so the lookup works under any device locale;
                // "PDF" becomes "pdf".
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
                try {
                    // With no app for ACTION_VIEW, startActivity throws ActivityNotFoundException,
                    // which becomes a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type == null ? "*/*" : type));
                } catch (ActivityNotFoundException e) {
                    showToast(R.string.toast_no_app_open_file);
                }
                break;
            case R.id.btn_download:
                download();
                break;
            default:
                break;
        }
    }

    private void download() {
        // Null when external storage is unavailable; the download then still runs, but saved stays
        // false.
        final File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        createLoadingDialog(context, R.string.is_downloading).show();
        // The network work runs on its own thread, since Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        try {
                            ByteArrayOutputStream data = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            // Collects the whole body in memory before saving.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                data.write(buffer, 0, n);
                            }
                            // Success needs both a directory and FileUtil.saveFile returning true.
                            saved = dir != null && FileUtil.saveFile(data.toByteArray(), dir.getAbsolutePath(), fileName);
                        } finally {
                            in.close();
                        }
                    } finally {
                        // The nested finally blocks close the stream, then disconnect, even when
                        // reading throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Any IOException, including an HTTP error status raised by getInputStream,
                    // leaves saved false, so the failure toast shows.
                    e.printStackTrace();
                }
                // Copied into a final local so the inner Runnable can read it.
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (done) {
                            // The success toast names the full path the file was saved to.
                            showToast(R.string.toast_file_download_success, new File(dir, fileName).getAbsolutePath());
                        } else {
                            showToast(R.string.toast_file_download_failure);
                        }
                    }
                });
            }
        }).start();
    }
}
