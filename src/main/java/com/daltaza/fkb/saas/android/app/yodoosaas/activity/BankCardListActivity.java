package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BankListAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.List;

/**
 * My bank cards, to pick the one a bill is paid to. The right button adds a card
 * (BankCardAddActivity); a swipe makes a card the default or deletes it. Answers RESULT_OK with
 * the picked card as JSON under EditActivity's CONTENT key, as the bill screens read it.
 */
public class BankCardListActivity extends SwipeListPickerActivity<BankCardInfo> {

    @FieldIndex(index = R.id.lv_bank_card)
    private SwipeMenuListView listView;
    @FieldIndex(index = R.id.tv_empty)
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initList(R.string.title_my_bank_card, listView, new BankListAdapter(this));
    }

    /** Loads the cards, and the application's default card. */
    @Override
    protected void load() {
        DaltazaApi.getInstance(this).getBankCards(this);
        DaltazaApi.getInstance(this).loadDefaultBankCard();
    }

    @Override
    public void onSuccess(List<BankCardInfo> cards) {
        super.onSuccess(cards);
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRightBtnClick(View view) {
        openActivityForResult(BankCardAddActivity.class, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showProgress(this).show();
            load();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), JsonUtils.toJson(parent.getItemAtPosition(position)));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void create(SwipeMenu menu) {
        addMenuItem(menu, getResources().getDrawable(R.color.def_blue), R.string.btn_set_default);
        addMenuItem(menu, MessageFragment.deleteBackground, R.string.btn_delete);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        BankCardInfo card = adapter.getItem(position);
        if (index == 0) {
            // The server is not asked to confirm; the list shows the new default at once.
            DaltazaApi.getInstance(this).setDefaultBankCard(card.getId(), null);
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getItem(i).setIfDefaultAccountNo(i == position ? 1 : 0);
            }
            adapter.notifyDataSetChanged();
        } else {
            showProgress(this).show();
            DaltazaApi.getInstance(this).deleteBankCard(card.getId(), reloadCallback);
        }
        return false;
    }
}
