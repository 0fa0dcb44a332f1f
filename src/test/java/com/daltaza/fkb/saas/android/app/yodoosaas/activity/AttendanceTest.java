package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Attendance jobs AT1-AT9, in Ann's company (ApprovalTestCase); the device is in Berlin. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends ApprovalTestCase {
    static final double LAT = 52.520008, LNG = 13.404954;

    private AttendanceApi api() {
        return AttendanceApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Ann's company's work location at the device's place, all day every day, as the default. */
    private void workSite() throws Exception {
        ApiResult<OrgConfiguration> setting = new ApiResult<>();
        api().fetchOrgConfiguration("orgSetting/queryOrgSetting", setting);
        ApiResult<String> saved = new ApiResult<>();
        api().saveWorkSetting("site/saveSignInsSite", "Office", "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday",
                "00:00", "23:59", "Unter den Linden 1", LAT, LNG, setting.await().getId(), true, saved);
        saved.await();
    }

    /** Delivers device fixes (as a GPS receiver does) while the clock runs, until the condition holds. */
    static void locate(double lat, double lng, Callable<Boolean> until) throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long end = System.currentTimeMillis() + 20000;
        while (!until.call()) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setAltitude(35);
            fix.setSpeed(0.4f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 7);
            fix.setExtras(extras);
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
        }
    }

    private List<UserMySignData> today() throws Exception {
        ApiResult<List<UserMySignData>> records = new ApiResult<>();
        api().fetchSignRecords("signin/findOneelf", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), records);
        return records.await();
    }

    @Test
    public void at1_punchInAtWorkLocation() throws Exception {
        workSite();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        final TextView card = sign.findViewById(R.id.tv_card_sign);
        locate(LAT, LNG, () -> sign.canSign);
        card.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_sure).performClick();
        idleUntil(() -> today().size() == 1);
        UserMySignData punch = today().get(0);
        assertEquals(1, punch.getType());
        assertEquals(LAT, Double.parseDouble(punch.getLatitude()), 1e-6);
    }
}
