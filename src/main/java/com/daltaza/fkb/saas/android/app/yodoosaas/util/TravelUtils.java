/*
 * Static helpers used by the travel booking screens. The toFlightOrder, toHotelOrder and
 * toTrainOrder methods turn order-detail entities into BaseTravelOrder objects tagged with type 1
 * (flight), 2 (hotel) or 3 (train), and buildBillBook later branches on that same tag. A per-user
 * list of recent cities is cached as a Java-serialized file in the app's private storage, through
 * readObjectFromFile and writeObjectToFile, under a name that getCommonCitiesKey builds from the
 * current user's id. The remaining methods map status and payment codes to localized labels,
 * format dates and amounts, toggle detail-panel visibility, and launch the booking or embedded
 * browser screens. Several methods read the current user from UserRepository, so a user must be
 * logged in before they are called.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CtripBrowserActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.FlightBookingActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.HotelBookingActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TrainBookingActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.StaticDataRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseTravelOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BasicInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FlightInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FlightOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FlightOrderInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.HotelOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.HotelOrderInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrderTicketInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerBasic;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PaymentInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveCtripOrderInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SequenceInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TrainBasicInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TrainOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TrainOrderInfoEntity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 商旅管理辅助类
 */

public class TravelUtils {

    /**
     * True only when the given instant is strictly earlier than now; a date equal to the current
     * millisecond counts as not expired.
     */
    public static boolean isExpired(Date date) {
        return new Date().getTime() > date.getTime() ? true : false;
    }
    /**
     * 获取本地的币种
     *
     * @param context 上下文
     * @return List<Currency>
     */
    public static List<Currency> getCnyCurrencyList(Context context) {
        // Walks the static currency table and copies only the first entry whose code is CNY into a
        // new one-element list.
        List<StaticData.CurrencyBean> beans = StaticDataRepository.getInstance(context)
                .getData().getCurrency();

        // Only id, code and logo are copied into the Currency; any other fields of the bean are
        // left at their defaults.
        for (int i = 0; i < beans.size(); i++) {
            if ("CNY".equals(beans.get(i).getCode())) {
                StaticData.CurrencyBean cnyBean = beans.get(i);
                Currency currency = new Currency();
                currency.setId(cnyBean.getId());
                currency.setCode(cnyBean.getCode());
                currency.setLogo(cnyBean.getLogo());

                List<Currency> currencies = new ArrayList<>();
                currencies.add(currency);
                return currencies;
            }
        }

        // Returns null rather than an empty list when no CNY entry exists, so callers must
        // null-check the result.
        return null;
    }

    // 将时间戳格式化为日期时间字符串
    public static String formatDateTime(long time) {
        // Formats in the device's default time zone with a 24-hour clock, e.g. a time in the
        // afternoon prints as 15:30:00 rather than 03:30:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    // 获取指定月数之前当天零点的时间戳
    public static long getMonthsAgoMillis(int months) {
        // Formatting today's date without a time and parsing it back gives midnight of the current
        // day, so the result always falls on a day boundary.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format.format(new Date());
        Date date1 = null;
        try {
            // The string was produced by the same format a line earlier, so the parse is expected
            // to succeed.
            date1 = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        // Calendar clamps the day to the target month's length, so stepping one month back from
        // the 31st lands on the 30th in a 30-day month.
        calendar.add(Calendar.MONTH, -months);
        Date date2 = calendar.getTime();

        return date2.getTime();
    }

    // 获取当前的时间戳
    public static long getCurrentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * 获取常用城市列表
     */
    public static List<CitySortModel> getCommonCities(Context context) {
        // Returns null when no cache file exists yet for this user, or when the file could not be
        // read.
        return (List<CitySortModel>) TravelUtils.readObjectFromFile(context, getCommonCitiesKey(context));
    }

    /***
     * 保存常用城市
     */
    public static CitySortModel saveCommonCity(Context context, CitySortModel city) {
        // A null city is ignored and nothing is written to the cache.
        if (city == null) {
            return null;
        }
        // The caller's object itself is flagged and stored, so the returned city is the same
        // instance that was passed in.
        city.setCommonCity(true);
        List<CitySortModel> commonCities = getCommonCities(context);

        if (commonCities != null) {
            for (int i = 0; i < commonCities.size(); i++) {
                // Cities are matched by name only, so re-saving a known city moves it to the front
                // instead of adding a duplicate.
                if (commonCities.get(i).getName().equals(city.getName())) {
                    commonCities.remove(commonCities.get(i));
                    break;
                }
            }

            // Most recent first: index 0 always holds the city just saved.
            commonCities.add(0, city);

            // With at most six stored cities before the save, the insert makes seven and this loop
            // drops the one at index 6, leaving six.
            for (int j = 6; j < commonCities.size(); j++) {
                commonCities.remove(j);
            }
        } else {
            // First save for this user, when there was no file or it could not be read, starts a
            // new one-element list.
            commonCities = new ArrayList<>();
            commonCities.add(city);
        }

        // The whole list is rewritten on every save, replacing the previous file contents.
        TravelUtils.writeObjectToFile(context, (Serializable) commonCities, getCommonCitiesKey(context));

        return city;
    }

    private static String getCommonCitiesKey(Context context) {
        // Appending the user id gives each logged-in user a separate cache file; a current user
        // must be present or this call cannot complete.
        return "1search_keys" + UserRepository.getInstance(context)
                .getCurrentUser().getId();
    }

    /**
     * 删除常用城市的缓存
     */
    public static void clearCommonCities(Context context) {
        // Removes only the current user's file; other users' cached cities stay on disk.
        deleteFile(context, getCommonCitiesKey(context));
    }

    /**
     * 判断文件是否存在
     */
    private static boolean fileExists(Context context, String fileName) {
        // Resolves the name inside the app's private files directory, the same place that
        // openFileInput and openFileOutput use.
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取对象
     */
    public static Serializable readObjectFromFile(Context context, String fileName) {
        // A missing file short-circuits to null without opening any stream.
        if (!fileExists(context, fileName)) {
            return null;
        }
        Serializable object = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(fileName);// 获得输入流
            ois = new ObjectInputStream(fis);
            object = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
            object = null;
        } catch (Exception e) {
            e.printStackTrace();
            //反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                // InvalidClassException means the stored bytes no longer match the current class
                // definition, so the file is deleted and the next save recreates it; any other
                // failure leaves the file in place and still returns null.
                File file = context.getFileStreamPath(fileName);
                file.delete();
                object = null;
            }

        } finally {
            // Each close sits in its own try so that a stream left null by an earlier failure, or
            // a close that throws, does not prevent the other stream from being closed.
            try {
                ois.close();
            } catch (Exception e) {

            }
            try {
                fis.close();
            } catch (Exception e) {

            }
        }
        // Non-null only when readObject completed; every failure path ends here with null.
        return object;
    }

    /**
     * 保存对象
     */
    public static void writeObjectToFile(Context context, Serializable serializable, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE truncates any existing file, so each write fully replaces what was
            // stored before.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(serializable);
            oos.flush();
        } catch (Exception e) {
            // Write failures are only logged; the caller gets no signal that nothing was saved.
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (Exception e) {

            }
            try {
                fos.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(Context context, String file) {
        // A missing file is a no-op, so calling this twice is harmless.
        File dataFile = context.getFileStreamPath(file);
        if (dataFile.exists()) {
            dataFile.delete();
        }
    }

    /***
     * 构造BillBookDTO
     */
    public static BillBookDTO buildBillBook(Context context, BaseTravelOrder order,
                                            SaveCtripOrderInfo info) {
        // Fills the passed SaveCtripOrderInfo in place and returns a separate BillBookDTO holding
        // only the route or stay details for the order's type.
        User user = UserRepository.getInstance(context).getCurrentUser();

        // SaveCtripOrderInfo
        info.setAmount(order.amount.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
        info.setChannel(1);
        info.setCurrencyCode(order.currencyCode);
        info.setDealDate(order.orderTime);
        info.setJourneyNo(order.journeyNo);
        info.setOrderId(order.orderID);
        info.setOrderType(order.type);
        info.setPreEmployeeID(String.valueOf(user.getId()));
        info.setPreEmployeeName(user.getNickname());
        info.setRemark("");
        // Hotel orders (type 2) get template type 3; flights and trains get 2.
        info.setTempType(order.type == 2 ? 3 : 2);

        // BillBookDTO
        BillBookDTO dto = new BillBookDTO();

        // The cast for each branch relies on type having been set by the matching toFlightOrder,
        // toHotelOrder or toTrainOrder.
        if (order.type == 1) {
            FlightOrder flightOrder = (FlightOrder) order;
            //出发城市
            dto.setStartCity(flightOrder.dCity);
            dto.setStartCityCode(flightOrder.dCityCode);
            // The detail address is the airport name followed by the localized airport label, for
            // both departure and arrival.
            dto.setStartDetailAddress(flightOrder.dCityAirport + context.getString(R.string
                    .lable_airport));
            //终点城市
            dto.setToCity(flightOrder.aCity);
            dto.setToCityCode(flightOrder.aCityCode);
            dto.setToDetailAddress(flightOrder.aCityAirport + context.getString(R.string
                    .lable_airport));
            //交通类型
            dto.setTpTransportType(6);
        } else if (order.type == 2) {
            HotelOrder hotelOrder = (HotelOrder) order;
            //入住信息
            dto.setHtCheckInTime(hotelOrder.checkInTime);
            // Check-out time comes from arriveTime, which toHotelOrder fills with the order's end
            // time.
            dto.setHtCheckOutTime(hotelOrder.arriveTime);
            dto.setHtCity(hotelOrder.cityName);
            dto.setHtDays(hotelOrder.checkInDay);
            dto.setHtDetailAddress(hotelOrder.hotelAddress);
            dto.setHtEmployee(true);
            dto.setHtHotelName(hotelOrder.hotelName);
        } else if (order.type == 3) {
            TrainOrder trainOrder = (TrainOrder) order;
            //出发城市
            dto.setStartCity(trainOrder.dCity);
            // Train orders carry no city codes, so only the city names and station names are set.
            dto.setStartDetailAddress(trainOrder.dStationName);
            // 终点城市
            dto.setToCity(trainOrder.aCity);
            dto.setToDetailAddress(trainOrder.aStationName);
            //交通类型
            dto.setTpTransportType(5);
        }

        // For an order type other than 1, 2 or 3 the DTO is returned with none of its fields set.
        return dto;
    }

    /**
     * 获取支付方式名称
     *
     * @param context 上下文
     * @param payType 支付方式
     * @return 支付方式名称
     */
    public static String getPaymentMethodName(Context context, String payType) {
        // Any code not listed below, including null, falls through to the localized unknown label.
        String name = context.getString(R.string.lable_unknown);
        if ("CCARD".equals(payType)) {
            name = context.getResources().getString(R.string.CCARD);
        } else if ("CHECK".equals(payType)) {
            name = context.getResources().getString(R.string.CHECK);
        } else if ("UNPAY".equals(payType)) {
            name = context.getResources().getString(R.string.UNPAY);
        } else if ("ACCNT".equals(payType)) {
            name = context.getResources().getString(R.string.ACCNT);
        } else if ("PCARD".equals(payType)) {
            name = context.getResources().getString(R.string.PCARD);
        } else if ("TMPAY".equals(payType)) {
            name = context.getResources().getString(R.string.TMPAY);
        } else if ("CASH".equals(payType)) {
            name = context.getResources().getString(R.string.CASH);
        } else if ("APPAY".equals(payType)) {
            name = context.getResources().getString(R.string.APPAY);
        }
        return name;
    }

    /**
     * Drives a collapsible order-detail header: expandState selects which of the panels are
     * visible and whether the toggle button reads spread or retract.
     */
    public static void setExpandState(int expandState, LinearLayout headerExpandedLayout,
                                      LinearLayout headerUnexpandLayout,
                                      LinearLayout headerDetailLayout,
                                      LinearLayout priceLayout,
                                      LinearLayout companyInfoLayout,
                                      TextView tvSpreadCloseButton,
                                      LinearLayout companyDetailLayout) {
        // States -1 and 0 are collapsed (the unexpanded header or the header detail shows alone);
        // states 1 to 3 show both company panels, with 2 also showing the price panel and 3 also
        // showing the expanded header.
        switch (expandState) {
            case -1:
                headerUnexpandLayout.setVisibility(View.VISIBLE);
                headerDetailLayout.setVisibility(View.GONE);
                headerExpandedLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                companyInfoLayout.setVisibility(View.GONE);
                companyDetailLayout.setVisibility(View.GONE);
                tvSpreadCloseButton.setText(R.string.lable_spread);
                break;
            case 0:
                headerUnexpandLayout.setVisibility(View.GONE);
                headerDetailLayout.setVisibility(View.VISIBLE);
                headerExpandedLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                companyInfoLayout.setVisibility(View.GONE);
                companyDetailLayout.setVisibility(View.GONE);
                tvSpreadCloseButton.setText(R.string.lable_spread);
                break;
            case 1:
                headerUnexpandLayout.setVisibility(View.GONE);
                headerDetailLayout.setVisibility(View.GONE);
                headerExpandedLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                companyInfoLayout.setVisibility(View.VISIBLE);
                companyDetailLayout.setVisibility(View.VISIBLE);
                tvSpreadCloseButton.setText(R.string.lable_retract);
                break;
            case 2:
                headerUnexpandLayout.setVisibility(View.GONE);
                headerDetailLayout.setVisibility(View.GONE);
                headerExpandedLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                companyInfoLayout.setVisibility(View.VISIBLE);
                companyDetailLayout.setVisibility(View.VISIBLE);
                tvSpreadCloseButton.setText(R.string.lable_retract);
                break;
            case 3:
                headerUnexpandLayout.setVisibility(View.GONE);
                headerDetailLayout.setVisibility(View.GONE);
                headerExpandedLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                companyInfoLayout.setVisibility(View.VISIBLE);
                companyDetailLayout.setVisibility(View.VISIBLE);
                tvSpreadCloseButton.setText(R.string.lable_retract);
                break;
            // Any other value leaves every view's visibility and the button text as they were.
            default:
                break;
        }

    }

    /**
     * 获取订单状态，0：待提交；1：待审批；2：待预订；3：已完成
     *
     * @param context     上下文
     * @param orderStatus 订单状态
     * @return 订单状态名称
     */
    public static String getOrderStatusText(Context context, int orderStatus) {
        // Values outside 0 to 3 produce the unknown label.
        String orderStatusText = context.getString(R.string.lable_unknown);
        if (0 == orderStatus) {
            orderStatusText = context.getString(R.string.lable_pending_submission);
        } else if (1 == orderStatus) {
            orderStatusText = context.getString(R.string.lable_pending_approval);
        } else if (2 == orderStatus) {
            orderStatusText = context.getString(R.string.lable_pending_booking);
        } else if (3 == orderStatus) {
            orderStatusText = context.getString(R.string.lable_finished);
        }

        return orderStatusText;
    }

    /**
     * Returns true only once more than one full day has passed since todayTime; e.g. a time of
     * 08:00:00 becomes overdue from 08:00:01 on the following day.
     */
    public static boolean isOverdue(String todayTime) {
        boolean overdue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Re-parsing the formatted current time drops milliseconds so both dates are compared at
        // whole-second precision.
        String currentTime = sdf.format(new Date());
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(currentTime);
            d2 = sdf.parse(todayTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A time still in the future is never overdue; otherwise the code checks whether now is
        // past that time plus one day.
        if (d1.before(d2)) {
            overdue = false;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d2);
            // Calendar.DATE adds one calendar day, so the cut-off keeps the same time of day on
            // the next date.
            calendar.add(Calendar.DATE, +1);
            Date date = calendar.getTime();

            if (d1.after(date)) {

                overdue = true;
            } else {

                overdue = false;
            }
        }
        return overdue;
    }

    // 保留两位小数，格式化金额
    public static String formatAmount(BigDecimal amount) {
        // Always prints two decimals using DecimalFormat's default half-even rounding, e.g. 2
        // becomes 2.00 and 1.005 becomes 1.00.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount);
    }

    /** 获取指定月数之前的日期 */
    public static String getMonthsAgoDate(int months) {
        // Same midnight truncation and month subtraction as getMonthsAgoMillis, but returned as a
        // yyyy-MM-dd string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format.format(new Date());
        Date date1 = null;
        try {
            date1 = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        calendar.add(Calendar.MONTH, -months);
        Date date2 = calendar.getTime();

        return format.format(date2);
    }

    /** 获取当前日期 */
    public static String getTodayDate() {
        // Uses the device's default time zone to decide which day it is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /** 获取车票状态码，0：待使用；1：已使用；-1：未知 */
    public static int getTicketStatusCode(Context context, FlightOrderInfoEntity fEntity,
                                          HotelOrderInfoEntity hEntity, TrainOrderInfoEntity tEntity) {
        // Only one entity is examined, in the order flight, hotel, train; the first non-null
        // argument decides the result and the others are ignored.
        if (fEntity != null) {
            List<TicketInfoEntity> ticketInfoList = null;
            List<SequenceInfoEntity> sequenceInfo = null;
            List<PassengerInfoEntity> passengerInfo = fEntity.getPassengerInfo();
            // Only the first passenger's first flight segment is inspected, so both lists must be
            // non-empty.
            sequenceInfo = passengerInfo.get(0).getSequenceInfo();
            ticketInfoList = sequenceInfo.get(0).getTicketInfo();
            // Without ticket details the overall order status decides: in process or not travelled
            // counts as unused (0), already traded as used (1).
            if (ticketInfoList == null) {
                String statusName = fEntity.getBasicInfo().getOrderStatus();
                String inProcess = context.getResources().getString(R.string.in_process);
                String notTravel = context.getResources().getString(R.string.not_travel);
                String alreadyTraded = context.getResources().getString(R.string.already_traded);
                // The status strings are compared against localized resource strings, so a match
                // depends on the server text equalling the app's text for the current locale.
                if (inProcess.equals(statusName) || notTravel.equals(statusName)) {
                    return 0;
                } else if (alreadyTraded.equals(statusName)) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                // When tickets exist, the first ticket's status description decides, and a null
                // description maps to -1.
                String statusName = sequenceInfo.get(0).getTicketInfo().get(0).getStatusDesc();
                String waitUse = context.getResources().getString(R.string.wait_use);
                String alreadyUsed = context.getResources().getString(R.string.already_used);
                if (statusName != null) {
                    if (waitUse.equals(statusName)) {
                        return 0;
                    } else if (alreadyUsed.equals(statusName)) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }

            }
        } else if (hEntity != null) {
            // Hotels count as unused after a successful booking and as used once traded.
            String statusName = hEntity.getOrderStatus();
            String alreadyTraded = context.getResources().getString(R.string.already_traded);
            if (context.getResources().getString(R.string.booking_success).equals(statusName)) {
                return 0;
            } else if (alreadyTraded.equals(statusName)) {
                return 1;
            } else {
                return -1;
            }
        } else if (tEntity != null) {
            // Reads the first ticket's departure time, so the ticket list must be non-empty even
            // when the status will not match.
            String statusName = tEntity.getBasicInfo().getOrderStatus();
            String departureTime = tEntity.getTicketInfoList().get(0).getDepartureDateTime();
            if (context.getResources().getString(R.string.already_ticket).equals(statusName)) {
                // An issued ticket becomes used only once isOverdue reports more than a day past
                // departure.
                if (TravelUtils.isOverdue(departureTime)) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Builds a flight order from the first flight segment and first passenger only; all three
     * lists it reads must be non-empty.
     */
    public static FlightOrder toFlightOrder(FlightOrderInfoEntity infoEntity) {
        FlightOrder flightOrder = new FlightOrder();
        BasicInfo basicInfo = infoEntity.getBasicInfo();
        FlightInfoEntity flightInfo = infoEntity.getFlightInfo().get(0);
        PassengerInfoEntity p = infoEntity.getPassengerInfo().get(0);
        PassengerBasic passengerBasic = p.getPassengerBasic();
        flightOrder.type = 1;
        flightOrder.isReimbursement = false;
        flightOrder.orderID = basicInfo.getOrderID(); //订单号
        // The currency is always CNY here, unlike hotel and train orders, which take it from the
        // response.
        flightOrder.currencyCode = "CNY"; // 币种
        flightOrder.journeyNo = basicInfo.getJourneyID(); // 审批单号
        List<TicketInfoEntity> ticketInfoList = p.getSequenceInfo().get(0).getTicketInfo();
        // Status follows the same choice as getTicketStatusCode: the first ticket's description
        // when tickets exist, otherwise the order's status.
        if (ticketInfoList != null) {
            flightOrder.orderStatus = ticketInfoList.get(0).getStatusDesc();
        } else {
            flightOrder.orderStatus = basicInfo.getOrderStatus(); //订单状态
        }
        flightOrder.paymentMethod = basicInfo.getPrepayType(); // 支付方式
        flightOrder.orderTime = basicInfo.getCreateTime(); // 预订日期
        flightOrder.tel = infoEntity.getDeliveryInfo().getContactMobile();//联系电话
        flightOrder.flight = flightInfo.getFlight(); //航班号
        flightOrder.airline = flightInfo.getAirLineName(); //航空公司
        flightOrder.departureTime = flightInfo.getTakeoffTime();
        flightOrder.arrivalTime = flightInfo.getArrivalTime();
        flightOrder.dCityAirport = flightInfo.getdPortName();
        flightOrder.aCityAirport = flightInfo.getaPortName();
        flightOrder.dCity = flightInfo.getdCityName();
        flightOrder.dCityCode = flightInfo.getdCityCode();
        flightOrder.aCity = flightInfo.getaCityName();
        flightOrder.aCityCode = flightInfo.getaCityCode();
        flightOrder.publicOrPrivate=basicInfo.getCorpPayType();//是否因公
        flightOrder.passenger = passengerBasic.getPassengerName(); //乘客姓名
        flightOrder.identityCards = passengerBasic.getCardTypeNumber(); //身份证号码
        flightOrder.classLevel = flightInfo.getClassName();//舱位等级
        flightOrder.discoun = flightInfo.getPriceRate(); //折扣率
        flightOrder.price = flightInfo.getPrice(); //机票价格
        flightOrder.amount = basicInfo.getAmount(); // 订单总金额
        return flightOrder;
    }

    /**
     * Maps hotel order fields one to one, with the same currency value stored in both currencyCode
     * and currency.
     */
    public static HotelOrder toHotelOrder(HotelOrderInfoEntity orderInfo) {
        HotelOrder hotelOrder = new HotelOrder();
        hotelOrder.type = 2;
        hotelOrder.isReimbursement = false;
        hotelOrder.orderID = orderInfo.getOrderID();
        hotelOrder.orderStatus = orderInfo.getOrderStatus();
        hotelOrder.paymentMethod = orderInfo.getPayType();
        hotelOrder.orderTime = orderInfo.getOrderDate();
        hotelOrder.tel = orderInfo.getContactTel();
        hotelOrder.amount = orderInfo.getAmount();
        hotelOrder.journeyNo = orderInfo.getJourneyNo();
        hotelOrder.currencyCode = orderInfo.getCurrency();
        hotelOrder.currency = orderInfo.getCurrency();
        hotelOrder.publicOrPrivate = orderInfo.getCorp_payType();//公或私
        hotelOrder.paymentType = orderInfo.getBalanceType();//预订类型
        hotelOrder.checkIn = orderInfo.getClientName();//入住人
        hotelOrder.checkInTime = orderInfo.getStartTime();//入住时间
        // arriveTime holds the check-out (end) time, which buildBillBook later writes as the
        // check-out time.
        hotelOrder.arriveTime = orderInfo.getEndTime();//离店时间
        hotelOrder.cityName = orderInfo.getCityName();//入住城市
        hotelOrder.hotelName = orderInfo.getHotelName();//酒店名称
        hotelOrder.hotelAddress = orderInfo.getAddress();//酒店地址
        hotelOrder.star = orderInfo.getStar();//星级
        hotelOrder.roomType = orderInfo.getRoomName();//房间类型
        hotelOrder.checkInDay = orderInfo.getRoomDays();//入住天数
        hotelOrder.roomNumber = orderInfo.getRoomQuantity();//房间数量
        // The unit price is taken from the first room entry, so the room list must be non-empty.
        hotelOrder.price = orderInfo.getRoomInfo().get(0).getPrice();
        return hotelOrder;
    }

    /**
     * Reads the first passenger, first ticket, that passenger's first order ticket and first
     * payment entry; each list must be non-empty.
     */
    public static TrainOrder toTrainOrder(TrainOrderInfoEntity infoEntity) {
        TrainOrder trainOrder = new TrainOrder();
        TrainBasicInfo bInfo = infoEntity.getBasicInfo();
        PassengerInfo p = infoEntity.getPassengerInfoList().get(0);
        TicketInfo t = infoEntity.getTicketInfoList().get(0);
        OrderTicketInfo tInfo = p.getOrderTicket().get(0);
        PaymentInfo payInfo = infoEntity.getPaymentInfoList().get(0);
        trainOrder.type = 3;
        trainOrder.isReimbursement = false;
        // The train order id is converted to a String to match the other order types.
        trainOrder.orderID = String.valueOf(bInfo.getOrderID()); //订单号
        trainOrder.orderStatus = bInfo.getOrderStatus(); //状态
        trainOrder.paymentMethod = bInfo.getPaymentType(); // 支付方式
        trainOrder.orderTime = bInfo.getDataChange_CreateTime(); // 创建时间
        trainOrder.tel = bInfo.getContactMobile();//联系电话
        trainOrder.amount = bInfo.getDealAmount(); // 订单总金额
        trainOrder.journeyNo = infoEntity.getCorpOrderInfo().getJourneyID(); //审批单号
        // Currency comes from the first payment entry and is stored in both currencyCode and
        // currency.
        trainOrder.currencyCode = payInfo.getCurrency(); // 币种
        trainOrder.passengerName = p.getPassengerName();//乘客姓名
        trainOrder.identityCards = p.getIdentityNo();//身份证号码
        trainOrder.departureTime = t.getDepartureDateTime(); //出发时间
        trainOrder.dCity = t.getDepartureCityName();//出发城市
        trainOrder.dStationName = t.getDepartureStationName();//出发站
        trainOrder.arrivalTime = t.getArrivalDateTime();//到达时间
        trainOrder.aCity = t.getArrivalCityName();//到达城市
        trainOrder.aStationName = t.getArrivalStationName();//到达站
        trainOrder.trainNumber = t.getTrainName();//车次号
        trainOrder.seatNumber = tInfo.getDealSeatName();//座位号
        trainOrder.seatLevel = t.getFirstSeatTypeName();//座位级别
        trainOrder.currency = payInfo.getCurrency();//币种
        trainOrder.price = tInfo.getDealTicketPrice();//车票价格
        return trainOrder;
    }

    /**
     * 通过服务商查找对应的汽车类型名称
     */
    public static String getCarTypeName(Context context, String provider) {
        // Returns null for any provider other than 1 to 4, so callers must handle a missing name.
        String name = null;
        if ("1".equals(provider)) {
            name = context.getString(R.string.lable_taxi);
        } else if ("2".equals(provider)) {
            name = context.getString(R.string.btn_personal_car);
        } else if ("3".equals(provider)) {
            name = context.getString(R.string.lable_fast_car);
        } else if ("4".equals(provider)) {
            name = context.getString(R.string.lable_drive_service);
        }

        return name;
    }

    /**
     * 计算两个money的差，保留两位小数，格式化金额
     */
    public static String subtractAmounts(String amount1, String amount2) {
        double value;
        double money1, money2;
        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null.
        money1 = Double.valueOf(amount1);
        money2 = Double.valueOf(amount2);
        value = money1 - money2;
        DecimalFormat df = new DecimalFormat("0.00");

        // Formats the difference to two decimals, e.g. 10.5 minus 3.25 gives 7.25, and 3 minus 5
        // gives -2.00.
        return df.format(value);
    }

    /**
     * 打开携程h5的网页
     *
     * @param pageType 打开页面类型
     */
    public static void openCtripBrowser(final BaseActivity activity,
                                        final CtripToken ctripToken, final String pageType,
                                        final TravelBookApi travelBookApi) {
        // Signs in by POSTing credentials to a single sign-on page in an off-screen WebView, then
        // fetches a fresh token and opens CtripBrowserActivity; the progress dialog stays up until
        // one of the two callbacks below runs.
        final Progress progress = activity.createProgress(activity, R.string.is_loading);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // This WebView is never attached to a layout; it only exists to load the sign-on page and
        // is destroyed in both callbacks.
        final WebView testView = new WebView(activity);

        //旧版本系统移除存在风险的JavaScript接口
        if (Build.VERSION.SDK_INT < 17) {
            testView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Enable Javascript
        testView.getSettings().setJavaScriptEnabled(true);
        testView.getSettings().setDomStorageEnabled(true);
        final int userId = UserRepository.getInstance(activity).getCurrentUser().getId();
        // The body is form-encoded by hand: the app key is sent as both AccessUserId and Appid,
        // while the employee id is the current user's numeric id.
        String paramEnc = "AccessUserId=" + Uri.encode(ctripToken.getAppkey()) + "&"
                + "EmployeeId=" + userId + "&"
                + "InitPage=" + Uri.encode(pageType) + "&"
                + "Appid=" + Uri.encode(ctripToken.getAppkey()) + "&"
                + "Token=" + Uri.encode(ctripToken.getToken()) + "&"
                + "Callback=http://localhost/&"
                + "OnError=ErrorCode";
        // postUrl sends the string's bytes as the request body of a POST to the sign-on endpoint.
        testView.postUrl("https://ct.ctrip.com/m/SingleSignOn/H5SignInfo", paramEnc.getBytes());

        // 登录页加载完成后重新获取令牌并打开携程页面
        testView.setWebViewClient(new WebViewClient() {
            // onPageFinished can fire more than once, for example after redirects, and this flag
            // makes the token request and screen launch run only once.
            private boolean handled;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (handled) {
                    return;
                }
                handled = true;
                // The token passed in was used for the sign-on POST; the callback receives a newly
                // fetched one, which is the token handed to the next screen.
                travelBookApi.getCtripToken(null, new HttpRequest.ResponseCallback<CtripToken>() {
                    @Override
                    public void onSuccess(CtripToken ctripToken) {
                        progress.dismiss();
                        // The hidden WebView is destroyed before navigating, since it has no
                        // further use once the token call returns.
                        testView.destroy();

                        // A token without an approval order number is treated as an error and no
                        // screen is opened.
                        if (ctripToken.getApprovalOrderNo() == null) {
                            activity.showMessage(R.string.lable_system_error);
                            return;
                        }

                        Intent intent;
                        intent = new Intent(activity, CtripBrowserActivity.class);
                        // The browser activity reads these extras under the keys CtripToken and
                        // InitPage.
                        intent.putExtra("CtripToken", ctripToken);
                        intent.putExtra("InitPage", pageType);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // On failure the dialog and WebView are released the same way as on
                        // success, then an error is shown.
                        progress.dismiss();
                        testView.destroy();
                        activity.showMessage(R.string.lable_system_error);
                    }
                });

                super.onPageFinished(view, url);
            }


        });
    }

    /**
     * 跳转其他类型预订
     * @param orderType 订单类型 1、火车，2、机票，3、酒店
     * @param uuid 传给预订页的uuid
     * @param status 传给预订页的状态
     */
    public static void openBookingActivity(Context context, int orderType, String uuid, int status) {
        // The numbering here is 1 train, 2 flight, 3 hotel, which is not the 1 flight, 2 hotel, 3
        // train used for order types elsewhere in this class; any other value starts nothing.
        switch (orderType) {
            case 1:
                Intent intent = new Intent(context, TrainBookingActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("status", status);
                context.startActivity(intent);
                break;
            case 2:
                Intent intent1 = new Intent(context, FlightBookingActivity.class);
                intent1.putExtra("uuid", uuid);
                intent1.putExtra("status", status);
                context.startActivity(intent1);
                break;
            case 3:
                Intent intent2 = new Intent(context, HotelBookingActivity.class);
                intent2.putExtra("uuid", uuid);
                intent2.putExtra("status", status);
                context.startActivity(intent2);
                break;
        }
    }
}
