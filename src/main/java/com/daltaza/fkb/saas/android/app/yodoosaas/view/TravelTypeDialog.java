/*
 * A full-screen dialog that offers travel types in a grid, built from a string array paired with
 * icons by index. Tapping a cell passes its position to TravelTypeSelectListener and closes the
 * dialog. It reuses the bill-category dialog layout and the same GridAnimationHelper flow, in
 * which dismiss starts the hide animation and onAnimationEnd performs the real super.dismiss.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelTypeAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelType;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GridAnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差申请类别(机票，酒店，火车)选择弹窗
 */
public class TravelTypeDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    public static int SPAN_COUNT = 3;
    /**
     * Matched to the string array by index, so the array must not be longer than this table.
     */
    private static final int[] travelTypeIcons = {R.drawable.img_flight, R.drawable.img_hotel, R.drawable.img_train};

    private GridView gridView;
    private ImageButton cancelButton;

    private BaseActivity activity;
    private List<TravelType> travelTypes = new ArrayList<>();
    private TravelTypeSelectListener selectListener;

    public TravelTypeDialog(BaseActivity activity, TravelTypeSelectListener selectListener) {
        super(activity, R.style.Bill_Cate_Theme);

        // Both fields are set before createContentView, which reads activity through
        // getTravelTypes.
        this.activity = activity;
        this.selectListener = selectListener;

        setContentView(createContentView(activity));

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_bill_cate_dialog, null);

        cancelButton = (ImageButton) view.findViewById(R.id.ib_cancel);
        gridView = (GridView) view.findViewById(R.id.gv_cate);

        TravelTypeAdapter cateAdapter = new TravelTypeAdapter(context, SPAN_COUNT);
        gridView.setNumColumns(SPAN_COUNT);
        gridView.setAdapter(cateAdapter);

        cancelButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

        cateAdapter.clear();
        cateAdapter.addAll(getTravelTypes());

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_cancel) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            // Only the position is reported; it equals the index in the string array, since the
            // adapter holds the types in that order.
            selectListener.onTypeSelected(position);
        }
        // The listener runs before the hide animation starts.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        GridAnimationHelper.getInstance(activity, gridView, cancelButton).show();
    }

    @Override
    public void dismiss() {
        GridAnimationHelper.getInstance(activity, gridView, cancelButton).hide(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Calls the base dismiss directly, since the override would just start the animation
        // again.
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public List<TravelType> getTravelTypes() {
        // Built once and cached; later calls return the same list instance, so changes made by a
        // caller show up in it.
        if (travelTypes.size() > 0) {
            return travelTypes;
        }

        String[] types = activity.getResources().getStringArray(R.array.choose_travel_list);
        for (int i = 0; i < types.length; i++) {
            String typeName = types[i];
            TravelType type = new TravelType();
            // Icon i goes with name i.
            type.setIcon(travelTypeIcons[i]);
            type.setName(typeName);

            travelTypes.add(type);
        }

        return travelTypes;
    }

    public interface TravelTypeSelectListener {
        void onTypeSelected(int position);
    }
}
