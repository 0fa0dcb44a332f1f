/*
 * Lists bank cards by name and account number and shows a check mark only on the default account,
 * reusing rows through a view holder.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;

import java.util.Collection;

/**
 * 银行列表用
 */
public class BankListAdapter extends ArrayAdapter<BankCardInfo> {

	private Context context;
	public BankListAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}

	@Override
	public void addAll(Collection<? extends BankCardInfo> bankList) {
		// Change notification is held off during the bulk add and sent once afterwards.
		// ArrayAdapter's notifyDataSetChanged also turns automatic notification back on for later
		// single changes.
		setNotifyOnChange(false);
		super.addAll(bankList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankListViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_bank_card, null);
			holder = new BankListViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.countText = (TextView) convertView.findViewById(R.id.tv_bank_count);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.cbox_item);
			convertView.setTag(holder);
		} else {
			holder = (BankListViewHolder) convertView.getTag();
		}

		// Only the first row hides its top line and only the last row shows its bottom line.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		BankCardInfo bankCardInfo = getItem(position);
		String count = bankCardInfo.getBankNo();
		holder.nameText.setText(bankCardInfo.getBankName());
		if (!TextUtils.isEmpty(count)) {
			holder.countText.setText(count);
		} else {
			// A null or empty number is cleared explicitly so a reused row does not keep the
			// previous card's number.
			holder.countText.setText("");
		}

		// The check is shown only when getIfDefaultAccountNo is exactly 1; any other value hides
		// it.
		holder.checkBox.setVisibility(
				bankCardInfo.getIfDefaultAccountNo()==1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class BankListViewHolder {
		ImageView iconView;
		View lineTop;
		View lineBottom;
		TextView nameText;
		TextView countText;
		CheckedTextView checkBox;
	}
}
