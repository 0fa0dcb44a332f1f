/*
 * Builds a read-only invoice screen from one JSON string. initViews parses the "invoiceItem" extra
 * once and writes one "label: value" line for each FIELDS entry, pairing it with LABELS by index.
 * It then formats each goods entry with a single format string and hides the goods view and the
 * file button when they have nothing to show. The file path kept during parsing is what onClick
 * later hands to EnclosurePreviewActivity, so the button is visible only when initViews found a
 * path.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invoice's details: the InvoiceDetail JSON of the "invoiceItem" extra (made by
 * InvoiceMapper.toInvoiceDetail), one line per field, its goods, and its picture or PDF.
 */
public class InvoiceMsgActivity extends BaseActivity {
    /** The InvoiceDetail fields shown, and their labels. */
    private static final String[] FIELDS = {"invoiceCode", "invoiceNo", "invoiceDate", "invoiceAmount", "taxRate",
            "taxAmount", "invoiceSummaryAmount", "buyerCompanyName", "buyerCompanyTaxCode", "sellerCompanyName",
            "sellerCompanyTaxCode"};
    /**
     * Must match FIELDS in length and order, since initViews reads LABELS[i] for FIELDS[i]. A
     * shorter array throws and a reordered one puts values under the wrong labels.
     */
    private static final int[] LABELS = {R.string.lable_invoice_code, R.string.lable_invoice_no, R.string.lable_invoice_date,
            R.string.lable_invoice_amount, R.string.lable_invoice_tax_rate, R.string.lable_invoice_tax_amount,
            R.string.lable_invoice_invoiceSummaryAmount, R.string.lable_invoice_buyer, R.string.lable_invoice_buyer_tax_code,
            R.string.lable_invoice_seller, R.string.lable_invoice_seller_tax_code};

    @FieldIndex(index = R.id.tv_invoice_detail)
    private TextView detailView;
    @FieldIndex(index = R.id.tv_invoice_goods)
    private TextView goodsView;
    @FieldIndex(index = R.id.btn_invoice_file)
    private View fileButton;

    /** The invoice's picture or PDF, if any. */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_msg);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_invoice_detail);
        setBackText(R.string.back);
        try {
            JSONObject invoice = new JSONObject(getIntentBundle().getString("invoiceItem"));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < FIELDS.length; i++) {
                // optString returns "" for a missing field, so every label still gets its line,
                // just with nothing after the colon.
                text.append(getString(LABELS[i])).append(": ").append(invoice.optString(FIELDS[i])).append('\n');
            }
            // trim drops the last newline so the view does not end with a blank line.
            detailView.setText(text.toString().trim());
            JSONArray goods = invoice.optJSONArray("productDetailList");
            StringBuilder lines = new StringBuilder();
            // A missing "productDetailList" leaves goods null, and the check in the loop condition
            // then gives zero passes and empty text.
            for (int i = 0; goods != null && i < goods.length(); i++) {
                JSONObject line = goods.getJSONObject(i);
                lines.append(getString(R.string.lable_invoice_goods_line, line.optString("productName"), line.optString("productCount"),
                        line.optString("productUnit"), line.optString("productPrice"), line.optString("productAmount"),
                        line.optString("productTaxRate"), line.optString("productTaxAmount"))).append('\n');
            }
            goodsView.setText(lines.toString().trim());
            // No goods means an empty builder, so the whole goods view is removed from the layout.
            goodsView.setVisibility(lines.length() > 0 ? View.VISIBLE : View.GONE);
            // The null fallback makes a missing key give null. The isEmpty check below hides the
            // button for both null and "".
            filePath = invoice.optString("filePath", null);
            fileButton.setVisibility(TextUtils.isEmpty(filePath) ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            // A failure here, such as a goods entry that is not an object, keeps whatever views
            // were already set and leaves the later ones at their layout defaults.
            e.printStackTrace();
        }
    }

    /** The invoice's file button: shows its picture or PDF. */
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("enclosure", filePath);
        openActivity(EnclosurePreviewActivity.class, bundle);
    }
}
