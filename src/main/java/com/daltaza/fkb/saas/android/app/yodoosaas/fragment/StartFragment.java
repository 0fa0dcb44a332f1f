/*
 * One page of a start-up sequence, showing a single image and an optional button that leads to the
 * login screen. newInstance stores the image resource and the button flag both in fields and in
 * the arguments Bundle. onCreateView reads the arguments back, shows the image, and shows or hides
 * the button. onClick opens LoginActivity and finishes the host activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;

/**
 * 启动页面
 */
public class StartFragment extends Fragment implements View.OnClickListener {

    private ImageButton experienceButton;
    /**
     * Decides whether the button is visible and wired to onClick.
     */
    private boolean showExperienceButton;

    /**
     * Values are kept in plain fields and also in the arguments Bundle, so a fragment the
     * system recreates gets its image and button state back from the arguments.
     */
    public static StartFragment newInstance(int start, boolean showExperienceButton) {
        StartFragment fragment = new StartFragment();
        fragment.imageResId = start;
        fragment.showExperienceButton = showExperienceButton;
        Bundle args = new Bundle();
        args.putInt("imageResId", start);
        args.putBoolean("showExperienceButton", showExperienceButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Image resource to display; set by newInstance and read again from the arguments in
     * onCreateView.
     */
    private int imageResId;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Argument values win, and the field values act only as defaults when a key is
            // missing.
            imageResId = args.getInt("imageResId", imageResId);
            showExperienceButton = args.getBoolean("showExperienceButton", showExperienceButton);
        }
        // Inflated without a parent, which is why the InflateParams lint warning is suppressed;
        // the layout parameters on the XML root are therefore not applied.
        View view = inflater.inflate(R.layout.fragment_start, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_content);
        experienceButton = (ImageButton) view.findViewById(R.id.ib_experience);
        if (showExperienceButton) {
            // The listener is attached only when the button is shown, so onClick fires only from a
            // visible button.
            experienceButton.setOnClickListener(this);
            experienceButton.setVisibility(View.VISIBLE);
        } else {
            experienceButton.setVisibility(View.GONE);
        }
        imageView.setImageResource(imageResId);
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity means pressing Back on the login screen does not return to
        // this page.
        getActivity().finish();
    }
}
