/*
 * Checks, under Robolectric, the screens that show server pages in a WebView and the screens that
 * preview image and file attachments. For each web screen the test reads back the URL the WebView
 * was asked to load through its shadow, then fetches that same URL with http to check what the
 * server renders. The attachment test starts the image preview for a result and hands that result
 * back to the list screen itself with receiveResult, so the list can be checked after the preview
 * has changed it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's web pages in the app, and the previews of images and attachments. */
@RunWith(RobolectricTestRunner.class)
public class WebAndPreviewTest extends SettingsTestCase {

    /**
     * Robolectric's WebView shows nothing, so the shadow's last loaded URL is how the tests learn
     * what page the activity asked for.
     */
    private static String loaded(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void myExpenditureReport() throws Exception {
        MainActivity main = openMain();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication());
        // The bill needs a currency id, so the first currency the server lists is fetched and
        // used; await blocks until the callback delivers it.
        ApiResult<List<Currency>> currencies = new ApiResult<>();
        api.queryCurrencyList(currencies);
        JSONObject params = new JSONObject().put("amount", 88.5).put("currency", currencies.await().get(0).getId()).put("currencyCode", "CNY");
        ApiResult<ExpensesList> saved = new ApiResult<>();
        // The bill is saved before the report screen opens, and await makes sure it exists by the
        // time the page is fetched.
        api.saveOfficeSuppliesBasebill(params, System.currentTimeMillis(), "Ink", "1", null, saved);
        saved.await();
        // workEntry gives the intent the work tab would start for that entry, and setup runs the
        // activity up to resumed, which is when the WebView load happens.
        WebActivity report = Robolectric.buildActivity(WebActivity.class, workEntry(main, "My expenditure")).setup().get();
        String url = loaded(report);
        // The test doesn't fix the value that follows "token=", so only the prefix is compared.
        assertTrue(url, url.startsWith(SERVER_URL + "/api/view/billview.jsp?token="));
        String page = http(url, null);
        // The 88.5 saved above must show in the total with two decimals, as 88.50, followed by its
        // currency code.
        assertTrue(page, page.contains("Office expenses") && page.contains("合计：88.50 CNY"));
    }

    @Test
    public void showAndShareCompanyCard() throws Exception {
        MainActivity main = openMain();
        WebViewActivity card = Robolectric.buildActivity(WebViewActivity.class, workEntry(main, "Company e-card")).setup().get();
        String url = loaded(card);
        assertTrue(url, url.startsWith(SERVER_URL + "/yodooweb/user/companyCard?orgCode=org"));
        assertTrue(http(url, null).contains("<h2>Acme</h2>"));
        assertEquals(View.VISIBLE, card.getRightButton().getVisibility());
        // The handler is called directly with a null view instead of clicking the button, and it
        // opens the share menu as a popup window.
        card.onRightBtnClick(null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_link).performClick();
        // Share link starts a chooser that wraps the send intent, and its text must be exactly the
        // URL the card page loaded.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removeImageInPreviewAndOpenAttachment() throws Exception {
        logIn();
        // There are three files, two images and a pdf, and the etags are a comma list in the same
        // order.
        String files = SERVER_URL + "/files/a.jpg," + SERVER_URL + "/files/b.jpg," + SERVER_URL + "/files/plan.pdf";
        Bundle args = new Bundle();
        args.putString("scheduleFile", files);
        args.putString("etags", "e1,e2,e3");
        EnclosureActivity enclosures = Robolectric.buildActivity(EnclosureActivity.class, new Intent().putExtras(args)).setup().get();
        LinearLayout images = enclosures.findViewById(R.id.ll_enclosure_images);
        // Only the two images go into the image strip. The pdf is listed in ll_enclosures, which
        // is used further down.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(enclosures).getNextStartedActivityForResult();
        // The test expects the preview to be started for a result with request code 4088.
        assertEquals(4088, open.requestCode);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open.intent).setup().get();
        // Tapping child 1, the second image, opens the preview at "(2/2)".
        assertEquals("(2/2)", ((TextView) preview.findViewById(R.id.tv_position)).getText().toString());
        preview.findViewById(R.id.ib_delete).performClick();
        // After the delete is confirmed in the dialog, one image is left, so the counter reads
        // "(1/1)".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("(1/1)", ((TextView) preview.findViewById(R.id.tv_position)).getText().toString());
        preview.onBackPressed();
        // The preview's result intent is handed back to the list with the same intent and request
        // code it was started with, and the list then drops the deleted image, leaving one child.
        shadowOf(enclosures).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(1, images.getChildCount());

        // The same args are reused with canEdit false. Child 0 of ll_enclosures is the pdf, and
        // its preview shows the name taken from the end of its URL.
        args.putBoolean("canEdit", false);
        EnclosureActivity readOnly = Robolectric.buildActivity(EnclosureActivity.class, new Intent().putExtras(args)).setup().get();
        ((LinearLayout) readOnly.findViewById(R.id.ll_enclosures)).getChildAt(0).performClick();
        EnclosurePreviewActivity attachment = next(readOnly, EnclosurePreviewActivity.class);
        assertEquals("plan.pdf", ((TextView) attachment.findViewById(R.id.tv_name)).getText().toString());
    }
}
