/*
 * Lists phone contacts with an invite button, grouped under letter headers with a fast-scroll
 * index. Contacts passed to setContacts go into a private master list. The rows the adapter shows
 * are replaced only when ContactFilter publishes a filtered copy of that list, in which matching
 * names are rewritten as HTML highlight markup. getView picks each row's header and dividers by
 * comparing its header with the previous row's. getSections must run before the two position
 * lookups, because it builds the arrays they read. Tapping invite sends a request through the API
 * and, on success, marks the contact invited in both the shown row and the master list.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Contact;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TextShareUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 邀请通信录联系人Adapter
 */
public class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {

	private BaseActivity activity;
	/**
	 * Filled by getSections: the key is a section number and the value is the first row of that
	 * section.
	 */
	private SparseIntArray sectionPositions;//每个索引在列表中的位置
	private SparseIntArray sectionIndexes;//通信录中每个联系人各对应一个索引，此数组为：key-联系人在通信录中的位置  Value-对应的索引
	/**
	 * Master list that filtering reads from; the shown rows live in the ArrayAdapter's own item
	 * list, not here.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	public ContactAdapter(BaseActivity activity) {
		super(activity, 1);
		this.activity = activity;
	}

	/**
	 * Replaces the master list only and sends no data-change notification; the shown rows change
	 * once the filter runs and publishes its result.
	 */
	public void setContacts(Collection<? extends Contact> collection) {
		contacts.clear();
		contacts.addAll(collection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_phone_contact, null);
			holder = new ViewHolder();
			holder.avatar = (QuickContactBadge) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
			holder.header = (TextView) convertView.findViewById(R.id.tv_header);
			holder.line = convertView.findViewById(R.id.line);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBig = convertView.findViewById(R.id.line_big);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.lineHeader = convertView.findViewById(R.id.line_header);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.avatarText = (TextView) convertView.findViewById(R.id.tv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Contact item = getItem(position);
		String phone = item.getPhone();
		String name = item.getName();
		// Clears the badge's overlay before reuse, then binds the badge to the contact found by
		// this phone number.
		clearOverlay(holder.avatar);
		holder.avatar.assignContactFromPhone(phone, true);
		holder.avatar.setMode(ContactsContract.QuickContact.MODE_SMALL);

		holder.phone.setText(phone);

		holder.inviteButton.setEnabled(!item.isInvited());

		String avatar = item.getAvatar();
		Bitmap b;
		// A cached bitmap is used only when the contact has an avatar key and the cache holds it.
		// Otherwise the badge is blanked and the first two characters of the plain name are shown:
		// "Anna" gives "An", and a one-character name shows whole.
		if (!TextUtils.isEmpty(avatar) && (b = ContactLoader.avatarCache.get(avatar)) != null) {
			holder.avatar.setImageBitmap(b);
			holder.avatarText.setText(null);
		} else {
			holder.avatar.setImageBitmap(null);
			// The name may hold highlight markup from filtering, so it is turned into plain text
			// before being cut.
			CharSequence avatarText = Html.fromHtml(name).toString();
			if (avatarText.length() > 1) {
				avatarText = avatarText.subSequence(0, 2);
			}
			holder.avatarText.setText(avatarText);
		}
		holder.nickname.setText(Html.fromHtml(name));
		holder.inviteButton.setOnClickListener(new InviteClickListener(item));

		String header = item.getHeader();
		// The header is hidden when this row's header is null or equals the previous row's; row 0
		// and rows that start a new header show it unless it is empty. Example: headers A, A, B
		// show a header on rows 0 and 2 and a thin line on row 1.
		if (position != 0 && (header == null || header.equals(getItem(position - 1).getHeader()))) {
			holder.header.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			if (TextUtils.isEmpty(header)) {
				holder.header.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.header.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.header.setText(header);
			}
		}

		// The thick line above a header is never drawn on row 0, and lineTop follows it;
		// lineBottom appears only on the last row.
		if (position == 0) {
			holder.lineBig.setVisibility(View.GONE);
		} else {
			holder.lineBig.setVisibility(holder.header.getVisibility());
		}
		holder.lineTop.setVisibility(holder.lineBig.getVisibility());
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		holder.lineHeader.setVisibility(holder.header.getVisibility());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
		}
		return filter;
	}

	private class ContactFilter extends Filter {

		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			//数据源
			Type type = new TypeToken<List<Contact>>() {
			}.getType();
			// Round-trips the master list through JSON to get separate Contact objects, so that
			// setName below writes highlight markup into the copies and not into contacts.
			List<Contact> contacts = JsonUtils.fromJson(JsonUtils.toJson(ContactAdapter.this.contacts), type);
			if (TextUtils.isEmpty(constraint)) {
				result.values = contacts;
				result.count = contacts.size();
			} else {
				String searchText = constraint.toString();
				int size = contacts.size();
				List<Contact> filterContacts = new ArrayList<Contact>();
				for (int i = 0; i < size; i++) {
					Contact contact = contacts.get(i);
					String name = contact.getName();
					// A non-empty result means the name matched the search text, and it holds the
					// highlighted name; an empty result drops the contact. An empty constraint
					// returns every contact unchanged.
					String searchName = TextShareUtil.highlightPinyinMatch(activity, searchText, name);
					if (!TextUtils.isEmpty(searchName)) {
						contact.setName(searchName);
						filterContacts.add(contact);
					}
				}
				result.values = filterContacts;
				result.count = filterContacts.size();
			}
			return result;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces all shown rows with the filter result.
			ContactAdapter.this.clear();
			ContactAdapter.this.addAll((Collection<? extends Contact>) results.values);
		}
	}

	private ContactFilter filter;

	@Override
	public Object[] getSections() {

		// Section 0 is always the search header at row 0, and row 0 counts in it whatever its own
		// header is. Each later row opens a new section when its header is non-null and differs
		// from the last section title. Example: headers A, A, B at rows 0 to 2 give sections
		// [search, A, B] starting at rows 0, 1 and 2.
		sectionPositions = new SparseIntArray();
		sectionIndexes = new SparseIntArray();

		int count = getCount();
		List<String> indexes = new ArrayList<String>();//索引信息
		indexes.add(getContext().getString(R.string.search_header));
		sectionPositions.put(0, 0);
		sectionIndexes.put(0, 0);

		for (int i = 1; i < count; i++) {
			String index = getItem(i).getHeader();
			int lastIndexIndex = indexes.size() - 1;
			String lastIndex = indexes.get(lastIndexIndex);
			//如果索引不一样表示是新的索引信息
			if (index != null && !index.equals(lastIndex)) {
				indexes.add(index);
				sectionPositions.put(++lastIndexIndex, i);
			}
			sectionIndexes.put(i, lastIndexIndex);
		}

		return indexes.toArray(new String[indexes.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexes.get(position);
	}

	private class InviteClickListener implements View.OnClickListener, HttpRequest.ResponseCallback {

		/**
		 * The contact of the row that was bound; after filtering this is a copy of a master-list
		 * entry.
		 */
		private Contact contact;

		public InviteClickListener(Contact contact) {
			this.contact = contact;
		}

		@Override
		public void onClick(View view) {
			String nickname = Html.fromHtml(contact.getName()).toString();
			String phone = contact.getPhone();
			DaltazaApi.getInstance(getContext()).inviteMember(nickname, phone, this);
		}

		@Override
		public void onSuccess(Object result) {
			onInviteSuccess((String) result);
		}

		@Override
		public void onFailure(int code, String error) {
		}

		/**
		 * Master-list entries are matched by phone number, so the invited state survives the next
		 * filter copy and the button stays disabled after rebinding.
		 */
		public void onInviteSuccess(String inviteLocalUrl) {
			String nickname = Html.fromHtml(contact.getName()).toString();
			activity.showToast(activity.getString(R.string.toast_invite_success, nickname));
			contact.setInvited(true);
			for (Contact c : contacts) {
				if (TextUtils.equals(c.getPhone(), contact.getPhone())) {
					c.setInvited(true);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Uses reflection to set the badge's private mOverlay field to null; any failure is printed
	 * and the badge is left as it was.
	 */
	private void clearOverlay(QuickContactBadge contactBadge) {
		try {
			Field field = contactBadge.getClass().getDeclaredField("mOverlay");
			field.setAccessible(true);
			field.set(contactBadge, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		QuickContactBadge avatar;
		TextView nickname;
		TextView avatarText;
		Button inviteButton;
		TextView header;
		View line;
		TextView phone;
		View lineTop;
		View lineBig;//header上方的粗线
		View lineBottom;//listView最后一行底边粗线
		View lineHeader;//顶部的粗线
	}
}
