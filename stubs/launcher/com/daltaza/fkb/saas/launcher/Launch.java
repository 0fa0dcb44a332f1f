package com.daltaza.fkb.saas.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GuideActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.server.AccountRoutes;
import com.daltaza.fkb.saas.android.server.SaasServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the launcher activity of the manifest, in the real
 * DaltazaApplication, then every activity it starts, until no new screen comes for a while. Prints
 * each screen and the texts the last one shows, and writes its picture to target/launch.png
 * (-Dlaunch.png=FILE). The server holds the demo company; with -Dlaunch.login=MOBILE/PASSWORD (the
 * demo user is 13800000000/123456) the login screen is filled in and its button tapped. Then, with
 * -Dlaunch.post=PATH:JSON, the JSON goes to the stand-in's PATH with the logged-in user's token (e.g.
 * the company console's admin/notices/publish:{"title":"Office closed"}), and with
 * -Dlaunch.tap=TEXT,TEXT... the view showing each text is tapped in turn, following the screens.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    private static SaasServer server;

    /** Starts the stand-in server before the app exists, so ApiBase reads its address. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new SaasServer(0).start();
        AccountRoutes.seedDemo(server.store);
        System.setProperty("daltaza.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(intent);
        String login = System.getProperty("launch.login", "");
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200); // real time for the server's answers, which come on other threads
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && activity instanceof GuideActivity) {
                // first start: page to the end of the guide and tap its start button, as a user does
                next = tapGuideStart(activity);
            }
            if (next == null && activity instanceof LoginActivity && login.contains("/")) {
                // type the credentials and tap the login button, as a user does
                ((EditText) activity.findViewById(R.id.username)).setText(login.substring(0, login.indexOf('/')));
                ((EditText) activity.findViewById(R.id.password)).setText(login.substring(login.indexOf('/') + 1));
                activity.findViewById(R.id.btn_login).performClick();
                System.out.println("Logging in as " + login);
                login = "";
                quiet = 0;
                continue;
            }
            if (next == null) {
                quiet++;
            } else {
                activity = start(next);
                quiet = 0;
            }
        }
        activity = act(activity);
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen reached: " + activity.getClass().getName());
        System.out.println("Texts shown: " + texts);
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** -Dlaunch.post, then -Dlaunch.tap: what the company's console and the user do next. */
    private static Activity act(Activity activity) throws Exception {
        String post = System.getProperty("launch.post", "");
        if (post.contains(":")) {
            String mobile = System.getProperty("launch.login", "13800000000/").split("/")[0];
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/" + post.substring(0, post.indexOf(':'))).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("token", server.store.find("users", "mobile", mobile).get("token").getAsString());
            http.getOutputStream().write(post.substring(post.indexOf(':') + 1).getBytes(StandardCharsets.UTF_8));
            System.out.println("Posted " + post + ": " + new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        }
        for (String text : System.getProperty("launch.tap", "").split(",")) {
            View view = text.isEmpty() ? null : find(activity.getWindow().getDecorView(), text);
            // not in sight: scroll down, as a user does
            for (int swipe = 0; view == null && !text.isEmpty() && swipe < 10; swipe++) {
                scroll(activity.getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                view = find(activity.getWindow().getDecorView(), text);
            }
            if (view == null) {
                if (!text.isEmpty()) {
                    System.out.println("No " + text + " on the screen");
                }
                continue;
            }
            System.out.println("Tapping " + text);
            // The view itself or its row: the nearest clickable view, or the row of a list.
            while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.isClickable()) {
                view.performClick();
            } else {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            for (int quiet = 0; quiet < 6; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(200);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    if (next != null) {
                        System.out.println("Opens outside the app: " + next);
                    }
                    quiet++;
                } else {
                    activity = start(next);
                    quiet = 0;
                }
            }
        }
        return activity;
    }

    /** Scrolls each scrollable view down by half its height. */
    private static void scroll(View view) {
        if (view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The shown TextView with this text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("Screen: " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent tapGuideStart(Activity guide) {
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.ib_experience);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
