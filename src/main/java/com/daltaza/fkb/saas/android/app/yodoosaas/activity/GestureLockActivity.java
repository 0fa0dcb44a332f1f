/*
 * Sets up, changes or checks the gesture lock. initViews reads the mode, which defaults to VERIFY,
 * and routes every pattern from GestureLockView to onGestureDrawn. There a pattern is either
 * checked against GestureLockHelper's saved gesture in checkGesture, or taken as a new pattern
 * that must be drawn twice alike before it is saved. The helper's error count is shared state: it
 * is reset to MAX_TRIES on each success and each save, and lowered by one on each wrong pattern,
 * with logout when it reaches zero.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势锁: sets (twice the same pattern), changes (the old pattern first) or checks the gesture
 * lock, in the mode of the "gestureStatus" extra. A pattern joins dots of a 3 x 3 grid (0-8); it is
 * kept by GestureLockHelper. Each wrong pattern uses up one of the helper's tries; when none is
 * left the lock is cleared and the user logged out.
 */
public class GestureLockActivity extends BaseActivity {

    public enum GestureMode {
        /** 设置手势密码 */
        SET,
        /** 修改手势密码 */
        MODIFY,
        /** 验证手势密码 */
        VERIFY
    }

    /** The fewest dots a new pattern must join. */
    public static final int MIN_POINTS = 4;
    /**
     * Written back to the helper after a right pattern or a new save; for example, two wrong tries
     * after that leave 3.
     */
    private static final int MAX_TRIES = 5;

    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptView;
    @FieldIndex(index = R.id.glv_gesture)
    private GestureLockView gestureView;

    private GestureLockHelper helper;
    /**
     * A missing "gestureStatus" extra means VERIFY.
     */
    private GestureMode mode;
    /** MODIFY: the old pattern was drawn right. */
    private boolean verified;
    /** SET / MODIFY: the new pattern drawn the first time. */
    private List<Integer> firstGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        helper = GestureLockHelper.getInstance(this);
        mode = (GestureMode) getIntentBundle().getSerializable("gestureStatus");
        if (mode == null) {
            mode = GestureMode.VERIFY;
        }
        if (mode == GestureMode.VERIFY) {
            setTitle(R.string.title_gesture_verify);
            // In VERIFY mode back and swipe-back are turned off, so the check can't be dismissed.
            setBackEnabled(false);
            setSwipeBackEnabled(false);
            promptView.setText(R.string.lable_gesture_draw);
        } else {
            setTitle(mode == GestureMode.SET ? R.string.title_gesture_set : R.string.title_gesture_modify);
            setBackText(R.string.back);
            promptView.setText(mode == GestureMode.SET ? R.string.lable_gesture_draw_new : R.string.lable_gesture_draw_old);
        }
        gestureView.setOnGestureListener(new GestureLockView.OnGestureListener() {
            @Override
            public void onGesture(List<Integer> gesture) {
                onGestureDrawn(gesture);
            }
        });
    }

    /** A pattern was drawn. */
    public void onGestureDrawn(List<Integer> gesture) {
        // && binds tighter than ||, so the check runs in VERIFY mode, or in MODIFY mode until the
        // old pattern has been drawn right.
        if (mode == GestureMode.VERIFY || mode == GestureMode.MODIFY && !verified) {
            checkGesture(gesture);
        } else if (gesture.size() < MIN_POINTS) {
            promptView.setText(getString(R.string.lable_gesture_too_short, MIN_POINTS));
        } else if (firstGesture == null) {
            firstGesture = gesture;
            promptView.setText(R.string.lable_gesture_draw_again);
        } else if (firstGesture.equals(gesture)) {
            helper.saveGesture(gesture);
            helper.setErrorCount(MAX_TRIES);
            showToast(R.string.toast_gesture_saved);
            finish();
        } else {
            // After a mismatch the user starts again from the first drawing.
            firstGesture = null;
            promptView.setText(R.string.lable_gesture_not_same);
        }
    }

    private void checkGesture(List<Integer> gesture) {
        int[] saved = helper.getGesture();
        // A length mismatch is wrong without the loop; the loop stops at the first differing dot,
        // and each Integer is unboxed for the int compare.
        boolean right = saved.length == gesture.size();
        for (int i = 0; right && i < saved.length; i++) {
            right = saved[i] == gesture.get(i);
        }
        if (right) {
            helper.setErrorCount(MAX_TRIES);
            if (mode == GestureMode.VERIFY) {
                finish();
            } else {
                verified = true;
                promptView.setText(R.string.lable_gesture_draw_new);
            }
            return;
        }
        // With 5 tries left, a wrong pattern stores 4 and shows 4; the fifth wrong one in a row
        // reaches 0, as does any count already at 0 or below.
        int left = helper.getErrorCount() - 1;
        helper.setErrorCount(left);
        if (left > 0) {
            promptView.setText(getString(R.string.lable_gesture_wrong, left));
        } else {
            showToast(R.string.toast_gesture_locked);
            // Pending HTTP requests are cancelled first, then the server logout runs, then the
            // local onLogout.
            HttpRequest.getClient().cancelAllRequests(true);
            DaltazaApi.getInstance(this).logout();
            onLogout();
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == GestureMode.VERIFY) {
            // The lock can't be left for the screens behind it.
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /** A 3 x 3 grid of dots; a finger joins them and the dots' numbers (0-8, row by row) are reported. */
    public static class GestureLockView extends View {
        public interface OnGestureListener {
            void onGesture(List<Integer> gesture);
        }

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Integer> gesture = new ArrayList<>();
        private OnGestureListener listener;
        private float touchX, touchY;

        public GestureLockView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // A stroke 6 dp wide, in pixels.
            paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        }

        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        private float cell() {
            // The grid is a square on the shorter side; a 900 x 1200 view gives cells of 300 px.
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        public float centerX(int dot) {
            // The square is centred; dot % 3 is the column and dot / 3 the row. In a 900 x 1200
            // view dot 4 lies at x = 0 + 300 * 1.5 = 450 and y = 150 + 300 * 1.5 = 600.
            return (getWidth() - 3 * cell()) / 2 + cell() * (dot % 3 + 0.5f);
        }

        public float centerY(int dot) {
            return (getHeight() - 3 * cell()) / 2 + cell() * (dot / 3 + 0.5f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Kept so that onDraw can draw the line from the last dot to the finger.
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new pattern.
                    gesture.clear();
                    hit();
                    break;
                case MotionEvent.ACTION_MOVE:
                    hit();
                    break;
                case MotionEvent.ACTION_UP:
                    hit();
                    if (!gesture.isEmpty() && listener != null) {
                        // A copy is passed because this list is cleared next, while the activity
                        // may keep the copy as firstGesture.
                        listener.onGesture(new ArrayList<>(gesture));
                    }
                    // On lifting the finger the drawn pattern disappears.
                    gesture.clear();
                    break;
            }
            invalidate();
            return true;
        }

        /** Adds the dot under the finger, if it is not in the pattern yet. */
        private void hit() {
            // The hit radius is a third of a cell, e.g. 100 px for a 300 px cell, twice the drawn
            // dot radius of cell / 6.
            float radius = cell() / 3;
            for (int dot = 0; dot < 9; dot++) {
                // Each dot joins once; the finger must come within the radius of a dot at some
                // touch sample, so a dot crossed between two samples is skipped.
                if (!gesture.contains(dot) && Math.hypot(touchX - centerX(dot), touchY - centerY(dot)) < radius) {
                    gesture.add(dot);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int blue = getResources().getColor(R.color.def_blue);
            for (int dot = 0; dot < 9; dot++) {
                paint.setStyle(gesture.contains(dot) ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(gesture.contains(dot) ? blue : 0xffcccccc);
                canvas.drawCircle(centerX(dot), centerY(dot), cell() / 6, paint);
            }
            paint.setColor(blue);
            // Segments join the dots in the order they were hit.
            for (int i = 1; i < gesture.size(); i++) {
                canvas.drawLine(centerX(gesture.get(i - 1)), centerY(gesture.get(i - 1)), centerX(gesture.get(i)), centerY(gesture.get(i)), paint);
            }
            if (!gesture.isEmpty()) {
                int last = gesture.get(gesture.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
    }
}
