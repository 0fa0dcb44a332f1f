/*
 * Shows a full-width dialog at the bottom of the window and scrolls the activity's content up so
 * that an anchor view stays above it. measureAnchor must run before show, and showAboveView does
 * both: it records the content view, that view's current scroll and the anchor's bottom edge on
 * screen. After show, the first pre-draw of the dialog passes its height to adjustScroll.
 * Dismissing the dialog scrolls the content back and then calls any listener the caller set.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

public class ScrollFollowDialog extends Dialog {
    private IzhuoBaseActivity activity;
    private OnDismissListener dismissListener;
    private View contentView;
    private int originalScrollY;
    private int anchorBottom;

    @SuppressLint("InflateParams")
    public ScrollFollowDialog(IzhuoBaseActivity activity) {
        super(activity, R.style.amount_dialog);
        this.activity = activity;
        // Registered on the superclass because setOnDismissListener is overridden below; field
        // initializers run before this line, so the listener is already set.
        super.setOnDismissListener(internalDismissListener);
    }

    public IzhuoBaseActivity getActivity() {
        return activity;
    }

    public void showAboveView(View anchor) {
        measureAnchor(anchor);
        show();
    }

    public void measureAnchor(View anchor) {
        View rootView = anchor.getRootView();
        contentView = rootView.findViewById(android.R.id.content);
        originalScrollY = contentView.getScrollY();
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);
        int measuredHeight = anchor.getMeasuredHeight();
        // location[1] is the anchor's top on screen, so adding its measured height gives its
        // bottom edge.
        anchorBottom = (location[1] + measuredHeight);
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();

        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        final Dialog dialog = this;
        // The listener removes itself on its first call, so the scroll is adjusted once per show,
        // when the dialog's height is known; returning true lets that draw go on.
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean preDrawn = false;

            @Override
            public boolean onPreDraw() {
                if (!preDrawn) {
                    preDrawn = true;
                    decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    adjustScroll(dialog, decorView.getMeasuredHeight());
                    return preDrawn;
                } else {
                    return preDrawn;
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private OnDismissListener internalDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (contentView != null) {
                contentView.scrollTo(0, originalScrollY);
                contentView.invalidate();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    };
    /**
     * 滚动内容，使锚点视图不被对话框遮挡
     */
    private void adjustScroll(Dialog dialog, int dialogHeight) {
        // Until measureAnchor has run, contentView is null and nothing moves.
        if (contentView == null) {
            return;
        }
        // Example: a screenHeight of 1920 and a 600-pixel dialog leave 1320 visible, so an anchor
        // bottom of 1500 scrolls the content by 180.
        int visibleBottom = activity.screenHeight - dialogHeight;
        if (visibleBottom < anchorBottom) {
            int dy = anchorBottom - visibleBottom;
            contentView.scrollBy(0, dy);
            contentView.invalidate();
        }
    }
}
