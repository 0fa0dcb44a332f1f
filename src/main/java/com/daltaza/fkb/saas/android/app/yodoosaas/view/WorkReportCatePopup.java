/*
 * Full-width filter popup with four report-category buttons, of which exactly one is marked
 * selected. A click dismisses the popup, moves the selection mark, records the button's text, and
 * then reports the view, text and a status code to the listener. The constructor fires a click on
 * the "my submissions" button, so a default selection and text exist from the start. That first
 * click happens before any listener can be set and so produces no callback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;

public class WorkReportCatePopup extends BasePopup implements View.OnClickListener {

    private OnCateSelectedListener listener;
    private String selectedText;

    public WorkReportCatePopup(BaseActivity baseActivity) {
        super(baseActivity);

        View view = View.inflate(baseActivity, R.layout.view_work_report_cate, null);
        setContentView(view);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new PaintDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.style_filter_pop);

        view.findViewById(R.id.btn_submit_me).setOnClickListener(this);
        view.findViewById(R.id.btn_me_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_mention).setOnClickListener(this);
        view.findViewById(R.id.btn_draft_box).setOnClickListener(this);

        // The listener is still null at this point, so only the selection state and text are set;
        // a caller that needs the initial category should read getSelectedText.
        onClick(view.findViewById(R.id.btn_submit_me));
    }

    private View selectedView;

    @Override
    public void onClick(View view) {
        dismiss();

        // Clears the previous button's mark so that only one button shows as selected.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        view.setSelected(true);

        this.selectedView = view;
        // Every view that reaches onClick must be a Button, or this cast throws.
        this.selectedText = ((Button) view).getText().toString();

        if (listener != null) {
            int status = 0;

            switch (view.getId()) {
                // 代提交
                case R.id.btn_me_submit:
                    // Each button maps to a fixed status code; the switch below sends any unlisted
                    // id to the same code as "my submissions".
                    status = 0xFF;
                    break;

                // 草稿箱
                case R.id.btn_draft_box:
                    status = 0x12F;
                    break;

                // 待我审批
                case R.id.btn_mention:
                    status = 0x11F;
                    break;

                // 默认 我的提交
                case R.id.btn_submit_me:
                // Catches any other id, so status is always one of the four codes.
                default:
                    status = 0xEF;
                    break;
            }

            // Sends the tapped view along with its text and code, so the listener can update its
            // display and filter at once.
            listener.onCateSelected(view, selectedText, status);
        }
    }

    public interface OnCateSelectedListener {
        /**
         * 某个分类被选中
         *
         * @param status 状态码
         */
        void onCateSelected(View view, String text, int status);
    }

    public void setListener(OnCateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Never null after construction, since the constructor's simulated click stores the default
     * button's text.
     */
    public String getSelectedText() {
        return selectedText;
    }

}
