package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.HttpCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CityList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBookDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Travel booking: Ctrip tokens and tickets, the booking requests (flight, train, hotel) and DiDi
 * rides. Every call posts a JSON body; a failure while building it is reported as onFailure(500).
 */
public class TravelBookApi extends ApiBase {
    private static TravelBookApi instance;

    private TravelBookApi(Context context) {
        super(context);
    }

    public synchronized static TravelBookApi getInstance(Context context) {
        if (instance == null) {
            instance = new TravelBookApi(context);
        }
        instance.context = context;
        return instance;
    }

    /** Posts body (a JSONObject, or an entity sent as its Gson JSON) without a loading dialog. */
    private <T> void post(String path, Object body, Type type, HttpCallback<T> callback) {
        try {
            HttpRequest<T> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(false);
            request.send(checkLoggedIn(path, callback), body instanceof JSONObject ? request.toEntity(body.toString()) : body, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    private <T> void post(String path, Type type, HttpCallback<T> callback, Object... keysAndValues) {
        post(path, ApprovalApi.json(keysAndValues), type, callback);
    }

    /**
     * A Ctrip token for booking: travelBookId 0 opens the reservation list, hotelBooking 1 books
     * hotels; with checkOpen 1 a company without Ctrip gets failure 1102 or 1103, with 0 a manager
     * opens the service.
     */
    public void getCtripToken(int travelBookId, int hotelBooking, int checkOpen, HttpCallback<CtripToken> callback) {
        post("ctrip/token", CtripToken.class, callback, "travelBookId", travelBookId, "hotelBooking", hotelBooking, "checkOpen", checkOpen);
    }

    /** A Ctrip token for a saved booking request (null: a new one). */
    public void getCtripToken(String bookingId, HttpCallback<CtripToken> callback) {
        post("ctrip/token", CtripToken.class, callback, "bookingId", bookingId, "checkOpen", 1);
    }

    public void releaseApprovalOrder(String approvalOrderNo, HttpCallback<String> callback) {
        post("ctrip/releaseApprovalOrder", String.class, callback, "approvalOrderNo", approvalOrderNo);
    }

    /** Booked tickets of one kind (TravelType2 code), amortized (1) or not (0), in a time range (timesType). */
    public void getTicketList(int ticketType, int amortized, int timesType, int page, int pageSize, HttpCallback<List<TicketBean>> callback) {
        post("ctrip/ticketList", new TypeToken<List<TicketBean>>() {
        }.getType(), callback, "ticketType", ticketType, "amortized", amortized, "timesType", timesType, "page", page, "pageSize", pageSize);
    }

    public void getTicketDetail(int id, HttpCallback<TicketBean> callback) {
        post("ctrip/ticketDetail", TicketBean.class, callback, "id", id);
    }

    /** Turns personally paid tickets (comma-separated order ids) into expense records. */
    public void getOrderExpenses(String orderIds, HttpCallback<List<ExpensesList>> callback) {
        post("ctrip/orderExpenses", new TypeToken<List<ExpensesList>>() {
        }.getType(), callback, "orderIds", orderIds);
    }

    /** Booking requests by status (-1: all) and kind (0: all, 1 train, 2 flight, 3 hotel), paged by updatedOn. */
    public void queryTripBookings(int status, int pageSize, long lastUpdatedOn, int tbType, HttpCallback<List<TripBookingList>> callback) {
        post("travelBook/list", new TypeToken<List<TripBookingList>>() {
        }.getType(), callback, "status", status, "pageSize", pageSize, "lastUpdatedOn", lastUpdatedOn, "tbType", tbType);
    }

    public void getDetail(String uuid, HttpCallback<TravelBookDetail> callback) {
        post("travelBook/detail", TravelBookDetail.class, callback, "uuid", uuid);
    }

    /** Creates the train booking request, or updates it when it has an id. */
    public void saveDetail(TravelBookDetail detail, HttpCallback<String> callback) {
        save(detail, 1, callback);
    }

    /** Creates the flight booking request, or updates it when it has an id. */
    public void save(TravelBookDetail detail, HttpCallback<String> callback) {
        save(detail, 2, callback);
    }

    /** Creates the hotel booking request, or updates it when it has an id. */
    public void saveHotel(TravelBookDetail detail, HttpCallback<String> callback) {
        save(detail, 3, callback);
    }

    /** The request's fields with its kind tbType (1 train, 2 flight, 3 hotel). */
    private void save(TravelBookDetail detail, int tbType, HttpCallback<String> callback) {
        try {
            post("travelBook/save", new JSONObject(JsonUtils.toJson(detail)).put("tbType", tbType), String.class, callback);
        } catch (JSONException e) {
            callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
        }
    }

    public void deleteDetail(String uuid, HttpCallback<String> callback) {
        post("travelBook/delete", String.class, callback, "uuid", uuid);
    }

    /** Loads the cities of the booking forms into DataCache. */
    public void loadTravelBooks(final HttpCallback<List<CityList>> callback) {
        post("travelBook/cityList", new TypeToken<List<CityList>>() {
        }.getType(), new HttpCallback<List<CityList>>() {
            @Override
            public void onSuccess(List<CityList> cityLists) {
                if (cityLists != null) {
                    DataCache.getInstance(context).saveCityLists(cityLists);
                }
                if (callback != null) {
                    callback.onSuccess(cityLists);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        });
    }

    /** Succeeds when the company uses DiDi; 20000/20001: not opened. */
    public void loadDidiTravel(HttpCallback<String> callback) {
        post("dd/check", String.class, callback);
    }

    /** DiDi rides between two dates, paid by the company (queryType 0) or by myself (1). */
    public void queryDidiOrders(String startDate, String endDate, int queryType, int page, int pageSize, HttpCallback<List<DiDiOrder>> callback) {
        post("dd/orders", new TypeToken<List<DiDiOrder>>() {
        }.getType(), callback, "startDate", startDate, "endDate", endDate, "queryType", queryType, "page", page, "pageSize", pageSize);
    }

    /** Turns personally paid rides into expense records. */
    public void submitDidiOrders(List<String> orderIds, HttpCallback<List<ExpensesList>> callback) {
        post("dd/submitOrders", new TypeToken<List<ExpensesList>>() {
        }.getType(), callback, "orderIds", new JSONArray(orderIds));
    }
}
