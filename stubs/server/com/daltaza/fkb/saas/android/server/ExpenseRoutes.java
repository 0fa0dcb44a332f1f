// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the SaaS server stand-in: expense records and the lists the expense
 * and bill forms pick from. A record ("basebills" row) keeps every field the form sent, with its
 * owner, status (0 not yet claimed, 1 in a claim, see {@link #markClaimed}) and creation time.
 * Suppliers and departments belong to a company; bank cards and addresses to a user. The
 * server's reference tables (currencies, cities, dictionaries, and the expense standards every
 * company starts with) are laid down once, when the server starts ({@link #seedReference}).
 */
public class ExpenseRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004;
    /** Category codes 1-23 (CostCateManager.CostType) with their names, unit and standard in CNY. */
    private static final Object[][] CATEGORIES = {
            {"City traffic", "a trip", 100}, {"Outside traffic", "a trip", 1500}, {"Hotel", "a night", 300},
            {"Mobile phone", "a month", 200}, {"Business entertainment", "a person", 300},
            {"Transportation allowance", "a month", 300}, {"Mission allowance", "a day", 100},
            {"Team building", "a person", 200}, {"External labour service", "", 2000},
            {"Working meal allowance", "a meal", 25}, {"Office expenses", "an article", 500},
            {"Vehicle insurance", "", 6000}, {"Vehicle use", "", 1000}, {"Vehicle maintenance", "", 2000},
            {"Rent", "a month", 3000}, {"Conference", "", 5000}, {"Gift", "an article", 200},
            {"Training", "", 3000}, {"Car rental", "a day", 300}, {"Private car for company use", "a km", 2},
            {"Physical examination", "a person", 800}, {"Oil-card recharge", "", 1000}, {"Other expenses", "", 500},
    };

    @Override
    public void register(SaasServer server) {
        seedReference(server.store);
        server.route("basebills/bookStandard", c -> {
            c.user();
            return c.store().rows("standards");
        });
        server.route("basebills/createBasebils", c -> {
            JsonObject user = c.user();
            JsonArray created = new JsonArray();
            for (JsonElement item : c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray()) {
                JsonObject row = checked(c, item.getAsJsonObject().deepCopy());
                row.addProperty("userId", user.get("id").getAsInt());
                row.addProperty("status", 0);
                row.addProperty("createdOn", System.currentTimeMillis());
                row.remove("id");
                created.add(listItem(c.store(), c.store().insert("basebills", row)));
            }
            if (created.size() == 0) {
                throw c.fail(NOT_FOUND, "No expense record sent");
            }
            return created;
        });
        server.route("basebills/updateBasebills", c -> {
            JsonObject row = ownRecord(c, c.str("id"));
            if (status(c.store(), row) != 0) {
                throw c.fail(NOT_FOUND, "This expense record is in a claim and can no longer change");
            }
            JsonObject sent = checked(c, c.json().deepCopy());
            for (String key : new String[]{"id", "userId", "status", "createdOn"}) {
                sent.remove(key);
            }
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                row.add(field.getKey(), field.getValue());
            }
            return listItem(c.store(), row);
        });
        server.route("basebills/basebillsList", c -> {
            int userId = c.user().get("id").getAsInt();
            int status = c.integer("status", 0);
            long before = Long.parseLong(c.str("startTime") == null ? "0" : c.str("startTime"));
            String month = c.str("month");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.store().findAll("basebills", "userId", userId)) {
                long date = startDate(row);
                if (status(c.store(), row) == status && (before <= 0 || date < before)
                        && (month == null || month.isEmpty() || month.equals(new SimpleDateFormat("yyyyMM").format(new Date(date))))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingLong(ExpenseRoutes::startDate).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject row : rows.subList(0, Math.min(rows.size(), c.integer("pageSize", 20)))) {
                page.add(listItem(c.store(), row));
            }
            return page;
        });
        server.route("basebills/queryBasebills", c -> detail(c, ownRecord(c, c.str("bookId"))));
        server.route("basebills/detail/queryCopyBasebills", c -> detail(c, ownRecord(c, c.str("bookId"))));
        server.route("basebills/deleteBasebills", c -> {
            JsonObject row = ownRecord(c, c.str("bookId"));
            if (status(c.store(), row) != 0) {
                throw c.fail(NOT_FOUND, "This expense record is in a claim and cannot be deleted");
            }
            c.store().remove("basebills", row);
            return "";
        });
        server.route("bills/findByBillTripId", c -> {
            JsonArray items = new JsonArray();
            for (JsonObject row : c.store().findAll("basebills", "userId", c.user().get("id").getAsInt())) {
                if (row.has("tempTravelid") && c.required("billTripId").equals(row.get("tempTravelid").getAsString())) {
                    items.add(listItem(c.store(), row));
                }
            }
            return items;
        });

        server.route("currency/currencyList", c -> c.store().rows("currencies"));
        server.route("datas/queryDatas", c -> c.store().rows("staticData").get(0));
        server.route("paymenttypes/payTypeList", c -> c.store().rows("staticData").get(0).get("paymentType"));
        server.route("applytypes/applytypesList", c -> {
            c.user();
            JsonArray types = new JsonArray();
            types.add(named("encode", 1, "By department"));
            types.add(named("encode", 2, "By project"));
            return types;
        });
        server.route("cities/cityList", c -> {
            String parent = c.str("parentCode");
            List<JsonObject> cities = c.store().findAll("cities", "parentCode", parent == null ? "0" : parent);
            JsonArray out = new JsonArray();
            for (JsonObject city : cities) {
                JsonObject item = new JsonObject();
                item.add("code", city.get("code"));
                item.add("cityName", city.get("name"));
                item.add("categoryLevel", city.get("categoryId"));
                item.add("parentCode", city.get("parentCode"));
                out.add(item);
            }
            return out;
        });
        server.route("travelBook/cityList", c -> {
            JsonObject groups = new JsonObject();
            for (JsonObject city : c.store().rows("cities")) {
                if (!"0".equals(city.get("parentCode").getAsString())) {
                    String head = city.get("spellHead").getAsString();
                    if (!groups.has(head)) {
                        JsonObject group = new JsonObject();
                        group.addProperty("pellHead", head);
                        group.add("list", new JsonArray());
                        groups.add(head, group);
                    }
                    groups.getAsJsonObject(head).getAsJsonArray("list").add(city);
                }
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
                out.add(group.getValue());
            }
            return out;
        });

        server.route("costprojects/costprojectList", c -> {
            c.user();
            JsonArray projects = new JsonArray();
            for (JsonObject standard : c.store().rows("standards")) {
                projects.add(named("id", standard.get("orgBillProjectId").getAsInt(), standard.get("costProject").getAsString()));
            }
            return projects;
        });
        server.route("depts/departmentList", c -> {
            JsonObject user = c.user();
            int orgId = user.get("orgId").getAsInt();
            List<JsonObject> depts = c.store().findAll("depts", "orgId", orgId);
            if (depts.isEmpty()) {
                // A company's first department is the company itself.
                JsonObject org = c.store().find("orgs", "id", orgId);
                JsonObject dept = new JsonObject();
                dept.addProperty("orgId", orgId);
                dept.addProperty("allPath", org != null ? org.get("orgName").getAsString() : "");
                depts.add(c.store().insert("depts", dept));
            }
            return depts;
        });
        server.route("depts/projects", c -> {
            c.user();
            c.required("departmentId");
            JsonArray projects = new JsonArray();
            for (JsonObject standard : c.store().rows("standards")) {
                JsonObject project = named("id", standard.get("orgBillProjectId").getAsInt(), null);
                project.add("projectName", standard.get("costProject"));
                projects.add(project);
            }
            return projects;
        });

        server.route("supplieres", c -> {
            int orgId = c.user().get("orgId").getAsInt();
            if ("GET".equals(c.method)) {
                List<JsonObject> suppliers = c.store().findAll("suppliers", "orgId", orgId);
                suppliers.sort(Comparator.comparingInt(s -> s.get("sort").getAsInt()));
                return suppliers;
            }
            JsonObject supplier = new JsonObject();
            supplier.addProperty("orgId", orgId);
            supplier.addProperty("name", c.required("name"));
            supplier.addProperty("sort", c.integer("sort", 0));
            c.store().insert("suppliers", supplier);
            return "";
        });
        server.route("supplieres/{id}", c -> {
            JsonObject supplier = c.store().find("suppliers", "id", c.params.get("id"));
            if (supplier == null || supplier.get("orgId").getAsInt() != c.user().get("orgId").getAsInt()) {
                throw c.fail(NOT_FOUND, "No such supplier");
            }
            c.store().remove("suppliers", supplier);
            return "";
        });

        server.route("userBank/findUserBanks", c -> c.store().findAll("bankCards", "userId", c.user().get("id").getAsInt()));
        server.route("userBank/findUserBankDft", c -> {
            for (JsonObject card : c.store().findAll("bankCards", "userId", c.user().get("id").getAsInt())) {
                if (card.get("ifDefaultAccountNo").getAsInt() == 1) {
                    return card;
                }
            }
            return null;
        });
        server.route("userBank/addUserBank", c -> {
            int userId = c.user().get("id").getAsInt();
            JsonObject card = new JsonObject();
            card.addProperty("userId", userId);
            card.addProperty("bankName", c.required("bankName"));
            card.addProperty("bankNo", c.required("bankNo"));
            // A user's first card is the default one.
            boolean first = c.store().findAll("bankCards", "userId", userId).isEmpty();
            card.addProperty("ifDefaultAccountNo", first ? 1 : c.integer("ifDefaultAccountNo", 0));
            c.store().insert("bankCards", card);
            if (card.get("ifDefaultAccountNo").getAsInt() == 1) {
                makeDefault(c, card);
            }
            return "";
        });
        server.route("userBank/deleteUserBank", c -> {
            c.store().remove("bankCards", ownCard(c));
            return "";
        });
        server.route("userBank/updateUserBankDefault", c -> {
            makeDefault(c, ownCard(c));
            return "";
        });

        server.route("addresses", c -> {
            int userId = c.user().get("id").getAsInt();
            if ("GET".equals(c.method)) {
                return c.store().findAll("addresses", "userId", userId);
            }
            JsonObject address = new JsonObject();
            address.addProperty("userId", userId);
            c.store().insert("addresses", fillAddress(c, address));
            return "";
        });
        server.route("addresses/{id}", c -> {
            JsonObject address = c.store().find("addresses", "id", c.params.get("id"));
            if (address == null || address.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
                throw c.fail(NOT_FOUND, "No such address");
            }
            if ("DELETE".equals(c.method)) {
                c.store().remove("addresses", address);
            } else {
                fillAddress(c, address);
            }
            return "";
        });
    }

    /**
     * Marks the records as used in a claim (status 1), or free again (0) when the claim is
     * withdrawn or deleted; for the routes of the claims.
     */
    public static void markClaimed(Store store, Iterable<Integer> ids, boolean claimed) {
        for (Integer id : ids) {
            JsonObject row = store.find("basebills", "id", id);
            if (row != null) {
                row.addProperty("status", claimed ? 1 : 0);
            }
        }
    }

    /** 1 while a claim holds the record, else 0. */
    static int status(Store store, JsonObject row) {
        return row.has("status") ? row.get("status").getAsInt() : 0;
    }

    /** A record must have a known category, a positive amount and a known currency. */
    private static JsonObject checked(SaasServer.Call c, JsonObject row) {
        int type = row.has("tempType") ? row.get("tempType").getAsInt() : 0;
        if (type < 1 || type > CATEGORIES.length) {
            throw c.fail(NOT_FOUND, "Missing expense category");
        }
        if (!row.has("amount") || row.get("amount").getAsDouble() <= 0) {
            throw c.fail(NOT_FOUND, "Missing amount");
        }
        if (!row.has("currency") || c.store().find("currencies", "id", row.get("currency").getAsInt()) == null) {
            throw c.fail(NOT_FOUND, "Missing currency");
        }
        return row;
    }

    private static JsonObject ownRecord(SaasServer.Call c, String id) {
        JsonObject row = id == null ? null : c.store().find("basebills", "id", (int) Double.parseDouble(id));
        if (row == null || row.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_FOUND, "No such expense record");
        }
        return row;
    }

    /** The record's own date (under the name its form sends it), else the day it was recorded. */
    static long startDate(JsonObject row) {
        for (String key : new String[]{"startDate", "htCheckInTime", "beDate", "tcConstructionDate", "osDate", "ciInsuranceDate",
                "csServiceEndDate", "hlStartLeaseDate", "gcBuyDate", "chCheckDate", "gcrRechargeDate"}) {
            if (row.has(key) && row.get(key).getAsLong() > 0) {
                return row.get(key).getAsLong();
            }
        }
        return row.get("createdOn").getAsLong();
    }

    /** A record as the lists show it (ExpensesList). */
    static JsonObject listItem(Store store, JsonObject row) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "_id", "tempType", "amount", "currencyCode", "createdOn", "ditchType", "tempTravelid"}) {
            if (row.has(key)) {
                item.add(key, row.get(key));
            }
        }
        item.addProperty("tempName", (String) CATEGORIES[row.get("tempType").getAsInt() - 1][0]);
        item.addProperty("startDate", startDate(row));
        item.addProperty("saveStatus", status(store, row));
        if (row.has("ifBeyondStandard") && row.get("ifBeyondStandard").getAsBoolean()) {
            item.addProperty("standard", "Over standard");
        }
        return item;
    }

    /** A record in full (ExpensesDetail): empty texts left out, flags as booleans, its invoice. */
    private static JsonObject detail(SaasServer.Call c, JsonObject row) {
        JsonObject detail = new JsonObject();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement value = field.getValue();
            if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().isEmpty())) {
                detail.add(field.getKey(), value);
            }
        }
        detail.addProperty("tempName", (String) CATEGORIES[row.get("tempType").getAsInt() - 1][0]);
        detail.addProperty("status", status(c.store(), row));
        if (row.has("ifVatInvoice")) {
            detail.addProperty("ifVatInvoice", row.get("ifVatInvoice").getAsInt() == 1);
        }
        if (row.has("invoiceId") && row.get("invoiceId").getAsInt() > 0) {
            detail.add("invoiceDto", c.store().find("invoices", "id", row.get("invoiceId").getAsInt()));
        }
        return detail;
    }

    private static JsonObject ownCard(SaasServer.Call c) {
        JsonObject card = c.store().find("bankCards", "id", c.required("id"));
        if (card == null || card.get("userId").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_FOUND, "No such bank card");
        }
        return card;
    }

    private static void makeDefault(SaasServer.Call c, JsonObject card) {
        for (JsonObject other : c.store().findAll("bankCards", "userId", card.get("userId").getAsInt())) {
            other.addProperty("ifDefaultAccountNo", other == card ? 1 : 0);
        }
    }

    private static JsonObject fillAddress(SaasServer.Call c, JsonObject address) {
        address.addProperty("detailAddress", c.required("detailAddress"));
        for (String key : new String[]{"cityCode", "city", "company"}) {
            address.addProperty(key, c.str(key));
        }
        return address;
    }

    private static JsonObject named(String idKey, int id, String name) {
        JsonObject item = new JsonObject();
        item.addProperty(idKey, id);
        if (name != null) {
            item.addProperty("name", name);
        }
        return item;
    }

    private static JsonArray items(String... names) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < names.length; i += 2) {
            items.add(named("id", Integer.parseInt(names[i]), names[i + 1]));
        }
        return items;
    }

    /**
     * The server's reference tables: the currencies the amount keyboard offers, a few cities in
     * their provinces (city level 1 or 2 picks a standard), the dictionaries of the forms, and
     * one expense standard per category (CNY; hotels and postings dearer in level-1 cities;
     * hotel and office expenses need an invoice).
     */
    static void seedReference(Store store) {
        if (!store.rows("currencies").isEmpty()) {
            return;
        }
        for (String code : new String[]{"CNY", "USD", "HKD", "JPY", "GBP", "EUR"}) {
            JsonObject currency = new JsonObject();
            currency.addProperty("code", code);
            currency.addProperty("logo", "");
            store.insert("currencies", currency);
        }
        String[][] cities = {
                {"110000", "0", "北京市", "Beijing", "B", "1"}, {"110100", "110000", "北京", "Beijing", "B", "1"},
                {"310000", "0", "上海市", "Shanghai", "S", "1"}, {"310100", "310000", "上海", "Shanghai", "S", "1"},
                {"440000", "0", "广东省", "Guangdong", "G", "2"}, {"440100", "440000", "广州", "Guangzhou", "G", "1"},
                {"440300", "440000", "深圳", "Shenzhen", "S", "1"}, {"330000", "0", "浙江省", "Zhejiang", "Z", "2"},
                {"330100", "330000", "杭州", "Hangzhou", "H", "2"}, {"510000", "0", "四川省", "Sichuan", "S", "2"},
                {"510100", "510000", "成都", "Chengdu", "C", "2"}, {"420000", "0", "湖北省", "Hubei", "H", "2"},
                {"420100", "420000", "武汉", "Wuhan", "W", "2"},
        };
        for (String[] c : cities) {
            JsonObject city = new JsonObject();
            city.addProperty("code", c[0]);
            city.addProperty("parentCode", c[1]);
            city.addProperty("name", c[2]);
            city.addProperty("tempName", c[3]);
            city.addProperty("spellHead", c[4]);
            city.addProperty("categoryId", c[5]);
            store.insert("cities", city);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", 1);
        data.add("localTravel", items("1", "City bus", "2", "Subway", "3", "Taxi", "4", "Light rail"));
        data.add("outTravel", items("5", "Airplane", "6", "Train", "7", "High-speed train", "8", "Ship", "9", "Coach"));
        data.add("physicalExamination", items("1", "Annual check-up", "2", "Pre-employment check-up"));
        JsonArray payTypes = items("1", "Cash", "2", "Bank transfer");
        for (int i = 0; i < payTypes.size(); i++) {
            payTypes.get(i).getAsJsonObject().addProperty("encode", String.valueOf(i + 1));
        }
        data.add("paymentType", payTypes);
        data.add("currency", SaasServer.GSON.toJsonTree(store.rows("currencies")));
        store.insert("staticData", data);
        for (int i = 0; i < CATEGORIES.length; i++) {
            JsonObject standard = new JsonObject();
            standard.addProperty("tempCode", i + 1);
            standard.addProperty("tempName", (String) CATEGORIES[i][0]);
            standard.addProperty("unitName", (String) CATEGORIES[i][1]);
            standard.addProperty("ifInvoice", i + 1 == 3 || i + 1 == 11 ? 1 : 0);
            standard.addProperty("orgBillProjectId", i + 1);
            standard.addProperty("costProject", (String) CATEGORIES[i][0]);
            JsonArray amounts = new JsonArray();
            amounts.add(billStandard(0, (Integer) CATEGORIES[i][2]));
            if (i + 1 == 3 || i + 1 == 7) {
                amounts.add(billStandard(1, (Integer) CATEGORIES[i][2] * 5 / 3));
            }
            standard.add("billStandards", amounts);
            store.insert("standards", standard);
        }
    }

    private static JsonObject billStandard(int cityLevel, int amount) {
        JsonObject item = new JsonObject();
        item.addProperty("currency", "CNY");
        item.addProperty("cityLevel", cityLevel);
        item.add("amount", new JsonPrimitive(amount));
        return item;
    }
}
