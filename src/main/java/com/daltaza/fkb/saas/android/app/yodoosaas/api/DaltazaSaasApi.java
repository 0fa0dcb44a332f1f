/*
 * Sends the app's bill, expense, approval and lookup requests to the server and hands each parsed
 * reply or error code to the caller's HttpCallback. Most public methods pack their arguments into
 * a JSON body (or empty RequestParams) and build a fresh HttpRequest from the shared context. That
 * context is replaced on every call to the synchronized getInstance. Supplier, currency, address,
 * city and expense-standard lookups save each server list to DataCache and answer from it when
 * NetworkUtils reports no network, while several paged bill lists store their first page as JSON
 * in PreferenceUtil and replay it before the server answers. Expense detail saves all funnel
 * through submitBasebill, which picks create or update by whether an id is given, and most methods
 * turn any exception while building a request into onFailure(500).
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ExpensesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.HttpCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.StaticDataRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceRepaymentBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalMethod;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillWaitList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DepartmentProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpenseProject;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostDepartment;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SigninBo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web api for {@link com.daltaza.fkb.saas.android.app.yodoosaas.entity}.
 */
public class DaltazaSaasApi extends ApiBase {
    /**
     * The one shared client, created on the first getInstance call and never replaced afterwards;
     * only its context field changes between calls.
     */
    private static DaltazaSaasApi instance;

    /**
     * Private so code outside the class can reach the client only through getInstance; the context
     * is handed to ApiBase, and the methods here read the inherited context field.
     */
    private DaltazaSaasApi(Context context) {
        super(context);
    }

    /**
     * Synchronized on the class so two threads calling at once cannot both see null and construct
     * two clients.
     */
    public synchronized static DaltazaSaasApi getInstance(Context context) {
        if (instance == null) {
            instance = new DaltazaSaasApi(context);
        }
        // Runs on every call, not just the first, so the shared client holds the context of the
        // latest caller. Each method reads this field when it builds its HttpRequest, so a request
        // started earlier keeps the context it was given while later ones use the new one.
        instance.context = context;
        return instance;
    }

    /**
     * Creates a supplier from a name and a sort value; the server's reply is handed to the
     * callback as a raw String.
     */
    public void addSupplier(int sort, String name, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("name", name);
            params.put("sort", sort);
            UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("%s/supplieres", callback);
            // The first placeholder is filled with an empty string, so if checkLoggedIn hands back
            // the pattern "%s/supplieres" as given, the path becomes "/supplieres".
            String path = String.format(url, "");
            // The body is the JSON text of params, for example {"name":"Stationery","sort":2}, and
            // the reply is parsed as a String.
            httpRequest.send(path, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending, such as a JSONException from put, is
            // printed and reported as code 500 with the message ErrorCodes gives for that code;
            // with a null callback the failure is dropped.
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }

    }

    /**
     * Removes a supplier by id; the id travels only in the path and the body is an empty JSON
     * object.
     */
    public void deleteSupplier(int id, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject params = new JSONObject();

            String url = checkLoggedIn("%1$s/supplieres/%2$s", callback);
            // With the positional pattern "%1$s/supplieres/%2$s" and id 7, formatting gives
            // "/supplieres/7" when checkLoggedIn returns the pattern unchanged.
            String path = String.format(url, "", id);
            // Sent through HttpRequest.delete with the empty object "{}" as entity; the reply is
            // read as a String.
            httpRequest.delete(path, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads the supplier list. Without a network it answers from the copy in DataCache; with one
     * it asks the server and refreshes that copy after every successful reply.
     */
    public void querySupplierList(final HttpCallback<List<Supplier>> callback) {
        final DataCache cache = DataCache.getInstance(context);
        try {
            // Offline, no request is made and whatever loadSuppliers returns goes straight to
            // onSuccess on this thread, so the caller has to cope with what the cache gives for a
            // never-filled cache.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onSuccess(cache.loadSuppliers());
                }
                return;
            }
            HttpRequest<List<Supplier>> httpRequest = new HttpRequest<>(context);
            // The wrapper updates the cache before the caller sees the list, so a later offline
            // call returns the most recent server result.
            httpRequest.setCallback(new HttpCallback<List<Supplier>>() {

                @Override
                public void onSuccess(List<Supplier> suppliers) {
                    // Saved before forwarding, so the cache is written even when the caller's
                    // callback is null.
                    cache.saveSuppliers(suppliers);
                    if (callback != null) {
                        callback.onSuccess(suppliers);
                    }
                }

                // Server failures pass through unchanged with their code and message; the cache is
                // left as it was, so the next offline call still returns the older list.
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            JSONObject params = new JSONObject();
            // Fetched with an empty JSON body; the TypeToken keeps the generic List<Supplier> type
            // so the reply is parsed into Supplier objects rather than untyped maps.
            httpRequest.fetch(String.format(checkLoggedIn("%s/supplieres", callback), ""), httpRequest.createEntity(params.toString()), new TypeToken<List<Supplier>>() {
            }.getType());
            httpRequest.setShowLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same cache-backed pattern as the supplier list, but for currencies and on a fixed path that
     * does not pass through checkLoggedIn.
     */
    public void queryCurrencyList(final HttpCallback<List<Currency>> callback) {
        final DataCache cache = DataCache.getInstance(context);
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    // No request is made offline; the caller gets the cached currencies directly
                    // and synchronously.
                    callback.onSuccess(cache.loadCurrencies());
                }
                return;
            }
            HttpRequest<List<Currency>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new HttpCallback<List<Currency>>() {
                @Override
                public void onSuccess(List<Currency> result) {
                    // Each successful reply replaces the cached currency list, so the offline
                    // branch above serves the latest one fetched.
                    cache.saveCurrencies(result);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                // A failed request leaves the cached currencies untouched and only forwards the
                // code and message.
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            JSONObject params = new JSONObject();
            // Uses send rather than fetch, with an empty JSON body; the TypeToken preserves
            // List<Currency> for parsing.
            httpRequest.send("/currency/currencyList", httpRequest.createEntity(params.toString()), new TypeToken<List<Currency>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates an address record from the four strings given; each goes into the JSON body under
     * its own key and the reply arrives as a String.
     */
    public void addAddress(String detailAddress, String cityCode, String city, String company, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("detailAddress", detailAddress);
            params.put("cityCode", cityCode);
            params.put("city", city);
            params.put("company", company);
            UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("%s/addresses", callback);
            // The empty string fills the "%s", so for a pattern returned as given the path is
            // "/addresses".
            String path = String.format(url, "");
            httpRequest.send(path, httpRequest.createEntity(params.toString()), String.class);
            httpRequest.setShowLoading(false);
        } catch (Exception e) {
            e.printStackTrace();

            // Failures while building the body or request, such as a JSONException, are reported
            // as code 500 after the stack trace is printed.
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes an address by id through HttpRequest.delete; id 12 produces "/addresses/12" from the
     * positional pattern when checkLoggedIn keeps it as given.
     */
    public void deleteAddress(int id, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject params = new JSONObject();
            String url = checkLoggedIn("%1$s/addresses/%2$s", callback);
            String path = String.format(url, "", id);
            httpRequest.delete(path, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Address list with the same DataCache fallback as suppliers, except that the offline check
     * sits outside the try block, so an exception thrown while reading the cache reaches the
     * caller instead of becoming onFailure(500).
     */
    public void queryAddressList(final HttpCallback<List<ServerAddress>> callback) {
        final DataCache cache = DataCache.getInstance(context);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                // Offline the cached addresses are returned without any request.
                callback.onSuccess(cache.loadServerAddresses());
            }
            return;
        }
        try {
            HttpRequest<List<ServerAddress>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new HttpCallback<List<ServerAddress>>() {
                @Override
                public void onSuccess(List<ServerAddress> addresses) {
                    // Each server reply overwrites the cached address list before the caller is
                    // told.
                    cache.saveServerAddresses(addresses);
                    if (callback != null) {
                        callback.onSuccess(addresses);
                    }
                }

                // On failure the cached addresses stay as they were and the caller gets the
                // server's code and message.
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            JSONObject params = new JSONObject();
            UserRepository.getInstance(context);
            // Fetched with an empty JSON body on the "/addresses" path; the TypeToken keeps
            // ServerAddress as the element type for parsing.
            httpRequest.fetch(String.format(checkLoggedIn("%s/addresses", callback), ""), httpRequest.createEntity(params.toString()), new TypeToken<List<ServerAddress>>() {
            }.getType());
            httpRequest.setShowLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Changes an existing address: the id goes in the path and the four fields in the body, so id
     * 12 targets "/addresses/12" when the pattern is returned as given.
     */
    public void updateAddress(int id, String detailAddress, String cityCode, String city, String company, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("detailAddress", detailAddress);
            params.put("cityCode", cityCode);
            params.put("city", city);
            params.put("company", company);
            UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("%1$s/addresses/%2$s", callback);
            String path = String.format(url, "", id);
            // Sent through HttpRequest.post with the new values; the reply is a raw String.
            httpRequest.post(path, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Lists the child cities of parentCode, caching each result under parentCode.toString() so
     * different parents keep separate cached lists.
     */
    public void queryCityList(final Object parentCode, final HttpCallback<List<City>> callback) {
        final DataCache cache = DataCache.getInstance(context);
        try {
            // Offline, only a non-empty cached list counts as success; a missing or empty cache
            // for this parent reports code 500 instead of an empty list, unlike the supplier and
            // currency lookups.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    // A null parentCode throws NullPointerException here, which the catch turns
                    // into onFailure(500).
                    List<City> cities = cache.loadCities(parentCode.toString());
                    if (cities != null && cities.size() > 0) {
                        callback.onSuccess(cities);
                    } else {
                        callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
                    }
                }
                return;
            }
            HttpRequest<List<City>> httpRequest = new HttpRequest<>(context);
            httpRequest.setContext(context);
            httpRequest.setCallback(new HttpCallback<List<City>>() {
                @Override
                public void onSuccess(List<City> cities) {
                    // The key is parentCode.toString(), so an Integer 1100 and the String "1100"
                    // share one cache slot.
                    cache.saveCities(parentCode.toString(), cities);
                    if (callback != null) {
                        callback.onSuccess(cities);
                    }
                }

                // Failures do not clear the cached cities for this parent, so an earlier list
                // stays available offline.
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            JSONObject params = new JSONObject();
            // parentCode is put as given, so a number stays a JSON number and a string stays a
            // JSON string in the body.
            params.put("parentCode", parentCode);
            // "%1$s/cities/cityList" with an empty first argument gives "/cities/cityList" for a
            // pattern returned unchanged.
            httpRequest.send(String.format(checkLoggedIn("%1$s/cities/cityList", callback), ""), httpRequest.createEntity(params.toString()), new TypeToken<List<City>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Expense-standard list with the DataCache fallback; unlike the other cached lookups it sends
     * empty RequestParams instead of a JSON entity.
     */
    public void queryExpensesStandardList(final HttpCallback<List<ExpensesStandard>> callback) {
        final DataCache cache = DataCache.getInstance(context);
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    // Offline the cached standards are returned as they are, with no request.
                    callback.onSuccess(cache.loadExpensesStandards());
                }
                return;
            }
            HttpRequest<List<ExpensesStandard>> httpRequest = new HttpRequest<>(context);
            httpRequest.setShowLoading(false);
            httpRequest.setCallback(new HttpCallback<List<ExpensesStandard>>() {
                @Override
                public void onSuccess(List<ExpensesStandard> list) {
                    // Every successful reply replaces the cached standards before the caller is
                    // told.
                    cache.saveExpensesStandards(list);
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                }

                // Failures leave the cached standards in place and forward only the code and
                // message.
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            RequestParams params = new RequestParams();
            // An empty RequestParams is sent; the TypeToken keeps List<ExpensesStandard> for
            // parsing the reply.
            httpRequest.send("/basebills/bookStandard", params, new TypeToken<List<ExpensesStandard>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Routes one expense detail to the server: a null id means a new record through
     * createBasebill, any other id goes to updateBasebill; billTempType tags which detail kind
     * params describe.
     */
    private void submitBasebill(JSONObject params, Integer id, int billTempType, HttpCallback<ExpensesList> callback) throws JSONException {
        boolean network = NetworkUtils.isNetworkAvailable(context);
        // Forwarding wrapper that null-checks the caller's callback, so createBasebill and
        // updateBasebill can call it without checks of their own.
        HttpCallback<ExpensesList> callbackSubmit = new HttpCallback<ExpensesList>() {
            @Override
            public void onSuccess(ExpensesList expensesList) {
                if (callback != null) {
                    callback.onSuccess(expensesList);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        };
        // Without a network nothing is sent and onSuccess receives null, so callers must read a
        // null ExpensesList as the offline case rather than a server result.
        if (!network) {
            callbackSubmit.onSuccess(null);
            return;
        }
        // For example, saveHotelBasebill called without an id reaches here with id null and
        // creates; called with id 35 it goes down the update path.
        if (id == null) {
            createBasebill(params, billTempType, callbackSubmit);
        } else {
            updateBasebill(params, id, billTempType, callbackSubmit);
        }
    }

    /**
     * Creates one record: the endpoint takes a JSON array and answers with a list, of which only
     * the first element is passed on.
     */
    private void createBasebill(JSONObject params, int billTempType, HttpCallback<ExpensesList> callback) throws JSONException {
        HttpRequest<List<ExpensesList>> httpRequest = new HttpRequest<>(context);
        httpRequest.setCallback(new HttpCallback<List<ExpensesList>>() {
            @Override
            public void onSuccess(List<ExpensesList> expensesLists) {
                if (callback != null) {
                    // A null or empty reply list becomes failure code 1004 with its ErrorCodes
                    // message, so onSuccess here never receives null; with a list of two, only the
                    // first element is passed on.
                    if (expensesLists != null && expensesLists.size() > 0) {
                        callback.onSuccess(expensesLists.get(0));
                    } else {
                        callback.onFailure(1004, ErrorCodes.BaseConfig.ErrorMessages.getMessage(1004));
                    }
                }
            }

            // Request failures are forwarded with the server's own code, distinct from the 1004
            // used for an empty reply.
            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
        httpRequest.setShowLoading(false);
        // tempType is written into the caller's own params object, so the caller's JSONObject
        // still holds it after the call.
        params.put("tempType", billTempType);
        JSONArray body = new JSONArray();
        // The single record is wrapped in an array, for example [{"htDays":2,"tempType":3}],
        // because this endpoint takes a list.
        body.put(params);
        HttpEntity entity = httpRequest.createEntity(body.toString());
        String url = checkLoggedIn("%s/basebills/createBasebils", callback);
        String path = String.format(url, "");
        // The TypeToken keeps List<ExpensesList> for parsing the reply list.
        httpRequest.send(path, entity, new TypeToken<List<ExpensesList>>() {
        }.getType());
    }

    /**
     * Sends params as one JSON object rather than an array to the update endpoint and parses the
     * reply as a single ExpensesList straight into the wrapped callback.
     */
    private void updateBasebill(JSONObject params, Integer id, int billTempType, HttpCallback<ExpensesList> callback) throws JSONException {
        HttpRequest<ExpensesList> httpRequest = new HttpRequest<>(context);
        httpRequest.setCallback(callback);
        httpRequest.setShowLoading(false);
        // As in createBasebill, tempType is added to the caller's params object itself.
        params.put("tempType", billTempType);
        HttpEntity entity = httpRequest.createEntity(params.toString());
        String url = checkLoggedIn("%1$s/basebills/updateBasebills", callback);
        String path = String.format(url, "");
        httpRequest.send(path, entity, ExpensesList.class);
    }

    /**
     * Each overload without an id passes null as the id, so when online it reaches createBasebill
     * through submitBasebill; every id-less overload below follows the same rule.
     */
    public void saveLocalTravelBasebill(JSONObject params, long startDate, String startCode, long endDate, String endCode, StaticData.LocalTravelBean transportType, HttpCallback<ExpensesList> callback) {
        saveLocalTravelBasebill(params, null, startDate, startCode, endDate, endCode, transportType, callback);
    }

    public void saveOutTravelBasebill(JSONObject params, long startDate, String startCode, long endDate, String endCode, StaticData.OutTravelBean transportType, HttpCallback<ExpensesList> callback) {
        saveOutTravelBasebill(params, null, startDate, startCode, endDate, endCode, transportType, callback);
    }

    public void saveHotelBasebill(JSONObject params, long startDate, String cityCode, long endDate, Object days, boolean isUnit, String hotelName, HttpCallback<ExpensesList> callback) {
        saveHotelBasebill(params, null, startDate, cityCode, endDate, days, isUnit, hotelName, callback);
    }

    public void saveMobileBasebill(JSONObject params, long startDate, String defaultMobileNum, long endDate, String owner, Object months, HttpCallback<ExpensesList> callback) {
        saveMobileBasebill(params, null, startDate, defaultMobileNum, endDate, owner, months, callback);
    }

    public void saveEntertainmentBasebill(JSONObject params, long startDate, Object lunchNum, String names, HttpCallback<ExpensesList> callback) {
        saveEntertainmentBasebill(params, null, startDate, lunchNum, names, callback);
    }

    public void saveTravelSubsidyBasebill(JSONObject params, long startDate, long endDate, Object months, HttpCallback<ExpensesList> callback) {
        saveTravelSubsidyBasebill(params, null, startDate, endDate, months, callback);
    }

    public void saveBusinessSubsidyBasebill(JSONObject params, long startDate, long endDate, String startCode, String endCode, Object days, double standard, HttpCallback<ExpensesList> callback) {
        saveBusinessSubsidyBasebill(params, null, startDate, endDate, startCode, endCode, days, standard, callback);
    }

    public void saveConstructionBasebill(JSONObject params, Object decoratePeopleNum, long date, String name, HttpCallback<ExpensesList> callback) {
        saveConstructionBasebill(params, null, decoratePeopleNum, date, name, callback);
    }

    public void saveServiceBasebill(JSONObject params, String serviceName, long startDate, long endDate, String servicePlace, HttpCallback<ExpensesList> callback) {
        saveServiceBasebill(params, null, serviceName, startDate, endDate, servicePlace, callback);
    }

    public void saveMealSubsidyBasebill(JSONObject params, Object lunchNum, long startDate, long endDate, double allowance, HttpCallback<ExpensesList> callback) {
        saveMealSubsidyBasebill(params, null, lunchNum, startDate, endDate, allowance, callback);
    }

    public void saveOfficeSuppliesBasebill(JSONObject params, long buyDate, String suppliesName, Object suppliesNum, String company, HttpCallback<ExpensesList> callback) {
        saveOfficeSuppliesBasebill(params, null, buyDate, suppliesName, suppliesNum, company, callback);
    }

    public void saveCarInsuranceBasebill(JSONObject params, String carNum, String carType, Object travelMileage, long insuranceDate, long startDate, long endDate, String insuranceName, String insuranceCompany, HttpCallback<ExpensesList> callback) {
        saveCarInsuranceBasebill(params, null, carNum, carType, travelMileage, insuranceDate, startDate, endDate, insuranceName, insuranceCompany, callback);
    }

    /**
     * The cast makes the null an Integer argument to the overload that takes an id.
     */
    public void saveCarUsageBasebillDefault(JSONObject params, String carNum, String carType, String departments, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveCarUsageBasebillDefault(params, (Integer) null, carNum, carType, departments, startDate, endDate, callback);
    }

    public void saveCarServiceBasebillDefault(JSONObject params, String carNum, String carType, Object travelMileage, long startDate, String company, HttpCallback<ExpensesList> callback) {
        saveCarServiceBasebillDefault(params, null, carNum, carType, travelMileage, startDate, company, callback);
    }

    public void saveHouseLeaseBasebillDefault(JSONObject params, String ownerName, String owner, long beginLease, String endLease, String address, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveHouseLeaseBasebillDefault(params, null, ownerName, owner, beginLease, endLease, address, startDate, endDate, callback);
    }

    public void saveMeetingBasebillDefault(JSONObject params, String title, String cityCode, String joinDeps, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveMeetingBasebillDefault(params, null, title, cityCode, joinDeps, startDate, endDate, callback);
    }

    public void saveGiftBasebillDefault(JSONObject params, long startDate, String giftName, Object giftNum, String company, HttpCallback<ExpensesList> callback) {
        saveGiftBasebillDefault(params, null, startDate, giftName, giftNum, company, callback);
    }

    public void saveTrainingBasebillDefault(JSONObject params, String subject, String teacherName, String cityCode, String joinDeps, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveTrainingBasebillDefault(params, null, subject, teacherName, cityCode, joinDeps, startDate, endDate, callback);
    }

    public void saveCarLeaseBasebillDefault(JSONObject params, String departments, String carType, Object days, String address, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveCarLeaseBasebillDefault(params, null, departments, carType, days, address, startDate, endDate, callback);
    }

    public void saveCarGasBasebillDefault(JSONObject params, String carNum, long startDate, long endDate, String startCode, String endCode, Object travelMileage, HttpCallback<ExpensesList> callback) {
        saveCarGasBasebillDefault(params, null, carNum, startDate, endDate, startCode, endCode, travelMileage, callback);
    }

    public void saveCheckBasebillDefault(JSONObject params, long checkDate, String name, int type, String departments, HttpCallback<ExpensesList> callback) {
        saveCheckBasebillDefault(params, null, checkDate, name, type, departments, callback);
    }

    public void saveGasCardRechargeBasebillDefault(JSONObject params, long rechargeDate, String cardNum, String departments, String licensePlateNum, HttpCallback<ExpensesList> callback) {
        saveGasCardRechargeBasebillDefault(params, null, rechargeDate, cardNum, departments, licensePlateNum, callback);
    }

    public void saveCostBasebillDefault(JSONObject params, String costNum, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        saveCostBasebillDefault(params, null, costNum, startDate, endDate, callback);
    }

    /**
     * Fills local-travel fields (start and end dates, the two address codes and
     * transportType.getId()) into params and submits with tempType 1; a null transportType throws
     * NullPointerException, which becomes onFailure(500).
     */
    public void saveLocalTravelBasebill(JSONObject params, Integer id, long startDate, String startCode, long endDate, String endCode, StaticData.LocalTravelBean transportType, HttpCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("tpStartAddressId", startCode);
            params.put("abortDate", endDate);
            params.put("tpDestinationAddressId", endCode);
            params.put("tpTransportType", transportType.getId());
            submitBasebill(params, id, 1, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same keys as local travel but with an OutTravelBean and tempType 2, so the two bodies differ
     * only in tempType and the transport id.
     */
    public void saveOutTravelBasebill(JSONObject params, Integer id, long startDate, String startCode, long endDate, String endCode, StaticData.OutTravelBean transportType, HttpCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("tpStartAddressId", startCode);
            params.put("abortDate", endDate);
            params.put("tpDestinationAddressId", endCode);
            params.put("tpTransportType", transportType.getId());
            submitBasebill(params, id, 2, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Hotel detail, tempType 3: check-in and check-out times, city code, isUnit under
     * "htEmployee", the day count and hotel name; days is an Object, so a number or a string
     * passes through as given.
     */
    public void saveHotelBasebill(JSONObject params, Integer id, long startDate, String cityCode, long endDate, Object days, boolean isUnit, String hotelName, HttpCallback<ExpensesList> callback) {
        try {
            params.put("htCheckInTime", startDate);
            params.put("htBusinessAddressCode", cityCode);
            params.put("htCheckOutTime", endDate);
            params.put("htEmployee", isUnit);
            params.put("htDays", days);
            params.put("htHotelName", hotelName);

            submitBasebill(params, id, 3, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Mobile-fee detail, tempType 4: period dates, phone number, owner and month count.
     */
    public void saveMobileBasebill(JSONObject params, Integer id, long startDate, String defaultMobileNum, long endDate, String owner, Object months, HttpCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("mbMobile", defaultMobileNum);
            params.put("abortDate", endDate);
            params.put("mbOwner", owner);
            params.put("mbMonths", months);
            submitBasebill(params, id, 4, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Entertainment detail, tempType 5, with only a date, the head count and the participant
     * names; the date goes under "beDate", not "startDate".
     */
    public void saveEntertainmentBasebill(JSONObject params, Integer id, long startDate, Object lunchNum, String names, HttpCallback<ExpensesList> callback) {
        try {
            params.put("beDate", startDate);
            params.put("bePersons", lunchNum);
            params.put("beJoinPersons", names);
            submitBasebill(params, id, 5, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Travel-subsidy detail, tempType 6: period dates plus a month count under "tsMonths".
     */
    public void saveTravelSubsidyBasebill(JSONObject params, Integer id, long startDate, long endDate, Object months, HttpCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("tsMonths", months);
            submitBasebill(params, id, 6, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Business-subsidy detail, tempType 7; a NaN or infinite standard makes JSONObject.put throw
     * JSONException, which is reported as code 500 before anything is sent.
     */
    public void saveBusinessSubsidyBasebill(JSONObject params, Integer id, long startDate, long endDate, String startCode, String endCode, Object days, double standard, HttpCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("bsStartCityCode", startCode);
            params.put("bsBusinessCityCode", endCode);
            params.put("bsBusinessDays", days);
            params.put("bsDeductAmount", standard);
            submitBasebill(params, id, 7, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Construction detail, tempType 8: head count, date and participant names.
     */
    public void saveConstructionBasebill(JSONObject params, Integer id, Object decoratePeopleNum, long date, String name, HttpCallback<ExpensesList> callback) {
        try {
            params.put("tcConstructionUserCount", decoratePeopleNum);
            params.put("tcConstructionDate", date);
            params.put("tcConstructionParticipant", name);
            submitBasebill(params, id, 8, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Service-fee detail, tempType 9: provider name, period dates and the company where the
     * service took place.
     */
    public void saveServiceBasebill(JSONObject params, Integer id, String serviceName, long startDate, long endDate, String servicePlace, HttpCallback<ExpensesList> callback) {
        try {
            params.put("sfServiceProvidingMan", serviceName);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("sfServiceInCompany", servicePlace);
            submitBasebill(params, id, 9, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Meal-subsidy detail, tempType 10: meal count, period dates and allowance; as with the other
     * double field above, a NaN allowance fails with code 500.
     */
    public void saveMealSubsidyBasebill(JSONObject params, Integer id, Object lunchNum, long startDate, long endDate, double allowance, HttpCallback<ExpensesList> callback) {
        try {
            params.put("wmMealSubsidyNumber", lunchNum);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("wmMealSubsidyMoney", allowance);
            submitBasebill(params, id, 10, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Office-supplies detail, tempType 11: purchase date, item name, quantity and the company,
     * which goes under "gcunit", the same key the gift detail uses.
     */
    public void saveOfficeSuppliesBasebill(JSONObject params, Integer id, long buyDate, String suppliesName, Object suppliesNum, String company, HttpCallback<ExpensesList> callback) {
        try {
            params.put("osDate", buyDate);
            params.put("osOfficeName", suppliesName);
            params.put("osNumber", suppliesNum);
            params.put("gcunit", company);
            submitBasebill(params, id, 11, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Car-insurance detail, tempType 12, the widest body here: car number and brand, the
     * travelMileage value, insurance date, period dates, insurance type and company.
     */
    public void saveCarInsuranceBasebill(JSONObject params, Integer id, String carNum, String carType, Object travelMileage, long insuranceDate, long startDate, long endDate, String insuranceName, String insuranceCompany, HttpCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNum);
            params.put("carBrand", carType);
            params.put("carUsedYear", travelMileage);
            params.put("ciInsuranceDate", insuranceDate);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("ciInsuranceType", insuranceName);
            params.put("ciInsuranceCompany", insuranceCompany);
            submitBasebill(params, id, 12, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Car-usage detail, tempType 13: car number and brand, the using department or user, and
     * period dates.
     */
    public void saveCarUsageBasebillDefault(JSONObject params, Integer id, String carNum, String carType, String departments, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNum);
            params.put("carBrand", carType);
            params.put("cuDepOrUser", departments);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 13, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Car-service detail, tempType 14: car number, brand, the travelMileage value, a service date
     * and the service company.
     */
    public void saveCarServiceBasebillDefault(JSONObject params, Integer id, String carNum, String carType, Object travelMileage, long startDate, String company, HttpCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNum);
            params.put("carBrand", carType);
            params.put("carUsedYear", travelMileage);
            params.put("csServiceEndDate", startDate);
            params.put("csServiceCompany", company);
            submitBasebill(params, id, 14, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * House-lease detail, tempType 15: tenant, lessor, lease start as a long and lease deadline as
     * a string, the address id and period dates.
     */
    public void saveHouseLeaseBasebillDefault(JSONObject params, Integer id, String ownerName, String owner, long beginLease, String endLease, String address, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("hlTenant", ownerName);
            params.put("hlLeasePerson", owner);
            params.put("hlStartLeaseDate", beginLease);
            params.put("hlLeaseDeadLine", endLease);
            params.put("hlHouseAddressId", address);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 15, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Meeting detail, tempType 16: meeting name, address code, participants and period dates.
     */
    public void saveMeetingBasebillDefault(JSONObject params, Integer id, String title, String cityCode, String joinDeps, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("mcMeetingName", title);
            params.put("mcMeetingAddressId", cityCode);
            params.put("mcJoinPersonOrDeps", joinDeps);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 16, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Gift detail, tempType 17: purchase date, gift name, quantity and company under "gcunit".
     */
    public void saveGiftBasebillDefault(JSONObject params, Integer id, long startDate, String giftName, Object giftNum, String company, HttpCallback<ExpensesList> callback) {
        try {
            params.put("gcBuyDate", startDate);
            params.put("gcGiftName", giftName);
            params.put("gcGiftNumber", giftNum);
            params.put("gcunit", company);
            submitBasebill(params, id, 17, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Training detail, tempType 18: subject, teacherName under "tcTrainCompany", address code,
     * participants and period dates.
     */
    public void saveTrainingBasebillDefault(JSONObject params, Integer id, String subject, String teacherName, String cityCode, String joinDeps, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("tcTrainName", subject);
            params.put("tcTrainCompany", teacherName);
            params.put("tcTrainAddressId", cityCode);
            params.put("tcJoinPersons", joinDeps);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 18, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Car-lease detail, tempType 19, written under the keys clUsername, carBrand, clCityCode and
     * clLeaseCarCompany from departments, carType, days and address in that order, plus period
     * dates.
     */
    public void saveCarLeaseBasebillDefault(JSONObject params, Integer id, String departments, String carType, Object days, String address, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("clUsername", departments);
            params.put("carBrand", carType);
            params.put("clCityCode", days);
            params.put("clLeaseCarCompany", address);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 19, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Car-fuel detail, tempType 20: car number, period dates, start and destination address ids
     * and the distance value under "cgDriveKM".
     */
    public void saveCarGasBasebillDefault(JSONObject params, Integer id, String carNum, long startDate, long endDate, String startCode, String endCode, Object travelMileage, HttpCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNum);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("cgStartAddressId", startCode);
            params.put("cgDestinationAddressId", endCode);
            params.put("cgDriveKM", travelMileage);
            submitBasebill(params, id, 20, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Check detail, tempType 21: date, checker name, an int type and the company string.
     */
    public void saveCheckBasebillDefault(JSONObject params, Integer id, long checkDate, String name, int type, String departments, HttpCallback<ExpensesList> callback) {
        try {
            params.put("chCheckDate", checkDate);
            params.put("chCheckUser", name);
            params.put("chCheckType", type);
            params.put("chCompany", departments);
            submitBasebill(params, id, 21, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Gas-card recharge detail, tempType 22: recharge date, card number, card user and plate
     * number under the shared "carNo" key.
     */
    public void saveGasCardRechargeBasebillDefault(JSONObject params, Integer id, long rechargeDate, String cardNum, String departments, String licensePlateNum, HttpCallback<ExpensesList> callback) {
        try {
            params.put("gcrRechargeDate", rechargeDate);
            params.put("gcrCardNo", cardNum);
            params.put("gcrCardUser", departments);
            params.put("carNo", licensePlateNum);
            submitBasebill(params, id, 22, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Cost detail, tempType 23, the smallest body: cost type plus period dates.
     */
    public void saveCostBasebillDefault(JSONObject params, Integer id, String costNum, long startDate, long endDate, HttpCallback<ExpensesList> callback) {
        try {
            params.put("costType", costNum);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            submitBasebill(params, id, 23, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one page of expense records filtered by month and status; no cache is involved, and
     * status.getCode() is what goes over the wire, so a null status fails with code 500.
     */
    public void queryBasebillList(String month, ExpensesActivity.ExpenseStatusFilter status, int page, long time, HttpCallback<List<ExpensesList>> callback) {
        try {
            HttpRequest<List<ExpensesList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("startTime", time);
            params.put("pageSize", page);
            params.put("status", status.getCode());
            params.put("month", month);
            httpRequest.send("/basebills/basebillsList", httpRequest.createEntity(params.toString()), new TypeToken<List<ExpensesList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one record's detail; copyId chooses between the plain query and the copy query, which
     * also sends copyId as "approveBillId".
     */
    public void queryBasebillDetail(int id, int billTempType, int billType, String copyId, HttpCallback<ExpensesDetail> callback) {
        try {
            HttpRequest<ExpensesDetail> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            String path;
            // TextUtils.isEmpty treats both a null and a zero-length copyId as empty, and either
            // gives the plain query with only "bookId".
            if (!TextUtils.isEmpty(copyId)) {
                // 复制
                String url = checkLoggedIn("basebills/detail/queryCopyBasebills", callback);
                // The copy pattern has no placeholder, so formatting it without arguments returns
                // it unchanged.
                path = String.format(url);
                params.put("bookId", id);
                params.put("approveBillId", copyId);
            } else {
                String url = checkLoggedIn("%1$s/basebills/queryBasebills", callback);
                path = String.format(url, "");
                params.put("bookId", id);
            }
            httpRequest.send(path, httpRequest.createEntity(params.toString()), ExpensesDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes one expense record by "bookId" on a fixed path; the reply is a raw String.
     */
    public void deleteBasebill(int id, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("bookId", id);
            httpRequest.send("/basebills/deleteBasebills", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Department list with empty RequestParams on a fixed path; unlike the supplier list, nothing
     * is cached and there is no offline fallback.
     */
    public void queryDepartmentList(final HttpCallback<List<PostDepartment>> callback) {
        try {
            HttpRequest<List<PostDepartment>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.send("/depts/departmentList", new RequestParams(), new TypeToken<List<PostDepartment>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Projects for one department, passing the id as "departmentId" in a JSON body.
     */
    public void queryDepartmentProjects(int id, final HttpCallback<List<DepartmentProject>> callback) {
        try {
            HttpRequest<List<DepartmentProject>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("departmentId", id);
            httpRequest.send("/depts/projects", httpRequest.createEntity(params.toString()), new TypeToken<List<DepartmentProject>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Payment-type list: empty RequestParams, a path from checkLoggedIn's pattern with an empty
     * first argument, and the reply parsed through the TypeToken into PaymentTypeBean items.
     */
    public void queryPaymentTypeList(final HttpCallback<List<StaticData.PaymentTypeBean>> callback) {
        try {
            HttpRequest<List<StaticData.PaymentTypeBean>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/paymenttypes/payTypeList", callback);
            String path = String.format(url, "");
            httpRequest.send(path, new RequestParams(), new TypeToken<List<StaticData.PaymentTypeBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Cost-project list on a fixed path with empty RequestParams; no offline fallback.
     */
    public void queryExpenseProjectList(final HttpCallback<List<ExpenseProject>> callback) {
        try {
            HttpRequest<List<ExpenseProject>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.send("/costprojects/costprojectList", new RequestParams(), new TypeToken<List<ExpenseProject>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts the travel application bill object itself rather than a JSONObject, on a fixed path
     * that does not pass through checkLoggedIn; how the bill is serialised is left to
     * HttpRequest.post.
     */
    public void saveTravelApplication(TravelApplicationBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.post("/business/newSaveBusinessTrip", bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Cash-advance bill posted as an object to the saveBusiness path; the four save methods below
     * use that same path and differ only in the bill class passed.
     */
    public void saveCashAdvance(CashAdvanceBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/business/saveBusiness", callback);
            String path = String.format(url, "");
            httpRequest.post(path, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Travel expense claim, same path and flow as saveCashAdvance.
     */
    public void saveTravelExpenseClaim(TravelExpenseClaimBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/business/saveBusiness", callback);
            String path = String.format(url, "");
            httpRequest.post(path, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Daily expense claim, same path and flow as saveCashAdvance.
     */
    public void saveDailyExpenseClaim(DailyExpenseClaimBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/business/saveBusiness", callback);
            String path = String.format(url, "");
            httpRequest.post(path, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Daily expenses application, same path and flow as saveCashAdvance.
     */
    public void saveDailyExpensesApplication(DailyExpensesApplicationBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/business/saveBusiness", callback);
            String path = String.format(url, "");
            httpRequest.post(path, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Advance repayment, same path and flow as saveCashAdvance.
     */
    public void saveAdvanceRepayment(AdvanceRepaymentBill bill, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%s/business/saveBusiness", callback);
            String path = String.format(url, "");
            httpRequest.post(path, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * One page of business bills for a type and approval status. On page 1 a stored copy is
     * replayed first and the server result follows, so the callback can get onSuccess twice.
     */
    public void queryBusinessBillList(final int type, final int billApprovaStatus, final int pageNumber,
            final int rowCount, final HttpCallback<List<BusinessBillList>> callback) {
        try {
            // Language preference 2 selects "en"; any other value, including the default 0,
            // selects "zh", so each language keeps its own cache entry.
            String language = PreferenceUtil.getInstance(context).getInt("language_type", 0) == 2 ? "en" : "zh";
            // The cache key joins user id, language, type, status and path without separators:
            // user 42, "en", type 3 and status 1 give "42en31/business/new/businessList".
            final String API_CODE = DaltazaApplication.getInstance().getCurrentUser().getId() +
                    language + type + billApprovaStatus + "/business/new/businessList";
            // Only page 1 is cached, so later pages always wait for the server.
            if (pageNumber == 1 && callback != null) {
                // 查询本地
                String cacheJson = PreferenceUtil.getInstance(context).getString(API_CODE, null);
                // An absent or empty stored string skips the replay, and the caller hears only
                // from the server.
                if (!TextUtils.isEmpty(cacheJson)) {
                    List<BusinessBillList> list = JsonUtils.fromJson(cacheJson, new TypeToken<List<BusinessBillList>>() {}.getType());
                    callback.onSuccess(list);
                }
            }
            HttpRequest<List<BusinessBillList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new HttpCallback<List<BusinessBillList>>() {
                @Override
                public void onSuccess(List<BusinessBillList> billsList) {
                    callback.onSuccess(billsList);
                    if (pageNumber == 1) {
                        // An empty reply stores null rather than a JSON list, so the next page-1
                        // call finds nothing to replay instead of delivering an empty list first.
                        PreferenceUtil.getInstance(context).putString(API_CODE, billsList.size() > 0 ? JsonUtils.toJson(billsList) : null);
                    }
                }

                // Failures leave the stored page-1 copy as it was and forward the code and
                // message.
                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }
            });
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("billApprovalStatus", billApprovaStatus);
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            // Fixed path; the JSON body carries type, "billApprovalStatus", page and pageSize.
            httpRequest.send("/business/new/businessList",
                    httpRequest.createEntity(params.toString()),
                    new TypeToken<List<BusinessBillList>>() {}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages
                        .getMessage(500));
            }
        }
    }

    /**
     * Deletes a business bill by type and uuId on a fixed path.
     */
    public void deleteBusinessBill(int type, String uuId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("uuId", uuId);
            httpRequest.send("/business/deleteBusiness", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Adds users to be informed about a bill; userIds is one string sent under "informed"
     * unchanged.
     */
    public void submitInform(String billId, String userIds, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("billId", billId);
            params.put("informed", userIds);
            String url = checkLoggedIn("%s/flow/informed", callback);
            String path = String.format(url, "");
            httpRequest.send(path, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends an approval decision: conclusion.getCode() goes under "conclusion", userIds under
     * "approval", billType under "receiver", and replies under "billTypes".
     */
    public void submitApproval(String billId, String replies, BillStatusManager.BillStatus conclusion, String userIds, int billType, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("billId", billId);
            params.put("conclusion", conclusion.getCode());
            params.put("approval", userIds);
            params.put("receiver", billType);
            // A null or zero-length replies sends the string "0".
            params.put("billTypes", TextUtils.isEmpty(replies) ? "0" : replies);
            httpRequest.send("/flow/approval", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Approval steps of a bill, sent as "billId" on a fixed path; the list is parsed through the
     * TypeToken.
     */
    public void queryApprovalNodes(String id, HttpCallback<List<ApprovalNode>> callback) {
        try {
            HttpRequest<List<ApprovalNode>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("billId", id);
            httpRequest.send("/flow/FlowStepList", httpRequest.createEntity(params.toString()), new TypeToken<List<ApprovalNode>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Page of application bills for linking, with only "page" and "pageSize" in the body.
     */
    public void queryRelationApplicationBills(int pageNumber, int rowCount, final HttpCallback<List<RelationApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationApplicationBill>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            httpRequest.send("/business/nonecashadvance/businessBillList", httpRequest.createEntity(params.toString()), new TypeToken<List<RelationApplicationBill>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same paging body on the daily expense list path, parsed into
     * RelationDailyExpensesApplicationBill items.
     */
    public void queryRelationDailyExpenseBills(int pageNumber, int rowCount, final HttpCallback<List<RelationDailyExpensesApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationDailyExpensesApplicationBill>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            httpRequest.send("/business/dailyexpenceList", httpRequest.createEntity(params.toString()), new TypeToken<List<RelationDailyExpensesApplicationBill>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same paging body on "/business/tripreimbursedList", the path queryWaitList also uses for
     * TRAVEL_APPLICATION.
     */
    public void queryRelationTravelBills(int pageNumber, int rowCount, final HttpCallback<List<RelationTravelApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationTravelApplicationBill>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            httpRequest.send("/business/tripreimbursedList", httpRequest.createEntity(params.toString()), new TypeToken<List<RelationTravelApplicationBill>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Cash-advance bills filtered by status.getCode() under "cashAdvanceStatus"; a null status
     * fails with code 500 before sending.
     */
    public void queryRelationCashAdvanceBills(ChooseCashAdvanceBillActivity.BillStatus status, int pageNumber, int rowCount, final HttpCallback<List<RelationCashAdvanceBill>> callback) {
        try {
            HttpRequest<List<RelationCashAdvanceBill>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            params.put("cashAdvanceStatus", status.getCode());
            httpRequest.send("/business/cashadvanceList", httpRequest.createEntity(params.toString()), new TypeToken<List<RelationCashAdvanceBill>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Travel bookings: endTime and pageSize go into the path, and the body holds only status 0.
     */
    public void queryTravelReserves(long endTime, int pageSize, final HttpCallback<List<TravelReserve>> callback) {
        try {
            HttpRequest<List<TravelReserve>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("status", 0);
            // With endTime 1700 and pageSize 20 the positional pattern yields
            // "/travelBook/1700/20" when checkLoggedIn keeps it as given.
            httpRequest.send(String.format(checkLoggedIn("%1$s/travelBook/%2$s/%3$s", callback), "", endTime, pageSize), httpRequest.createEntity(params.toString()), new TypeToken<List<TravelReserve>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Reads the response class from the callback's own class, whose direct superclass must be
     * generic with a concrete class argument: new EmptyResponseCallback<SigninBo>() { } gives
     * SigninBo.class. A superclass that is not parameterized, or an argument that is itself
     * generic such as List<User>, makes the casts throw ClassCastException.
     */
    public <T> Class<T> getResponseClass(HttpCallback<T> callback) {
        return (Class) ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Infers the bill class from the callback and queries by type and uuId; getResponseClass runs
     * before requestBusiness's try, so a callback of the wrong shape throws to the caller instead
     * of reaching onFailure.
     */
    public <T> void queryBusinessByType(int type, String uuId, HttpCallback<T> callback) {
        requestBusiness(getResponseClass(callback), type, uuId, callback);
    }

    /**
     * Same inference as queryBusinessByType, but against the saved-bill query.
     */
    public <T> void querySaveBusinessByType(int type, String uuId, HttpCallback<T> callback) {
        requestSaveBusiness(getResponseClass(callback), type, uuId, callback);
    }

    /**
     * Fetches one business bill by uuId and type on a fixed path; clz decides what the reply is
     * parsed into.
     */
    public <T> void requestBusiness(Class<T> clz, int type, String uuId, HttpCallback<T> callback) {
        try {
            HttpRequest<T> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            params.put("type", type);
            httpRequest.send("/business/queryBusiness",
                    httpRequest.createEntity(params.toString()),
                    clz);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages
                        .getMessage(500));
            }
        }
    }

    /**
     * Same as requestBusiness, but on the saved-bill path built through checkLoggedIn.
     */
    public <T> void requestSaveBusiness(Class<T> clz, int type, String uuId, HttpCallback<T> callback) {
        try {
            HttpRequest<T> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%1$s/business/querySaveBusiness", callback);
            String path = String.format(url, "");
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("uuId", uuId);
            httpRequest.send(path, httpRequest.createEntity(params.toString()), clz);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends an edited bill: Gson turns it into JSON, org.json reparses that into a JSONObject, and
     * it is nested under "businessBill" beside "uuId", giving a body such as
     * {"businessBill":{...},"uuId":"a1"}.
     */
    public void updateBusiness(int type, String uuId, BaseBill bill, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            Gson gson = new Gson();
            String jsonStr = gson.toJson(bill);
            // Reparsing lets the bill be embedded as a nested object; putting the Gson string
            // directly would send it as one quoted string.
            JSONObject params = new JSONObject(jsonStr);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("businessBill", params);
            jsonObject.put("uuId", uuId);
            httpRequest.send("/business/updateBusiness", httpRequest.createEntity(jsonObject.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * This and the typed entry points below all forward to updateBusiness unchanged, so each bill
     * class reaches the same endpoint and body layout.
     */
    public void updateCashAdvanceBusiness(int type, String uuId, CashAdvanceBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateDailyExpensesApplicationBusiness(int type, String uuId, DailyExpensesApplicationBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateDailyExpenseClaimBusiness(int type, String uuId, DailyExpenseClaimBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateTravelExpenseClaimBusiness(int type, String uuId, TravelExpenseClaimBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateTravelApplicationBusiness(int type, String uuId, TravelApplicationBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateAdvanceRepaymentBusiness(int type, String uuId, AdvanceRepaymentBill bill, HttpCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    /**
     * Approval list for one status and filter set. Page 1 first replays the copy stored under the
     * status and filter key, then the fresh result arrives, so the callback can fire twice;
     * STATUS_INFORM is routed to queryInformedBills.
     */
    public void queryApprovalBusinessBills(ApprovalActivity.ApprovalStatus status, int pageNumber, int rowCount,
            String types, String userIds, String text, long beginTime, long endTime, HttpCallback<List<BusinessBillList>> callback) {
        // The key joins the filters without separators: types "3", userIds "9", text "taxi", begin
        // 100 and end 200 give "39taxi100200"; the status is passed to PreferenceUtil separately.
        final String API_CODE = types + userIds + text + beginTime + endTime;
        if (callback != null && pageNumber == 1) {
            // This cache read sits outside the try, so an exception here reaches the caller.
            String cacheJson = PreferenceUtil.getInstance(context).getString(status, API_CODE);
            if (!TextUtils.isEmpty(cacheJson)) {
                List<BusinessBillList> billsList = JsonUtils.fromJson(cacheJson, new TypeToken<List<BusinessBillList>>() {
                }.getType());
                callback.onSuccess(billsList);
            }
        }
        // The informed list has its own endpoint and takes no status, yet the wrapper below still
        // stores page 1 under this status.
        if (status == ApprovalActivity.ApprovalStatus.STATUS_INFORM) {
            queryInformedBills(pageNumber, rowCount, types, userIds, text, beginTime, endTime, new EmptyResponseCallback<List<BusinessBillList>>() {
                @Override
                public void onSuccess(List<BusinessBillList> list) {
                    super.onSuccess(list);
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                    if (pageNumber == 1) {
                        PreferenceUtil.getInstance(context).putString(status, API_CODE, JsonUtils.toJson(list));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }
            });
            // Returns so the general list request below is not sent as well.
            return;
        }
        try {
            HttpRequest<List<BusinessBillList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new EmptyResponseCallback<List<BusinessBillList>>() {
                @Override
                public void onSuccess(List<BusinessBillList> tList) {
                    super.onSuccess(tList);
                    if (callback != null) {
                        callback.onSuccess(tList);
                    }
                    if (pageNumber == 1) {
                        // Only page 1 is stored; unlike queryBusinessBillList, the JSON of an
                        // empty list is stored too rather than null, so an empty result is
                        // replayed next time.
                        PreferenceUtil.getInstance(context).putString(status, API_CODE, JsonUtils.toJson(tList));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }
            });
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            params.put("status", status.getCode());
            params.put("types", types);
            params.put("userIds", userIds);
            params.put("remark", text);
            params.put("startTime", beginTime);
            // The end-time key is "endtime" in lower case, while the start key is "startTime".
            params.put("endtime", endTime);
            httpRequest.send("/business/newflowbusinessList", httpRequest.createEntity(params.toString()), new TypeToken<List<BusinessBillList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Informed bills with the same filter body as the approval list minus "status"; it stores
     * nothing itself, and the page-1 caching happens in queryApprovalBusinessBills' wrapper.
     */
    public void queryInformedBills(int pageNumber, int rowCount, String types, String userIds, String text, long beginTime, long endTime, HttpCallback<List<BusinessBillList>> callback) {
        try {
            HttpRequest<List<BusinessBillList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            params.put("types", types);
            params.put("userIds", userIds);
            params.put("remark", text);
            params.put("startTime", beginTime);
            params.put("endtime", endTime);
            httpRequest.send("/business/newinformedList", httpRequest.createEntity(params.toString()), new TypeToken<List<BusinessBillList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Users involved in a bill's flow, queried by "billId" on a path from checkLoggedIn.
     */
    public void queryFlowUsers(String billId, HttpCallback<List<User>> callback) {
        try {
            HttpRequest<List<User>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("billId", billId);
            String url = checkLoggedIn("%1$s/flow/userList", callback);
            String path = String.format(url, "");
            httpRequest.send(path, httpRequest.createEntity(params.toString()), new TypeToken<List<User>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Fetches one supplier by id through HttpRequest.post with an empty JSON body; id 7 gives
     * "/supplieres/7", the same path deleteSupplier uses, and the reply is a String.
     */
    public void fetchSupplier(int id, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);

            String url = checkLoggedIn("%1$s/supplieres/%2$s", callback);
            String path = String.format(url, "", id);
            httpRequest.post(path, httpRequest.createEntity(new JSONObject().toString()), new TypeToken<String>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads static data and hands it together with the caller's callback to
     * StaticDataRepository.saveData; this method never calls the caller's onSuccess itself, only
     * onFailure on errors.
     */
    public void queryStaticData(final int version, final HttpCallback<StaticData> callback) {
        try {
            HttpRequest<StaticData> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new HttpCallback<StaticData>() {
                @Override
                public void onSuccess(StaticData data) {
                    StaticDataRepository.getInstance(context).saveData(data, callback);
                }

                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            });
            httpRequest.setShowLoading(false);
            httpRequest.send("/datas/queryDatas", httpRequest.createEntity(new JSONObject().toString()), StaticData.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Approval method list: empty RequestParams and a path from checkLoggedIn with an empty first
     * argument.
     */
    public void queryApplyTypes(HttpCallback<List<ApprovalMethod>> callback) {
        try {
            HttpRequest<List<ApprovalMethod>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("%1$s/applytypes/applytypesList", callback);
            String path = String.format(url, "");
            httpRequest.send(path, new RequestParams(), new TypeToken<List<ApprovalMethod>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Pending bills of one expense type: the switch chooses the path, page 1 is replayed from
     * PreferenceUtil under a key made of user id, language and path, and the server reply then
     * follows and refreshes that copy.
     */
    public void queryWaitList(InvoiceMapper.ExpenseType  expenseType, int pageNumber, int rowCount, HttpCallback<List<BillWaitList>> callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            String url = null;
            // Daily expenses application, travel application and cash repayment each map to their
            // own list path.
            switch (expenseType) {
                case DAILY_EXPENSES_APPLICATION:
                    // 日常费用申请单
                    url = "/business/dailyexpenceList";
                    break;
                case TRAVEL_APPLICATION:
                    // 差旅申请单
                    url = "/business/tripreimbursedList";
                    break;
                case CASH_REPAYMENT:
                    // 还款
                    url = "/business/newcashadvanceList";
                    // Only the repayment list adds a status filter, fixed at 1.
                    params.put("cashAdvanceStatus", 1);
                    break;
                default:
                    break;
            }
            // Example key: user 42, language preference 0 and TRAVEL_APPLICATION give
            // "42zh/business/tripreimbursedList".
            final String API_CODE = DaltazaApplication.getInstance().getCurrentUser().getId() +
                    (PreferenceUtil.getInstance(context).getInt("language_type", 0) == 2 ?
                            "en" : "zh") + url;
            // As in the other list queries, the stored copy is delivered before the request is
            // even built, so page 1 can reach the caller twice.
            if (pageNumber == 1 && callback != null) {
                // 查询本地
                String cacheJson = PreferenceUtil.getInstance(context).getString(API_CODE, null);
                if (!TextUtils.isEmpty(cacheJson)) {
                    List<BillWaitList> cacheWaitList = JsonUtils.fromJson(cacheJson, new TypeToken<List<BillWaitList>>() {}.getType());
                    callback.onSuccess(cacheWaitList);
                }
            }
            HttpRequest<List<BillWaitList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new HttpCallback<List<BillWaitList>>() {
                @Override
                public void onSuccess(List<BillWaitList> waitLists) {
                    callback.onSuccess(waitLists);
                    if (pageNumber == 1) {
                        // Page 1 is stored whatever its size, so an empty reply is replayed on the
                        // next call.
                        PreferenceUtil.getInstance(context).putString(API_CODE, JsonUtils.toJson(waitLists));
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }
            });
            httpRequest.setShowLoading(false);
            httpRequest.send(url, httpRequest.createEntity(params.toString()),
                    new TypeToken<List<BillWaitList>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Business trip bills by approval status, with the same page-1 replay as queryBusinessBillList
     * under a key ending in "/business/businessTripList".
     */
    public void queryBusinessTripBills(final int billApprovaStatus, final int pageNumber, final int rowCount, final HttpCallback<List<BusinessBillList>> callback) {
        try {
            String language = PreferenceUtil.getInstance(context).getInt("language_type", 0) == 2 ? "en" : "zh";
            // For example, user 42, "zh" and status 2 give the key
            // "42zh2/business/businessTripList".
            final String API_CODE = DaltazaApplication.getInstance().getCurrentUser().getId() +
                    language + billApprovaStatus + "/business/businessTripList";
            if (pageNumber == 1 && callback != null) {
                // 查询本地
                String cacheJson = PreferenceUtil.getInstance(context).getString(API_CODE, null);
                if (!TextUtils.isEmpty(cacheJson)) {
                    List<BusinessBillList> list = JsonUtils.fromJson(cacheJson, new TypeToken<List<BusinessBillList>>() {}.getType());
                    callback.onSuccess(list);
                }
            }
            HttpRequest<List<BusinessBillList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(new EmptyResponseCallback<List<BusinessBillList>>() {

                @Override
                public void onSuccess(List<BusinessBillList> billsList) {
                    callback.onSuccess(billsList);
                    if (pageNumber == 1) {
                        // An empty reply clears the stored copy by writing null, so the next
                        // page-1 call skips the replay.
                        PreferenceUtil.getInstance(context).putString(API_CODE, billsList.size() > 0 ? JsonUtils.toJson(billsList) : null);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }
            });
            httpRequest.setShowLoading(false);
            JSONObject params = new JSONObject();
            params.put("billApprovalStatus", billApprovaStatus);
            params.put("page", pageNumber);
            params.put("pageSize", rowCount);
            httpRequest.send("/business/businessTripList",
                    httpRequest.createEntity(params.toString()),
                    new TypeToken<List<BusinessBillList>>() {}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Detail of a travel application on the saved-trip query, sent as "uuId" and parsed into
     * SaveTravelApplicationBillDetail.
     */
    public void querySaveTravelBillDetail(String uuId, HttpCallback<SaveTravelApplicationBillDetail> callback) {
        try {
            HttpRequest<SaveTravelApplicationBillDetail> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            String url = checkLoggedIn("business/querySaveBusinessTrip", callback);
            // The pattern has no placeholder, so formatting without arguments leaves it as it is.
            String path = String.format(url);
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            httpRequest.send(path, httpRequest.createEntity(params.toString()), SaveTravelApplicationBillDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Detail on the submitted-trip query with the same "uuId" body, parsed into
     * SubmitedTravelApplicationBillDetail.
     */
    public void querySubmittedTravelBillDetail(String uuId, HttpCallback<SubmitedTravelApplicationBillDetail> callback) {
        try {
            HttpRequest<SubmitedTravelApplicationBillDetail> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            httpRequest.setShowLoading(false);
            String url = checkLoggedIn("business/queryBusinessTrip", callback);
            String path = String.format(url);
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            httpRequest.send(path, httpRequest.createEntity(params.toString()), SubmitedTravelApplicationBillDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Booked-ticket detail by numeric id under "id", parsed into NewTravelBookDTO.
     */
    public void queryTravelBookDetail(int id, HttpCallback<NewTravelBookDTO> callback) {
        try {
            HttpRequest<NewTravelBookDTO> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("business/queryTravelBookTicketDetail", callback);
            String path = String.format(url);
            JSONObject params = new JSONObject();
            params.put("id", id);
            httpRequest.send(path, httpRequest.createEntity(params.toString()), NewTravelBookDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Expense records linked to a trip; the id goes in the body as "billTripId".
     */
    public void queryBasebillsByTripId(final String tripId, final HttpCallback<List<ExpensesList>> callback) {
        try {
            HttpRequest<List<ExpensesList>> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            String url = checkLoggedIn("bills/findByBillTripId", callback);
            // The pattern has no placeholder, so String.format ignores the extra tripId argument
            // and the path stays as given.
            String path = String.format(url, tripId);
            JSONObject params = new JSONObject();
            params.put("billTripId", tripId);
            httpRequest.send(path, httpRequest.createEntity(params.toString()), new TypeToken<List<ExpensesList>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes a booked ticket by orderId on a fixed path.
     */
    public void deleteTravelBook(String orderId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            httpRequest.send("/business/deleteTravelBookTicket", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes an order on the "/dd" path, also keyed by "orderId".
     */
    public void deleteDDOrder(String orderId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            httpRequest.send("/dd/deleteDDOrder", httpRequest.createEntity(params
                    .toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes an overtime bill by its uuid on its own fixed path.
     */
    public void deleteOverworkBill(String overworkBillUuid, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("overworkBillUuid", overworkBillUuid);
            httpRequest.send("/oaoverworktime/deleteOverWork", httpRequest.createEntity(params
                    .toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes a leave bill by its uuid on its own fixed path.
     */
    public void deleteLeaveBill(String leaveBillUuid, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("leaveBillUuid", leaveBillUuid);
            httpRequest.send("/oaleavebill/deleteOaLeaveBill", httpRequest.createEntity
                    (params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages
                        .getMessage(500));
            }
        }
    }

    /**
     * Deletes a business trip by uuId.
     */
    public void deleteBusinessTrip(String uuId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            httpRequest.send("/business/deleteBusinessTrip", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Picks the delete endpoint by bill type: the two claim types go to
     * "/business/deleteReimbursed" with both uuId and type, and any other type goes to
     * "/business/deleteDailyExpense" with uuId alone.
     */
    public void deleteBusinessBillByType(int type, String uuId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            if (type == InvoiceMapper.ExpenseType.TRAVEL_EXPENSES_CLAIM.getCode() ||
                    type == InvoiceMapper.ExpenseType.DAILY_EXPENSES_CLAIM.getCode()) {
                // 差旅报销单或日常费用报销单
                params.put("type", type);
                httpRequest.send("/business/deleteReimbursed", httpRequest
                        .createEntity(params.toString()), String.class);
            } else {
                httpRequest.send("/business/deleteDailyExpense", httpRequest
                        .createEntity(params.toString()), String.class);

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * whichReport picks the endpoint: 255 gives "/workreports/updateFlag", 239 gives
     * "/workreports/updateFlagRecient", and any other value gives "/workreports/updateFlagCopy";
     * workId is the only body field.
     */
    public void updateWorkReportFlag(int whichReport, int workId, HttpCallback<String>
            callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("workId", workId);
            String url;
            if (whichReport == 255) {
                url = "/workreports/updateFlag";
            } else if (whichReport == 239) {
                url = "/workreports/updateFlagRecient";
            } else {
                url = "/workreports/updateFlagCopy";
            }
            httpRequest.send(url, httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends type and uuId to "/business/backBillInfo"; the reply is a raw String.
     */
    public void backBillInfo(int type, String uuId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("uuId", uuId);
            httpRequest.send("/business/backBillInfo", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates a sign-in record: all eleven values go into the JSON body under their own names, and
     * the coordinates are strings passed through unchanged.
     */
    public void createSigninBill(long signTime, String address, String longitude, String latitude, int type, String remark, String siteId, String approver, String copyer, String docPaths, String etags, HttpCallback<String> callback) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("signTime", signTime);
            params.put("address", address);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("type", type);
            params.put("remark", remark);
            params.put("siteId", siteId);
            params.put("approver", approver);
            params.put("copyer", copyer);
            params.put("docPaths", docPaths);
            params.put("etags", etags);
            httpRequest.send("/signin/createSigninBill", httpRequest.createEntity(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one sign-in record by string id and parses the reply into SigninBo.
     */
    public void querySigninBill(String id, HttpCallback<SigninBo> callback) {
        try {
            HttpRequest<SigninBo> httpRequest = new HttpRequest<>(context);
            httpRequest.setCallback(callback);
            JSONObject params = new JSONObject();
            params.put("id", id);
            httpRequest.send("/signin/querySigninBill", httpRequest.createEntity(params.toString()), SigninBo.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
        }
    }

}
