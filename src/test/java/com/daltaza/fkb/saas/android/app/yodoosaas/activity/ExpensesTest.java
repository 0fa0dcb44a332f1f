/*
 * Exercises expense records and bank cards against the test server. Each test starts from a new
 * user and company logged in through the login screen, then drives the record form, list, filter
 * and card screens under Robolectric. The helpers copy the user's taps: click idles the main
 * looper after each tap, answerEdit returns text for an edit row without building EditActivity,
 * and enterAmount types on the amount keyboard. Results are checked on screen and by querying the
 * records through the api; record and filterShowsOneMonth also create records straight through the
 * api.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment3;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expense records (record, browse, delete, go on to a claim) and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest extends ServerTestCase {

    /** Registers a user with a company and logs in on the login screen, as the app does. */
    @Before
    public void logIn() throws Exception {
        // Gives a fresh number each run. A nanoTime remainder of 1234 is zero-padded to eight
        // digits, giving "13700001234".
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        DaltazaApi api = DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
        ApiResult<String> code = new ApiResult<>();
        api.sendRegisterCode(mobile, code);
        code.await();
        ApiResult<User> user = new ApiResult<>();
        api.loginWithPassword(mobile, "secret1", user);
        ApiResult<Organisation> org = new ApiResult<>();
        // The company is created with the new user's id before the screen login runs.
        api.createOrganisation("Acme", "Ann", user.await().getId(), 0, org);
        org.await();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.login(null);
        // The login counts as done once LoginActivity has queued its next activity. peek leaves
        // that intent in the queue.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    private static DaltazaSaasApi api() {
        return DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the form of a category as the category dialog does. */
    private static CreateCostActivity openForm(CostCateManager.CostType type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCostActivity.class);
        intent.putExtra("title", type.name());
        intent.putExtra("costType", type);
        CreateCostActivity form = Robolectric.buildActivity(CreateCostActivity.class, intent).setup().get();
        // Loads the expense standards with null and waits until bill standards are present, so
        // callers can check the form's standard line at once.
        ExpensesStandardCache.getInstance(form).loadExpensesStandards(null);
        idleUntil(() -> ExpensesStandardCache.getInstance(form).getBillStandards().size() > 0);
        return form;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after each click lets posted work, such as dialogs and started
        // activities, take effect before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types the amount on the amount keyboard once it has its currencies. */
    private static void enterAmount(CreateCostActivity form, String digits) throws Exception {
        click(form, R.id.ll_amount);
        // Waits for a showing keyboard dialog that already has its confirm button before any key
        // is pressed.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            // digit - '0' indexes the ten button ids, so '7' presses btn_7. Any non-digit
            // character falls outside the array and throws.
            keyboard.findViewById(new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
                    R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[digit - '0']).performClick();
        }
        keyboard.findViewById(R.id.btn_sure).performClick();
    }

    /** Answers the edit page a row opened with the text, as if typed there. */
    private static void answerEdit(CreateCostActivity form, int rowId, String text) {
        click(form, rowId);
        // The row's click started the edit page. Answering that intent with the CONTENT extra acts
        // as the typed text.
        Intent edit = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), text));
    }

    /** Fills an office-expenses record: today, "Paper", the count and amount. */
    private static void fillOffice(CreateCostActivity form, String count, String amount) throws Exception {
        click(form, R.id.ll_date_of_acquisition);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_sure).performClick();
        answerEdit(form, R.id.ll_product_name, "Paper");
        answerEdit(form, R.id.ll_numbers, count);
        enterAmount(form, amount);
    }

    /** Picks the row of the latest list menu. */
    private static void pickMenu(int row) {
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // Passes the child view at that row, with the row used as both position and id.
        menu.performItemClick(menu.getChildAt(row), row, row);
    }

    private static List<ExpensesList> records(ExpensesActivity.ExpenseStatusFilter status) throws Exception {
        ApiResult<List<ExpensesList>> list = new ApiResult<>();
        // A null month lists records of every month: filterShowsOneMonth gets 3 records with a
        // month and 4 with null.
        api().queryBasebillList(null, status, 20, 0, list);
        return list.await();
    }

    /** Records an office expense through the api, as the form does. */
    private static ExpensesList record(double amount) throws Exception {
        ApiResult<List<Currency>> currencies = new ApiResult<>();
        api().queryCurrencyList(currencies);
        // Takes the first currency the server lists and sends both its id and its code in the
        // params.
        Currency cny = currencies.await().get(0);
        JSONObject params = new JSONObject().put("amount", amount).put("currency", cny.getId()).put("currencyCode", cny.getCode());
        ApiResult<ExpensesList> saved = new ApiResult<>();
        api().saveOfficeSuppliesBasebill(params, System.currentTimeMillis(), "Ink", "1", null, saved);
        return saved.await();
    }

    @Test
    public void recordOfficeExpense() throws Exception {
        // My records -> Record -> the category dialog -> More -> all categories -> Office expenses
        ExpensesActivity list = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        click(list, R.id.btn_record);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gv_cate) != null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_cate);
        // The category dialog's last cell must be MORE, which leads on to the full category list.
        CostCate more = (CostCate) grid.getItemAtPosition(grid.getCount() - 1);
        assertEquals(CostCateManager.CostType.MORE, more.getCostType());
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent all = shadowOf(list).getNextStartedActivity();
        CostCateActivity cates = Robolectric.buildActivity(CostCateActivity.class, all).setup().get();
        GridView allGrid = cates.findViewById(R.id.gv_cate);
        int office = 0;
        // A linear search for the office category. If that category is missing, the position runs
        // past the grid's end.
        while (((CostCate) allGrid.getItemAtPosition(office)).getCostType() != CostCateManager.CostType.OFFICE_EXPENSES) {
            office++;
        }
        allGrid.performItemClick(null, office, 0);
        // The list started CostCateActivity for a result. Feeding the picked category back makes
        // the list start the form, which is read next.
        shadowOf(list).receiveResult(all, Activity.RESULT_OK, shadowOf(cates).getResultIntent());
        CreateCostActivity form = Robolectric.buildActivity(CreateCostActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        fillOffice(form, "2", "120");
        // Typing 1, 2 and 0 must show the amount with two decimals and the currency code.
        assertEquals("120.00 CNY", ((TextView) form.findViewById(R.id.tv_amount)).getText().toString());
        click(form, R.id.btn_save);
        // Row 0 of the save menu saves the record, after which the form finishes.
        pickMenu(0);
        idleUntil(form::isFinishing);
        List<ExpensesList> saved = records(ExpensesActivity.ExpenseStatusFilter.Unamortized);
        assertEquals(1, saved.size());
        assertEquals(11, saved.get(0).getTempType());
        assertEquals(120, saved.get(0).getAmount(), 0.001);
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        CreateCostActivity form = openForm(CostCateManager.CostType.OFFICE_EXPENSES);
        click(form, R.id.ll_date_of_acquisition);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_sure).performClick();
        answerEdit(form, R.id.ll_product_name, "Paper");
        answerEdit(form, R.id.ll_numbers, "1");
        click(form, R.id.btn_save);
        // Without an amount, saving shows the total-amount toast and no save menu, and nothing is
        // stored.
        assertEquals(form.getString(R.string.toast_please_input_total_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu) == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(records(ExpensesActivity.ExpenseStatusFilter.Unamortized).isEmpty());
    }

    @Test
    public void officeStandardIsPerArticle() throws Exception {
        CreateCostActivity form = openForm(CostCateManager.CostType.OFFICE_EXPENSES);
        fillOffice(form, "2", "1200");
        View over = form.findViewById(R.id.tv_exceed_standard);
        assertEquals("CNY 500.00 an article", ((TextView) form.findViewById(R.id.tv_reimbursement_standard)).getText().toString());
        assertEquals(View.VISIBLE, over.getVisibility());
        // The standard is 500 an article. 1200 over 2 articles is 600 each, above it, so the mark
        // shows; over 3 it is 400, and the mark goes.
        answerEdit(form, R.id.ll_numbers, "3");
        assertEquals(View.GONE, over.getVisibility());
    }

    @Test
    public void hotelStandardFollowsCityLevel() throws Exception {
        CreateCostActivity form = openForm(CostCateManager.CostType.HOTEL_EXPENSE);
        TextView standard = form.findViewById(R.id.tv_reimbursement_standard);
        // Before a city is picked, the hotel standard reads 300 a night.
        idleUntil(() -> "CNY 300.00 a night".equals(standard.getText().toString()));
        click(form, R.id.ll_travel_sites);
        Intent choose = shadowOf(form).getNextStartedActivity();
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
        ListView list = cities.findViewById(R.id.lvCountry);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        int beijing = 0;
        // Finds the row with code "110100", which the result then names Beijing. If the code is
        // missing, the index runs past the adapter's end.
        while (!"110100".equals(((CitySortModel) list.getAdapter().getItem(beijing)).getCode())) {
            beijing++;
        }
        list.performItemClick(null, beijing, 0);
        Intent picked = shadowOf(cities).getResultIntent();
        assertEquals("Beijing", picked.getStringExtra("name"));
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, picked);
        // The picked city raises the standard to 500 a night, so 2 nights allow 1000, and the 1200
        // typed next exceeds it.
        assertEquals("CNY 500.00 a night", standard.getText().toString());
        answerEdit(form, R.id.ll_days_of_accommodation, "2");
        enterAmount(form, "1200");
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_exceed_standard).getVisibility());
    }

    @Test
    public void browseOpenAndDeleteRecords() throws Exception {
        record(80);
        record(90);
        ExpensesActivity list = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        TextView count = list.findViewById(R.id.tv_count);
        idleUntil(() -> "2 records".equals(count.getText().toString()));
        ListView rows = list.findViewById(R.id.lv_unamortized);
        // The first data row sits after the header views, so its position equals the header count.
        ExpensesList shown = (ExpensesList) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateCostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(shown.getId(), open.getIntExtra("billId", 0));
        UnamortizedFragment3 fragment = (UnamortizedFragment3) list.getSupportFragmentManager().getFragments().get(0);
        // Item 0 of the fragment's row menu brings up a confirm dialog whose positive button
        // deletes the record, after which the count drops to 1.
        fragment.onMenuItemClick(0, null, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(() -> "1 records".equals(count.getText().toString()));
        List<ExpensesList> left = records(ExpensesActivity.ExpenseStatusFilter.Unamortized);
        assertEquals(1, left.size());
        // The record left must be the other one, not the one that was opened.
        assertTrue(left.get(0).getId() != shown.getId());
    }

    @Test
    public void filterShowsOneMonth() throws Exception {
        record(80);
        ApiResult<List<Currency>> currencies = new ApiResult<>();
        api().queryCurrencyList(currencies);
        JSONObject params = new JSONObject().put("amount", 30).put("currency", currencies.await().get(0).getId());
        // Going back 40 days always lands in an earlier calendar month, since no month is longer
        // than 31 days. The L keeps 40*24*3600*1000 = 3,456,000,000 from overflowing int.
        long lastMonth = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        ApiResult<ExpensesList> old = new ApiResult<>();
        api().saveCostBasebillDefault(params, "Taxi", lastMonth, lastMonth, old);
        old.await();
        // a meal and a hotel, dated under the names their forms send, are filed under that month
        ApiResult<ExpensesList> meal = new ApiResult<>();
        // The meal and hotel calls take lastMonth in different argument slots, and each saved
        // record must report it as its start date.
        api().saveEntertainmentBasebill(new JSONObject().put("amount", 40).put("currency", params.get("currency")), lastMonth, 2, "Lee", meal);
        assertEquals(lastMonth, meal.await().getStartDate());
        ApiResult<ExpensesList> hotel = new ApiResult<>();
        api().saveHotelBasebill(new JSONObject().put("amount", 50).put("currency", params.get("currency")), lastMonth, "110100", lastMonth, 1, false, "Inn", hotel);
        assertEquals(lastMonth, hotel.await().getStartDate());
        ApiResult<List<ExpensesList>> thatMonth = new ApiResult<>();
        // The month string comes from CommonConstants.yearMonthFormat. The taxi, meal and hotel
        // records make the 3.
        api().queryBasebillList(CommonConstants.yearMonthFormat.format(new java.util.Date(lastMonth)), ExpensesActivity.ExpenseStatusFilter.Unamortized, 20, 0, thatMonth);
        assertEquals(3, thatMonth.await().size());
        // the records screen's title opens the month filter
        ExpensesActivity list = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        list.getTitleView().performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(FilterCostRecordActivity.class.getName(), opened.getComponent().getClassName());
        FilterCostRecordActivity filter = Robolectric.buildActivity(FilterCostRecordActivity.class, opened).setup().get();
        TextView count = filter.findViewById(R.id.tv_count);
        // With no month picked, the filter screen counts 1 record, matching the one recorded now
        // and not the three dated 40 days back.
        idleUntil(() -> "1 records".equals(count.getText().toString()));
        filter.getTitleView().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog);
        // All four records are still stored when no month is given.
        assertEquals(4, records(ExpensesActivity.ExpenseStatusFilter.Unamortized).size());
    }

    @Test
    public void saveAndGoOnToClaim() throws Exception {
        CreateCostActivity form = openForm(CostCateManager.CostType.OFFICE_EXPENSES);
        fillOffice(form, "1", "66");
        click(form, R.id.btn_save);
        // Row 2 of the save menu saves the record and goes on to a claim, opening the claim-type
        // dialog.
        pickMenu(2);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_cate) != null);
        GridView claims = ShadowDialog.getLatestDialog().findViewById(R.id.gv_cate);
        // Cell 1 of that dialog starts the daily claim form, which carries the saved record as a
        // parcelable extra.
        claims.performItemClick(null, 1, 1);
        Intent claim = shadowOf(form).getNextStartedActivity();
        assertEquals(DailyExpensesClaimBillCreateActivity.class.getName(), claim.getComponent().getClassName());
        ExpensesList expenses = claim.getParcelableExtra("expenses");
        assertEquals(66, expenses.getAmount(), 0.001);
        // The record passed on must be the one just saved, which is the only unamortized one, with
        // its amount of 66.
        assertEquals(records(ExpensesActivity.ExpenseStatusFilter.Unamortized).get(0).getId(), expenses.getId());
    }

    @Test
    public void addAndPickBankCard() throws Exception {
        BankCardListActivity cards = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
        // A new user has no cards, so the empty view shows.
        idleUntil(() -> cards.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        cards.getRightButton().performClick();
        Intent add = shadowOf(cards).getNextStartedActivity();
        BankCardAddActivity form = Robolectric.buildActivity(BankCardAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_bank_cardno)).setText("6222000011112222");
        ((EditText) form.findViewById(R.id.et_bank_open)).setText("ICBC Beijing");
        form.findViewById(R.id.btn_add_bank_card).performClick();
        idleUntil(form::isFinishing);
        // The add form's result is passed back to the list as the answer to its request, after
        // which the list shows one card.
        shadowOf(cards).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ListView list = cards.findViewById(R.id.lv_bank_card);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        BankCardInfo card = (BankCardInfo) list.getAdapter().getItem(0);
        // The only card comes back flagged as the default account.
        assertEquals(1, card.getIfDefaultAccountNo());
        list.performItemClick(null, 0, 0);
        assertTrue(cards.isFinishing());
        // Picking a card finishes the list with the card as JSON in the CONTENT extra, which is
        // parsed back to check the number.
        String picked = shadowOf(cards).getResultIntent().getStringExtra(EditActivity.EditExtraKey.CONTENT.name());
        assertEquals("6222000011112222", JsonUtils.fromJson(picked, BankCardInfo.class).getBankNo());
    }
}
