/*
 * Builds and posts the attendance requests: sign records, organisation settings, sign submissions,
 * statistics and work-site maintenance. Callers get the single instance through getInstance, which
 * swaps in their context and resets the static apiPrefix. They then call a method with an API path
 * relative to that prefix. Each method creates a fresh HttpRequest on the latest context,
 * assembles a JSON body with org.json or Gson, attaches the caller's callback and posts the body
 * along with the type to parse the response into. Encoding and JSON errors are only printed, so
 * depending on where they occur the request is sent with a partial body or not sent at all.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImgHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignInOrSignOutCount;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceApi extends ApiBase {

    /**
     * Created on the first getInstance call; later calls reuse it and only replace its contexts.
     */
    private static AttendanceApi instance;
    /**
     * Static and rewritten by every getInstance call; each request URL is apiPrefix followed by
     * the caller's apiPath.
     */
    private static String apiPrefix;

    private AttendanceApi(Context context) {
        super(context);
        // context2 keeps the context from the latest getInstance call. getInstance replaces both
        // context and context2, so every request is built with that latest context.
        context2 = context;
    }

    private Context context2;

    public static AttendanceApi getInstance(Context context) {
        if (instance == null) {
            instance = new AttendanceApi(context);
        }

        instance.context = context;
        instance.context2 = context;
        UserRepository.getInstance(context).getCurrentUser();
        // Set after construction, so a caller that goes through getInstance never builds a URL
        // from a null prefix.
        apiPrefix = baseUrl + "/";
        return instance;
    }

    /**
     * 获取我的签到记录
     */
    public void fetchSignRecords(String apiPath, String time, HttpRequest.HttpCallback<List<UserMySignData>> callback) {
        // The body is {"time": time}. The callback is attached only after the put succeeds, so a
        // JSONException leaves the request unsent and the callback gets no call from this method.
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("time", time);

            httpRequest.setCallback(callback);
            // The anonymous TypeToken captures List<UserMySignData>, so the response is parsed as
            // a list, which a plain class literal cannot express.
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), new TypeToken<List<UserMySignData>>() {
            }.getType());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取下属的签到记录
     *
     * @param subordinateUids 下属uid
     */
    public void fetchSignRecordsForUsers(String apiPath, String time, String subordinateUids, HttpRequest.HttpCallback<List<UserMySignData>> callback) {
        try {

            String url = apiPrefix + apiPath;

            HttpRequest httpRequest = new HttpRequest(context2, 120000);
            httpRequest.setCallback(callback);

            JSONObject jsonData = new JSONObject();
            jsonData.put("time", time);
            // userIds is sent as one string, exactly as passed, not as a JSON array.
            jsonData.put("userIds", subordinateUids);
            httpRequest.post(url, httpRequest.toEntity(jsonData.toString()), new TypeToken<List<UserMySignData>>() {
            }.getType());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取企业签到配置信息
     */
    public void fetchOrgConfiguration(String apiPath, HttpRequest.HttpCallback<OrgConfiguration> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        // An empty object, so the posted body is {}; fetchWorkLocation and fetchUserSignData post
        // the same empty body.
        JSONObject jsonData = new JSONObject();
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), OrgConfiguration.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交签到
     */
    public void submitSignIn(String apiPath, String address, String longitude, String latitude, List<Map<String, Integer>> signinNominators, int type, String remark, List<QiNiuImgHelper> images, int state, int signAbnormalState, String signTimeQuantum, String siteId, HttpRequest.HttpCallback<String> callback) {
        //添加图片信息
        List<QiNiuImg> qiNiuImgList = new ArrayList<>();
        // Copies only url and etag from each helper into a QiNiuImg. images must not be null, and
        // an empty list sends an empty picList.
        for (int i = 0; i < images.size(); i++) {
            QiNiuImg qiNiuImg = new QiNiuImg();
            //复制QiNiuImgHelper
            QiNiuImgHelper imgHelper = images.get(i);
            qiNiuImg.setUrl(imgHelper.getUrl());
            qiNiuImg.setEtag(imgHelper.getEtag());

            qiNiuImgList.add(qiNiuImg);
        }
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        Map<String, Object> signIn = new HashMap<>();
        // Gson serializes the map instead of JSONObject, so the nested lists of maps and QiNiuImg
        // objects come out as JSON arrays and objects.
        Gson mGson = new Gson();
        try {
            signIn.put("address", address);
            signIn.put("longitude", longitude);
            signIn.put("latitude", latitude);
            signIn.put("nominators", signinNominators);
            signIn.put("type", type);
            signIn.put("remark", remark);
            signIn.put("picList", qiNiuImgList);
            signIn.put("state", state);
            signIn.put("signAbnormalState", signAbnormalState);
            signIn.put("signTimeQuantum", signTimeQuantum);
            signIn.put("siteId", siteId);
            // The device clock in epoch milliseconds, sent as a decimal string rather than a
            // number.
            signIn.put("mobileDate", String.valueOf(new Date().getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post still happens if filling the map threw; the body then holds whichever keys were
        // added before the exception.
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(mGson.toJson(signIn)), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前工作所在地和时间
     */
    public void fetchWorkLocation(String apiPath, HttpRequest.HttpCallback<WorkLocationAndTime> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        JSONObject jsonData = new JSONObject();
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), WorkLocationAndTime.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户签到数据
     */
    public void fetchUserSignData(String apiPath, HttpRequest.HttpCallback<UserMySignData> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        JSONObject jsonData = new JSONObject();
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), UserMySignData.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到统计
     */
    public void fetchSignCount(String apiPath, WorkLocationAndTime workLocationAndTime, String day, String currentDate, HttpRequest.HttpCallback<SignInOrSignOutCount> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("startTime", day);
            jsonData.put("endTime", currentDate);
            // workLocationAndTime must be non-null, or a NullPointerException is thrown before any
            // request. A JSONException here is only printed, and the body is still posted with the
            // keys added so far.
            jsonData.put("siteId", workLocationAndTime.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), SignInOrSignOutCount.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改考勤设置
     *
     * @param settingId            企业考勤设置ID
     * @param attendanceScope      考勤人员范围
     * @param fineTuning           调整类型
     * @param fineTuningScope      调整范围
     * @param goWorkAheadTime      上班前
     * @param offWorkLaterTime     下班后
     */
    public void updateAttendanceSetting(String apiPath, String settingId, String attendanceScope, int fineTuning, String fineTuningScope, float goWorkAheadTime, float offWorkLaterTime, List<Map<String, Integer>> orgSettingToSignins, HttpRequest.HttpCallback<String> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        // This is the only method here that calls prepare on its request before building the body.
        httpRequest.prepare();
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("attendanceScope", attendanceScope);
            jsonData.put("fineTuning", fineTuning);
            jsonData.put("fineTuningScope", fineTuningScope);
            // The float values widen to double on put, so 1.5f is sent as 1.5, while 0.1f is sent
            // as 0.10000000149011612.
            jsonData.put("goWorkAheadTime", goWorkAheadTime);
            jsonData.put("offWorkLaterTime", offWorkLaterTime);
            // org.json wraps each map in the list as a JSON object, so a list holding a map of a
            // to 1 becomes [{"a":1}].
            JSONArray jsonArray = new JSONArray(orgSettingToSignins);
            jsonData.put("orgSettingToSignins", jsonArray);

            // The fields are sent nested as {"settingId": ..., "setting": {...}}.
            JSONObject setting = new JSONObject();
            setting.put("settingId", settingId);
            setting.put("setting", jsonData);

            httpRequest.setCallback(callback);
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(setting.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取工作时间和地点
     */
    public void fetchWorkLocations(String apiPath, String settingId, HttpRequest.HttpCallback<List<WorkLocationAndTime>> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        httpRequest.setCallback(callback);
        try {
            JSONObject jsonData = new JSONObject();
            // The body is {"settingId": settingId}, and the response is parsed as a list through
            // the TypeToken.
            jsonData.put("settingId", settingId);
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), new TypeToken<List<WorkLocationAndTime>>() {
            }.getType());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询地点
     */
    public void querySite(String apiPath, String siteId, HttpRequest.HttpCallback<String> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        try {
            JSONObject jsonData = new JSONObject();
            // The body is only {"siteId": siteId}; with no JSONException, the callback is attached
            // and the request is posted.
            jsonData.put("siteId", siteId);

            httpRequest.setCallback(callback);
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户当前的工作地点: the same request as querySite, to its own path.
     */
    public void saveUserSite(String apiPath, String siteId, HttpRequest.HttpCallback<String> callback) {
        querySite(apiPath, siteId, callback);
    }

    /**
     * 保存工作时间和地点设置
     *
     * @param title          工作地点的名称
     * @param workingDays    工作周期
     * @param gotoWork       上班时间
     * @param afterWork      下班时间
     * @param address        地址
     * @param latitude       纬度
     * @param longitude      经度
     * @param settingId      企业考勤设置ID
     * @param checkIsDefault 是否设置为默认地点
     */
    public void saveWorkSetting(String apiPath, String title, String workingDays, String gotoWork, String afterWork, String address, double latitude, double longitude, String settingId, boolean checkIsDefault, HttpRequest.HttpCallback<String> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("title", title);
            jsonData.put("workingDays", workingDays);
            jsonData.put("gotoWork", gotoWork);
            jsonData.put("afterWork", afterWork);
            jsonData.put("address", address);
            // Coordinates are sent as strings, so 31.2 becomes "31.2".
            jsonData.put("latitude", String.valueOf(latitude));
            jsonData.put("longitude", String.valueOf(longitude));
            // Unlike updateSite, this body stays flat, with settingId next to the site fields.
            jsonData.put("settingId", settingId);
            // The flag is sent as the number 1 or 0, not as a JSON boolean.
            jsonData.put("isDefault", checkIsDefault ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改地点
     *
     * @param siteId         地点ID
     * @param title          地点名称
     * @param workingDays    工作周期
     * @param gotoWork       上班时间
     * @param afterWork      下班时间
     * @param address        考勤地点
     * @param latitude       纬度
     * @param longitude      经度
     * @param checkIsDefault 是否设置为默认地点
     */
    public void updateSite(String apiPath, String siteId, String title, String workingDays, String gotoWork, String afterWork, String address, double latitude, double longitude, boolean checkIsDefault, HttpRequest.HttpCallback<String> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("title", title);
            jsonData.put("workingDays", workingDays);
            jsonData.put("gotoWork", gotoWork);
            jsonData.put("afterWork", afterWork);
            jsonData.put("address", address);
            jsonData.put("latitude", String.valueOf(latitude));
            jsonData.put("longitude", String.valueOf(longitude));
            jsonData.put("isDefault", checkIsDefault ? 1 : 0);

            // The site fields are wrapped as {"siteId": ..., "site": {...}}, a layout
            // saveWorkSetting does not use.
            JSONObject site = new JSONObject();
            site.put("siteId", siteId);
            site.put("site", jsonData);

            httpRequest.setCallback(callback);
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(site.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除地点
     */
    public void deleteSite(String apiPath, String siteId, HttpRequest.HttpCallback<String> callback) {
        HttpRequest httpRequest = new HttpRequest(context2, 120000);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("siteId", siteId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even if the put failed; the body is then the empty object {}.
        httpRequest.setCallback(callback);
        try {
            httpRequest.post(apiPrefix + apiPath, httpRequest.toEntity(jsonData.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
