package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ImageGridFragment;

/**
 * Picks a video of this device (ImageGridFragment); answers RESULT_OK with its "path" and its
 * length in ms under "dur".
 */
public class ImageGridActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new ImageGridFragment()).commit();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_video);
        setBackText(R.string.back);
    }
}
