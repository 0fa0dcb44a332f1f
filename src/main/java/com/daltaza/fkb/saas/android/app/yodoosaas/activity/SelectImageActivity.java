/*
 * Shows the gallery's pictures one per page and lets the user tick several before sending them
 * back. The paths are copied from ImagePickerDialog.galleryPaths when the activity is built. The
 * ticked list starts from the "selectedPictures" extra, and check and send change it.
 * onPageSelected redraws the title, tick and send button from that list after each page change or
 * tick.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ViewPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ImagePickerDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the gallery's pictures (ImagePickerDialog.galleryPaths) from "currentPosition",
 * ticking them into "selectedPictures". Send answers RESULT_OK with the ticked paths under
 * "selectedPictures".
 */
public class SelectImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private CheckedTextView checkBox;
    private Button sendButton;
    private ArrayList<String> selected;
    /**
     * Copied at construction, so later changes to galleryPaths do not shift the pages, whose
     * indexes map into this list.
     */
    private final List<String> paths = new ArrayList<>(ImagePickerDialog.galleryPaths);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setBackText(R.string.back);
        pager = (ViewPager) findViewById(R.id.vp_image);
        checkBox = (CheckedTextView) findViewById(R.id.checkbox);
        sendButton = (Button) findViewById(R.id.btn_send);
        Bundle args = getIntentBundle();
        selected = args.getStringArrayList("selectedPictures");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        List<View> pages = new ArrayList<>();
        for (String path : paths) {
            ImageView image = new ImageView(this);
            // Each page is loaded from its file at screen size, scaled to fit inside it.
            Picasso.with(this).load(new File(path)).resize(screenWidth, screenHeight).centerInside().into(image);
            pages.add(image);
        }
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.addOnPageChangeListener(this);
        // getInt gives 0 when the extra is missing. onPageSelected is called directly so the
        // opening page gets its title, tick and button whether or not the pager reports it.
        int position = args.getInt("currentPosition");
        pager.setCurrentItem(position);
        onPageSelected(position);
    }

    /** Ticks or unticks the picture shown. */
    public void check(View view) {
        String path = paths.get(pager.getCurrentItem());
        // remove returns false when the path was not ticked, so one tap toggles: a ticked picture
        // is unticked and an unticked one is ticked.
        if (!selected.remove(path)) {
            selected.add(path);
        }
        onPageSelected(pager.getCurrentItem());
    }

    public void send(View view) {
        if (selected.isEmpty()) {
            // With nothing ticked, Send returns the picture shown, so the result holds at least
            // that one path.
            selected.add(paths.get(pager.getCurrentItem()));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedPictures", selected));
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        // Example: the third of ten pictures gives "3/10". The position check keeps get inside the
        // list.
        setTitle((position + 1) + "/" + paths.size());
        checkBox.setChecked(position < paths.size() && selected.contains(paths.get(position)));
        // Once anything is ticked, the button text carries the number of ticked pictures.
        sendButton.setText(selected.isEmpty() ? getString(R.string.btn_send) : getString(R.string.btn_send_picture, selected.size()));
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
