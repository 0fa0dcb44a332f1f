/*
 * Binds each cash advance to a row that shows its currency code, its formatted amount and the
 * per-item amount text, and loads the currency logo asynchronously. Rows are reused through a view
 * holder. Because the currency lookup and the image load finish later, the holder records which
 * advance it currently shows, so a late answer for an earlier item is dropped.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CurrencyManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

/**
 * 预支金额列表用
 */
public class AdvanceAmountAdapter extends ArrayAdapter<CashAdvance> {

    public AdvanceAmountAdapter(Context context) {
        // getView inflates item_advance_amount itself, so this method does not use the resource id
        // passed here.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvanceAmountViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_advance_amount, null);
            holder = new AdvanceAmountViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.itemAmountText = (TextView) convertView.findViewById(R.id.tv_item_advance_amount);
            convertView.setTag(holder);
        } else {
            holder = (AdvanceAmountViewHolder) convertView.getTag();
        }
        final AdvanceAmountViewHolder viewHolder = holder;
        final CashAdvance cashAdvance = getItem(position);
        // Recording the bound item before the async lookup lets onCurrency tell whether this
        // reused view has since been given another advance.
        viewHolder.boundItem = cashAdvance;
        // Stops any image still loading for a previous advance and blanks the icon, so a reused
        // row does not show the old logo while the lookup runs.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.iconView);
        viewHolder.iconView.setImageDrawable(null);
        CurrencyManager currencyManager = CurrencyManager.getInstance(getContext());
        // The icon is set only when the lookup succeeds. On failure the icon is left empty.
        currencyManager.getByCode(cashAdvance.getCurrency(), new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                onCurrency((Currency) object);
            }

            public void onCurrency(Currency currency) {
                // Example: the row is scrolled and rebound to advance B before A's currency
                // arrives; boundItem is then B, so A's logo is not shown.
                if (viewHolder.boundItem != cashAdvance) {
                    return;
                }
                ImageLoader.getInstance().displayImage(currency.getLogo(), viewHolder.iconView, displayOptions);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
        holder.cnyText.setText(cashAdvance.getCurrency());
        holder.amountText.setText(CommonConstants.moneyFormat.format(cashAdvance.getAmount()));
        // tempAmount goes through the same moneyFormat and is then placed into the
        // advance_item_amount format string.
        String unit = String.format(getContext().getString(R.string.advance_item_amount),
                CommonConstants.moneyFormat.format(cashAdvance.getTempAmount()));
        holder.itemAmountText.setText(unit);
        return convertView;
    }

    /**
     * Used for every row's logo load: RGB_565 bitmaps, cached both in memory and on disc.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true)
            .build();

    static class AdvanceAmountViewHolder {
        CashAdvance boundItem;
        ImageView iconView;
        TextView cnyText;
        TextView amountText;
        TextView itemAmountText;
    }
}
