package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpSmokeTmpTest extends ExpensesTest {
    @Test
    public void everyForm() throws Exception {
        StringBuilder bad = new StringBuilder();
        for (CostCateManager.CostType type : CostCateManager.CostType.values()) {
            try {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCostActivity.class);
                intent.putExtra("title", type.name());
                intent.putExtra("costType", type);
                CreateCostActivity form = Robolectric.buildActivity(CreateCostActivity.class, intent).setup().get();
                idleUntil(() -> true);
                System.out.println("FORM " + type + " std=" + ((TextView) form.findViewById(R.id.tv_standard_name)).getText());
            } catch (Throwable e) {
                e.printStackTrace();
                bad.append(type).append(": ").append(e).append('\n');
            }
        }
        System.out.println("BAD:\n" + bad);
    }
}
