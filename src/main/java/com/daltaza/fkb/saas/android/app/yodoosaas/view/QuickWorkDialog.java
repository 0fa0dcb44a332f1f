/*
 * Full-screen dialog anchored at the bottom that offers five quick-work cards and a cancel button.
 * Every click, cancel included, dismisses the dialog and then passes the clicked view's id to the
 * optional listener. The listener decides what each card means and must ignore the cancel id
 * itself. The dialog also acts as an AnimationListener, and an animation ending closes it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;

/**
 * 快捷工作弹窗
 */
public class QuickWorkDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {

    private BaseActivity baseActivity;

    private OnQuickWorkSelectedListener listener;

    /**
     * Optional; while it is null, taps only close the dialog.
     */
    public void setListener(OnQuickWorkSelectedListener listener) {
        this.listener = listener;
    }

    private ImageButton cancelButton;
    private LinearLayout cardExpense;
    private LinearLayout cardTraffic;
    private LinearLayout cardHotel;
    private LinearLayout cardUrban;
    private LinearLayout cardChat;

    public QuickWorkDialog(BaseActivity baseActivity) {
        super(baseActivity, R.style.Bill_Cate_Theme);

        // view
        this.baseActivity = baseActivity;
        setContentView(createContentView(baseActivity));

        // dialog
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // MATCH_PARENT on both axes makes the window cover the whole screen, and gravity places it
        // at the bottom.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);

    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_quick_work_select_dialog, null);
        cancelButton = (ImageButton) view.findViewById(R.id.ib_view_work_cancel);
        cardChat = (LinearLayout) view.findViewById(R.id.lay_view_quick_work_chat);
        cardExpense = (LinearLayout) view.findViewById(R.id.lay_view_quick_business_expense);
        cardHotel = (LinearLayout) view.findViewById(R.id.lay_view_quick_hotel);
        cardUrban = (LinearLayout) view.findViewById(R.id.lay_view_quick_urban);
        cardTraffic = (LinearLayout) view.findViewById(R.id.lay_view_out_traffic);


        cardChat.setOnClickListener(this);
        cardExpense.setOnClickListener(this);
        cardHotel.setOnClickListener(this);
        cardUrban.setOnClickListener(this);
        cardTraffic.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        dismiss();

        if (listener != null) {
            // The cancel button reaches this too, so listeners receive R.id.ib_view_work_cancel as
            // a selection.
            listener.onItemSelected(view.getId());
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Calls Dialog.dismiss directly; because dismiss isn't overridden here, this is the same
        // as dismiss().
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Receives the resource id of the view that was tapped.
     */
    public interface OnQuickWorkSelectedListener {
        void onItemSelected(int resId);
    }

}
