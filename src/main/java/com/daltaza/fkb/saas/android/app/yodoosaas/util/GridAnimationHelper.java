/*
 * Animates a GridView and an optional anchor view. Show slides the grid items up into place while
 * the anchor plays an opening rotation. Hide slides the items down and then plays a closing
 * rotation on the anchor before notifying the caller. One instance is built from the first
 * activity given, and later getInstance calls only rebind the grid and anchor. The running flag
 * blocks a second hide until the chain of animations ends or show is called.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

/**
 * 带有动画效果的工具类
 */
public class GridAnimationHelper implements Animation.AnimationListener {
	private static GridAnimationHelper instance;
	private Animation openAnimation;
	private Animation closeAnimation;

	private LayoutAnimationController showController;
	private LayoutAnimationController hideController;
	private GridView gridView;
	private View anchorView;
	private boolean running;
	private Animation.AnimationListener animationListener;

	private GridAnimationHelper(IzhuoBaseActivity context) {
		// Per-item duration in ms. With setDelay(0.1f), each grid child starts 0.1 × 80 = 8 ms
		// after the previous one.
		int duration = 80;
		int time = context.getResources()
				.getInteger(R.integer.config_AnimTime);
		// The screen height is captured once at construction, so both slide distances stay fixed
		// for the instance's lifetime.
		int height = context.screenHeight;
		// Items start one screen height below their slot and move to their own position. The
		// overshoot makes them bounce slightly past it, and the whole show waits config_AnimTime
		// ms first.
		TranslateAnimation showAnim = new TranslateAnimation(Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
				(float) height, Animation.ABSOLUTE, 0.0f);
		showAnim.setDuration(duration);
		showAnim.setFillAfter(true);
		showAnim.setInterpolator(new OvershootInterpolator(1.0F));
		showAnim.setStartOffset(time);
		showController = new LayoutAnimationController(showAnim);
		showController.setDelay(0.1f);

		// Items move down by the screen height in random order, speeding up, with no start offset.
		TranslateAnimation hideAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
				Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, height);
		hideAnim.setDuration(duration);
		hideAnim.setFillAfter(true);
		hideAnim.setInterpolator(new AccelerateInterpolator());
		hideController = new LayoutAnimationController(hideAnim);
		hideController.setOrder(LayoutAnimationController.ORDER_RANDOM);
		hideController.setDelay(0.1f);

		if (openAnimation == null) {
			openAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_open);
			openAnimation.setStartOffset(time);
		}
		if (closeAnimation == null) {
			closeAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_close);
		}
	}

	public static synchronized GridAnimationHelper getInstance(
			IzhuoBaseActivity context, GridView gridView) {
		return getInstance(context, gridView, null);
	}

	public static synchronized GridAnimationHelper getInstance(
			IzhuoBaseActivity context, GridView gridView, View anchorView) {
		// Only the first caller's activity is used to build the animations. Later calls with
		// another activity still get this same instance.
		if (instance == null)
			synchronized (AnimationLock.class) {
				if (instance == null) {
					instance = new GridAnimationHelper(context);
				}
			}
		return instance.bindViews(gridView, anchorView);
	}

	private GridAnimationHelper bindViews(GridView gridView, View anchorView) {
		this.gridView = gridView;
		this.anchorView = anchorView;
		return instance;
	}

	public void show() {
		// Calling show ends any pending hide lock, so a hide that never finished cannot block
		// later hides.
		running = false;
		if (anchorView != null)
			anchorView.startAnimation(openAnimation);
		// The listener is cleared so the end of a show does not run the close chain in
		// onAnimationEnd.
		gridView.setLayoutAnimationListener(null);
		gridView.setLayoutAnimation(showController);
		gridView.startLayoutAnimation();
	}

	public void hide(Animation.AnimationListener listener) {
		if (running)
			return;
		// The lock is cleared in onAnimationEnd once the whole hide sequence has finished.
		running = true;
		this.animationListener = listener;
		gridView.setLayoutAnimationListener(this);
		gridView.setLayoutAnimation(hideController);
		gridView.startLayoutAnimation();
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		if (animationListener != null) {
			animationListener.onAnimationStart(arg0);
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The first end comes from the grid's layout animation. If there is an anchor, the closing
		// rotation is started and this helper listens to it. Its end then arrives with arg0 equal
		// to closeAnimation and falls to the else branch. Without an anchor, the caller is
		// notified straight away.
		if (anchorView != null && arg0 != closeAnimation) {
			anchorView.clearAnimation();
			anchorView.startAnimation(closeAnimation);
			closeAnimation.setAnimationListener(this);
		} else {
			running = false;
			if (animationListener != null)
				animationListener.onAnimationEnd(arg0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// Start and repeat events are passed through unchanged; only the end event is delayed by
		// the anchor's close chain.
		if (animationListener != null) {
			animationListener.onAnimationRepeat(arg0);
		}
	}

}
