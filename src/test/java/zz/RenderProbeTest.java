package com.daltaza.fkb.saas.android.app.yodoosaas.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import java.io.FileOutputStream;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenderProbeTest extends ScheduleTestCase {
    static void shot(Activity a, String name) throws Exception {
        idle();
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test public void render() throws Exception {
        new java.io.File("/tmp/shots").mkdirs();
        logIn();
        String bob = addColleague("Bob");
        Schedule s = create("Planning meeting", today(10, 0), String.valueOf(colleague.getId()), CommonConstants.RepeatFlag.REPEAT, "3");
        ScheduleActivity cal = openCalendar(); shot(cal, "calendar");
        Intent i = new Intent().putExtra("schedule", JsonUtils.toJson(s)).putExtra("selectedTime", today(10,0));
        shot(open(ScheduleDetailActivity.class, i), "detail");
        shot(open(CreateScheduleActivity.class, i), "edit");
        shot(open(RepeatSetActivity.class, i), "repeat");
        shot(open(CreateWorkReportActivity.class, new Intent().putExtra("reportType", 2)), "report_form");
        WorkReportActivity wr = open(WorkReportActivity.class, new Intent()); shot(wr, "reports");
    }
}
