/*
 * Converts invoice data and holds the integer codes used by expense, approval and travel records.
 * Each nested enum pairs its constants with codes, and in some enums the codes do not follow
 * declaration order, so values are exchanged through getCode. getDataSourceIconResId maps a source
 * code to a drawable. toInvoiceDetail copies an InvoiceMsg field by field into a new
 * InvoiceDetail, turning numeric amounts into text and the category text into an int, then
 * rebuilds each product line as a ProductDetail.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.converter;

import android.text.TextUtils;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceProductDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public class InvoiceMapper {

    public static enum ExpenseType{

        /**
         * Declaration order differs from the codes: ADVANCE_REPAYMENT has ordinal 4 but code 2,
         * and DAILY_EXPENSES_APPLICATION has ordinal 2 but code 5, so ordinal() cannot stand in
         * for getCode().
         */
        TRAVEL_APPLICATION(   0), //出差申请
        CASH_ADVANCE         (1), //领现申请
        DAILY_EXPENSES_APPLICATION (5), //日常费用申请
        TRAVEL_EXPENSES_CLAIM(3), //出差报销
        ADVANCE_REPAYMENT    (2), //领现还款
        DAILY_EXPENSES_CLAIM (4), //日常费用报销
        CASH_REPAYMENT(6),//现金还款
        DAILY_TRAVEL(7);//日常行程

        private int code;

        ExpenseType(int code) {
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }


    public static enum OperationType {
        CREATE(1),
        QUERY(2),
        APPROVE(3);
        private int code;

        OperationType(int code){
            this.code = code;
        }
    }

    public static enum FormOperation{
        CREATE(1),
        QUERY(2),
        APPROVE(3);
        private int code;

        FormOperation(int code){
            this.code = code;
        }
    }

    public enum ApproveResult { UNAPPROVE(0), APPROVE(1);

        private int code;

        ApproveResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static enum ApproveAction{
        PASS (1), REJECT  (2), PASSTO  (3);

        private int code;

        ApproveAction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    //行程业务状态
    public static enum TravelStatus {
        UNSUBMIT(0), //未提交审核
        WAITAPPROVE(1), //审核中
        APPROVE(2), //审核通过
        FINISHTRAVEL(3); //出行结束

        private int code;

        TravelStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static enum ApplyType {
        CREATE(0), APPLY(1), OTHER(2);
        private int code;

        ApplyType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static enum FlagType{
        FLAG_ONE (1), FLAG_TWO (2);

        private int code;

        FlagType(int code) {
            this.code = code;
        }
    }

    public static enum TravelVendor {
        /**
         * CTRIP and DD carry codes 1 and 2, the same values that getDataSourceIconResId maps to
         * icons; code 3 gets no icon there.
         */
        CTRIP(1), DD(2), OTHER(3);
        private int code;

        TravelVendor(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    //行程类别
    public static enum TravelType {
        /**
         * TRAIN is declared last but has the lowest code, 1, while FLIGHT has ordinal 0 and code
         * 2.
         */
        FLIGHT(2),
        HOTEL(3),
        TRAIN(1),
        ;

        private int code;

        TravelType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    public static class ResourceIdsB{
        public static final int[] ids=new int[]{
                271,
                287,
                303,
                319,
                335,
                351,
        };
    }

    public static class ResourceIdsC{
        public static final int[] ids=new int[]{
                31,
                79,
                95,
                111,
        };
    }

    public static class ResourceIdsD{
        public static final int[] ids=new int[]{
                2591,
                2607,
                2623,
                2639,
        };
    }

    public static class ResourceIdsA{
        public static final int[] ids=new int[]{
                431,
                463,
                479,
                495,
                511,
        };
    }




    /**
     * 根据数据来源获取图标
     * @param dataSource 数据来源编码
     * @return 图标资源 id，其他来源为 0
     */
    public static int getDataSourceIconResId(int dataSource) {

        // 0 is never a valid Android resource id, so callers can test for it before setting an
        // image.
        int resourceId = 0;
        switch (dataSource){
            case 1:
                resourceId = R.drawable.z_resource_xc;
                break;
            case 2:
                resourceId = R.drawable.z_resource_dd;
                break;
            default:
                break;
        }
        return resourceId;

    }





    /**
     * invoiceMsg must not be null, because its getters are called straight away; the result is
     * always a new object with a non-null product list.
     */
    public static InvoiceDetail toInvoiceDetail (InvoiceMsg invoiceMsg){
        InvoiceDetail invoiceDetail = new InvoiceDetail();
        invoiceDetail.setInvoiceCode(invoiceMsg.getInvoiceCode());
        invoiceDetail.setInvoiceNo(invoiceMsg.getInvoiceNo());
        invoiceDetail.setvCode(invoiceMsg.getvCode());
        String sCategory = invoiceMsg.getInvoiceCategory();
        // Null or empty text becomes 0. Any other text goes to Integer.valueOf, so "04" gives 4,
        // while "A1" or " 4" throws NumberFormatException out of this method.
        int invoiceCategory = TextUtils.isEmpty(sCategory) ? 0 : Integer.valueOf(sCategory);
        invoiceDetail.setInvoiceCategory(invoiceCategory);
        Double sumAmount = invoiceMsg.getInvoiceSummaryAmount();
        // Amounts go through String.valueOf only when they are present, so 1234.5 becomes
        // "1234.5", 100.0 becomes "100.0" and 12000000.0 becomes "1.2E7". Without the null check,
        // a missing amount would become the text "null".
        invoiceDetail.setInvoiceSummaryAmount(sumAmount != null ? String.valueOf(sumAmount) : null);
        Double invoiceAmount = invoiceMsg.getInvoiceAmount();
        invoiceDetail.setInvoiceAmount(invoiceAmount != null ? String.valueOf(invoiceAmount) : null);
        Double taxAmount = invoiceMsg.getTaxAmount();
        invoiceDetail.setTaxAmount(taxAmount != null ? String.valueOf(taxAmount) : null);
        // Tax rate and invoice date are copied unchanged, unlike the three amounts above.
        invoiceDetail.setTaxRate(invoiceMsg.getTaxRate());
        invoiceDetail.setInvoiceDate(invoiceMsg.getInvoiceDate());
        // Buyer getters map to the buyer company fields, the saler getters map to the seller
        // company fields, and the attachment becomes the file path.
        invoiceDetail.setBuyerCompanyName(invoiceMsg.getBuyerName());
        invoiceDetail.setBuyerCompanyTaxCode(invoiceMsg.getBuyerTaxCode());
        invoiceDetail.setBuyerAddressPhone(invoiceMsg.getBuyerAddressPhone());
        invoiceDetail.setBuyerAccountBank(invoiceMsg.getBuyerAccountBank());
        invoiceDetail.setSellerCompanyName(invoiceMsg.getSalerName());
        invoiceDetail.setSellerCompanyAddressPhone(invoiceMsg.getSalerAddressPhone());
        invoiceDetail.setSellerCompanyTaxCode(invoiceMsg.getSalerTaxCode());
        invoiceDetail.setSellerAccountBank(invoiceMsg.getSalerAccountBank());
        invoiceDetail.setFilePath(invoiceMsg.getAttachement());

        List<InvoiceProductDetail> invoiceProductDetailList = invoiceMsg.getInvoiceProductDtos();
        // Starts empty, so a null or empty source list still gives an empty, non-null product list
        // on the result.
        List<ProductDetail> productDetails = new ArrayList<>();
        if(invoiceProductDetailList != null && invoiceProductDetailList.size() > 0){
            // Products are copied in source order. Only the amount is turned into text, with the
            // same null rule as the invoice amounts; name, unit, count, price, tax amount and tax
            // rate are copied as they are.
            for(InvoiceProductDetail product : invoiceProductDetailList){
                ProductDetail detail = new ProductDetail();
                detail.setProductName(product.getName());
                detail.setProductUnit(product.getUnit());
                detail.setProductCount(product.getQuantity());
                detail.setProductPrice(product.getPrice());
                Double amount = product.getAmount();
                detail.setProductAmount(amount != null ? String.valueOf(amount) : null);
                detail.setProductTaxAmount(product.getTaxAmount());
                detail.setProductTaxRate(product.getTaxRate());
                productDetails.add(detail);
            }
        }

        invoiceDetail.setProductDetailList(productDetails);
        return invoiceDetail;
    }


}
