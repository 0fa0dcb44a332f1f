package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens screens the way the Me tab and its settings do, and talks to the stand-in's admin paths. */
public abstract class SettingsTestCase extends MainScreenTestCase {

    /** The main screen on the Me tab, after logging in a new user of a new company. */
    protected MainActivity openMe() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btn_find).performClick();
        idle();
        return main;
    }

    /** Taps the view and opens the screen it started. */
    protected static <T extends Activity> T tap(Activity from, int viewId, Class<T> opened) throws Exception {
        from.findViewById(viewId).performClick();
        idle();
        return next(from, opened);
    }

    /** Opens the screen the activity started last, which must be of the type. */
    protected static <T extends Activity> T next(Activity from, Class<T> opened) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    /** Answers the edit page the activity opened last with the text, as if typed there. */
    protected static void answerEdit(Activity from, String text) {
        Intent edit = shadowOf(from).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(from).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), text));
    }

    /** Taps the entry of the work tab's grid that shows the name; answers the screen it opened. */
    protected static Intent workEntry(MainActivity main, String name) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView label = (TextView) (row.findViewById(R.id.tv_work) != null ? row.findViewById(R.id.tv_work) : row.findViewById(R.id.tv_name));
            if (label != null && name.contentEquals(label.getText())) {
                (row.findViewById(R.id.rela_root) != null ? row.findViewById(R.id.rela_root) : row.findViewById(R.id.lay_item)).performClick();
                idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("No entry " + name);
    }

    /** GETs the address, or POSTs the JSON to it; answers the body. */
    protected static String http(String url, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (json != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Posts to an admin path of the stand-in, as the operators' console would. */
    protected static void admin(String path, String json) throws Exception {
        JsonObject answer = JsonParser.parseString(http(SERVER_URL + "/api/" + path, json)).getAsJsonObject();
        assertEquals(answer.toString(), 200, answer.get("statusCode").getAsInt());
    }

    /** The logged-in user's row on the server. */
    protected JsonObject userRow() {
        return server.store.find("users", "mobile", mobile);
    }
}
