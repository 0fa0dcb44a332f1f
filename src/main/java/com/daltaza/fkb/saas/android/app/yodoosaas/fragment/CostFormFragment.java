/*
 * Abstract form fragment for entering or viewing one expense cost: amount and currency, VAT
 * details, deal date, supplier, remark, photo enclosures, a linked invoice and the matching
 * reimbursement standard. initData binds the views and builds the dialogs, so it has to run before
 * initListener and initStatus, which use them. initListener applies mode-dependent state and, for
 * existing bills, queries the bill detail; that callback feeds fillDetail. Amount, currency,
 * dayIndex and the invoice are shared fields. Amount changes go through onAmountConfirmed or the
 * keyboard listeners, which re-run calculateStandardFor and then call the overridable
 * onAmountChanged and onStandardUpdated hooks. Results from edit screens, the invoice chooser and
 * the supplier picker arrive in onActivityResult by request code, and buildRequestJson gathers
 * every field into the save request whose outcome reaches onExpensesSaved or onError.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseInvoiceActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateCostActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DiDiOrderDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.EditLongContentActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.FlightDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.HotelDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.InvoiceMsgActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.InvoiceUnOpenActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SupplierActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TrainDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.InvoiceChooseAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AmountKeyboardDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BillTypeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CameraPhotoDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PhotoPickerDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.VehicleChooseDialog2;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own swipe-menu creator and click listener for the invoice list. It also
 * receives the tax-rate chooser's selection and the VAT toggle's state changes, so those callbacks
 * are implemented further down in this class.
 */
public abstract class CostFormFragment extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, VehicleChooseDialog2.ChooseListener, ToggleButton.OnToggleChanged {
    private View amountRow;
    private View invoiceRow;
    private View uploadEnclosuresRow;
    private View costRemindRow;
    private LinearLayout invoiceContainer;
    private LinearLayout enclosuresLayout;
    private ImageView invoiceArrow;
    private CameraPhotoDialog photoDialog;
    private DateTimeDialog dateTimeDialog;
    private AmountKeyboardDialog amountDialog;
    private LayoutAnimationController invoiceAnimation;
    private LinearLayout standardLayout;
    private TextView standardText;
    private TextView standardNameText;
    private TextView exchangeTimeText;
    private TextView supplierText;
    private TextView amountText;
    private TextView enclosurePromptText;
    private TextView costRemindText;
    private ScrollView parentScroll;
    private View invoiceLine;
    private View invoiceLayout;
    private View exceedStandardView;

    /**
     * Created lazily in handleClick and set back to null in onChoose, so the next open rebuilds it
     * with the rate that is currently selected.
     */
    private VehicleChooseDialog2 txRateDialog;
    /**
     * Filled once in initListener with the fixed percentage strings offered by the tax-rate
     * chooser.
     */
    private List<String> txRateOptions;
    private ToggleButton txRateToggle;
    private View txRateContainer;
    private View txRateOne;
    private TextView txRatePercentageText;
    private View txRateAmountRow;
    private TextView txRateAmountText;
    private View txRateInvoiceNumRow;
    private TextView txRateInvoiceNumText;
    private View txRatePaydateRow;
    private TextView txRatePaydateText;
    private View txRateBsRow;
    private TextView txRateBsText;
    private RelativeLayout txRateLayout;
    private LinearLayout invoiceBillLayout;
    private LinearLayout invoiceSelectLayout;
    private TextView invoiceSelectText;
    private SwipeMenuListView invoiceListView;
    /**
     * Invoice linked to this cost; null means no invoice, and in that case isInvoiceCovered passes
     * and buildRequestJson sends invoiceId 0.
     */
    private InvoiceMsg invoice;
    /**
     * Kept separately so the invoice chooser can be reopened with the current choice serialized as
     * JSON.
     */
    private InvoiceMsg selectedInvoice;
    private LinearLayout ctripResourceLayout;
    private LinearLayout billResourceLayout;
    private IOSDialog deleteDialog;
    private LinearLayout baseInvoiceLayout;
    private BillTypeDialog claimResultDialog;

    /**
     * Maps each drawn enclosure's URL, or its local path when it has no URL, to its PostFile.
     * drawEnclosures fills it and removeEnclosures looks files up in it.
     */
    private Map<String, PostFile> uploadedFiles = new HashMap<>();
    /**
     * The bundle last given to initListener; expensesCallback adds the refreshExpensesStatus flag
     * to it before calling initListener again.
     */
    private Bundle savedState;
    /**
     * Live list of attached files; the upload callbacks append to it, setEnclosures replaces its
     * content, and getEnclosures hands out this same list.
     */
    private List<PostFile> enclosures = new ArrayList<>();

    private Currency currency;
    /**
     * Amount in the selected currency; 0 means not entered, which blocks canSubmit and clears the
     * amount text.
     */
    private double amount;
    /**
     * Last standard amount reported through onAmountChanged; it is sent as standardAmount in the
     * request.
     */
    private double standardAmount;
    /**
     * When above 0, the invoice total is divided by this before being compared with the standard
     * in currencyCallback.
     */
    private double maxRatio;
    /**
     * One date shared by the exchange-time row and the VAT pay-date row; both rows open the same
     * dialog and show the same value.
     */
    private Date dealDate;
    private Supplier supplier;

    /**
     * Last index passed to calculateStandardFor; later recalculations reuse it so the standard
     * lookup stays on the same day or city level.
     */
    private int dayIndex;
    /**
     * When true, showStandard draws the standard amount with a colored span.
     */
    private boolean highlightOver = false;
    private CostCateManager.CostType costType;
    private int billId;
    private int billLocalId;
    private int pendingId;
    private String ticketKey;
    private CreateCostActivity.SaveMode sourceType;
    private ExpensesDetail expensesDetail;

    /**
     * Controls editability. CREATE sends no ids; LOOK and SINGLE_LOOK are read-only;
     * expensesCallback can switch EDIT to SINGLE_LOOK.
     */
    private EditMode mode;

    public static final SparseArray<ServerAddress> serverAddresses = new SparseArray<>();
    private int ticketId;

    /**
     * Travel vendor code from the detail; fillDetail compares it with the CTRIP and DD codes to
     * show the matching source row.
     */
    private int ditchType;
    /**
     * Ticket kind from the detail; openDetail maps 1, 2 and 3 to the train, flight and hotel
     * screens.
     */
    private int tbType;
    private String orderId;

    /**
     * Upload result for photos taken through the photo dialog. The file is added only if the list
     * does not already contain it, and the count and grid redraw are posted to run later.
     */
    private HttpRequest.HttpCallback<PostFile> payUploadCallback = new HttpRequest.HttpCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile file) {
            // A detached fragment has no context, so the result is dropped without touching views.
            if (getContext() == null) {
                return;
            }
            dismissLoading();
            if (!enclosures.contains(file)) {
                enclosures.add(file);
            }
            // The count is read before posting so the prompt shows the size at the moment the
            // upload finished.
            final int count = enclosures.size();
            post(new Runnable() {
                @Override
                public void run() {
                    updateEnclosureCount(count);
                    addEnclosuresWhenDrawn(enclosuresLayout, enclosures);
                }
            });

        }

        @Override
        public void onFailure(int code, String msg) {
            dismissLoading();
        }
    };

    /**
     * Same handling as payUploadCallback but updates the prompt and grid directly instead of
     * posting them.
     */
    private HttpRequest.HttpCallback<PostFile> enclosureUploadCallback = new HttpRequest.HttpCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile file) {
            if (getContext() == null) {
                return;
            }
            dismissLoading();
            if (!enclosures.contains(file)) {
                enclosures.add(file);
            }
            int count = enclosures.size();
            updateEnclosureCount(count);
            addEnclosuresWhenDrawn(enclosuresLayout, enclosures);
        }

        @Override
        public void onFailure(int code, String msg) {
            dismissLoading();
        }
    };

    /**
     * Gets the local path of a saved photo. Without a network it only shows a toast; otherwise it
     * shows a loading dialog and uploads the file, and payUploadCallback later adds it to the
     * enclosures.
     */
    private PhotoPickerDialog.SaveListener imageSaveListener = new PhotoPickerDialog.SaveListener() {
        @Override
        public void onSave(String localPath) {
            log("附件路径--->" + localPath);
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
                return;
            }
            createLoadingDialog(getBaseActivity(), R.string.Is_uploading).show();
            DaltazaApi.getInstance(getBaseActivity()).uploadFileToOss(localPath, 10, "pay", payUploadCallback);
        }
    };

    /**
     * Only the start date of the picked range is used; it becomes dealDate and is shown in both
     * date rows.
     */
    private DateTimeDialog.OnDateSetListener dateChangeListener = new DateTimeDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, Date fromDate, Date toDate, String fromValue, String toValue) {
            dealDate = fromDate;
            exchangeTimeText.setText(CommonConstants.minuteFormat.format(fromDate));
            txRatePaydateText.setText(CommonConstants.minuteFormat.format(fromDate));
        }
    };

    /**
     * Handles the bill detail requested from initListener. In EDIT mode the returned status
     * decides the mode: 0 keeps EDIT with the save button visible, 1 switches to SINGLE_LOOK and
     * hides it. The detail is then filled in, and the exceed-standard marker is either recomputed
     * or taken from the stored flag.
     */
    private HttpRequest.HttpCallback<ExpensesDetail> expensesCallback = new HttpRequest.HttpCallback<ExpensesDetail>() {
        @Override
        public void onSuccess(ExpensesDetail detail) {
            // The loading dialog is dismissed before the context check, so it also closes when the
            // fragment has already detached.
            dismissLoading();
            if (getContext() == null) {
                return;
            }
            if (detail == null) {
                return;
            }
            int status = detail.getStatus();
            CreateCostActivity activity = (CreateCostActivity) getActivity();
            if (activity != null) {
                Button saveButton = activity.getSaveButton();
                if (saveButton != null) {
                    if (getMode() == EditMode.EDIT) {
                        if (status == 0) {
                            saveButton.setVisibility(View.VISIBLE);
                            mode = EditMode.EDIT;
                        } else if (status == 1) {
                            saveButton.setVisibility(View.GONE);
                            mode = EditMode.SINGLE_LOOK;
                        }
                        // Setting refreshExpensesStatus makes the repeated initListener call stop
                        // before it queries the detail again, which would otherwise start the same
                        // request in a loop.
                        if (savedState == null) {
                            savedState = new Bundle();
                        }
                        savedState.putBoolean("refreshExpensesStatus", true);
                        // Only a mode that is no longer EDIT is re-initialised, so clickability
                        // and hints follow the read-only mode.
                        if (mode != EditMode.EDIT) {
                            initListener(savedState);
                        }
                    }
                }
            }
            expensesDetail = detail;
            fillDetail(detail);
            // Editable forms recompute the standard from the current currency and dayIndex;
            // read-only forms show the exceed marker exactly as the server stored it.
            if (isEditable()) {
                double amount = calculateStandardFor(dayIndex);
                onAmountChanged(CostFormFragment.this.amount, amount, null);
                onStandardUpdated(amount);
            } else {
                exceedStandardView.setVisibility(detail.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
            }

        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            dismissLoading();
            // A failed detail load closes the page; exceptions raised while finishing are only
            // printed.
            try {
                finishPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fires while the amount or currency changes in the keyboard dialog: it stores the currency,
     * reads the dialog's amount and re-runs the standard lookup. The field amount is not updated
     * here; that only happens on confirm.
     */
    private AmountKeyboardDialog.AmountChangeListener currencyChangeListener = new AmountKeyboardDialog.AmountChangeListener() {
        @Override
        public void onAmountChanged(Currency currency, CharSequence text, CharSequence content) {
            CostFormFragment.this.currency = currency;
            double amount = amountDialog.getAmount();
            double standardAmount = calculateStandardFor(dayIndex);
            CostFormFragment.this.onAmountChanged(amount, standardAmount, currency);
            onStandardUpdated(standardAmount);
        }
    };

    /**
     * Fires on confirm from the keyboard dialog. A null currency leaves the amount untouched. An
     * amount of 0 clears the text and returns before onInvoiceChanged. Otherwise the formatted
     * amount is colored and followed by the currency code, for example the formatted number, a
     * space, then the code.
     */
    private AmountKeyboardDialog.AmountConfirmListener amountValueListener = new AmountKeyboardDialog.AmountConfirmListener() {
        @Override
        public void onAmountConfirmed(Currency currency, double amount) {
            CostFormFragment.this.currency = currency;
            if (CostFormFragment.this.currency == null) {
                return;
            }
            CostFormFragment.this.amount = amount;
            if (amount == 0) {
                amountText.setText(null);
                return;
            }
            String str = CommonConstants.moneyFormat.format(amount);
            SpannableString content = new SpannableString(str);
            ForegroundColorSpan span = new ForegroundColorSpan(0xffed68e9);
            content.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountText.setText(content);
            amountText.append(" " + CostFormFragment.this.currency.getCode());
            // Only runs after a nonzero amount has been stored and shown.
            onInvoiceChanged();
        }
    };

    /**
     * Called after an invoice is chosen, with the CNY currency. The invoice total becomes the
     * amount, the currency list is locked, and the exceed marker is computed from the invoice
     * total.
     */
    HttpRequest.HttpCallback<Currency> currencyCallback = new HttpRequest.HttpCallback<Currency>() {
        @Override
        public void onSuccess(Currency currency) {
            amountValueListener.onAmountConfirmed(currency, invoice.getInvoiceSummaryAmount());
            double standardAmount = calculateStandardFor(dayIndex);
            amountDialog.setCurrencyListEnabled(false);
            // With a ratio, the total is scaled before comparing: total 1200, ratio 1.2 and
            // standard 900 gives 1000 > 900, so the marker shows. Without a ratio, 1200 is
            // compared with 900 directly. A standard of 0 never shows the marker.
            if (maxRatio > 0) {
                exceedStandardView.setVisibility(standardAmount > 0 && invoice.getInvoiceSummaryAmount() / maxRatio > standardAmount?
                        View.VISIBLE : View.GONE);
            } else {
                exceedStandardView.setVisibility(standardAmount > 0 && invoice.getInvoiceSummaryAmount() > standardAmount?
                        View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // If the currency cannot be loaded, the invoice is unlinked through the same path as
            // the swipe delete, which resets amount and currency.
            showToast(errMsg);
            onMenuItemClick(0, null, 0);
        }
    };
    /**
     * Opens the DiDi order screen with the fetched order once it has loaded.
     */
    private HttpRequest.HttpCallback<DiDiOrder> didiOrderCallback = new HttpRequest.HttpCallback<DiDiOrder>() {
        @Override
        public void onSuccess(DiDiOrder didiOrder) {
            dismissLoading();
            Intent intent = new Intent(getActivity(), DiDiOrderDetailActivity.class);
            intent.putExtra("didiOrder", didiOrder);
            startActivity(intent);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            dismissLoading();
        }
    };

    /**
     * Opens the invoice detail screen for a tapped invoice. The invoice is converted to the detail
     * form and serialized as JSON, with invoice_status false.
     */
    private HttpRequest.HttpCallback<InvoiceMsg> invoiceCallback = new HttpRequest.HttpCallback<InvoiceMsg>() {
        @Override
        public void onSuccess(InvoiceMsg bean) {
            dismissLoading();
            Bundle extras = new Bundle();
            extras.putString("invoiceItem", JsonUtils.toJson(InvoiceMapper.toInvoiceDetail(bean)));
            extras.putBoolean("invoice_status", false);
            openActivity(InvoiceMsgActivity.class, extras);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            dismissLoading();
        }
    };


    /**
     * Binds every view by id and creates the dialogs, adapter and slide animation. The click
     * handler for the invoice selector is also attached here rather than in initStatus.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        amountRow = findView(R.id.ll_amount);
        invoiceRow = findView(R.id.rl_invoice);
        uploadEnclosuresRow = findView(R.id.ll_upload_enclosures);
        costRemindRow = findView(R.id.ll_cost_remind);
        invoiceContainer = findView(R.id.ll_invoice_container);
        enclosuresLayout = findView(R.id.ll_enclosures);
        invoiceArrow = findView(R.id.iv_invoice_arrow);
        standardLayout = findView(R.id.lay_clsim_cost_stands);
        standardText = findView(R.id.tv_reimbursement_standard);
        enclosurePromptText = findView(R.id.tv_enclosure_propmt);
        costRemindText = findView(R.id.tv_cost_remind);
        exchangeTimeText = findView(R.id.tv_exchange_hour);
        supplierText = findView(R.id.tv_supplier);
        amountText = findView(R.id.tv_amount);
        standardNameText = findView(R.id.tv_standard_name);
        exceedStandardView = findView(R.id.tv_exceed_standard);
        parentScroll = findView(R.id.sv_parent);
        invoiceLine = findView(R.id.line_invoice);
        invoiceLayout = findView(R.id.ll_invoice);
        baseInvoiceLayout = findView(R.id.lay_cost_base_invoice);
        txRateToggle = findView(R.id.tb_const_base_data_txtrate);
        txRateContainer = findView(R.id.ll_txtrate_container);
        txRateOne = findView(R.id.ll_txtrate_one);
        txRatePercentageText = findView(R.id.tv_txtrate_percentage);
        txRateAmountRow = findView(R.id.ll_txtrate_amount);
        txRateAmountText = findView(R.id.tv_txtrate_amount);
        txRateInvoiceNumRow = findView(R.id.ll_txtrate_invoice_num);
        txRateInvoiceNumText = findView(R.id.tv_txtrate_invoice_num);
        txRatePaydateRow = findView(R.id.ll_txtrate_paydate);
        txRatePaydateText = findView(R.id.tv_txtrate_paydate);
        txRateBsRow = findView(R.id.ll_txtrate_bs);
        txRateBsText = findView(R.id.tv_txtrate_bs);
        txRateLayout = findView(R.id.rela_cost_base_data_txtrate);

        invoiceBillLayout = findView(R.id.lay_invoice_bill);
        invoiceSelectLayout = findView(R.id.lay_invoice_select);
        invoiceSelectText = findView(R.id.tv_invoice_select);
        invoiceListView = findView(R.id.lv_invoice_item);
        // The adapter is only created here; initListener attaches it to the list.
        invoiceAdapter = new InvoiceChooseAdapter(getBaseActivity());
        invoiceSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                Map loadingFalgs = DaltazaApplication.getInstance().getLoadingFlags();
                // The invoice chooser opens only when the application's loading flags contain
                // Sys_Resource_Invoice_Check set to true. Otherwise the "my invoice" screen opens
                // without a result.
                if (loadingFalgs != null && loadingFalgs.size() > 0 && loadingFalgs.containsKey("Sys_Resource_Invoice_Check")
                        && (Boolean) loadingFalgs.get("Sys_Resource_Invoice_Check")) {
                    if (invoice !=null) {
                        extras.putInt("invoiceID", invoice.getId());
                    }
                    if (selectedInvoice !=null) {
                        extras.putString("invoiceItem", JsonUtils.toJson(selectedInvoice));
                    }
                    // Request code 81 is matched in onActivityResult, which reads the chosen
                    // invoice JSON.
                    openActivityForResult(ChooseInvoiceActivity.class, extras, 81);
                } else {
                    extras.putString("title", getString(R.string.lable_myinvoice));
                    openActivity(InvoiceUnOpenActivity.class,extras);
                }
            }
        });
        ctripResourceLayout = findView(R.id.lay_ctrip_resourcefor);
        billResourceLayout = findView(R.id.lay_bill_resourcefor);

        photoDialog = new CameraPhotoDialog(getBaseActivity());
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        amountDialog = new AmountKeyboardDialog(getBaseActivity());
        invoiceAnimation = createSlideAnimation();
        claimResultDialog = new BillTypeDialog(getBaseActivity());
    }

    /**
     * Applies the current mode to the form. It restores the photo dialog, sets up clickability and
     * standard display, and either loads the stored bill detail or starts an empty enclosure grid.
     * It also decides whether the invoice selector is visible. It runs again from expensesCallback
     * with the refreshExpensesStatus flag.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        if (photoDialog != null && savedInstanceState != null) {
            photoDialog.restoreState(savedInstanceState);
        }
        invoiceListView.setAdapter(invoiceAdapter);
        // Hides the invoice line and invoice section; with the current body both views become GONE
        // whatever the argument is.
        hideInvoiceSection(true);
        setAmountClickable(true);
        View view = getView();
        if (view != null) {
            // Copies the host activity's content background so the fragment blends with the
            // screen.
            view.setBackground(getBaseActivity().getContentView().getBackground());
        }
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);


        if (costRemindText != null) {
            costRemindText.setHint(R.string.hint_unsetting);
        }

        // The null check keeps the list from being rebuilt with duplicates when initListener runs
        // again.
        if (txRateOptions == null) {
            txRateOptions = new ArrayList<>();
            txRateOptions.add("3%");
            txRateOptions.add("6%");
            txRateOptions.add("11%");
            txRateOptions.add("13%");
            txRateOptions.add("17%");
        }
        // Applies the toggle's current state to the VAT container before any toggle events arrive.
        onToggle(txRateToggle, txRateToggle.isToggleOn());

        refreshClickable();
        Bundle args = getArgs();
        // A costType set earlier through setCostType wins; the argument is only a fallback.
        if (costType == null && args != null) {
            costType = (CostCateManager.CostType) args.getSerializable("costType");
        }
        if (standardNameText != null && costType != null) {
            int nameId = CostCateManager.create(getBaseActivity()).getStandardNameRes(costType);
            standardNameText.setText(nameId);
        }

        // Clears the over-standard highlight and marker, and as a side effect runs the standard
        // lookup once.
        setOverStandard(false);
        // A repeated call from expensesCallback ends here, after the mode-dependent setup and
        // before another detail request.
        if (savedInstanceState != null && savedInstanceState.getBoolean("refreshExpensesStatus")) {
            return;
        }
        // Existing bills (LOOK, EDIT, SINGLE_LOOK) toggle the invoice section and fetch the stored
        // detail. CREATE instead shows a zero count and an empty grid, which for editable modes
        // contains just the add tile.
        if ((getMode() == EditMode.LOOK || getMode() == EditMode.EDIT || getMode() == EditMode.SINGLE_LOOK)
                && invoiceRow != null) {
            handleClick(invoiceRow);
            createLoadingDialog(getBaseActivity()).show();
            DaltazaSaasApi.getInstance(getBaseActivity()).queryBasebillDetail(billId, billLocalId, pendingId, ticketKey, expensesCallback);
        }else {
            updateEnclosureCount(0);
            addEnclosuresWhenDrawn(enclosuresLayout, enclosures);
        }
        // The tax-rate section is always hidden here. The relal_txtrate argument sets the invoice
        // selector's visibility first, but when costType is known the cache's invoice-required
        // rule replaces that choice.
        boolean relalTxRate = getArgs().getBoolean("relal_txtrate");
        txRateLayout.setVisibility(View.GONE);
        invoiceSelectLayout.setVisibility(relalTxRate ? View.VISIBLE : View.GONE);
        if (costType != null) {
            ExpensesStandardCache expensesStandardCache = ExpensesStandardCache.getInstance(getBaseActivity());
            boolean isInvoiceRequired = expensesStandardCache.isInvoiceRequired(costType.getCode());
            invoiceSelectLayout.setVisibility(isInvoiceRequired ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Connects the dialogs, the VAT toggle and the invoice list to their listeners. Tapping an
     * invoice loads its detail and invoiceCallback then opens it.
     */
    @Override
    public void initStatus(Bundle savedInstanceState) {
        photoDialog.setCallback(imageSaveListener);
        dateTimeDialog.setOnDateSetListener(dateChangeListener);
        amountDialog.setAmountConfirmListener(amountValueListener);
        amountDialog.setAmountChangeListener(currencyChangeListener);
        txRateToggle.setOnToggleChanged(this);

        invoiceListView.setMenuCreator(this);
        invoiceListView.setOnMenuItemClickListener(this);
        invoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InvoiceMsg invoiceMsg = (InvoiceMsg) parent.getItemAtPosition(position);
                createLoadingDialog(getActivity(), R.string.is_loading).show();
                DaltazaApi.getInstance(getActivity()).getInvoiceDetail(invoiceMsg.getId(), invoiceCallback);
            }
        });
    }

    /**
     * Lets the photo dialog store its pending state so initListener can restore it after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photoDialog != null) {
            photoDialog.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches returned data by request code. The photo dialog sees every result first; results
     * without data or not RESULT_OK are then ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoDialog.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Chosen invoice. It replaces both invoice fields, and showInvoice with false fetches
            // the CNY currency so the invoice total becomes the amount.
            case 81:
                String invoiceJson = data.getStringExtra("invoiceItem");
                if (!TextUtils.isEmpty(invoiceJson)) {
                    invoice = JsonUtils.fromJson(invoiceJson, InvoiceMsg.class);
                    selectedInvoice = invoice;
                    showInvoice(invoice, false);
                }
                break;
            // VAT amount entered as text. Empty clears the row; otherwise the value is parsed,
            // formatted and colored.
            case 63:
                String amountStr = getResultText(data);
                if (TextUtils.isEmpty(amountStr)) {
                    txRateAmountText.setText("");
                } else {
                    String str = CommonConstants.moneyFormat.format(Double.valueOf(amountStr));
                    SpannableString content = new SpannableString(str);
                    ForegroundColorSpan span = new ForegroundColorSpan(0xffed68e9);
                    content.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txRateAmountText.setText(content);
                }
                break;
            // VAT invoice number, shown exactly as entered.
            case 64:
                String invoiceNumber = getResultText(data);
                txRateInvoiceNumText.setText(invoiceNumber);
                break;
            // The PATHS list names the images that are kept, and removeEnclosures rebuilds the
            // list from them.
            case 4088:
                List<String> removedPaths = data.getStringArrayListExtra("PATHS");
                removeEnclosures(removedPaths);
                break;
            // Remark from the long-content editor opened with request code 65522.
            case 65522: {
                String remark = EditActivityLauncher.getLongContentValue(data);
                costRemindText.setText(remark);
                break;
            }
            // Picked supplier; it is stored and its name is shown in both the supplier row and the
            // VAT supplier row.
            case 65525: {
                supplier = (Supplier) data.getSerializableExtra("supplier");
                supplierText.setText(supplier.getName());
                txRateBsText.setText(supplier.getName());
                break;
            }
        }
    }

    /**
     * Opens the shared edit screen with resource ids; the result returns to onActivityResult under
     * requestCode.
     */
    public void showTipDialog(int titleId, int tipId, String value, Integer inputType, int requestCode) {
        EditActivityLauncher.startEdit(getBaseActivity(), titleId, tipId, value, inputType, requestCode);
    }

    public void showInputDialog(int labelId, int hintId, String value, Integer inputType, int maxLength, int requestCode) {
        showInputDialogFor(getBaseActivity(), labelId, hintId, value, inputType, maxLength, requestCode);
    }

    /**
     * Title and hint strings are resolved from the given activity, but the edit screen is always
     * launched from the fragment's own activity.
     */
    public void showInputDialogFor(IzhuoBaseActivity lancher, int labelId, int hintId, String value, Integer inputType, int maxLength, int requestCode) {
        String title = lancher.getString(labelId);
        String hint = lancher.getString(hintId);
        EditActivityLauncher.startEdit(getBaseActivity(), title, hint, value, inputType, false, maxLength, requestCode);
    }

    /**
     * Reads the edited text from an edit-screen result.
     */
    public String getResultText(Intent data) {
        return EditActivityLauncher.getContentExtra(data);
    }

    public void hideInvoiceSection(boolean hide) {
        invoiceLine.setVisibility(View.GONE);
        invoiceLayout.setVisibility(View.GONE);
    }

    /**
     * Copies a stored bill into the form. Vendor and ticket fields drive the source rows. The
     * currency is loaded asynchronously and then shows the amount. VAT rows are filled only when
     * values are present. Enclosures, remark, standard display and invoice follow, and the mode
     * decides how the standard is shown.
     */
    public void fillDetail(ExpensesDetail detail) {
        ditchType=detail.getDitchType();
        ticketId=detail.getTicketId();
        tbType = detail.getTbType();
        orderId = detail.getOrderId();
        ctripResourceLayout.setVisibility(ditchType== InvoiceMapper.TravelVendor.CTRIP.getCode()?View.VISIBLE:View.GONE);
        //滴滴行程
        billResourceLayout.setVisibility(ditchType== InvoiceMapper.TravelVendor.DD.getCode()?View.VISIBLE:View.GONE);
        // A bill in SAVE status opened in LOOK mode shows the activity's right-hand title button.
        if(detail.getStatus()== CreateCostActivity.SaveMode.SAVE.getValue()&&getMode()==EditMode.LOOK){
            getBaseActivity().getRightView().setVisibility(View.VISIBLE);
        }
        amount = detail.getAmount();
        int currencyId = detail.getCurrency();
        CurrencyManager currencyManager = CurrencyManager.getInstance(getBaseActivity());
        // The amount text is drawn only once the currency arrives, and only if the fragment is
        // still attached.
        currencyManager.getById(currencyId, new ApiBase.EmptyResponseCallback<Currency>() {
            @Override
            public void onSuccess(Currency bean) {
                if (getContext() == null) {
                    return;
                }
                currency = bean;
                onAmountConfirmed(currency, amount);
            }
        });

        setAmountClickable(isEditable());
        if (txRateToggle != null) {
            // A VAT flag only ever switches the toggle on here; the container visibility is set
            // directly because no toggle event is relied on.
            if (detail.isIfVatInvoice()) {
                txRateToggle.setToggleOn();
            }
            txRateContainer.setVisibility(detail.isIfVatInvoice() ? View.VISIBLE : View.GONE);
        }
        if (txRatePercentageText != null) {
            String vatRate = detail.getTaxRate();
            if (!TextUtils.isEmpty(vatRate)) {
                txRatePercentageText.setText(vatRate);
            }
        }
        if (txRateAmountText != null) {
            double txAmount = detail.getTaxRateAmount();
            // A zero tax amount shows a dash hint instead of a formatted value.
            if (txAmount != 0) {
                String str = CommonConstants.moneyFormat.format(txAmount);
                SpannableString content = new SpannableString(str);
                ForegroundColorSpan span = new ForegroundColorSpan(0xffed68e9);
                content.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txRateAmountText.setText(content);
            } else {
                txRateAmountText.setHint("-");
            }
        }
        if (txRateInvoiceNumText != null) {
            String invoiceNumber = detail.getInvoiceNumber();
            if (!TextUtils.isEmpty(invoiceNumber)) {
                txRateInvoiceNumText.setText(invoiceNumber);
            }
        }

        if (txRatePaydateText != null) {
            long outTime = detail.getDealDate();
            // A stored date of 0 means no deal date; the field keeps its earlier value and only
            // the text is cleared.
            if (outTime != 0) {
                dealDate = new Date(outTime);
                txRatePaydateText.setText(CommonConstants.minuteFormat.format(dealDate));
            } else {
                txRatePaydateText.setText(null);
            }
        }
        List<PostFile> files = detail.getFiles();
        setEnclosures(files);
        addEnclosuresWhenDrawn(enclosuresLayout, enclosures);
        costRemindText.setText(detail.getRemark());
        // SINGLE_LOOK shows the stored unit text as is, or hides the standard when the stored
        // amount is 0. EDIT skips this because expensesCallback recomputes the standard. Other
        // modes display the stored amount and currency code.
        if (getMode() == EditMode.SINGLE_LOOK) {
            if (detail.getStandardAmount() == 0) {
                hideStandard();
            } else {
                if (standardLayout != null) {
                    standardLayout.setVisibility(View.VISIBLE);
                }
                if (standardText != null) {
                    standardText.setText(detail.getStandardUnit());
                }
            }
        } else if (getMode() != EditMode.EDIT) {
            refreshStandard(detail.getStandardAmount(), detail.getCurrencyCode(), null);
        }
        // Passing true keeps the stored amount instead of replacing it with the invoice total.
        invoice = detail.getInvoiceDto();
        selectedInvoice = detail.getInvoiceDto();
        showInvoice(invoice, true);
    }

    /**
     * Request code 51 is the camera permission check made before opening the photo dialog; if any
     * permission is denied, only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!NetworkUtils.isAllGranted(grantResults)) {
            showToast(R.string.toast_not_permission);
            return;
        }
        if (requestCode == 51) {
            photoDialog.show();
        }
    }

    /**
     * Routes row clicks by view id, opening a dialog, an edit screen or a picker. initListener and
     * refreshClickable also call it with invoiceRow to toggle the invoice section.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ll_exchange_hour:
                dateTimeDialog.setTitle(R.string.title_choose_exchange_time);
                dateTimeDialog.setDate(dealDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_supplier:
                openActivityForResult(SupplierActivity.class, 65525);
                break;
            // The keyboard starts from the current currency and amount, and its listeners write
            // the result back.
            case R.id.ll_amount:
                amountDialog.setSelectedCurrency(currency);
                amountDialog.setAmount(amount);
                amountDialog.showAboveView(v);
                break;
            // In read-only modes the same long-content screen opens in SINGLE_LOOK mode. The
            // result comes back as request code 65522.
            case R.id.ll_cost_remind:
                EditActivityLauncher.startEditLongContent(getBaseActivity(),
                        R.string.title_cost_remind, R.string.hint_please_input_cost_remind,
                        getTextValue(costRemindText), getResources().getInteger(R.integer.expenses_bill_remark),
                        isEditable() ? EditLongContentActivity.EditMode.EDIT : EditLongContentActivity.EditMode.SINGLE_LOOK, 65522);
                break;
            // Without camera permission the check requests it with code 51, and
            // onRequestPermissionsResult opens the dialog once it is granted.
            case R.id.ll_upload_enclosures:
                if (!NetworkUtils.checkPermissions(getBaseActivity(), 51, new String[]{"android.permission.CAMERA"})) {
                    return;
                }
                photoDialog.show();
                break;
            // Toggles the invoice container. The arrow animation is cleared first so repeated taps
            // do not stack, and only opening replays the slide-in layout animation.
            case R.id.rl_invoice: {
                if (invoiceContainer == null || invoiceArrow == null) {
                    return;
                }
                int visibility = invoiceContainer.getVisibility();
                invoiceArrow.clearAnimation();
                if (visibility == View.VISIBLE) {
                    Animation rotateClose = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.arrow_rotate_close);
                    invoiceArrow.startAnimation(rotateClose);
                    invoiceContainer.setVisibility(View.GONE);
                } else {
                    Animation rotateOpen = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.arrow_rotate_open);
                    invoiceArrow.startAnimation(rotateOpen);
                    invoiceContainer.setVisibility(View.VISIBLE);
                    invoiceContainer.setLayoutAnimation(invoiceAnimation);
                }
                break;
            }
            case R.id.ll_txtrate_one: {
                if (txRateDialog == null) {
                    txRateDialog = new VehicleChooseDialog2(getActivity(), txRateOptions, txRatePercentageText.getText().toString());
                }
                txRateDialog.setChooseListener(this);
                txRateDialog.show();
                break;
            }
            // Thousands separators are stripped before editing, so "1,234.50" is offered as
            // "1234.50". The result returns as request code 63.
            case R.id.ll_txtrate_amount: {
                String str = getTextValue(txRateAmountText);
                String value = !TextUtils.isEmpty(str) ? str.replaceAll(",", "") : null;
                EditActivityLauncher.startEditAmount(getBaseActivity(), R.string.label_txt_rate_amount, R.string.hint_txt_rate_amount, value, Integer.valueOf(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), 0, 63);
                break;
            }
            // Numeric input limited to 20 characters; the result returns as request code 64.
            case R.id.ll_txtrate_invoice_num: {
                EditActivityLauncher.startEdit(getBaseActivity(), R.string.label_txt_rate_invoice_no, R.string.hint_txt_rate_no, getTextValue(txRateInvoiceNumText), Integer.valueOf(InputType.TYPE_CLASS_NUMBER), 20, 64);
                break;
            }
            case R.id.ll_txtrate_paydate: {
                dateTimeDialog.setTitle(R.string.title_choose_exchange_time);
                dateTimeDialog.setDate(dealDate);
                dateTimeDialog.show();
                break;
            }
            case R.id.ll_txtrate_bs: {
                openActivityForResult(SupplierActivity.class, 65525);
                break;
            }
            // Opens the train, flight or hotel detail for the linked ticket through openDetail.
            case R.id.tv_log_ctrip_detail: {
                log("====" + this.getDitchType());
                openDetail();
                break;
            }
            // Without an order id only a toast is shown; otherwise the order is fetched and
            // didiOrderCallback opens it.
            case R.id.lay_bill_resourcefor:{
                if(!TextUtils.isEmpty(orderId)){
                    createLoadingDialog(getActivity()).show();
                    ApprovalApi.getInstance(getActivity()).getDiDiOrderDetail(orderId, didiOrderCallback);
                }else{
                    showToast(R.string.toast_dd_error);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later uploads and removals.
     */
    public List<PostFile> getEnclosures() {
        return enclosures;
    }

    public String getRemark() {
        return getTextValue(costRemindText);
    }

    public double getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDealDate() {
        return dealDate;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    /**
     * 1 when the VAT toggle is on, else 0; needsTxRateInfo and buildRequestJson read this.
     */
    public int getVatFlag() {
        return txRateToggle.isToggleOn() ? 1 : 0;
    }

    public String getTaxRate() {
        return getTextValue(txRatePercentageText);
    }

    /**
     * Returns the displayed text, which may contain thousands separators; buildRequestJson strips
     * them before parsing.
     */
    public String getTaxRateAmount() {
        return getTextValue(txRateAmountText);
    }

    public String getInvoiceNumber() {
        return getTextValue(txRateInvoiceNumText);
    }

    public void setCostType(CostCateManager.CostType costType) {
        this.costType = costType;
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setBillLocalId(int billLocalId) {
        this.billLocalId = billLocalId;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public void setSourceType(CreateCostActivity.SaveMode sourceType) {
        this.sourceType = sourceType;
    }

    public double getStandardAmount() {
        return standardAmount;
    }

    public void setStandardAmount(double allowStandard) {
        this.standardAmount =allowStandard;
    }

    /**
     * Replaces the list content in place so references from getEnclosures stay valid; null gives
     * an empty list. Only the count prompt is updated here; callers redraw the grid.
     */
    private void setEnclosures(List<PostFile> files) {
        enclosures.clear();
        if (files != null) {
            enclosures.addAll(files);
        }
        int count = enclosures.size();
        updateEnclosureCount(count);
    }

    /**
     * Clears the entered values but leaves the views, invoice and standard untouched.
     */
    public void reset() {
        enclosures.clear();
        dealDate = null;
        amount = 0;
        currency = null;
    }

    /**
     * A request needs a currency, a nonzero amount and an invoice total that covers the amount.
     */
    public boolean canSubmit() {
        return getCurrency() != null && getAmount() != 0 && isInvoiceCovered();
    }

    /**
     * Example: an invoice total of 500 with amount 600 fails; with no invoice the check passes.
     */
    private boolean isInvoiceCovered() {
        if (invoice == null) {
            return true;
        }
        return invoice.getInvoiceSummaryAmount() >= getAmount();
    }

    /**
     * Builds the save request from the form. When canSubmit fails it returns an empty object. Any
     * exception while filling is printed and the object is returned with the fields set up to that
     * point.
     */
    public JSONObject buildRequestJson() {
        final JSONObject params = new JSONObject();
        if (!canSubmit()) {
            return params;
        }
        try {
            double amount = getAmount();
            int vatFlag = getVatFlag();
            String vatRate = getTaxRate();
            String txAmount = getTaxRateAmount();
            String invoiceNumber = getInvoiceNumber();
            Date outTime = getDealDate();
            Supplier supplier = getSupplier();
            String remark = getRemark();
            int currencyId = getCurrency().getId();
            List<PostFile> enclosures = getEnclosures();
            // Every mode other than CREATE sends both the server id and the local id so the
            // existing bill is updated.
            boolean isEdit = getMode() != EditMode.CREATE;
            if (isEdit) {
                params.put("id", billId);
                params.put("_id", billLocalId);
            }
            params.put("amount", amount);
            params.put("currency", currencyId);
            params.put("currencyCode", currency.getCode());
            params.put("remark", remark);
            // The over-standard flag is read from whether the marker view is currently visible.
            params.put("ifBeyondStandard", exceedStandardView != null && exceedStandardView.getVisibility() == View.VISIBLE);
            params.put("ifVatInvoice", vatFlag);
            params.put("taxRate", vatRate);
            if (!TextUtils.isEmpty(txAmount)) {
                // Commas are removed before parsing, so "1,234.50" is sent as 1234.5; an empty
                // text leaves the key out.
                params.put("taxRateAmount", Double.valueOf(txAmount.replaceAll(",", "")));
            }
            params.put("invoiceNumber", invoiceNumber);
            if (outTime != null) {
                params.put("dealDate", outTime.getTime());
            }
            if (supplier != null) {
                params.put("supplierId", supplier.getId());
            }
            params.put("standardAmount", getStandardAmount());
            // 0 stands for no linked invoice.
            params.put("invoiceId", invoice != null ? invoice.getId() : 0);
            params.put("standardUnit", getTextValue(standardText));
            // Files are serialized through JSON into an array; an empty list still sends an empty
            // array.
            if (enclosures != null && enclosures.size() > 0) {
                String json = JsonUtils.toJson(enclosures);
                JSONArray files = new JSONArray(json);
                params.put("files", files);
            } else {
                params.put("files", new JSONArray());
            }
            // The project name is looked up in the data cache by the cost type's code.
            params.put("costProjectName", DataCache.getInstance(getBaseActivity()).getExpenseProjectName(costType.getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Only CREATE and EDIT, along with a null mode, count as editable.
     */
    public boolean isEditable() {
        return getMode() != EditMode.LOOK && getMode() != EditMode.SINGLE_LOOK;
    }

    /**
     * Builds the callback for a save request; a detached fragment ignores success.
     */
    public HttpRequest.HttpCallback<ExpensesList> createExpensesListCallback() {
        return new HttpRequest.HttpCallback<ExpensesList>() {

            @Override
            public void onSuccess(ExpensesList list) {
                if (getContext() == null) {
                    return;
                }
                onExpensesSaved(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                onError(code, msg);
            }
        };
    }

    /**
     * Confirms the save for the current mode, and CREATE also raises the cost type's use count.
     * REIMBUSE shows the claim dialog and keeps the page open. SAVE_RECODE opens a fresh CREATE
     * form without the bill ids. Every other case ends the activity with RESULT_OK.
     */
    public void onExpensesSaved(ExpensesList list) {
        dismissLoading();
        if (getMode() == EditMode.CREATE) {
            CostCateManager.create(getBaseActivity()).increaseUserCount(costType);
            showToast(R.string.toast_create_success);
        } else if (getMode() == EditMode.EDIT) {
            showToast(R.string.toast_update_success);
        }

        // Without a network or a returned list, only a toast is shown and the page stays open.
        if(sourceType== CreateCostActivity.SaveMode.REIMBUSE) {
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity()) || list == null) {
                showToast(R.string.toast_not_net_connt_claim);
            } else {
                claimResultDialog.setExpenses(list);
                claimResultDialog.show();
            }
            return;
            }else if(sourceType== CreateCostActivity.SaveMode.SAVE_RECODE){
            // The intent bundle is reused with the ids removed so the new form starts as a blank
            // create.
            Bundle bundle = getBaseActivity().getIntentBundle();
            bundle.putSerializable("costStatus", EditMode.CREATE);
            bundle.remove("billId");
            bundle.remove("billLocalId");
            openActivity(CreateCostActivity.class,bundle);
        }
        CreateCostActivity activity = (CreateCostActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * The error code is mapped to a message; codes without one show the generic network error.
     */
    public void onError(int code, String msg) {
        dismissLoading();
        String errorMsg = ErrorCodes.BaseConfig.ErrorMessages.getMessage(code);
        if (TextUtils.isEmpty(errorMsg)) {
            showToast(R.string.izhuo_toast_net_exception);
        } else {
            showToast(errorMsg);
        }
    }

    /**
     * Stores the currency and redraws the current amount with it; a null currency with amount 0
     * clears the amount text.
     */
    public void onCurrencyLoaded(Currency currency) {
        this.currency = currency;
        updateAmount(amount);
    }

    /**
     * Sets the amount and runs the display and standard refresh through onAmountConfirmed.
     */
    public void updateAmount(double amount) {
        this.amount = amount;
        onAmountConfirmed(currency, amount);
    }

    public void setAmountClickable(boolean clickable) {
        amountRow.setClickable(clickable);
    }

    /**
     * Reports a missing amount or currency first, then an invoice total below the amount; it only
     * shows toasts and changes no state.
     */
    public void checkInvoiceAmount() {
        if (getCurrency() == null || getAmount() == 0) {
            showToast(R.string.toast_please_input_total_amount);
            return;
        }
        if (invoice != null) {
            if (invoice.getInvoiceSummaryAmount() < getAmount()) {
                showToast(R.string.lable_invoice_invoiceSummaryAmount);
                return;
            }
        }
    }

    /**
     * True when VAT is on and any of rate, tax amount or invoice number is empty.
     */
    public boolean needsTxRateInfo() {
        String invoiceNumber = getInvoiceNumber();
        return getVatFlag() == 1 && (
                TextUtils.isEmpty(getTaxRate()) || TextUtils.isEmpty(getTaxRateAmount()) || TextUtils.isEmpty(invoiceNumber));
    }

    /**
     * Shows a toast for the first empty VAT field in the order rate, amount, invoice number.
     */
    public void validateTxRate() {
        if (TextUtils.isEmpty(getTaxRate())) {
            showToast(R.string.error_txt_rate);
        } else if (TextUtils.isEmpty(getTaxRateAmount())) {
            showToast(R.string.error_txt_rate_amount);
        } else if (TextUtils.isEmpty(getInvoiceNumber())) {
            showToast(R.string.error_txt_invoice_num);
        }
    }

    /**
     * Restores the placeholder text and hides the whole standard row; nothing happens when the
     * text view is missing.
     */
    public void hideStandard() {
        if (standardText != null) {
            standardText.setHint(R.string.lable_none);
            standardText.setText(R.string.lable_none_standard);
            standardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Text is built as the currency code, a space and the formatted amount, colored when
     * highlightOver is set, followed by a space and unitName when one is given.
     */
    public void showStandard(double amount, String currencyCode, String unitName) {
        if (standardLayout != null) {
            standardLayout.setVisibility(View.VISIBLE);
        }
        if (standardText != null) {
            String format = CommonConstants.moneyFormat.format(amount);
            SpannableString number = new SpannableString(format);
            ForegroundColorSpan span = new ForegroundColorSpan(0xffed68e9);
            number.setSpan(span, 0, format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            standardText.setText(currencyCode);
            standardText.append(" ");
            standardText.append(highlightOver ? number : format);
            if (!TextUtils.isEmpty(unitName)) {
                standardText.append(" ");
                standardText.append(unitName);
            }
        }
    }

    public double calculateStandard() {
        return calculateStandardFor(dayIndex);
    }

    /** The city level comes as text from the city lists; an empty level is level 0. */
    public double calculateStandardFor(String cityLevel) {
        // A non-numeric level makes Integer.parseInt throw NumberFormatException.
        return calculateStandardFor(TextUtils.isEmpty(cityLevel) ? 0 : Integer.parseInt(cityLevel));
    }

    /**
     * Looks up the standard for the cost type, currency and index, shows or hides it, and returns
     * the amount, with 0 for no standard. It needs a currency and a cached standard map for the
     * type. The index is remembered even when the lookup fails.
     */
    public double calculateStandardFor(int dayIndex) {
        this.dayIndex = dayIndex;
        if (currency == null) {
            refreshStandard(0, null, null);
            return 0;
        }

        int typeId = CostCateManager.create(getBaseActivity()).getCostCateType(costType);
        ExpensesStandardCache expensesStandardCache =
                ExpensesStandardCache.getInstance(getBaseActivity());
        Map<Integer, Map<String, BillStandard>> allStandards = expensesStandardCache.getBillStandards();
        if (allStandards == null || !allStandards.containsKey(typeId)) {
            refreshStandard(0, null, null);
            return 0;
        }
        Map<String, BillStandard> standards = allStandards.get(typeId);
        if (standards == null) {
            refreshStandard(0, null, null);
            return 0;
        }
        // If the exact index has no entry, index 0 for the same currency is the fallback. For
        // example, with index 2 the lookup falls back to the index-0 key when the index-2 key is
        // missing, and returns 0 when neither exists.
        String key = ExpensesStandardCache.buildKey(currency.getCode(), dayIndex);
        if (!standards.containsKey(key)) {
            key = ExpensesStandardCache.buildKey(currency.getCode(), 0);
            if (!standards.containsKey(key)) {
                refreshStandard(0, null, null);
                return 0;
            }
        }
        BillStandard standard = standards.get(key);
        double amount = standard.getAmount();
        String unitName = expensesStandardCache.getUnitName(typeId);
        // The standard's own currency is shown, not the form's currency.
        refreshStandard(amount, standard.getCurrency(), unitName);
        return amount;
    }

    /**
     * Sets the highlight and marker and then recalculates so the standard text is redrawn with or
     * without color.
     */
    public void setOverStandard(boolean over) {
        highlightOver = over;
        if (exceedStandardView != null) {
            exceedStandardView.setVisibility(over ? View.VISIBLE : View.GONE);
        }
        calculateStandardFor(dayIndex);
    }

    /**
     * Overridable hook that records the standard amount; subclasses that override it should keep
     * storing the standard, since buildRequestJson reads it.
     */
    public void onAmountChanged(double amount, double standardAmount, Currency currency) {
        log("currency=" + currency + "=amount=" + amount + "=standardAmount="+standardAmount);
        setStandardAmount(standardAmount);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onRefresh() {

    }

    /**
     * Shows the standard only when it has both a nonzero amount and a currency code; otherwise it
     * falls back to the placeholder.
     */
    private void refreshStandard(double amount, String currencyCode, String unitName) {
        if (amount != 0 && !TextUtils.isEmpty(currencyCode)) {
            showStandard(amount, currencyCode, unitName);
        } else {
            hideStandard();
        }
    }

    /**
     * Draws the amount, adding the currency code only when a currency is known, then re-runs the
     * standard and calls both hooks. An amount of 0 clears the text and skips the recalculation.
     */
    private void onAmountConfirmed(Currency currency, double amount) {
        if (amountText == null) {
            return;
        }
        if (amount == 0) {
            amountText.setText(null);
            return;
        }
        String str = CommonConstants.moneyFormat.format(amount);
        SpannableString content = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffed68e9);
        content.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(content);
        if (currency != null) {
            amountText.append(" " + currency.getCode());
        }
        double standardAmount = calculateStandardFor(dayIndex);
        onAmountChanged(amount, standardAmount, currency);
        onStandardUpdated(standardAmount);
    }

    /**
     * Empty hook for subclasses, called after every standard recalculation tied to an amount or
     * currency change.
     */
    public void onStandardUpdated(double standardAmount) {

    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Makes every input row clickable only in editable modes and resets the amount hint and the
     * standard placeholder. CREATE loads CNY as the default currency and computes its standard.
     * Existing bills toggle the invoice section.
     */
    private void refreshClickable() {
        if (txRateOne != null) {
            txRateOne.setClickable(isEditable());
        }
        if (txRateAmountRow != null) {
            txRateAmountRow.setClickable(isEditable());
        }

        if (txRateInvoiceNumRow != null) {
            txRateInvoiceNumRow.setClickable(isEditable());
        }

        if (txRatePaydateRow != null) {
            txRatePaydateRow.setClickable(isEditable());
        }

        if (txRateBsRow != null) {
            txRateBsRow.setClickable(isEditable());
        }
        if (invoiceSelectLayout != null) {
            invoiceSelectLayout.setClickable(isEditable());
        }

        if (amountRow != null) {
            amountRow.setClickable(isEditable());
        }

        if (amountText != null) {
            amountText.setHint(R.string.hint_required);
        }

        if (standardText != null) {
            standardText.setVisibility(View.VISIBLE);
            standardText.setHint(R.string.lable_none);
            standardText.setText(R.string.lable_none_standard);
        }
        if (getMode() == EditMode.CREATE) {
            CurrencyManager manager = CurrencyManager.getInstance(getBaseActivity());
            // Runs asynchronously and ignores the result if the fragment has detached; the amount
            // is not redrawn here.
            manager.getByCode("CNY", new ApiBase.EmptyResponseCallback<Currency>() {
                @Override
                public void onSuccess(Currency bean) {
                    if (getContext() == null) {
                        return;
                    }
                    currency = bean;
                    double standardAmount = calculateStandard();
                    onStandardUpdated(standardAmount);
                }
            });
        }
        if ((getMode() == EditMode.LOOK || getMode() == EditMode.EDIT || getMode() == EditMode.SINGLE_LOOK)
                && invoiceRow != null) {
            handleClick(invoiceRow);
        }
    }

    /**
     * Items slide in from the top one after another, with each item's start delayed by half of the
     * animation's duration.
     */
    private LayoutAnimationController createSlideAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getBaseActivity(),
                R.anim.slide_in_from_top);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * The grid needs the layout's measured width, so drawing waits for the next pre-draw pass. The
     * drawn flag plus removing the listener makes each call draw only once.
     */
    private void addEnclosuresWhenDrawn(final LinearLayout layout, final List<PostFile> files) {
        layout.invalidate();
        layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean drawn = false;

            @Override
            public boolean onPreDraw() {
                if (!drawn) {
                    drawn = true;
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    drawEnclosures(layout, files);
                }
                // Returning true lets the frame that triggered the listener proceed.
                return drawn;
            }
        });
    }

    /**
     * The prompt receives the limit 6, the current count and 6 again. In read-only modes the grid
     * hides when there are no files; in editable modes the count is never negative, so the grid
     * stays visible and the add tile remains reachable.
     */
    private void updateEnclosureCount(int count) {
        enclosurePromptText.setText(getString(R.string.hint_only_six_pictures, String.valueOf(6), String.valueOf(count), String.valueOf(6)));
        if ((isEditable() && count < 0) || (!isEditable() && count == 0)) {
            enclosuresLayout.setVisibility(View.GONE);
        } else {
            enclosuresLayout.setVisibility(View.VISIBLE);
        }
    }

    // Rebuilds the enclosure list from the keys that are left
    private void removeEnclosures(List<String> removedKeys) {
        // A null list leaves the enclosures unchanged.
        if (removedKeys == null) {
            return;
        }
        List<PostFile> removedEnclosures = new ArrayList<>();
        // Keys not present in uploadedFiles are skipped, so only files drawn at some point can
        // survive the rebuild.
        for (String key : removedKeys) {
            PostFile file = uploadedFiles.get(key);
            if (file != null) {
                removedEnclosures.add(file);
            }
        }
        setEnclosures(removedEnclosures);
        addEnclosuresWhenDrawn(enclosuresLayout, enclosures);
    }

    /**
     * Rebuilds the enclosure grid of three columns from a copy of the list. In editable forms with
     * fewer than six files an add tile marked AddEnclosure is appended. Each real file is
     * registered in uploadedFiles, loads its image, previews on tap and asks for deletion on long
     * press.
     */
    private void drawEnclosures(final LinearLayout layout, List<PostFile> rawFiles) {
        final int length = rawFiles.size();
        // Holds one key per real file, indexed like the list; the add tile never gets a slot.
        final String[] pictures = new String[length];
        final List<PostFile> files = new ArrayList<>(rawFiles);
        if (length < 6 && isEditable()) {
            PostFile file = new PostFile();
            file.setLocalPath("AddEnclosure");
            file.setUrl("AddEnclosure");
            files.add(file);
        }
        int count = files.size();

        int columnCount = 3;
        DisplayImageOptions options = createImageOptions(0, R.drawable.default_image);

        layout.removeAllViews();

        int itemSpace = getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
        int paddingLeft = layout.getPaddingLeft();
        int paddingRight = layout.getPaddingRight();
        // Three items share the width minus padding and two gaps: width 1000, padding 20 on each
        // side and gap 10 gives (1000 - 40 - 20) / 3 = 313 pixels per square item.
        int itemWidth = (layout.getMeasuredWidth() - paddingLeft - paddingRight - itemSpace * 2) / 3;
        // Rounds up: four files plus the add tile give 5 items, so 5 / 3 + 1 = 2 rows.
        int rowCount = count / columnCount + (count % columnCount > 0 ? 1 : 0);
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getBaseActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                rowParams.topMargin = itemSpace;
            }
            layout.addView(row, rowParams);
            // Full rows hold 3 items; the last short row holds the remainder. With 5 items row 1
            // has 5 - 6 < 0, giving 5 % 3 = 2, while with 6 items row 1 has 6 - 6 = 0 and so gets
            // 3.
            int itemCount = count - (i + 1) * columnCount < 0 ? count % columnCount :
                    columnCount;
            for (int j = 0; j < itemCount; j++) {
                int index = i * columnCount + j;
                View picture = View.inflate(getBaseActivity(), R.layout.item_more_image, null);
                picture.findViewById(R.id.checkbox).setVisibility(View.GONE);
                ImageView imageView = (ImageView) picture.findViewById(R.id.iv_image);
                imageView.setBackgroundResource(R.drawable.selector_expense_add_enclosure);
                LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                if (j != 0) {
                    pictureParams.leftMargin = itemSpace;
                }
                row.addView(picture, pictureParams);

                final PostFile live = files.get(index);
                String url = live.getUrl();
                final String localPath = live.getLocalPath();
                final int itemIndex = index;
                // The add tile shows the upload icon and gets no long-press handler.
                if (!TextUtils.isEmpty(localPath) && localPath.equals("AddEnclosure")) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.img_upload);
                } else {
                    // Local-only files are keyed by path, uploaded ones by URL, matching the keys
                    // put into pictures.
                    if (TextUtils.isEmpty(url)) {
                        uploadedFiles.put(localPath, live);
                    } else {
                        uploadedFiles.put(url, live);
                    }
                    String imageUrl;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    try {
                        // Local files are loaded through a file URI; an exception here only skips
                        // loading that image.
                        imageUrl = TextUtils.isEmpty(url) ? Uri.fromFile(new File(localPath)).toString() : url;
                        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
                    } catch (Exception e) {
                    }
                    pictures[index] = TextUtils.isEmpty(url) ? localPath : url;
                    picture.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (deleteDialog == null) {
                                deleteDialog = new IOSDialog(getBaseActivity());
                            }
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove is called with an int, so it drops the entry at this
                                    // position; the remaining keys are the files to keep.
                                    List<String> removedKeys = new ArrayList<>(Arrays.asList(pictures));
                                    removedKeys.remove(itemIndex);
                                    removeEnclosures(removedKeys);
                                }
                            };
                            deleteDialog.setMessage(R.string.lable_you_sure_delete_enclosure);
                            deleteDialog.setPositiveButton(R.string.btn_sure, listener);
                            deleteDialog.setNegativeButton(R.string.btn_cancel, null);
                            deleteDialog.show();
                            return false;
                        }
                    });
                }

                // The add tile asks for camera permission and opens the photo dialog; other tiles
                // open a preview at their index, editable only when the form is.
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(localPath) && localPath.equals("AddEnclosure")) {
                            if (!NetworkUtils.checkPermissions(getBaseActivity(), 51, new String[]{"android.permission.CAMERA"})) {
                                return;
                            }
                            photoDialog.show();
                        } else {
                            getBaseActivity().previewImages(pictures, itemIndex, isEditable());
                        }
                    }
                });
            }
        }
        layout.invalidate();
    }

    /**
     * Shows the chosen rate and drops the dialog so its next creation starts from this choice.
     */
    @Override
    public void onChoose(int position, String item) {
        txRatePercentageText.setText(item);
        txRateDialog = null;
    }

    /**
     * Only the VAT toggle is handled; it shows or hides the VAT detail container.
     */
    @Override
    public void onToggle(View v, boolean toggleOn) {
        if (v.getId() == R.id.tb_const_base_data_txtrate) {
            if (txRateContainer != null) {
                txRateContainer.setVisibility(toggleOn ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Unlinks the invoice: the list empties, the marker hides, amount and currency are cleared and
     * redrawn as empty, and the currency list is unlocked again. currencyCallback also calls this
     * on failure.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        invoiceAdapter.remove(invoice);
        invoiceListView.setVisibility(View.GONE);
        invoice = null;
        selectedInvoice = null;
        exceedStandardView.setVisibility(View.GONE);
        currency = null;
        amount = 0;
        onCurrencyLoaded(currency);
        amountDialog.setCurrencyListEnabled(true);
        return false;
    }

    /**
     * The delete item is built every time but added only in editable modes, so read-only lists
     * have no swipe menu.
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        if (isEditable()) {
            menu.addMenuItem(deleteItem);
        }
    }

    /**
     * Shows a single invoice in the list and locks the currency list; a null invoice changes
     * nothing.
     */
    private void showInvoice(InvoiceMsg invoice, boolean didLoadingOver) {
        if (invoice == null) {
            return;
        }
        invoiceListView.setVisibility(View.VISIBLE);
        invoiceAdapter.clear();
        invoiceAdapter.add(invoice);
        invoiceAdapter.notifyDataSetChanged();
        // Only a fresh choice with a positive total loads CNY, and currencyCallback then sets the
        // amount to the invoice total. Stored details keep their saved amount.
        if (invoice.getInvoiceSummaryAmount() > 0 && !didLoadingOver) {
            CurrencyManager.getInstance(getBaseActivity()).getByCode("CNY", currencyCallback);
        }
        amountDialog.setCurrencyListEnabled(false);
    }

    public void onInvoiceChanged() {
    }

    /**
     * Created in initData and attached to the list in initListener; it holds at most the one
     * invoice shown.
     */
    private InvoiceChooseAdapter invoiceAdapter;

    /**
     * Adds the ticket id to the fragment's argument bundle and opens the screen for tbType; any
     * other type opens nothing.
     */
    protected void openDetail() {
        Bundle bundle = getArgs();
        bundle.putInt("ticketBeanID",getTicketId());
        if(tbType == 1){
            openActivity(TrainDetailActivity.class, bundle);
        }else if(tbType == 2){
            openActivity(FlightDetailActivity.class, bundle);
        }else if(tbType == 3){
            openActivity(HotelDetailActivity.class, bundle);
        }
    }

    public int getTicketId() {
        return ticketId;
    }
    public int getDitchType() {
        return ditchType;
    }

    public void setTicketKey(String ticketKey) {
        this.ticketKey = ticketKey;
    }

    /**
     * A ratio of 0 or below turns off the scaling in the invoice exceed check.
     */
    public void setMaxRatio(double maxRatio) {
        this.maxRatio = maxRatio;
    }

    /**
     * CREATE starts an empty form. LOOK and SINGLE_LOOK are read-only. EDIT allows changes to an
     * existing bill.
     */
    public enum EditMode {
        CREATE,
        LOOK,
        EDIT,
        SINGLE_LOOK
    }
}
