/*
 * Lists advances per currency for repayment, showing the currency code, the formatted amount and a
 * currency logo that loads asynchronously. CurrencyManager resolves the code to a Currency through
 * a callback, and ImageLoader then draws the logo. The holder's boundItem lets a late callback see
 * that its row now shows a different item.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

public class RepaymentAmountAdapter extends ArrayAdapter<AdvanceInfo> {
	/**
	 * Shared by all logo loads: RGB_565 uses two bytes per pixel instead of four, and images are
	 * cached in memory and on disk so scrolling back does not fetch them again.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true)
	.build();

	public RepaymentAmountAdapter(Context context) {
		super(context, 1);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepaymentViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_repayment_amount, null);
			holder = new RepaymentViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
			
			convertView.setTag(holder);
		} else {
			holder = (RepaymentViewHolder) convertView.getTag();
		}
		// The amount view is hidden on every bind; the cny view carries the formatted amount
		// instead.
		holder.amount.setVisibility(View.GONE);
		final AdvanceInfo advanceInfo = getItem(position);
		final RepaymentViewHolder currentHolder = holder;
		// Recording the item before the asynchronous lookup starts is what the check in showLogo
		// compares against.
		currentHolder.boundItem = advanceInfo;
		// A reused row may still have a load pending for its previous item; cancelling it and
		// clearing the drawable keeps the old logo from appearing.
		ImageLoader.getInstance().cancelDisplayTask(currentHolder.icon);
		currentHolder.icon.setImageDrawable(null);
		CurrencyManager cm = CurrencyManager.getInstance(getContext());
		// The logo is set only when the currency lookup succeeds. On error the icon is left
		// empty.
		cm.getByCode(advanceInfo.getCurrency(), new HttpRequest.ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				showLogo((Currency) data);
			}

			public void showLogo(Currency currency) {
				// If the row was rebound meanwhile, for example it showed item A, scrolled and now
				// shows B when A's lookup returns, boundItem is B and A's logo is dropped.
				if (currentHolder.boundItem != advanceInfo) {
					return;
				}
				ImageLoader.getInstance().displayImage(
						currency.getLogo(), currentHolder.icon, displayOptions);
			}

			@Override
			public void onFailure(int status, String data) {
				
			}
		});
		
		holder.name.setText(advanceInfo.getCurrency());
		// The amount is formatted with the shared money format.
		holder.cny.setText(CommonConstants.moneyFormat.format(advanceInfo.getAmount()));
		return convertView;
	}

	static class RepaymentViewHolder{
		AdvanceInfo boundItem;
		ImageView icon;
		TextView cny;
		TextView amount;
		TextView name;
	}
}
