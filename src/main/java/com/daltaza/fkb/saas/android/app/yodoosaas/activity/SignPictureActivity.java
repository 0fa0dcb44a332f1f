/*
 * Shows the picture named by the "img" extra. The URL is passed through SignUtils.validHttpUrl and
 * handed to imageLoader with options that include the sign_zhanwei drawable.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * Shows one picture of a sign record full size; the URL comes in the "img" extra. A tap closes it.
 */
public class SignPictureActivity extends BaseActivity {

    @FieldIndex(index = R.id.iv_sign_picture)
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_picture);
        setTitle(R.string.sign_title_picture);
        setBackText(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra becomes "" before validHttpUrl sees it.
        String url = getIntent().getStringExtra("img");
        imageLoader.displayImage(SignUtils.validHttpUrl(url == null ? "" : url), pictureView,
                createImageOptions(0, R.drawable.sign_zhanwei));
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The whole picture is the close target; there is no other control.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
