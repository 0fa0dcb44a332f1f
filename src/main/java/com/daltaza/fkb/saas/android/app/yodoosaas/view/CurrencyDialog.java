/*
 * Lets the user pick a currency and enter an amount in a bottom dialog. A tap on the currency row
 * asks DaltazaSaasApi for the currency list with this dialog as the callback. onSuccess then fills
 * a centered menu with codes and logos, and picking a menu item stores the matching Currency. Save
 * checks the input and hands currency and amount to the listener. The overridden dismiss clears
 * the selection and both fields, so a reused instance always reopens empty.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

import java.util.Arrays;
import java.util.List;

public class CurrencyDialog extends Dialog implements View.OnClickListener, HttpRequest.HttpCallback,
    SelectListMenu.OnMenuItemSelectedListener {

  private CurrencySelectListener listener;
  private TextView currencyView;
  private EditText amountEdit;
  /**
   * Created once in initViews and refilled on each successful query.
   */
  private SelectListMenu currencyMenu;

  private BaseActivity activity;
  /**
   * Holds the last list the query returned. Menu positions index into it, so the menu items must
   * keep this list's order.
   */
  private List<Currency> currencies;
  private Currency selectedCurrency;

  public void setListener(CurrencySelectListener listener) {
    this.listener = listener;
  }

  public CurrencyDialog(BaseActivity activity) {
    super(activity, R.style.bottom_menu);
    this.activity = activity;
    // Only the cancel and save buttons close the dialog; a tap outside it does nothing.
    setCanceledOnTouchOutside(false);
    initViews(activity);
  }

  @Override
  public void show() {
    // The window is set to full width and bottom gravity every time it is shown.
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
        // A currency is required. A blank amount becomes 0, so saving with an empty field reports
        // 0.0, and "12.5" reports 12.5. Text that cannot be parsed, such as "abc", shows a toast
        // and returns before dismiss, which keeps the input for correction. With no listener the
        // amount is never parsed and the dialog just closes.
        if (selectedCurrency == null) {
          activity.showToast(R.string.toast_please_choose_currency);
        } else {
          if (listener != null) {
            Editable text = amountEdit.getText();
            double amount;
            try {
              amount = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.toString());
            } catch (NumberFormatException e) {
              activity.showToast(R.string.toast_amount_error);
              return;
            }
            listener.onCurrencySelected(selectedCurrency, amount);
          }
          dismiss();
        }
        break;
      case R.id.tv_cancel:
        dismiss();
        break;
      case R.id.ll_currency:
        // Each tap on the currency row sends a new query. The menu appears only when the query
        // succeeds.
        DaltazaSaasApi.getInstance(getContext()).queryCurrencyList(this);
        break;
    }
  }

  @Override
  public void onSuccess(Object obj) {
    // The cast assumes the query delivers a List of Currency.
    showCurrencies((List<Currency>) obj);
  }

  @Override
  public void onFailure(int statusCode, String responseString) {

  }

  @Override
  public void onMenuItemSelected(SelectListMenu pop, int position) {
    currencyView.setText(pop.getSelectedText());
    // The position must fall within the list stored by the last showCurrencies call.
    selectedCurrency = currencies.get(position);
  }

  public void showCurrencies(List<Currency> currencies) {
    this.currencies = currencies;
    // The code and logo arrays run in parallel: index i holds the code and logo of
    // currencies.get(i).
    String[] currencyArray = new String[currencies.size()];
    String[] urlArray = new String[currencies.size()];
    for (int i = 0; i < currencies.size(); i++) {
      currencyArray[i] = currencies.get(i).getCode();
      urlArray[i] = currencies.get(i).getLogo();
    }
    currencyMenu.setItems(Arrays.asList(currencyArray), Arrays.asList(urlArray));
    currencyMenu.show();
  }

  @Override
  public void dismiss() {
    // Save and cancel both end here, so the state is cleared whichever way the dialog closes.
    super.dismiss();
    selectedCurrency = null;
    currencyView.setText(null);
    amountEdit.setText(null);
  }

  private void initViews(Context context) {
    // The content view must be set before the findViewById calls below can find anything.
    setContentView(R.layout.view_advance_info_dialog);

    View cancel = findViewById(R.id.tv_cancel);
    View save = findViewById(R.id.tv_save);
    View selectCurrency = findViewById(R.id.ll_currency);
    amountEdit = (EditText) findViewById(R.id.et_amount);
    currencyView = (TextView) findViewById(R.id.tv_currency);

    currencyMenu = new SelectListMenu(context);
    currencyMenu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
    currencyMenu.setShowIcons(true);
    currencyMenu.setOnMenuItemSelectedListener(this);

    cancel.setOnClickListener(this);
    save.setOnClickListener(this);
    selectCurrency.setOnClickListener(this);
  }

  public interface CurrencySelectListener {
    void onCurrencySelected(Currency currency, double amount);
  }
}
