package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleDetailActivity.ScheduleUpdateScope;

/**
 * Bottom menu asking which occurrences of a repeating schedule a change applies to: the first
 * option means this occurrence only, the second this and the following ones.
 */
public class ScheduleOperationDialog extends MenuSheet {

    public interface Listener {
        void onOperationSelected(ScheduleOperationDialog dialog, ScheduleUpdateScope scope);
    }

    private final TextView firstOption, secondOption;
    private Listener listener;

    public ScheduleOperationDialog(Context context) {
        super(context);
        firstOption = addOption(null);
        secondOption = addOption(null);
    }

    public void setFirstOption(int textId) {
        firstOption.setText(textId);
    }

    public void setSecondOption(int textId) {
        secondOption.setText(textId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onOption(int which) {
        if (listener != null) {
            listener.onOperationSelected(this, which == 1 ? ScheduleUpdateScope.Currtent : ScheduleUpdateScope.CurrtentAndAfter);
        }
    }
}
