/*
 * Configures the generic checked-items picker for travel reservations. The constructor supplies
 * the title, the extra keys and the list type used to read the JSON extra. The overrides build the
 * adapter, report and restore checked rows by reservation id, and page by each item's start time.
 * The right button checks every row.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChooseTravelReserveAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks travel reservations for a travel application: the ones already on it ("existsTravelReserves",
 * JSON) and then my open reservations, paged by start time. "selectedTravelReserve" holds the ids
 * checked at start. Answers with the checked reservations under "travelReserve".
 */
public class ChooseTravelReserveActivity extends ChooseCheckedItemsActivity<TravelReserve> {
    private ChooseTravelReserveAdapter reserveAdapter;

    public ChooseTravelReserveActivity() {
        // The anonymous TypeToken subclass keeps the full generic type List<TravelReserve>, which
        // a plain class literal would lose.
        super(R.string.title_choose_travel_reserve, "existsTravelReserves", "travelReserve", new TypeToken<List<TravelReserve>>() {
        }.getType());
    }

    @Override
    protected ArrayAdapter<TravelReserve> createAdapter(Bundle extras) {
        reserveAdapter = new ChooseTravelReserveAdapter(this);
        reserveAdapter.setSelectedIds(extras.getStringArrayList("selectedTravelReserve"));
        return reserveAdapter;
    }

    @Override
    protected boolean[] getCheckedStates() {
        return reserveAdapter.getCheckedStates();
    }

    @Override
    protected void keepChecked(List<TravelReserve> checked) {
        // Checked reservations are reduced to ids, so the adapter matches them again by id rather
        // than by object identity.
        List<String> ids = new ArrayList<>();
        for (TravelReserve reserve : checked) {
            ids.add(reserve.getId());
        }
        reserveAdapter.setSelectedIds(ids);
    }

    @Override
    protected long getPageKey(TravelReserve item) {
        // Each page is keyed by the reservation's start time, which query passes to the server as
        // endTime.
        return item.getStartTime();
    }

    @Override
    protected void query(long endTime, int pageSize) {
        DaltazaSaasApi.getInstance(this).queryTravelReserves(endTime, pageSize, this);
    }

    @Override
    public void onRightBtnClick(View view) {
        reserveAdapter.selectAll();
    }
}
