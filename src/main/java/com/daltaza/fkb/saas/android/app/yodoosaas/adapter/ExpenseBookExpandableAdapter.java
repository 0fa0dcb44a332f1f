/*
 * Shows expense booking data as an expandable list. Each BookData is a group whose header shows
 * its name and its currency code with a formatted total. Each Book in that group's list is a child
 * row showing a category icon, a data-source icon, a time, a type name, a code, a standard text
 * and an amount. setBookDatas copies the given elements into the adapter's own list and refreshes
 * the view. The position getters read groups and children from that list, and both view methods
 * build their rows from those getters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Book;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BookData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 差旅费用预定单行程明细适配器
 */

public class ExpenseBookExpandableAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity;
	/**
	 * Owned by the adapter and filled only through setBookDatas, so later changes to the caller's
	 * collection do not reach it.
	 */
	private List<BookData> bookDatas = new ArrayList<>();

	public ExpenseBookExpandableAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces all groups with the collection's elements, in its iteration order. Null leaves the
	 * list empty. Either way the list view is notified so it redraws.
	 */
	public void setBookDatas(Collection<BookData> Datas) {
		bookDatas.clear();
		if (Datas != null) {
			bookDatas.addAll(Datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return bookDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Book> books = getBookData(groupPosition).getBooks();
		// A group whose book list is null counts as having no children, so it can still be shown
		// and expanded.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getBookData(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getBook(groupPosition, childPosition);
	}

	public BookData getBookData(int groupPosition) {
		return bookDatas.get(groupPosition);
	}

	public Book getBook(int groupPosition, int childPosition) {
		List<Book> books = getBookData(groupPosition).getBooks();
		// Returns null only when the group has no book list. An out-of-range childPosition throws
		// from the list.
		return books == null ? null : books.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no state carries over from an
		// earlier bind.
		convertView = View.inflate(activity, R.layout.item_travel_expense_group, null);

		ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		// The arrow's selected state follows expansion, which lets its drawable switch when the
		// group opens or closes.
		arrow.setSelected(isExpanded);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView amountView = (TextView) convertView.findViewById(R.id.tv_cny_amount);

		BookData bookData = getBookData(groupPosition);

		String nameStr = bookData.getName();
		nameView.setText(nameStr);
		// An empty or null name hides the name view, so the header shows only the amount line.
		nameView.setVisibility(TextUtils.isEmpty(nameStr) ? View.GONE : View.VISIBLE);
		// The code and the formatted amount are joined by one space. A code of CNY gives "CNY "
		// followed by the moneyFormat output for the amount.
		String amount = String.format("%s %s", bookData.getCode(), CommonConstants.moneyFormat.format(bookData.getAmount()));
		amountView.setText(amount);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = View.inflate(activity, R.layout.item_travel_expense_child, null);

		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView cnyView = (TextView) convertView.findViewById(R.id.tv_cny);
		TextView amountView = (TextView) convertView.findViewById(R.id.tv_amount);
		TextView exceedStandardView = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		ImageView resourceView = (ImageView) convertView.findViewById(R.id.iv_travel_expenses_child_resource);
		//费用数据

		Book book = getBook(groupPosition, childPosition);
		// The cost category is looked up by the book's temp type, and its top drawable becomes the
		// row icon.
		iconView.setImageResource(CostCateManager.create(activity)
				.getCostCateById(book.getTempType())
				.getDrawableTop());
		int id = InvoiceMapper.getDataSourceIconResId(book.getDitchType());
		// A positive id means the ditch type has a source icon. Otherwise the view is hidden, not
		// left blank.
		if(id > 0){
			resourceView.setVisibility(View.VISIBLE);
			resourceView.setImageResource(id);
		}else{
			resourceView.setVisibility(View.GONE);
		}
		// Creation time is read as milliseconds since the epoch and shown with minuteFormat.
		timeView.setText(CommonConstants.minuteFormat.format(new Date(book.getCreateTime())));
		nameView.setText(book.getBookTypeName());
		cnyView.setText(book.getCode());
		exceedStandardView.setText(book.getStandard());
		amountView.setText(CommonConstants.moneyFormat.format(book.getAmount()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
