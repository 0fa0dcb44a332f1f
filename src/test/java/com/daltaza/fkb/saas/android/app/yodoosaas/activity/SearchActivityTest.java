/*
 * Exercises the search screens against the test server. Schedules are created directly through
 * DaltazaApi, then a SearchActivity is built with a content_type extra and the key is typed into
 * its search field. The result list is polled until it fills: the first test follows a result row
 * and the "more" row into their detail screens, and the second checks the empty state.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so activities are built in the same process and the intents they start are
 * read from their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends MainScreenTestCase {

    private void createSchedule(String title) throws Exception {
        // Each schedule starts one hour (3600000 ms) from now and ends one hour after that, as a
        // single non-repeating event with no reminder.
        long start = System.currentTimeMillis() + 3600000L;
        ApiResult<Schedule> created = new ApiResult<>();
        DaltazaApi.getInstance(RuntimeEnvironment.getApplication()).createSchedule(title, start, start + 3600000L,
                CommonConstants.AllDayFlag.NOT_ALL_DAY, CommonConstants.RepeatFlag.NOT_REPEAT, CommonConstants.RepeatUnit.A_DAY, "1",
                CommonConstants.EndRule.NEVER, "",
                "Room 1", "", "", CommonConstants.VisibilityScope.NOT_PUBLIC, "", "", 0,
                CommonConstants.RemindInterval.NONE, "", "", created);
        // await blocks until the server replies, so a search run afterwards can already see the
        // schedule.
        created.await();
    }

    private SearchActivity search(Intent intent, String key) throws Exception {
        // setup takes the activity through create, start and resume before the key is typed; no
        // search button is pressed, so typing the text is the only trigger the tests use.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText(key);
        return activity;
    }

    /** The search finds my schedules on the server; a found schedule opens. */
    @Test
    public void globalSearchFindsAndOpensSchedule() throws Exception {
        logIn();
        // Four titles match the key and one does not, which gives more matches than the first
        // screen lists.
        for (int i = 1; i <= 4; i++) {
            createSchedule("Budget review " + i);
        }
        createSchedule("Team lunch");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("content_type", SearchActivity.SearchType.Contact);
        SearchActivity activity = search(intent, "budget");
        ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
        // The results arrive asynchronously, so the test waits until any row is present.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // header, three schedules, then the "more" row
        assertEquals(5, list.getAdapter().getCount());
        // Row 0 is the header and row 4 is "more", so rows 1 to 3 hold the three schedules shown
        // out of the four matches.
        assertEquals(SearchData.DataType.Header, ((SearchData) list.getAdapter().getItem(0)).getDataType());
        assertEquals(SearchData.DataType.More, ((SearchData) list.getAdapter().getItem(4)).getDataType());
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertTrue(name.getText().toString().startsWith("Budget review"));

        // getView builds a fresh row on each call, and clicking it starts the schedule detail,
        // checked here by the end of the class name.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".ScheduleDetailActivity"));
        // The "more" row starts SearchDetailActivity, whose intent is kept so the next screen can
        // be built from it.
        list.getAdapter().getView(4, null, list).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), more.getComponent().getClassName());

        // the detail search lists all four of that type
        SearchActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, more).setup().get();
        ListView all = (ListView) detail.findViewById(R.id.lv_search_result);
        idleUntil(() -> all.getAdapter().getCount() == 4);
    }

    /** A key nothing matches shows the empty text. */
    @Test
    public void searchWithoutMatchShowsNoResults() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("content_type", SearchActivity.SearchType.Work);
        SearchActivity activity = search(intent, "zzz-nothing");
        // A search with no match never fills the list, so idle runs the queued work once instead
        // of waiting for a count.
        idle();
        // The empty text is visible and the adapter holds no rows.
        assertTrue(activity.findViewById(R.id.tv_empty).isShown());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_search_result)).getAdapter().getCount());
    }
}
