/*
 * The list has seven multiple-choice rows holding the day names Monday first, so row index i
 * stands for day i + 1. initData checks the rows named in the incoming list. The finish button
 * walks the rows and turns the checked ones back into day numbers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;

/**
 * Picks the days of the week (1 Monday … 7 Sunday). The days checked at the start come in the
 * "choice" extra; "finish" returns the checked days, in order, in the "weekDays" extra.
 */
public class SignAddWorkDayActivity extends BaseActivity {

    @FieldIndex(index = R.id.lv_sign_work_days)
    private ListView dayList;

    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add_work_day);
        setTitle(R.string.sign_title_work_days);
        setBackText(R.string.sign_btn_back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        finishButton = getRightButton();
        finishButton.setText(R.string.sign_finish);
        finishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String[] days = {getString(R.string.sign_lable_Monday), getString(R.string.sign_lable_Tuesday),
                getString(R.string.sign_lable_Wednesday), getString(R.string.sign_lable_Thursday),
                getString(R.string.sign_lable_Friday), getString(R.string.sign_lable_Saturday),
                getString(R.string.sign_lable_Sunday)};
        // Multiple-choice mode lets the ListView itself track each row's checked state through
        // setItemChecked and isItemChecked.
        dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, days));
        ArrayList<Integer> choice = getIntent().getIntegerArrayListExtra("choice");
        if (choice != null) {
            for (Integer day : choice) {
                // Null or out-of-range entries are skipped, so [1, 5, 9] checks Monday and Friday
                // only. A duplicate simply checks the same row again.
                if (day != null && day >= 1 && day <= 7) {
                    dayList.setItemChecked(day - 1, true);
                }
            }
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> weekDays = new ArrayList<>();
                // The result is ascending with no duplicates, whatever order "choice" had; for
                // example, [5, 1] comes back as [1, 5]. With nothing checked, an empty list is
                // still returned with RESULT_OK.
                for (int i = 0; i < 7; i++) {
                    if (dayList.isItemChecked(i)) {
                        weekDays.add(i + 1);
                    }
                }
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("weekDays", weekDays);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
