/*
 * Uses the index of each radio button in OPTIONS as the stored "language_type" value. initViews
 * checks the button at the saved index. The save button writes back the index of the checked
 * button, then restarts MainActivity in a fresh task with the "changeLanguage" extra and closes
 * this screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

/**
 * 多语言: follow the system (0), Chinese (1) or English (2), kept as "language_type"; the screens
 * are opened again in the chosen language, on the Me tab.
 */
public class LanguageSetting extends BaseActivity {
    /**
     * The order here is the stored value, so moving a button here changes what saved values mean.
     */
    private static final int[] OPTIONS = {R.id.rb_language_system, R.id.rb_language_chinese, R.id.rb_language_english};

    @FieldIndex(index = R.id.rg_language)
    private RadioGroup languageGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_language_setting);
        setBackText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_save);
        // A stored value outside 0 to 2 would throw ArrayIndexOutOfBoundsException here.
        languageGroup.check(OPTIONS[PreferenceUtil.getInstance(context).getInt("language_type", 0)]);
    }

    @Override
    public void onRightBtnClick(View view) {
        int checked = languageGroup.getCheckedRadioButtonId();
        // If no button matches, the stored value is left unchanged, but the restart below still
        // happens.
        for (int type = 0; type < OPTIONS.length; type++) {
            if (OPTIONS[type] == checked) {
                PreferenceUtil.getInstance(context).putInt("language_type", type);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every open screen, so all of them are created again in
        // the chosen language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("changeLanguage", true);
        startActivity(intent);
        finish();
    }
}
