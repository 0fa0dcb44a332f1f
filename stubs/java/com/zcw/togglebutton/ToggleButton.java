// Stand-in for zcw ToggleButton (com.zcw.togglebutton), in the customised form this app calls (the
// listener also gets the view); no registry serves it. A switch drawn as a rounded track, green when
// on and grey when off, with a white knob at the right or left end. These fire the listener:
// toggle() (also a tap on the view), toggleOn() and toggleOff(). These don't: setToggle(boolean),
// setToggleOn() and setToggleOff().
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    public interface OnToggleChanged {
        void onToggle(View view, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggle(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isToggleOn() {
        return on;
    }

    public void toggle() {
        change(!on);
    }

    public void toggleOn() {
        change(true);
    }

    public void toggleOff() {
        change(false);
    }

    public void setToggleOn() {
        setToggle(true);
    }

    public void setToggleOff() {
        setToggle(false);
    }

    private void change(boolean state) {
        setToggle(state);
        if (listener != null) {
            listener.onToggle(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(on ? 0xFF4CD864 : 0xFFDADBDA);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.85f, paint);
    }
}
