/*
 * Shows a pinyin-sorted, searchable list of airline names inside ChooseAirlineActivity and returns
 * the tapped airline to that activity's caller. The "status" argument picks the domestic (0) or
 * international string arrays. buildSortList turns the names into SortModel entries with an index
 * letter, and the sorted list goes to SortListAdapter with an icon array and a code array. Typing
 * in the activity's search box narrows the adapter's rows through filterAirlines, and the side bar
 * jumps to a letter's first row. Tapping a row sets RESULT_OK with the name and code and finishes
 * the activity; airlineList itself stays the full sorted list throughout.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseAirlineActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SortListAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PinyinComparator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PinyinHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirlineListFragment extends BaseFragment implements SideBarView.SideBarTouchListener, TextWatcher, AdapterView.OnItemClickListener {
    private SortListAdapter adapter;
    private ListView listView;
    private TextView dialogText;
    private SideBarView sideBar;
    /**
     * Full sorted list built once in initListener; filtering never modifies it, so clearing the
     * query brings every airline back.
     */
    private List<SortModel> airlineList;
    private PinyinHelper pinyinHelper;
    private PinyinComparator pinyinComparator;
    private ChooseAirlineActivity airlineActivity;
    /**
     * 0 means domestic; any other value is treated as international.
     */
    private int airlineStatus;

    /**
     * Icon set handed to the adapter when status is 0; internationalAirlineIcons below plays the
     * same role for any other status.
     */
    public static final int [] chinaAirlineIcons={R.drawable.aokai,R.drawable.chunqiu,R.drawable.chengdu,R.drawable.changlong,R.drawable.daxinhua,R.drawable.donghai,R.drawable.dongfang,
            R.drawable.huaxia,R.drawable.hainan,R.drawable.hebei,R.drawable.jixiang,R.drawable.kunming,R.drawable.nanfang,R.drawable.qingdao,R.drawable.ruili,R.drawable.sichuan,
            R.drawable.shanghai,R.drawable.shoudu,R.drawable.shandong,R.drawable.shenzhen,R.drawable.tianjin,R.drawable.xiangpeng,R.drawable.xingfu,R.drawable.xiamen,
            R.drawable.xibu,R.drawable.xizang,R.drawable.yingan,R.drawable.zhongguo,R.drawable.zhonghua,R.drawable.zhongguolianhang};

    public static final int [] internationalAirlineIcons={R.drawable.alianqiu,R.drawable.aisaiebiya,R.drawable.atihade,R.drawable.aomen,R.drawable.aozhou,R.drawable.beiou,R.drawable.changrong,
            R.drawable.deguohansha,R.drawable.dahan,R.drawable.eluosi,R.drawable.faguo,R.drawable.fenlan,R.drawable.fuxing,R.drawable.feilvbin,R.drawable.guotai,R.drawable.ganglong,R.drawable.helanhuangjia,
            R.drawable.hanya,R.drawable.jianada,R.drawable.kataer,R.drawable.lironjg,R.drawable.meiguo,R.drawable.moxige,R.drawable.meiguodamei, R.drawable.maerdaifu,R.drawable.malaixiya,R.drawable.maolvqiusi,R.drawable.meiguolianhe,
            R.drawable.quanri,R.drawable.riben,R.drawable.ruili,R.drawable.taiguo,R.drawable.tuerqi,R.drawable.weizhen,R.drawable.xiangang,R.drawable.xinxilan,R.drawable.xinjiapo,R.drawable.yindu,R.drawable.yidali,
            R.drawable.yingguo,R.drawable.yazhou,R.drawable.yinni,R.drawable.yuenan};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_sort_list, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new PinyinComparator();
        // These views come from the layout inflated in onCreateView, so this must run after it;
        // the side bar shows the touched letter in dialogText.
        listView = (ListView) findView(R.id.lvCountry);
        dialogText = (TextView) findView(R.id.dialog);
        sideBar = (SideBarView) findView(R.id.sideBarView);
        sideBar.setTextView(dialogText);
        // The cast requires the host to be ChooseAirlineActivity; initStatus uses this reference
        // for the search box and onItemClick uses it for the result.
        airlineActivity = (ChooseAirlineActivity) getActivity();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        String[] chineseAirlineArr = getResources().getStringArray(R.array.china_airline_code);
        String[] internationalAirlineArr = getResources().getStringArray(R.array.international_airline_code);
        // Requires arguments carrying an int "status". Both code arrays are read above, but only
        // the one matching this status reaches the adapter.
        airlineStatus = getArguments().getInt("status");
        if (airlineStatus == 0) {//0  国内
            airlineList = buildSortList(getResources().getStringArray(R.array.china_airline));
        } else {   //1国际
            airlineList = buildSortList(getResources().getStringArray(R.array.international_airline));
        }
        // Sorted once here; filterAirlines sorts each filtered list again with the same
        // comparator.
        Collections.sort(airlineList, pinyinComparator);
        adapter = new SortListAdapter(getBaseActivity(), airlineList);
        adapter.setIcons(airlineStatus == 0 ? chinaAirlineIcons : internationalAirlineIcons);
        adapter.setCodes(airlineStatus != 0 ? internationalAirlineArr : chineseAirlineArr);
        listView.setAdapter(adapter);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        // Listens to the activity's search field, so each keystroke reaches onTextChanged and
        // refilters the rows.
        airlineActivity.searchEdit.addTextChangedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter rather than airlineList, so the position refers to the currently
        // filtered rows.
        SortModel sortModel = (SortModel) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("name", sortModel.getName());
        intent.putExtra("code", sortModel.getCode());
        // Hands name and code back to whoever started ChooseAirlineActivity, then closes it.
        airlineActivity.setResult(Activity.RESULT_OK, intent);
        airlineActivity.finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched label is used; -1 means no row has that section,
        // so the list stays where it is.
        int adapterPosition = adapter.getPositionForSection(s.charAt(0));
        if (adapterPosition != -1) {
            listView.setSelection(adapterPosition);
        }
    }

    /**
     * Entries of isoCodesArr are display names, since both callers pass the name arrays. Each
     * becomes a SortModel whose index letter is the upper-cased first pinyin letter, or "#" when
     * that letter is not A–Z, for example a name whose pinyin starts with a digit.
     */
    private List<SortModel> buildSortList(String[] isoCodesArr) {
        List<SortModel> sortModels = new ArrayList<>();
        for (int i = 0; i < isoCodesArr.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(isoCodesArr[i]);
            String pinyin = pinyinHelper.getPinyin(isoCodesArr[i]);
            // 取出拼音的第一个字的首字母
            String firstLetterOfPinyin = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (firstLetterOfPinyin.matches("[A-Z]")) {
                sortModel.setSortLetters(firstLetterOfPinyin.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModels.add(sortModel);
        }
        return sortModels;
    }

    private void filterAirlines(String s) {
        List<SortModel> filterDateList = new ArrayList<>();
        // An empty query reuses airlineList itself, so the adapter gets the full list back.
        if (TextUtils.isEmpty(s)) {
            filterDateList = airlineList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : airlineList) {
                String name = sortModel.getName();
                // A row matches when its name contains the query anywhere, ignoring case, or when
                // its pinyin starts with the query. For example, "dong" matches a name whose
                // pinyin begins with DONG, but not one where DONG appears only later.
                if (name.toUpperCase().indexOf(s.toString().toUpperCase()) != -1 || pinyinHelper.getPinyin(name).toUpperCase().startsWith(s.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        // Only the adapter's rows change; airlineList keeps every airline for the next query.
        adapter.setSortModels(filterDateList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering happens on every change here; the other two TextWatcher callbacks are left
        // empty.
        filterAirlines(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
