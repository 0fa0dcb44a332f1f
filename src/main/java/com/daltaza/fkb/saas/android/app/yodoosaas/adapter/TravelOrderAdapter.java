/*
 * Lists flight, hotel and train orders, each row with a check box that marks the order for
 * selection. getCheckedOrders then collects the marked orders. The adapter holds the caller's list
 * itself, so clear() empties that list and setOrders swaps it. getView picks a bind by the order's
 * type code. bindOrder fills the row and installs a click listener that flips the order's ifflag,
 * keeping the flag, the check box tag and its image in step. Orders marked as reimbursed show
 * their own check image and ignore clicks.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseTravelOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FlightOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.HotelOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TrainOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Ctrip数据适配器
 */

public class TravelOrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as given, not copied, so the list is shared with the caller.
	 */
	private List<BaseTravelOrder> orders;

	public TravelOrderAdapter(Context context, List<BaseTravelOrder> orders) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * Also empties the caller's list, since it is the same object.
	 */
	public void clear(){
		orders.clear();
		notifyDataSetChanged();
	}

	public void setOrders(List<BaseTravelOrder> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	/**
	 * Returns null when no list is set. Otherwise returns a new list, possibly empty, of the
	 * orders whose ifflag is true, in list order.
	 */
	public List<BaseTravelOrder> getCheckedOrders() {
		List<BaseTravelOrder> checkedOrders = null;

		if (orders != null) {
			checkedOrders = new ArrayList<>();

			for (BaseTravelOrder order : orders) {
				if (order.isIfflag()) {
					checkedOrders.add(order);
				}
			}
		}

		return checkedOrders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public BaseTravelOrder getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The order id string is parsed as a decimal long. A null or non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(orders.get(position).orderID);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TravelOrderViewHolder holder;

		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_travel_booking_ctrip, null);
			holder = new TravelOrderViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
			// The check box tag holds the toggle state as a Boolean. It is reset from the order's
			// ifflag on every bind.
			holder.checkBox.setTag(false);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.statusView= (TextView) convertView.findViewById(R.id.tv_status);
			holder.departureView= (TextView) convertView.findViewById(R.id.tv_stardout);
			convertView.setTag(holder);
		}else{
			holder = (TravelOrderViewHolder) convertView.getTag();
		}

		BaseTravelOrder order = orders.get(position);
		// A recycled row still carries its previous order's tag, so the tag is reset from this
		// order's flag before the click listener reads it.
		holder.checkBox.setTag(order.isIfflag());

		// Type 1 is a flight, 2 a hotel and 3 a train. Any other type binds nothing, so a recycled
		// row keeps the texts it had.
		if(order.type == 1)
			bindOrder(holder, (FlightOrder)order, null, null);
		else if(order.type == 2)
			bindOrder(holder, null, (HotelOrder)order, null);
		else if(order.type == 3)
			bindOrder(holder, null, null, (TrainOrder)order);

		return convertView;
	}

	/**
	 * Exactly one of the three orders is expected to be non-null. That order selects the branch,
	 * and every branch sets the same views from it.
	 */
	private void bindOrder(final TravelOrderViewHolder holder, final FlightOrder flightOrder, final HotelOrder hotelOrder, final TrainOrder trainOrder){
		if(flightOrder != null){
			holder.icon.setImageResource(R.drawable.img_flight_small);
			// A reimbursed order shows already_checked whatever its flag. Otherwise the image
			// follows ifflag.
			holder.checkBox.setImageResource(flightOrder.isReimbursement ? R.drawable.already_checked : (flightOrder.isIfflag() ? R.drawable.checked : R.drawable.not_check));
			// Each bind installs a new listener, so a click acts on the order now shown in the
			// row. The tag, not the order, gives the current state: when the tag is true the flag
			// is cleared, when it is false the flag is set.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(flightOrder.isReimbursement)
						return;

					if((boolean)holder.checkBox.getTag()){
						flightOrder.setIfflag(false);
						holder.checkBox.setTag(false);
						holder.checkBox.setImageResource(R.drawable.not_check);
					}else{
						flightOrder.setIfflag(true);
						holder.checkBox.setTag(true);
						holder.checkBox.setImageResource(R.drawable.checked);
					}
				}
			});
			holder.dateView.setText(flightOrder.orderTime);
			holder.typeView.setText(context.getString(R.string.lable_flight_tickets));
			// The departure and arrival cities are joined by an em dash with a space on each side.
			holder.locationView.setText(flightOrder.dCity + " " + "\u2014" + " " + flightOrder.aCity);
			// Flight prices take their currency label from a string resource, while hotel and
			// train prices use the order's currencyCode.
			holder.priceView.setText(context.getString(R.string.lable_cny) + " " + flightOrder.amount.toString());
			// Reimbursed orders read as amortized and all others as unamortized.
			holder.statusView.setText(flightOrder.isReimbursement ? context.getString(R.string.title_amortized) : context.getString(R.string.title_unamortized));
		}else if(hotelOrder != null){
			holder.icon.setImageResource(R.drawable.img_hotel_small);
			holder.checkBox.setImageResource(hotelOrder.isReimbursement ? R.drawable.already_checked : (hotelOrder.isIfflag() ? R.drawable.checked : R.drawable.not_check));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(hotelOrder.isReimbursement)
						return;

					if((boolean)holder.checkBox.getTag()){
						hotelOrder.setIfflag(false);
						holder.checkBox.setTag(false);
						holder.checkBox.setImageResource(R.drawable.not_check);
					}else{
						hotelOrder.setIfflag(true);
						holder.checkBox.setTag(true);
						holder.checkBox.setImageResource(R.drawable.checked);
					}
				}
			});
			holder.dateView.setText(hotelOrder.orderTime);
			holder.typeView.setText(context.getString(R.string.lable_hotel));
			holder.locationView.setText(hotelOrder.cityName);
			holder.priceView.setText(hotelOrder.currencyCode + " " + hotelOrder.amount.toString());
			holder.statusView.setText(hotelOrder.isReimbursement ? context.getString(R.string.title_amortized) : context.getString(R.string.title_unamortized));
		}else if(trainOrder != null){
			holder.icon.setImageResource(R.drawable.img_train_small);
			holder.checkBox.setImageResource(trainOrder.isReimbursement ? R.drawable.already_checked : (trainOrder.isIfflag() ? R.drawable.checked : R.drawable.not_check));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(trainOrder.isReimbursement)
						return;

					if((boolean)holder.checkBox.getTag()){
						trainOrder.setIfflag(false);
						holder.checkBox.setTag(false);
						holder.checkBox.setImageResource(R.drawable.not_check);
					}else{
						trainOrder.setIfflag(true);
						holder.checkBox.setTag(true);
						holder.checkBox.setImageResource(R.drawable.checked);
					}
				}
			});
			holder.dateView.setText(trainOrder.orderTime);
			holder.typeView.setText(context.getString(R.string.lable_train_tickets));
			holder.locationView.setText(trainOrder.dCity + " " + "\u2014" + " " + trainOrder.aCity);
			holder.priceView.setText(trainOrder.currencyCode + " " + trainOrder.amount.toString());
			holder.statusView.setText(trainOrder.isReimbursement ? context.getString(R.string.title_amortized) : context.getString(R.string.title_unamortized));
		}
	}

	static class TravelOrderViewHolder{
		ImageView icon;
		ImageView checkBox;
		TextView dateView;
		TextView typeView;
		TextView locationView;
		TextView priceView;
		TextView statusView;
		TextView departureView;
	}
}
