/*
 * Builds a Budget from an expense project and an amount with its currency. The project arrives
 * through activity.loadExpenseProject, which calls back onSuccess and then setProject. The amount
 * and currency come from an AmountKeyboardDialog confirm. Save checks for a project first, then
 * for a currency and a non-zero amount, passes the Budget to the listener, and resets the state.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpenseProject;

public class TravelBudgetDialog extends Dialog implements View.OnClickListener, HttpRequest.HttpCallback,
    AmountKeyboardDialog.AmountConfirmListener {

  private BudgetSaveListener listener;
  private BaseBillCreateActivity activity;

  /**
   * These three fields and the two labels are reset only after a save that reaches a listener.
   * Cancel keeps them, so reopening the same dialog shows the earlier choices.
   */
  private Currency currency;
  private ExpenseProject project;
  private double amount;

  private TextView costItemsView, amountView;

  public void setListener(BudgetSaveListener listener) {
    this.listener = listener;
  }

  public TravelBudgetDialog(BaseBillCreateActivity activity) {
    super(activity, R.style.bottom_menu);
    this.activity = activity;
    setCanceledOnTouchOutside(false);
    initViews();
  }

  @Override
  public void show() {
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.BOTTOM;
    dialogWindow.setAttributes(lp);
    super.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_save:
        // A missing project is reported first even when the amount is also unset. The amount test
        // is an exact comparison with 0, so any non-zero value, negative ones included, passes.
        if (project == null) {
          activity.showToast(R.string.toast_please_choose_expense_project);
        } else if (currency == null || amount == 0) {
          activity.showToast(R.string.toast_please_set_amount);
        } else {
          if (listener != null) {
            // The Budget copies both the currency's code and its id, and both the project's id and
            // its name.
            Budget budget = new Budget();
            budget.setAmount(amount);
            budget.setCurrency(currency.getCode());
            budget.setCurrencyId(currency.getId());
            budget.setBillProjectId(project.getId());
            budget.setBillProject(project.getName());
            listener.onBudgetSave(budget);
            // The reset happens inside the listener branch; without a listener the dialog closes
            // and keeps its values.
            costItemsView.setText(null);
            amountView.setText(null);
            amount = 0;
            currency = null;
            project = null;
          }
          dismiss();
        }
        break;
      case R.id.tv_cancel:
        dismiss();
        break;
      case R.id.ll_cost_items:
        // The dialog passes itself as the HttpCallback, so a successful load ends in onSuccess.
        activity.loadExpenseProject(this);
        break;
      case R.id.ll_amount:
        // A new keypad is created on each tap and positioned above the tapped row.
        AmountKeyboardDialog keypad = new AmountKeyboardDialog(activity);
        keypad.setAmountConfirmListener(this);
        keypad.showAboveView(v);
        break;
    }
  }

  @Override
  public void onSuccess(Object obj) {
    // The cast assumes the callback delivers a single ExpenseProject.
    setProject((ExpenseProject) obj);
  }

  @Override
  public void onFailure(int code, String message) {

  }

  public void setProject(ExpenseProject project) {
    this.project = project;
    // Public, so a caller can preset a project; it updates both the field and the visible name.
    costItemsView.setText(project.getName());
  }

  @Override
  public void onAmountConfirmed(Currency currency, double amount) {
    this.currency = currency;
    this.amount = amount;
    // Java's double-to-string is used, so 100 with code USD shows "100.0  USD" with two spaces.
    amountView.setText(amount + "  " + currency.getCode());
  }

  private void initViews() {
    setContentView(R.layout.view_travel_budget_dialog);

    View cancel = findViewById(R.id.tv_cancel);
    View save = findViewById(R.id.tv_save);
    View costLayout = findViewById(R.id.ll_cost_items);
    View amountLayout = findViewById(R.id.ll_amount);
    costItemsView = (TextView) findViewById(R.id.tv_cost_items);
    amountView = (TextView) findViewById(R.id.tv_amount);
    cancel.setOnClickListener(TravelBudgetDialog.this);
    save.setOnClickListener(this);
    costLayout.setOnClickListener(this);
    amountLayout.setOnClickListener(this);
  }

  public interface BudgetSaveListener {
    void onBudgetSave(Budget budget);
  }
}
