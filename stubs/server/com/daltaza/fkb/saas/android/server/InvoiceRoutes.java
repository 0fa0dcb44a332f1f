// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the SaaS server stand-in: the invoice folder. An invoice is an "invoices"
 * row with the fields of the app's InvoiceMsg and its owner (userId); the expense records link one
 * by "invoiceId" (ExpenseRoutes shows it as the record's invoiceDto). The folder is added to by the
 * QR code printed on a Chinese VAT invoice ("01,type,code,number,amount,yyyyMMdd,check code,..."),
 * which carries the code, number, kind, amount and date, nothing of the parties. A company has the
 * folder once the ADMIN PATH admin/invoice/open ("phone": a user of it) set its resource flag
 * Sys_Resource_Invoice_Check.
 */
public class InvoiceRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004, EXISTS = 1005, IN_USE = 1006;

    @Override
    public void register(SaasServer server) {
        server.route("invoice/addInvoice", c -> {
            int userId = c.user().get("id").getAsInt();
            String[] fields = c.required("qrCode").split(",");
            if (fields.length < 6 || !fields[2].matches("\\d{10,12}") || !fields[3].matches("\\d{8}")
                    || !fields[4].matches("\\d+(\\.\\d+)?") || !fields[5].matches("\\d{8}")) {
                throw c.fail(NOT_FOUND, "This is not the code of an invoice");
            }
            for (JsonObject own : c.store().findAll("invoices", "userId", userId)) {
                if (fields[2].equals(own.get("invoiceCode").getAsString()) && fields[3].equals(own.get("invoiceNo").getAsString())) {
                    throw c.fail(EXISTS, "This invoice is in your folder already");
                }
            }
            JsonObject invoice = new JsonObject();
            invoice.addProperty("userId", userId);
            invoice.addProperty("invoiceCategory", fields[1]);
            invoice.addProperty("invoiceCode", fields[2]);
            invoice.addProperty("invoiceNo", fields[3]);
            invoice.addProperty("invoiceAmount", Double.parseDouble(fields[4]));
            invoice.addProperty("invoiceSummaryAmount", Double.parseDouble(fields[4]));
            invoice.addProperty("invoiceDate", fields[5].substring(0, 4) + "-" + fields[5].substring(4, 6) + "-" + fields[5].substring(6));
            if (fields.length > 6 && fields[6].length() >= 6) {
                invoice.addProperty("vCode", fields[6].substring(fields[6].length() - 6));
            }
            invoice.add("invoiceProductDtos", new JsonArray());
            return c.store().insert("invoices", invoice).get("id");
        });
        server.route("invoice/invoiceList", c -> {
            List<JsonObject> own = c.store().findAll("invoices", "userId", c.user().get("id").getAsInt());
            int size = Math.max(1, c.integer("pageSize", 20));
            int from = Math.min(own.size(), (Math.max(1, c.integer("page", 1)) - 1) * size);
            JsonObject page = new JsonObject();
            page.add("list", SaasServer.GSON.toJsonTree(own.subList(from, Math.min(own.size(), from + size))));
            page.addProperty("total", own.size());
            return page;
        });
        server.route("invoice/queryInvoiceDetaiByid", c -> {
            JsonObject invoice = invoice(c);
            JsonObject owner = c.store().find("users", "id", invoice.get("userId").getAsInt());
            if (owner == null || owner.get("orgId").getAsInt() != c.user().get("orgId").getAsInt()) {
                throw c.fail(NOT_FOUND, "No such invoice");
            }
            return invoice;
        });
        server.route("invoice/deleteInvoiceById", c -> {
            JsonObject invoice = invoice(c);
            if (invoice.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
                throw c.fail(NOT_FOUND, "No such invoice");
            }
            if (!c.store().findAll("basebills", "invoiceId", invoice.get("id").getAsInt()).isEmpty()) {
                throw c.fail(IN_USE, "An expense record holds this invoice");
            }
            c.store().remove("invoices", invoice);
            return "";
        });
        server.route("admin/invoice/open", c -> {
            JsonObject user = c.store().find("users", "mobile", c.required("phone"));
            JsonObject org = user == null ? null : c.store().find("orgs", "id", user.get("orgId").getAsInt());
            if (org == null) {
                throw c.fail(NOT_FOUND, "No company of this user");
            }
            org.getAsJsonObject("resourceMap").addProperty("Sys_Resource_Invoice_Check", true);
            return "";
        });
    }

    private static JsonObject invoice(SaasServer.Call c) {
        JsonObject invoice = c.store().find("invoices", "id", c.required("invoiceId"));
        if (invoice == null) {
            throw c.fail(NOT_FOUND, "No such invoice");
        }
        return invoice;
    }
}
