/*
 * Shows a clear icon as the right compound drawable while the field is focused and non-empty, and
 * empties the text when a touch lifts inside that drawable's horizontal band. The view registers
 * itself with the superclass as its own focus listener and text watcher, and its overrides of
 * setOnFocusChangeListener and addTextChangedListener store one external listener of each kind.
 * Every focus or text event first updates the icon and then forwards to the stored listener.
 */
package com.daltaza.fkb.saas.android.app.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.R;

/**
 * desc    :   带清除功能的InputEditText
 */

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * The right drawable given in XML, or a bundled icon when none is set.
     */
    private Drawable clearDrawable;
    private View.OnFocusChangeListener focusListener;
    /**
     * Only one watcher is kept; each addTextChangedListener call replaces the previous one.
     */
    private TextWatcher textWatcher;
    /**
     * Mirrors focus so text changes toggle the icon only while focused, leaving it hidden for text
     * set on an unfocused field.
     */
    private boolean focused = false;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        // Index 2 of getCompoundDrawables is the right drawable.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.izhuo_btn_clean);
        }
        assert clearDrawable != null;
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // intrinsic size first.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setClearIconVisible(false);
        // These go to super because this class's overrides would store the view as its own
        // external listener, making each event call back into itself endlessly.
        super.setOnFocusChangeListener(this);
        super.addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度  和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     *
     * @param event
     * @return
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The band runs from where the right drawable's area begins to the inner edge of
                // the right padding: width 300, total right padding 60 and padding 10 accept x
                // from 240 to 290.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    if (!TextUtils.isEmpty(getText())) {
                        this.getText().clear();
                    }
                }
            }
        }
        // The event still reaches EditText so focus and cursor handling carry on after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Replaces any earlier listener; the view stays registered with the superclass, so the
        // icon keeps tracking focus.
        focusListener = l;
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible 显示
     */
    protected void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are passed back unchanged so only the right one
        // toggles.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 输入结束后转发给外部设置的TextWatcher
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (textWatcher != null) {
            textWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Passing null stops forwarding; the view's own registration is unaffected.
        textWatcher = watcher;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            // Showing the icon only for non-empty text keeps a tap on an empty field from reaching
            // an invisible icon.
            setClearIconVisible(s.length() > 0);
        }
        if (textWatcher != null) {
            textWatcher.onTextChanged(s, start, before, count);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (textWatcher != null) {
            textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

}
