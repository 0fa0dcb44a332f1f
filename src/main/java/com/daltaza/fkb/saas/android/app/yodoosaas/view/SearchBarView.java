/*
 * Controls a search bar that is inflated here but is not itself a View; the caller attaches
 * getRootView() to its own layout. The bar switches between a collapsed text layout and an edit
 * layout with the keyboard up. A click on the root view or the clear button switches to editing. A
 * touch on the view passed to setTouchTarget collapses the bar when the text is empty and hides
 * the keyboard. The TextWatcher given to the constructor receives every text change.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.DrawableUtil;

public class SearchBarView implements View.OnClickListener, View.OnTouchListener {

    /**
     * The listener is looked up at click time, so it can be set after construction; while it is
     * null, root clicks are only acted on locally.
     */
    View.OnClickListener clickDelegate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v);
        }
    };

    private IzhuoBaseActivity activity;
    private View touchTarget;
    private SearchClickListener clickListener;
    private View rootView, textLayout;
    private TextView searchButton, clearButton;
    private RelativeLayout editLayout;
    private EditText editText;

    public SearchBarView(IzhuoBaseActivity activity, TextWatcher textWatcher) {
        this.activity = activity;
        rootView = View.inflate(activity, R.layout.view_search_edittext, null);
        textLayout = rootView.findViewById(R.id.ll_text);
        searchButton = (TextView) rootView.findViewById(R.id.btn_search);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_editText);
        editText = (EditText) rootView.findViewById(R.id.et_content);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        // The clear button and the root view both route to this object's onClick.
        clearButton.setOnClickListener(this);

        rootView.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
        DrawableUtil.preloadDrawable(this.activity, R.drawable.draw_search);
    }

    @Override
    public void onClick(View v) {
        // Every click enters editing first. A root click is also forwarded to the click listener,
        // and a clear click empties the text while staying in edit mode.
        setEditing(true);
        if (v == rootView) {
            clickDelegate.onClick(v);
        }
        if (v.getId() == R.id.tv_clear) {
            editText.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the target returns false, so the target still handles the event itself. Any
        // other view carrying this listener switches to editing and consumes its touch by
        // returning true.
        if (v == touchTarget) {
            if (TextUtils.isEmpty(activity.getText(editText))) {
                setEditing(false);
            }
            activity.hideKeyboard();
            return false;
        } else {
            setEditing(true);
            return true;
        }
    }

    /**
     * Swapping visibility moves between the two layouts. The keyboard is shown only when both
     * focus requests succeed; leaving edit mode always hides it.
     */
    public void setEditing(boolean editing) {
        Log.e("onFocusChange", "onFocusChange:" + editing);
        if (editing) {
            textLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);

            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setFocusable(true);
            if (editText.requestFocus() && editText.requestFocusFromTouch()) {
                activity.showKeyboard();
            }
        } else {
            textLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            activity.hideKeyboard();
        }
    }

    public void setClickListener(SearchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Passing null stores null and registers no touch listener.
     */
    public void setTouchTarget(View touchTarget) {
        this.touchTarget = touchTarget;
        if (touchTarget != null) touchTarget.setOnTouchListener(this);
    }

    public interface SearchClickListener {
        void onClick(View v);
    }
}
