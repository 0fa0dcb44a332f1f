/*
 * Booking-order list whose title acts as a type picker. Picking flight, train or hotel sets the
 * inherited tabIndex to 2, 1 or 3, and any other item sets it to 0. The current fragment is then
 * refreshed, and the screen opens on flight bookings.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.SelectListCenterMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.DrawableUtil;

/**
 * 行程订单选择过滤
 */
public class FilterAllTripBookingOrder extends AllTripBookingOrder {
    /**
     * Centered list of booking types from trip_booking_type, shown when the title is tapped.
     */
    private SelectListCenterMenu typeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_flight_booking);
        // The inherited right button is hidden on this screen.
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        typeMenu = new SelectListCenterMenu(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts on flight bookings, matching the title set in onCreate, and refreshes so the list
        // follows the new tab.
        tabIndex =2;
        super.refreshCurrentFragment();
        Drawable drawable = DrawableUtil.getDrawable(context, R.drawable.draw_arrows_down);
        // Down arrow beside the title marks it as tappable.
        getTitleView().setCompoundDrawables(null, null, drawable, null);
        typeMenu.setItems(R.array.trip_booking_type);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        typeMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu menu, int pos) {
                String item = menu.getItem(pos);
                // Items are matched by their display text against the title strings, so the array
                // labels must equal those strings exactly or the item falls through to tab 0.
                if (getResources().getString(R.string.title_flight_booking).equals(item)){
                    tabIndex = 2;
                }else if (getResources().getString(R.string.title_train_booking).equals(item)){
                    tabIndex = 1;
                }else if (getResources().getString(R.string.title_hotel_booking).equals(item)){
                    tabIndex = 3;
                }else {
                    tabIndex = 0;
                }
                // The title shows the chosen item, and the menu is closed after the refresh.
                setTitle(item);
                refreshCurrentFragment();
                typeMenu.dismiss();
            }
        });
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        typeMenu.show();
    }
}
