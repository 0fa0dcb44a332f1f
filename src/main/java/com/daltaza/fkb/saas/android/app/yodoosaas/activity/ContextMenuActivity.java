/*
 * Shows a transparent menu with no title bar and returns the chosen action to the caller, together
 * with the caller's "position" extra. Each action has its own result code: copy 1, delete 2,
 * forward 3, open 4, download 5, toCloud 6 and withdraw 8. A touch that reaches onTouchEvent
 * closes the screen without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * 长按菜单界面
 * <p>
 */
public class ContextMenuActivity extends BaseActivity {

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_context_menu);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // -1 when the caller sent no position; that value is echoed back unchanged.
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        getRootView().setBackgroundColor(Color.TRANSPARENT);
        setTitleBarVisible(false);
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no button consumes land here, so tapping outside the menu dismisses it.
        finish();
        return true;
    }

    public void copy(View v) {
        // The result code carries the action and the extra carries the position, so the caller can
        // act on the right item.
        setResult(1, new Intent().putExtra("position", position));
        finish();
    }

    public void delete(View v) {
        setResult(2, new Intent().putExtra("position", position));
        finish();
    }

    public void forward(View v) {
        setResult(3, new Intent().putExtra("position", position));
        finish();
    }

    public void open(View v) {
        setResult(4, new Intent().putExtra("position", position));
        finish();
    }

    public void download(View v) {
        setResult(5, new Intent().putExtra("position", position));
        finish();
    }

    public void toCloud(View v) {
        setResult(6, new Intent().putExtra("position", position));
        finish();
    }

    public void withdraw(View v) {
        setResult(8, new Intent().putExtra("position", position));
        finish();
    }

}
