/*
 * Shows the stored sign reminders in a swipe-to-delete list, lets the user add or edit one through
 * SignCreateRemind and switch each on or off, and keeps the in-memory list, the SignRemark table
 * and the alarm schedule in step. initData loads every row from SignDbHelper's DAO into remarks,
 * and the anonymous adapter reads that field on each bind. onActivityResult treats request code 0
 * as an add and 1 as an edit. Every change updates both the list and the DAO, refreshes the
 * adapter and then calls AlarmUtil.scheduleAlarms, while the empty-state text and the list swap
 * visibility by whether remarks is empty.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.zcw.togglebutton.ToggleButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SignRemarkActivity extends BaseActivity {

    private Button addButton;
    private LayoutInflater inflater;
    /**
     * Holds the remark most recently built from a returned result in onActivityResult; it is
     * overwritten on each add or edit.
     */
    private SignRemark currentRemark;

    /**
     * Has no assignment in this class; it carries a FieldIndex annotation naming
     * tv_sign_without_remark and is shown instead of the list when remarks has no entries.
     */
    @FieldIndex(index = R.id.tv_sign_without_remark)
    TextView noRemarkView;

    private SwipeMenuListView remarkListView;

    private SwipeMenuCreator menuCreator;

    /**
     * Handles the swipe menu's single delete item built by menuCreator: it removes the row at
     * position from the database and from remarks, swaps list and empty text if needed, redraws
     * and reschedules alarms.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            try {
                deleteRemark(remarks.get(position));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            remarks.remove(position);
            // Example: deleting the only remark leaves size 0, so the list hides and the
            // empty-state text shows.
            if (remarks.size() <= 0) {
                remarkListView.setVisibility(View.GONE);
                noRemarkView.setVisibility(View.VISIBLE);
            } else {
                noRemarkView.setVisibility(View.GONE);
                remarkListView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            AlarmUtil.getInstance(getApplicationContext()).scheduleAlarms();
            return false;
        }
    };
    private ArrayList<SignRemark> remarks;

    private SignDbHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_remark);
        setTitle(R.string.sign_title_remind);
        setBackText(R.string.sign_btn_back);
        setSwipeBackEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Every row gets the same single red delete item, 80 dp wide after SignUtils.dipToPx, so
        // menu index 0 is always delete.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(SignUtils.dipToPx(getApplicationContext(), 80.0F));
                deleteItem.setTitle(getString(R.string.btn_delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        addButton = getRightButton();
        addButton.setText(R.string.sign_add);
        addButton.setVisibility(View.VISIBLE);
        remarkListView = (SwipeMenuListView) findViewById(R.id.smlv_sign_remark_have_list);
        // Tips text appended after the remark rows as a non-selectable footer; the list's count
        // therefore includes one extra row, which onItemClick filters out.
        TextView textView = new TextView(getApplicationContext());
        textView.setText(R.string.sign_btn_remark_tips);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(50, 50, 50, 150);
        // On older Android releases a footer must be added before setAdapter, which initData
        // calls.
        remarkListView.addFooterView(textView, null, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        databaseHelper = SignDbHelper.getInstance(this);
        // remarks starts empty so getCount works before loading; loadRemarks may replace the
        // reference, and the adapter reads the field on every call, so it follows that swap.
        remarks = new ArrayList<SignRemark>();
        inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        remarkListView.setAdapter(adapter);
        remarkListView.setMenuCreator(menuCreator);
        remarkListView.setOnMenuItemClickListener(menuItemClickListener);
        loadRemarks();
        // Only one of the two views is made visible here, chosen by whether the load produced any
        // rows.
        if (remarks.size() <= 0) {
            noRemarkView.setVisibility(View.VISIBLE);
        } else {
            remarkListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks an add; onActivityResult turns its result into a brand-new
                // remark.
                openActivityForResult(SignCreateRemind.class, 0);
            }
        });
        remarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the last row is the tips footer
                if (position == parent.getCount() - 1) {
                    return;
                }
                // Request code 1 marks an edit: the bundle carries the row's time, note, repeat
                // text, database id and list position so the result can replace both the row and
                // the list entry.
                Bundle bundle = new Bundle();
                SignRemark remark = remarks.get(position);
                bundle.putString("remarkTiem", remark.getTime());
                bundle.putString("beizhu", remark.getBeizhu());
                // A remark whose repeat text still equals the please-choose hint is passed as the
                // not-repeat label, matching what getView shows.
                bundle.putString("weeks", getString(R.string.hint_please_choose).equals(remark.getStrWeeks()) ? getString(R.string.lable_not_repeat) : remark.getStrWeeks());
                bundle.putInt("id", remark.getId());
                bundle.putInt("num", position);
                openActivityForResult(SignCreateRemind.class, bundle, 1);
            }
        });
    }

    /**
     * Replaces remarks with every SignRemark row from the DAO; on SQLException or a null result
     * the previous list stays and only the adapter is refreshed.
     */
    private void loadRemarks() {
        try {
            List<SignRemark> queryForAll = databaseHelper.getSignRemarkDao()
                    .queryForAll();
            if (queryForAll != null) {
                remarks = (ArrayList<SignRemark>) queryForAll;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds rows straight from remarks by position; getItem and getItemId return placeholders, so
     * callers such as onItemClick index remarks themselves.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused; the ViewHolder tag saves the four findViewById
            // lookups on later binds.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_sign_remark_have, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.tv_sign_remark_time);
                holder.description = (TextView) convertView.findViewById(R.id.tv_sign_remark_description);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_sign_remake_open);
                holder.repeatDay = (TextView) convertView.findViewById(R.id.tv_sign_remark_repeat_day);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final SignRemark remark = remarks.get(position);
            holder.time.setText(remark.getTime());
            holder.description.setText(TextUtils.isEmpty(remark.getBeizhu()) ? "" : remark.getBeizhu());
            if (remark.getStrWeeks().equals(getString(R.string.hint_please_choose))) {
                holder.repeatDay.setText(getString(R.string.lable_not_repeat));
            } else {
                holder.repeatDay.setText(remark.getStrWeeks());
            }
            holder.toggle.setToggle(remark.getIsOpen());
            // The listener is replaced on every bind because a recycled row would otherwise keep a
            // closure over the remark it showed before and toggle the wrong record. A toggle sets
            // isOpen on the shared list object, writes it with update and reschedules alarms.
            holder.toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(View v, boolean isOpen) {
                    remark.setOpen(isOpen);
                    try {
                        databaseHelper.getSignRemarkDao().update(remark);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    AlarmUtil.getInstance(getApplicationContext()).scheduleAlarms();
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public int getCount() {
            return remarks == null ? 0 : remarks.size();
        }
    };

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    class ViewHolder {
        TextView time;
        TextView description;
        TextView repeatDay;
        ToggleButton toggle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as Android delivers when the opened screen finishes without setting one,
        // is ignored; resultCode is never checked.
        if (data == null) {
            return;
        }
        // Add: builds an enabled remark from the returned time, note and weekday list, with the
        // weekdays turned into display text by SignUtils.formatWeekDays, appends it and inserts it
        // into the table.
        if (requestCode == 0) {
            noRemarkView.setVisibility(View.GONE);
            remarkListView.setVisibility(View.VISIBLE);
            String remarkTime = data.getStringExtra("remarkTiem");
            String beizhu = data.getStringExtra("beizhu");
            ArrayList<Integer> weeks = data.getIntegerArrayListExtra("weeks");
            currentRemark = new SignRemark(remarkTime, beizhu, SignUtils.formatWeekDays(context, weeks), true, weeks);
            remarks.add(currentRemark);
            saveRemark(currentRemark);
            adapter.notifyDataSetChanged();
            AlarmUtil.getInstance(getApplicationContext()).scheduleAlarms();
        }
        // Edit: the entry at lastNum is replaced, and the stored row is deleted by id and inserted
        // afresh rather than updated, so the edited remark comes back enabled. Example: editing
        // the third row with id 7 sets remarks[2] to the new object, deletes row 7 and creates a
        // new row.
        if (requestCode == 1) {
            noRemarkView.setVisibility(View.GONE);
            remarkListView.setVisibility(View.VISIBLE);
            String beizhu = data.getStringExtra("beizhu");
            String remarkTime = data.getStringExtra("remarkTiem");
            ArrayList<Integer> weeks = data.getIntegerArrayListExtra("weeks");
            int id = data.getIntExtra("id", -1);
            int lastNum = data.getIntExtra("lastNum", -1);
            currentRemark = new SignRemark(remarkTime, beizhu, SignUtils.formatWeekDays(context, weeks), true, weeks);
            remarks.set(lastNum, currentRemark);
            try {
                databaseHelper.getSignRemarkDao().deleteById(id);
                databaseHelper.getSignRemarkDao().create(currentRemark);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            AlarmUtil.getInstance(getApplicationContext()).scheduleAlarms();
        }
    }

    /**
     * 删除签到备注
     */
    protected void deleteRemark(SignRemark remark) throws SQLException {
        // Null is ignored; an SQLException from the delete is thrown to the caller, the swipe
        // listener, which only logs it.
        if (remark == null) {
            return;
        }
        databaseHelper.getSignRemarkDao().delete(remark);
    }

    /**
     * 储存签到备注
     */
    private void saveRemark(SignRemark remark) {
        // Inserts the remark as a new row; null is ignored, and an SQLException is only logged
        // while the remark stays in remarks.
        if (remark == null) {
            return;
        }
        try {
            databaseHelper.getSignRemarkDao().create(remark);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
