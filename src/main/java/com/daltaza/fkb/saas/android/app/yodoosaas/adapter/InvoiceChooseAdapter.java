/*
 * Binds invoice summaries into the rows of a list hosted by a BaseActivity. Each row shows the
 * invoice number, seller, tax rate, tax amount, total, a validity label and the attached receipt.
 * An image attachment is drawn into the row through the activity's loadPhotos, while a PDF
 * attachment shows an icon that opens EnclosurePreviewActivity. isPdf chooses between the two by
 * looking at the attachment path.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.EnclosurePreviewActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;

import java.util.ArrayList;
import java.util.List;

public class InvoiceChooseAdapter extends ArrayAdapter<InvoiceMsg> {

    private static class ViewHolder {
        private TextView okLabel;
        private TextView invoiceNo;
        private TextView seller;
        private TextView taxRate;
        private TextView taxAmount;
        private TextView countAmount;
        private LinearLayout errorLayout;
        private LinearLayout photoLayout; // 发票小票
        private ImageView pdfIcon; //pdf图标
    }

    /**
     * Needed for inflation, the screen width, photo loading and starting the preview activity.
     */
    private BaseActivity activity;

    public InvoiceChooseAdapter(BaseActivity activity) {
        super(activity, 1);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(activity, R.layout.fragment_invoice_choose_adapter, null);
            holder = new ViewHolder();
            holder.invoiceNo = (TextView) convertView.findViewById(R.id.tv_choose_invoice_no);
            holder.okLabel = (TextView) convertView.findViewById(R.id.tv_invoice_choose_ok);
            holder.seller = (TextView) convertView.findViewById(R.id.tv_invoice_choose_seller);
            holder.taxAmount = (TextView) convertView.findViewById(R.id.tv_invoice_choose_taxamount);
            holder.taxRate = (TextView) convertView.findViewById(R.id.tv_invoice_choose_taxrate);
            holder.countAmount = (TextView) convertView.findViewById(R.id.tv_invoice_choose_count_amount);
            holder.errorLayout = (LinearLayout) convertView
                    .findViewById(R.id.lay_invoice_brief_choose_error);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.lay_invoice_photo);
            holder.pdfIcon = (ImageView) convertView.findViewById(R.id.img_invoice_pdf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InvoiceMsg invoiceMsg = getItem(position);
        holder.invoiceNo.setText(invoiceMsg.getInvoiceNo());
        int status = invoiceMsg.getValidState();
        // The validity label appears only when the valid state equals 1.
        holder.okLabel.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        holder.seller.setText(invoiceMsg.getSalerName());
        Double taxAmount = invoiceMsg.getTaxAmount();
        // Concatenating a null Double gives the text null, so a missing tax amount is shown as a
        // dash, while 13.0 is shown as 13.0.
        if ("null".equals(taxAmount + "")) {
            holder.taxAmount.setText("-");
        } else {
            holder.taxAmount.setText(String.valueOf(taxAmount));
        }
        String taxRate = invoiceMsg.getTaxRate();
        // A null or empty rate is shown as an empty string, which also clears any value left in a
        // recycled row.
        holder.taxRate.setText(TextUtils.isEmpty(taxRate) ? "" : taxRate);
        holder.countAmount.setText(String.valueOf(invoiceMsg.getInvoiceSummaryAmount()));
        final String attachment = invoiceMsg.getAttachement();

        // With no attachment both views are hidden, so a recycled row does not keep what it
        // last showed.
        if (!TextUtils.isEmpty(attachment)) {

            // The PDF icon and the image preview exclude each other, and each branch sets both
            // views.
            if (isPdf(attachment)) {
                holder.photoLayout.setVisibility(View.GONE);
                holder.pdfIcon.setVisibility(View.VISIBLE);

            } else {
                holder.pdfIcon.setVisibility(View.GONE);
                holder.photoLayout.setVisibility(View.VISIBLE);
                List<String> urls = new ArrayList<String>();
                urls.add(attachment);
                // The image width is the screen width minus the photo layout's left and right
                // padding; for example, 1080 - 24 - 24 = 1032 px.
                int width = this.activity.screenWidth
                        - holder.photoLayout.getPaddingLeft()
                        - holder.photoLayout.getPaddingRight();// 小票宽度
                activity.loadPhotos(urls, holder.photoLayout, width, false);
            }
        } else {
            holder.photoLayout.setVisibility(View.GONE);
            holder.pdfIcon.setVisibility(View.GONE);
        }

        // Set on every bind, even when the icon is hidden, so it always opens this row's own
        // attachment.
        holder.pdfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("enclosure", attachment);
                activity.openActivity(EnclosurePreviewActivity.class, bundle);
            }
        });
        // invoice error content part
        holder.errorLayout.setVisibility(View.GONE);
        // The error area is hidden on every row.
        return convertView;
    }

    /**
     * Drops everything from the first ? and then compares the rest, ignoring case, with .PDF. For
     * example, a/bill.pdf?t=1 becomes a/bill.pdf and counts as a PDF, while bill.png does not. A
     * null attachment would fail at toUpperCase; getView avoids this by calling the method only
     * for non-empty values.
     */
    private boolean isPdf(String attachment) {
        //去除请求参数，保留文件名和后缀
        if (!TextUtils.isEmpty(attachment) && attachment.indexOf("?") != -1) {
            attachment = attachment.substring(0, attachment.indexOf("?"));
        }
        //判断后缀
        return attachment.toUpperCase().endsWith(".PDF");
    }
}
