package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

/**
 * Shows the "message being sent" row at the foot of the chat list while a voice clip is recorded,
 * and hides it when recording ends. One animation runs at a time: a new begin or end cancels the
 * running one.
 */
public class AnimationLock {

    private static final long FADE_DURATION = 200;

    private final ListView listView;
    private final View rowView;

    private AnimationLock(ListView listView, View rowView) {
        this.listView = listView;
        this.rowView = rowView;
    }

    public static AnimationLock create(Context context, ListView listView, View rowView) {
        return new AnimationLock(listView, rowView);
    }

    /**
     * Fades the row in and scrolls the list to it.
     */
    public void begin() {
        rowView.clearAnimation();
        rowView.setVisibility(View.VISIBLE);
        rowView.startAnimation(fade(0f, 1f, null));
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Hides the row. On first setup, or when the clip is sent (its real row replaces this one),
     * the row goes at once; a cancelled clip fades out.
     *
     * @param isInit true for the initial reset of the screen
     * @param cancel true when the recording was cancelled
     */
    public void end(boolean isInit, boolean cancel) {
        rowView.clearAnimation();
        if (isInit || !cancel || rowView.getVisibility() != View.VISIBLE) {
            rowView.setVisibility(View.GONE);
            return;
        }
        rowView.startAnimation(fade(1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rowView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
    }

    private static Animation fade(float from, float to, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_DURATION);
        animation.setAnimationListener(listener);
        return animation;
    }
}
