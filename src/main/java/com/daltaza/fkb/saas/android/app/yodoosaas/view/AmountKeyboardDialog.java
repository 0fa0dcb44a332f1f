/*
 * A cash-register style amount keyboard dialog. Digit, point, delete and clear keys edit an
 * EditText while a currency list picks the currency, and each change is reported through
 * AmountChangeListener. The confirm key closes the dialog and reports the parsed amount through
 * AmountConfirmListener. Showing goes through showAboveView, which either uses currencies preset
 * by setCurrencies or fetches them from the server, and the dialog appears only once a non-empty
 * list reaches showCurrencies. Holding delete repeats it: onLongClick starts a background thread
 * that posts to handler every 100 ms, and clickState, shared by that thread and the UI callbacks,
 * tells both when to stop.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CurrencyAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 收银台方式的金额键盘
 */
public class AmountKeyboardDialog extends ScrollFollowDialog implements View.OnClickListener, View.OnLongClickListener,
    AdapterView.OnItemClickListener, HttpRequest.HttpCallback {

    /**
     * NONE means idle, CLICK marks a plain tap on delete, and LONG_CLICK means repeat-delete is
     * running. The repeat thread and handler stop as soon as the state leaves LONG_CLICK.
     */
    private enum ClickState {
        NONE, CLICK, LONG_CLICK
    }

    /**
     * Volatile because the repeat-delete thread polls it while the UI thread changes it.
     */
    private volatile ClickState clickState = ClickState.NONE;
    private View keyboardLayout;

    private Button digitButton0, digitButton1, digitButton2, digitButton3, digitButton4;
    private Button digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;
    private Button pointButton;
    private Button sureButton;
    private ImageButton chinaButton, usaButton, hongKongButton, japanButton, poundButton;
    private ImageButton euroButton;
    private ImageButton deleteButton, cameraButton, clearButton;

    private ListView currencyListView;
    private CurrencyAdapter currencyAdapter;
    private EditText amountEdit;
    private TextView amountTypeText;
    private AmountChangeListener amountChangeListener;
    private AmountConfirmListener amountConfirmListener;

    /**
     * Currency shown in amountTypeText and passed to both listeners. It is null until a list item
     * is chosen, and while it is null setCurrencyList auto-selects the first entry.
     */
    private Currency selectedCurrency;

    public interface AmountChangeListener {
        void onAmountChanged(Currency currency, CharSequence amount, CharSequence changedText);
    }

    public interface AmountConfirmListener {
        void onAmountConfirmed(Currency currency, double amount);
    }

    private AmountCameraDialog cameraDialog;
    /**
     * Anchor saved by showAboveView so that showCurrencies can show the dialog once currencies
     * arrive, possibly after an asynchronous server reply.
     */
    private View clickedView;
    /**
     * Last list given to setCurrencyList; showAboveView reuses it when currencies were preset.
     */
    private List<Currency> currencyList = new ArrayList<>();
    /**
     * Set once setCurrencies is called; from then on showAboveView skips the server request.
     */
    private boolean currenciesSet;

    @SuppressLint("InflateParams")
    public AmountKeyboardDialog(IzhuoBaseActivity izhuoBaseActivity) {
        super(izhuoBaseActivity);
        setContentView(R.layout.view_amount_dialog);

        keyboardLayout = findViewById(R.id.tb_keyboard);
        digitButton0 = (Button) findViewById(R.id.btn_0);
        digitButton1 = (Button) findViewById(R.id.btn_1);
        digitButton2 = (Button) findViewById(R.id.btn_2);
        digitButton3 = (Button) findViewById(R.id.btn_3);
        digitButton4 = (Button) findViewById(R.id.btn_4);
        digitButton5 = (Button) findViewById(R.id.btn_5);
        digitButton6 = (Button) findViewById(R.id.btn_6);
        digitButton7 = (Button) findViewById(R.id.btn_7);
        digitButton8 = (Button) findViewById(R.id.btn_8);
        digitButton9 = (Button) findViewById(R.id.btn_9);
        pointButton = (Button) findViewById(R.id.btn_point);
        sureButton = (Button) findViewById(R.id.btn_sure);
        chinaButton = (ImageButton) findViewById(R.id.ib_china);
        usaButton = (ImageButton) findViewById(R.id.ib_usa);
        hongKongButton = (ImageButton) findViewById(R.id.ib_hong_kong);
        japanButton = (ImageButton) findViewById(R.id.ib_japan);
        poundButton = (ImageButton) findViewById(R.id.ib_pound);
        euroButton = (ImageButton) findViewById(R.id.ib_euro);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        cameraButton = (ImageButton) findViewById(R.id.ib_camera);
        clearButton = (ImageButton) findViewById(R.id.ib_clear);
        currencyListView = (ListView) findViewById(R.id.lv_currency);
        currencyAdapter = new CurrencyAdapter(getContext());
        amountEdit = (EditText) findViewById(R.id.et_content);
        amountTypeText = (TextView) findViewById(R.id.tv_amount_type);

        currencyListView.setAdapter(currencyAdapter);
        digitButton0.setOnClickListener(this);
        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        pointButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        chinaButton.setOnClickListener(this);
        usaButton.setOnClickListener(this);
        hongKongButton.setOnClickListener(this);
        japanButton.setOnClickListener(this);
        poundButton.setOnClickListener(this);
        euroButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        currencyListView.setOnItemClickListener(this);
        deleteButton.setOnLongClickListener(this);

        cameraDialog = new AmountCameraDialog(izhuoBaseActivity);

        // Starts with the list clickable, the amount keys enabled and the list visible; callers
        // can change these before showing.
        setCurrencyListEnabled(true);
        setKeyboardEnabled(true);
        setListVisible(true);
    }

    public void setCurrencies(Currency... currencies){
        currenciesSet=true;
        // setCurrencyList copies these entries into its own lists.
        setCurrencyList(Arrays.asList(currencies));
    }

    /**
     * 设置键盘是否可用
     */
    public void setKeyboardEnabled(boolean enabled) {
        // Covers only the digit, point, confirm and delete keys; clear, camera and the currency
        // buttons stay clickable.
        keyboardLayout.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        for (View key : new View[]{digitButton0, digitButton1, digitButton2, digitButton3, digitButton4,
            digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, pointButton, sureButton}) {
            key.setEnabled(enabled);
        }
    }

    /**
     * 设置货币列表是否可见
     */
    public void setListVisible(boolean visible) {
        currencyListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置货币列表
     */
    public void setCurrencyList(List<Currency> currencies) {
        // Copy first: showAboveView passes currencyList itself through showCurrencies. Without
        // this copy, currencyList.clear() would empty the source before addAll, leaving both lists
        // empty.
        currencies = new ArrayList<>(currencies);
        currencyAdapter.clear();
        currencyAdapter.addAll(currencies);

        currencyList.clear();
        currencyList.addAll(currencies);

        // With nothing selected yet, position 0 is picked through onItemClick, which also updates
        // the label and notifies the listener. On an empty list onItemClick returns early and
        // selectedCurrency stays null.
        if (selectedCurrency == null) {
            onItemClick(currencyListView, null, 0, 0);
        }
    }

    /**
     * 设置当前金额
     */
    public void setAmount(double amount) {
        if (amount > 0) {
            // US symbols keep '.' as the decimal separator, which the point-key check and
            // Double.parseDouble rely on. '0.##' drops trailing zeros, so 12.5 shows as "12.5" and
            // 3.0 as "3".
            DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
            String str = decimalFormat.format(amount);
            amountEdit.setText(str);
            // The cursor goes to the end so further keys append.
            Selection.setSelection(amountEdit.getText(), str.length());
        } else {
            // Zero or negative amounts leave the field empty rather than showing "0".
            amountEdit.getText().clear();
        }
    }

    /**
     * 设置当前货币
     */
    public void setSelectedCurrency(Currency currency) {
        selectedCurrency = currency;
    }

    /**
     * 设置货币列表是否可点击
     */
    public void setCurrencyListEnabled(boolean enabled) {
        currencyListView.setEnabled(enabled);
    }

    /**
     * 获取金额
     */
    public double getAmount() {
        Editable content = amountEdit.getText();
        // Empty text reads as 0; text ending in a point, such as "12.", parses as 12.0.
        return TextUtils.isEmpty(content) ? 0 : Double.parseDouble(content.toString());
    }

    /**
     * 显示在指定View上方
     */
    @Override
    public void showAboveView(View view) {
        clickedView = view;

        // Preset currencies are shown at once. Otherwise the dialog appears only after onSuccess
        // delivers the server list, and a failed request shows nothing.
        if(currenciesSet){
            showCurrencies(currencyList);
        }else{
            DaltazaSaasApi.getInstance(getContext())
                .queryCurrencyList(this);
        }
    }

    public void setAmountConfirmListener(AmountConfirmListener amountConfirmListener) {
        this.amountConfirmListener = amountConfirmListener;
    }

    public void setAmountChangeListener(AmountChangeListener amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    public void showCurrencies(List<Currency> currencies) {
        // A null or empty list shows a toast and never opens the dialog.
        if (currencies != null && currencies.size() != 0) {
            setCurrencyList(currencies);

            super.showAboveView(clickedView);

            // After the list is reset, the previously chosen currency is found again by code, then
            // re-selected and scrolled to. If no entry matches, nothing is re-selected here.
            for (int i = 0; i < currencies.size(); i++) {
                Currency currency = currencies.get(i);
                if (selectedCurrency != null && currency.getCode().equals(selectedCurrency.getCode())) {
                    onItemClick(currencyListView, null, i, 0);
                    currencyListView.setSelection(i);
                    break;
                }
            }
        } else {
            getActivity().showToast(R.string.toast_please_set_currency);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called both by list taps and directly with a null view, so it reads the item from parent
        // rather than from view; an empty list is ignored.
        int count = parent.getCount();
        if (count == 0) {
            return;
        }

        currencyAdapter.setSelectedPosition(position);
        selectedCurrency = (Currency) parent.getItemAtPosition(position);
        amountTypeText.setText(selectedCurrency.getCode());

        if (amountChangeListener != null) {
            // changedText is null because only the currency changed, not the amount text.
            amountChangeListener.onAmountChanged(selectedCurrency, amountEdit.getText(), null);
        }
    }

    /**
     * 金额按键点击
     */
    @Override
    public void onClick(View v) {
        // The cursor position is read before any edit so inserted characters go where the user
        // placed the cursor, not always at the end.
        int cursorIndex = amountEdit.getSelectionStart();
        Editable amountText = amountEdit.getText();

        switch (v.getId()) {
            case R.id.ib_delete:
                // Android still delivers a click when the finger lifts after a long press, because
                // onLongClick returns false. Seeing LONG_CLICK here means the press ended, so
                // resetting to NONE stops the repeat thread and nothing more is deleted.
                if (clickState == ClickState.LONG_CLICK) {
                    clickState = ClickState.NONE;
                } else {
                    clickState = ClickState.CLICK;
                    deleteChar();
                }
                return;

            case R.id.btn_point:
                String amount = amountText.toString();
                // A point is refused on an empty field or when one is already present, so "0."
                // must be typed as "0" then ".". Otherwise the point falls through to the shared
                // insert below.
                if (TextUtils.isEmpty(amount) || amount.contains(".")) {
                    return;
                }
                break;

            case R.id.btn_sure:
                // Dismissed before the listener runs; the text is read afterward and still holds
                // the entered amount.
                dismiss();
                if (amountConfirmListener != null) {
                    Double amount0 = TextUtils.isEmpty(amountText) ? 0 : Double.parseDouble(amountText.toString());
                    amountConfirmListener.onAmountConfirmed(selectedCurrency, amount0);
                }
                return;

            case R.id.ib_camera:
                cameraDialog.show();
                return;

            case R.id.ib_clear:
                // The listener is called before clear, so it sees the text being removed as both
                // the amount and the changed text.
                if (amountChangeListener != null) {
                    amountChangeListener.onAmountChanged(selectedCurrency, amountText, amountText);
                }
                amountText.clear();
                return;
        }

        // Digit keys and an accepted point reach here; the limit is applied to the whole text, not
        // to the cursor position.
        String amount = amountText.toString();
        int amountLength = amount.length();
        int pointIndex = amount.indexOf(".");

        // Allows at most two digits after the point. For "12.3", length 4 minus point index 2 is
        // 2, so a digit is inserted, giving "12.34"; then 5 minus 2 is 3 and further digits are
        // dropped.
        if (pointIndex == -1 || amountLength - pointIndex <= 2) {
            CharSequence content = ((Button) v).getText();
            amountText.insert(cursorIndex, content);
            if (amountChangeListener != null) {
                amountChangeListener.onAmountChanged(selectedCurrency, amountText, content);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.ib_delete) {
            clickState = ClickState.LONG_CLICK;
            // The thread only sleeps and posts; the deletions run in handler on the thread that
            // created it, because view text must be edited on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops every 100 ms until onClick or handler sets clickState back to NONE or
                    // CLICK.
                    while (clickState != ClickState.NONE &&
                        clickState != ClickState.CLICK) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
        // Returning false lets the click that follows the long press reach onClick, which ends the
        // loop.
        return false;
    }

    private void deleteChar() {
        int cursorIndex = amountEdit.getSelectionStart();
        Editable amountText = amountEdit.getText();
        // Nothing happens at cursor 0 or on empty text; the removed character is passed to the
        // listener as changedText.
        if (amountText != null && amountText.length() > 0 && cursorIndex > 0) {
            CharSequence c = amountText.subSequence(cursorIndex - 1, cursorIndex);
            amountText.delete(cursorIndex - 1, cursorIndex);
            if (amountChangeListener != null) {
                amountChangeListener.onAmountChanged(selectedCurrency, amountText, c);
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages still queued when the press ended are ignored here.
            if (clickState == ClickState.NONE || clickState == ClickState.CLICK) {
                return false;
            }
            if (TextUtils.isEmpty(amountEdit.getText())) {
                // An empty text ends the repeat-delete loop.
                clickState = ClickState.NONE;
                return false;
            }
            deleteChar();
            return false;
        }
    });

    @Override
    public void onSuccess(Object parsedBody) {
        // Unchecked cast: the currency-list request is expected to deliver a List of Currency.
        showCurrencies((List<Currency>) parsedBody);
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {
    }
}
