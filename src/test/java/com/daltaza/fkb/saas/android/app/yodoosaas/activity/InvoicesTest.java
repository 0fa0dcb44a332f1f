/*
 * Tests the invoice folder against the test server. A POST to "admin/invoice/open" for the user's
 * phone switches the folder on, after which the work entry leads to MyInvoiceActivity instead of
 * InvoiceUnOpenActivity. Invoices enter the folder either as a scan result carrying the QR string
 * or directly through DaltazaApi.addInvoice. They are then attached to an office expense record,
 * either through CreateCostActivity or through DaltazaSaasApi. The checks read server.store rows
 * and the detail screen, and a deletion of a linked invoice is expected to be refused.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invoice folder, adding an invoice from its QR code, linking it to an expense record. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest extends SettingsTestCase {
    /** The QR code printed on a VAT invoice: version, kind, code, number, amount, date, check code. */
    private static final String QR = "01,04,3100171320,12345678,100.00,20240105,61234567890123456789,A1B2";

    /**
     * Both API singletons are obtained with the application context.
     */
    private static DaltazaApi api() {
        return DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A user whose company has the invoice folder, logged in again so the app knows it. */
    private User logInWithFolder() throws Exception {
        logIn();
        admin("admin/invoice/open", "{\"phone\":\"" + mobile + "\"}");
        ApiResult<User> user = new ApiResult<>();
        api().login(mobile, "secret1", user);
        return user.await();
    }

    private static int addInvoice() throws Exception {
        ApiResult<String> added = new ApiResult<>();
        api().addInvoice("{\"qrCode\":\"" + QR + "\"}", added);
        // The server answers with the new invoice id as text; parseInt throws if the reply is not
        // a number.
        return Integer.parseInt(added.await());
    }

    @Test
    public void folderOpensOnceEnabled() throws Exception {
        MainActivity main = openMain();
        // The same MainActivity leads to a different screen before and after the admin call
        // without logging in again, so the entry checks the folder state when tapped.
        Intent closed = workEntry(main, "My invoices");
        assertEquals(InvoiceUnOpenActivity.class.getName(), closed.getComponent().getClassName());
        admin("admin/invoice/open", "{\"phone\":\"" + mobile + "\"}");
        Intent open = workEntry(main, "My invoices");
        assertEquals(MyInvoiceActivity.class.getName(), open.getComponent().getClassName());
        MyInvoiceActivity folder = Robolectric.buildActivity(MyInvoiceActivity.class, open).setup().get();
        // idle lets the empty invoice list load before the none-data label is read.
        idle();
        assertEquals(main.getString(R.string.lable_no_invoice), ((TextView) folder.findViewById(R.id.view_none_data)).getText().toString());
    }

    @Test
    public void addInvoiceFromQrCodeThenDeleteIt() throws Exception {
        logInWithFolder();
        MyInvoiceActivity folder = Robolectric.buildActivity(MyInvoiceActivity.class).setup().get();
        ListView list = folder.findViewById(R.id.lv_invoice);
        // The same QR is scanned twice; the list still holds one invoice and a toast reports the
        // duplicate.
        for (int i = 0; i < 2; i++) {
            // A null view is passed; the right button starts ScanActivity for result, and the
            // scanned text returns under the "result" extra.
            folder.onRightBtnClick(null);
            ShadowActivity.IntentForResult scan = shadowOf(folder).getNextStartedActivityForResult();
            assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
            shadowOf(folder).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", QR));
            idleUntil(() -> list.getAdapter().getCount() == 1);
        }
        idleUntil(() -> "This invoice is in your folder already".equals(ShadowToast.getTextOfLatestToast()));
        TextView number = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_choose_invoice_no);
        assertEquals("12345678", number.getText().toString());
        // The long-click listener is called directly for position 0, then the confirmation
        // dialog's positive button deletes the invoice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 0);
        // The invoices table is searched by the logged-in user's id, so this proves the server
        // deletion, not just the list update.
        assertTrue(server.store.findAll("invoices", "userId", userRow().get("id").getAsInt()).isEmpty());
    }

    @Test
    public void attachInvoiceToExpenseRecord() throws Exception {
        logInWithFolder();
        int invoiceId = addInvoice();
        // Bill standards load asynchronously and are awaited before the form opens.
        ExpensesStandardCache.getInstance(RuntimeEnvironment.getApplication()).loadExpensesStandards(null);
        idleUntil(() -> ExpensesStandardCache.getInstance(RuntimeEnvironment.getApplication()).getBillStandards().size() > 0);
        // The title and the OFFICE_EXPENSES cost type arrive as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCostActivity.class)
                .putExtra("title", "Office").putExtra("costType", CostCateManager.CostType.OFFICE_EXPENSES);
        CreateCostActivity form = Robolectric.buildActivity(CreateCostActivity.class, intent).setup().get();
        form.findViewById(R.id.ll_date_of_acquisition).performClick();
        // The date dialog is confirmed with whatever date it opens on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_sure).performClick();
        form.findViewById(R.id.ll_product_name).performClick();
        // answerEdit types into the editor each row opens, giving name "Paper" and quantity "1".
        answerEdit(form, "Paper");
        form.findViewById(R.id.ll_numbers).performClick();
        answerEdit(form, "1");
        form.findViewById(R.id.lay_invoice_select).performClick();
        // The chooser's intent is kept so its result can be delivered against that request below.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        ChooseInvoiceActivity choose = next(form, ChooseInvoiceActivity.class);
        ListView invoices = choose.findViewById(R.id.lv_invoice);
        idleUntil(() -> invoices.getAdapter().getCount() == 1);
        invoices.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TextView amount = form.findViewById(R.id.tv_amount);
        // The amount is filled from the chosen invoice: the QR's 100.00 shown with its currency.
        idleUntil(() -> "100.00 CNY".equals(amount.getText().toString()));
        form.findViewById(R.id.btn_save).performClick();
        idle();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // The first entry of the menu that appears on save is chosen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idleUntil(form::isFinishing);
        JsonObject record = server.store.find("basebills", "userId", userRow().get("id").getAsInt());
        // The saved record carries the invoice id, and deleting a linked invoice is refused with
        // 1006.
        assertEquals(invoiceId, record.get("invoiceId").getAsInt());
        ApiResult<String> delete = new ApiResult<>();
        api().deleteInvoice(invoiceId, delete);
        idleUntil(() -> delete.status != 0);
        assertEquals(1006, delete.status);
    }

    @Test
    public void viewInvoiceOfExpenseRecord() throws Exception {
        logInWithFolder();
        int invoiceId = addInvoice();
        ApiResult<List<Currency>> currencies = new ApiResult<>();
        DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication()).queryCurrencyList(currencies);
        // The first currency the server lists is used, with amount 100 and the new invoice's id.
        JSONObject params = new JSONObject().put("amount", 100).put("currency", currencies.await().get(0).getId()).put("invoiceId", invoiceId);
        ApiResult<ExpensesList> saved = new ApiResult<>();
        // Saves an office-supplies record named "Ink" with quantity "1", dated now.
        DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication()).saveOfficeSuppliesBasebill(params, System.currentTimeMillis(), "Ink", "1", null, saved);
        saved.await();
        ExpensesActivity records = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        ListView rows = records.findViewById(R.id.lv_unamortized);
        // Waits until the list has at least one row besides its headers and footers.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        CreateCostActivity form = next(records, CreateCostActivity.class);
        ListView invoice = form.findViewById(R.id.lv_invoice_item);
        idleUntil(() -> invoice.getAdapter() != null && invoice.getAdapter().getCount() == 1);
        invoice.performItemClick(null, 0, 0);
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        InvoiceMsgActivity detail = next(form, InvoiceMsgActivity.class);
        String shown = ((TextView) detail.findViewById(R.id.tv_invoice_detail)).getText().toString();
        assertTrue(shown, shown.contains("Invoice code: 3100171320"));
        assertTrue(shown, shown.contains("Date: 2024-01-05"));
        // The QR fields are shown reformatted: 20240105 as 2024-01-05 and 100.00 as 100.0.
        assertTrue(shown, shown.contains("Total (tax included): 100.0"));
    }
}
