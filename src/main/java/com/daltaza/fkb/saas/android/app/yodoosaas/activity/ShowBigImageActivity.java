/*
 * Takes the picture's source from the launching bundle. initViews then chooses between a default
 * picture, a local file and a remote address, and hands the last two to the shared image loader.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows one picture ("showBigImage": a URL, or a file path on this device) over the whole screen;
 * a tap closes it.
 */
public class ShowBigImageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleBarVisible(false);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(this);
        String uri = getIntentBundle().getString("showBigImage");
        // A null or empty source shows the default avatar, and the loader is never called.
        if (TextUtils.isEmpty(uri)) {
            image.setImageResource(R.drawable.izhuo_img_user_def_avatar);
            return;
        }
        if (!uri.contains("://")) {
            uri = "file://" + uri;
        }
        // A failed load falls back to the same default avatar. Disk caching keeps a remote image
        // for the next opening.
        imageLoader.displayImage(uri, image, new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.izhuo_img_user_def_avatar).cacheOnDisk(true).build());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
