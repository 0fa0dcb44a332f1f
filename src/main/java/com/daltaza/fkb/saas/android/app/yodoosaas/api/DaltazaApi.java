/*
 * Gives the rest of the app one callback-based entry point to the server's REST endpoints. Almost
 * every public method builds a JSON body or a RequestParams, hands it to a new HttpRequest with
 * the caller's HttpCallback and a result type, and lets HttpRequest deliver the parsed result.
 * Several methods slip in a wrapping callback that first updates shared application state (current
 * user, token, group map, bank card, schedule caches or the reminder manager) and then forwards to
 * the caller. File uploads take two steps: a token or policy request first, then the transfer
 * through the Qiniu or Alibaba Cloud OSS SDK. When building a request throws, most methods catch
 * it and report onFailure(500) with the standard message for that code.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.easemob.util.DeviceUuidFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.HttpCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.GroupRequestType;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Department;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Device;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FilePolicy;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.InvoiceResult;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.MySchedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NoticeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OSSFiles;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QRCodeMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SeeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Standard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.VersionMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Work;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the Context inherited from ApiBase, which getInstance replaces on every
 * call, so all methods share whatever context was handed in last.
 */
public class DaltazaApi extends ApiBase {
    /**
     * The one shared instance, created lazily by getInstance and kept for the life of the class.
     */
    private static DaltazaApi instance;


    /**
     * Private so that every caller goes through getInstance and the shared context assignment
     * there.
     */
    private DaltazaApi(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances. Each
     * call overwrites context, even when the instance already exists. For example, if screen A
     * calls getInstance and then screen B does, requests A starts later through its saved
     * reference are built with B's context, because HttpRequest is always given the shared field.
     */
    public synchronized static DaltazaApi getInstance(Context context) {
        if (instance == null) {
            instance = new DaltazaApi(context);
        }
        instance.context = context;
        return instance;
    }


    /**
     * Full login. The wrapping listener parses the raw response itself instead of letting
     * HttpRequest map it to User. On an accepted status it loads the user into DaltazaApplication
     * (resource map, roles, current user, password, token, chat username) before telling the
     * caller.
     */
    public void login(String mobile, final String password, final HttpRequest.HttpCallback<User> callback) {
        HttpRequest<String> request = new HttpRequest<>(context);
        HttpRequest.HttpCallback<String> listener = new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The raw string is read twice by key: statusCode decides the branch, and data
                // holds the user JSON for the accepted cases.
                int state = JsonUtils.getInt(response, "statusCode");
                String data = JsonUtils.getString(response, "data");
                // The global response listener, when set, sees every status code from this call,
                // including rejected ones, before the caller's callback runs.
                HttpRequest.ResponseListener responseListener = HttpRequest.getResponseListener();
                if (responseListener != null) {
                    responseListener.onResponseCode(state);
                }

                // Only 200 and 1003 are accepted. Any other code, for example 401, goes to
                // onFailure with the response's "msg" text and leaves application state untouched.
                if (state != 200 && state != 1003) {
                    if (callback != null) {
                        callback.onFailure(state, JsonUtils.getString(response, "msg"));
                    }
                } else {
                    // Application state is filled for both accepted codes, so after a 1003 the
                    // user, token and password are already stored even though the caller receives
                    // onFailure.
                    User user = JsonUtils.fromJson(data, User.class);
                    //资源树
                    DaltazaApplication.getInstance().setLoadingFlags(user.getResourceMap());
                    //角色
                    DaltazaApplication.getInstance().setSystemRoles(user.getUserRole());
                    //环信账号
                    String username = user.getEasemobId();

                    DaltazaApplication.getInstance().setCurrentUser(user);

                    // The password argument goes to setPassword, and the token from the response
                    // goes to setToken. refreshUserInfo updates only setToken and leaves the
                    // setPassword value as set here.
                    DaltazaApplication.getInstance().setPassword(password);
                    DaltazaApplication.getInstance().setToken(user.getToken());
                    DaltazaApplication.getInstance().setUsername(username);
                    // For 1003 the caller gets onFailure(1003, data), where data is the raw user
                    // JSON string rather than a readable message, so a caller handling this code
                    // must parse it if it needs the user.
                    if (state == 1003) {
                        if (callback != null) {
                            callback.onFailure(state, data);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(user);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        };
        request.setCallback(listener);

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("password", password);

            // The body carries the device UUID from DeviceUuidFactory alongside the credentials.
            json.put("deviceID", new DeviceUuidFactory(context).getDeviceUuid());

            // setSecure is applied before execute; this is one of only two calls in the class that
            // set it, the other being submitFeedback.
            request.setSecure(true);
            request.execute(CommonConstants.RegisterUrls.tokenUrl, request.toEntity(json.toString()), String.class);
            // The mobile is stored as soon as the request has been issued, before any response
            // arrives, so it stays set even if the login is later rejected.
            DaltazaApplication.getInstance().setMobile(mobile);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    // 发送验证码
    public void sendRegisterCode(String phone, HttpRequest.HttpCallback<String> httpCallback) {
        // Posts {"mobile": phone} to registers/codes and returns the server's raw string through
        // the caller's callback unchanged.
        HttpRequest<String> request = new HttpRequest<>(context);
        try {
            request.setCallback(httpCallback);
            JSONObject json = new JSONObject();
            json.put("mobile", phone);
            request.execute("registers/codes", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback != null) {
                httpCallback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same as sendSmsCodeWithFlag with the loading indicator turned on.
     */
    public void sendSmsCode(String phone, HttpRequest.HttpCallback<String> callback) {
        sendSmsCodeWithFlag(phone, true, callback);
    }

    /**
     * Posts {"mobile": phone} to the check-mobiles URL. Only JSONException and
     * UnsupportedEncodingException are caught, and both are just printed: in those cases the
     * callback hears nothing, and any other exception reaches the caller.
     */
    public void sendSmsCodeWithFlag(String phone, boolean showLoading, final HttpRequest.HttpCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<>(context);
        try {
            request.setCallback(callback);
            request.setShowLoading(showLoading);
            JSONObject json = new JSONObject();
            json.put("mobile", phone);
            request.execute(CommonConstants.RegisterUrls.checkMobilesUrl, request.toEntity(json.toString()), String.class);
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }


    /**
     * Posts mobile and password to the users URL and lets HttpRequest parse the answer into User
     * directly. Unlike login, nothing is stored in DaltazaApplication and no status code is
     * inspected here.
     */
    public void loginWithPassword(final String mobile, String password, HttpRequest.HttpCallback<User> callback) {
        HttpRequest<User> request = new HttpRequest<>(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            jsonObject.put("password", password);
            request.setCallback(callback);
            request.execute(CommonConstants.RegisterUrls.usersUrl, request.toEntity(jsonObject.toString()), User.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 注册企业
     *
     * @param orgName    公司名
     * @param nickName   申请人昵称
     * @param userId     申请人用户id
     * @param inviteType 邀请类型
     * @param callback   完成后回调
     */
    public void createOrganisation(String orgName, String nickName, int userId, int inviteType, HttpRequest.HttpCallback<Organisation> callback) {
        // Registers a company: orgName, userId, nickName (sent as nickname) and inviteType (sent
        // as typeInvitation) go into one JSON body, and the answer is parsed into Organisation.
        try {
            HttpRequest<Organisation> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("orgName", orgName);
            json.put("userId", userId);
            json.put("nickname", nickName);

            json.put("typeInvitation", inviteType);
            request.setCallback(callback);
            request.execute(CommonConstants.RegisterUrls.registerOrganisationUrl, request.toEntity(json.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Joins an existing organisation. The invitation code is sent under invitationPath together
     * with userId and nickname, and the result is parsed into Organisation.
     */
    public void joinOrganisationByInvitation(String invitationCode, String nickName, int userId, HttpRequest.HttpCallback<Organisation> callback) {
        try {
            HttpRequest<Organisation> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("nickname", nickName);
            json.put("invitationPath", invitationCode);

            request.setCallback(callback);
            request.execute(CommonConstants.RegisterUrls.userRegisterOrganisationUrl, request.toEntity(json.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Fetches one user's profile by id from users/queryUserInfo. showDialog controls the loading
     * indicator.
     */
    public void getUserInfo(boolean showDialog, String id, HttpRequest.HttpCallback<User> callback) {
        try {
            HttpRequest<User> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(showDialog);
            JSONObject json = new JSONObject();

            // Ids coming from chat carry a four-letter "chat" prefix that is cut off first, e.g.
            // "chat42" becomes "42". A null, empty or unprefixed id is sent as given.
            if (!TextUtils.isEmpty(id) && id.startsWith("chat")) {
                id = id.substring(4);
            }
            json.put("id", id);
            request.execute("users/queryUserInfo", request.toEntity(json.toString()), User.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads the organisation's departments and hands the caller one flat list of users, each
     * stamped with its department name.
     */
    public void getOrganisationUsers(final HttpRequest.HttpCallback<List<User>> callback) {
        HttpRequest<List<Department>> request = new HttpRequest<>(context);

        HttpRequest.HttpCallback<List<Department>> listener = new HttpRequest.HttpCallback<List<Department>>() {
            @Override
            public void onSuccess(List<Department> response) {
                handleDepartments(response);
            }

            // Departments are walked in server order and their users appended, skipping
            // departments whose user list is null. Example: A{u1,u2}, B{null}, C{u3} yields [u1,
            // u2, u3] with u1 and u2 tagged "A" and u3 tagged "C". The loop assumes the result
            // list itself is non-null.
            private void handleDepartments(List<Department> result) {

                List<User> users = new ArrayList<>();
                for (Department department : result) {
                    List<User> list = department.getUsers();
                    if (list == null) {
                        continue;
                    }

                    for (User u : list) {
                        u.setDepartment(department.getName());
                    }
                    users.addAll(list);
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        };
        request.setCallback(listener);
        // An empty RequestParams is sent and the TypeToken tells HttpRequest to build a
        // List<Department> from the response.
        request.execute("/users/orgUserList", new RequestParams(), new TypeToken<List<Department>>() {
        }.getType());
    }




    /**
     * Asks for an invitation of the given type on behalf of the repository's current user, whose
     * id is read here; the server's answer comes back as a plain string.
     */
    public void getInvitation(int type, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            // If the repository has no current user, getId throws and the catch below reports
            // onFailure(500).
            User currentUser = UserRepository.getInstance(context).getCurrentUser();
            json.put("userId", currentUser.getId());
            json.put("type", type);

            request.setCallback(callback);
            request.execute("invitation/getInvitation", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Requests the invitation QR code; ifCreate is sent under the key ifUpdate and the answer is
     * parsed into QRCodeMsg.
     */
    public void getInvitationQRCode(int type, int ifCreate, final HttpRequest.HttpCallback<QRCodeMsg> callback) {
        try {
            HttpRequest<QRCodeMsg> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("ifUpdate", ifCreate);

            request.setCallback(callback);
            request.execute("invitation/invitationCode", request.toEntity(json.toString()), QRCodeMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Posts the new remark with friendId to users/updateFriend.
     */
    public void updateFriendRemark(String remark, int friendType, int friendId, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("remark", remark);
            json.put("friendId", friendId);

            // The path goes through checkLoggedIn with the callback, and whatever string it
            // returns is used as the request URL; most methods below repeat this step.
            String url = checkLoggedIn("users/updateFriend", callback);

            request.setCallback(callback);
            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates a chat group owned by userId. The wrapping callback keeps the response's raw
     * "object" field next to the parsed Group before passing it on.
     */
    public void createChatGroup(int userId, String name, String desc, int[] users, HttpRequest.HttpCallback<Group> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("owner", userId);
            json.put("groupName", name);
            json.put("description", desc);

            if (users != null) {
                // The int array is serialized by JsonUtils and re-parsed into a JSONArray, so {5,
                // 8} is sent as [5,8]. A null array leaves the users key out.
                json.put("users", new JSONArray(JsonUtils.toJson(users)));
            }

            request.setCallback(new HttpRequest.HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleGroupResponse(response);
                }

                // The "object" value is extracted as a raw string and attached with setObjectJson.
                // If the response is not a JSON object or has no such key, objectJson stays null
                // and only the parsed Group is delivered.
                private void handleGroupResponse(String result) {
                    String objectJson = null;
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("object")) {
                            objectJson = json.getString("object");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The whole response, not just "object", is parsed into Group.
                    Group group = JsonUtils.fromJson(result, Group.class);
                    group.setObjectJson(objectJson);
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });
            String url = checkLoggedIn("chatgroups/createGroup", callback);

            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Renames a chat group or changes its description. The fields are nested as {"groupId": id,
     * "chatGroup": {"groupName", "description"}}.
     */
    public void updateChatGroup(int groupId, String name, String desc, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("groupName", name);
            json.put("description", desc);

            JSONObject groups = new JSONObject();
            groups.put("groupId", groupId);
            groups.put("chatGroup", json);
            request.setCallback(callback);

            String url = checkLoggedIn("chatgroups/updateGroups", callback);

            // String.format with no arguments returns the text unchanged unless it holds format
            // specifiers, such as a %s left in by checkLoggedIn, which would throw and end in
            // onFailure(500).
            request.execute(String.format(url), request.toEntity(groups.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts {"groupId": groupId} to users/quitGroups.
     */
    public void quitChatGroup(int groupId, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            User current = UserRepository.getInstance(context).getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("groupId", groupId);

            String url = checkLoggedIn("users/quitGroups", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Uses the same updateGroups endpoint as updateChatGroup, but the nested chatGroup object
     * carries only ownerId, so name and description are not sent.
     */
    public void changeChatGroupOwner(int userId, int groupId, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("ownerId", userId);

            JSONObject groups = new JSONObject();
            groups.put("groupId", groupId);
            groups.put("chatGroup", json);
            request.setCallback(callback);

            String url = checkLoggedIn("chatgroups/updateGroups", callback);

            request.execute(String.format(url), request.toEntity(groups.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Adds members to a group; the ids go as a JSON array under users, and a null array sends
     * groupId alone.
     */
    public void addChatGroupUsers(int groupId, int[] userIds, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);

            JSONObject json = new JSONObject();
            json.put("groupId", groupId);

            if (userIds != null) {
                json.put("users", new JSONArray(JsonUtils.toJson(userIds)));
            }
            request.setCallback(callback);
            String url = checkLoggedIn("chatgroups/addUsers", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Removes a single member: groupId and userId are posted to chatgroups/deleteUsers's
     * single-user sibling, chatgroups/deleteUser.
     */
    public void deleteChatGroupUser(int groupId, int userId, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            JSONObject json = new JSONObject();
            json.put("groupId", groupId);
            json.put("userId", userId);

            String url = checkLoggedIn("chatgroups/deleteUser", callback);
            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Removes several members at once. Unlike addChatGroupUsers the ids travel as one comma-joined
     * string, not as an array.
     */
    public void deleteChatGroupUsers(int groupId, int[] users, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            // Builds the joined string with a comma before every element except the first, e.g.
            // {3, 7, 9} gives "3,7,9". A null array throws here and ends in onFailure(500); an
            // empty array sends an empty string.
            StringBuffer userIds = new StringBuffer();
            for (int i = 0; i < users.length; i++) {
                if (i != 0) {
                    userIds.append(",");
                }
                userIds.append(users[i]);
            }
            JSONObject json = new JSONObject();
            json.put("groupId", groupId);
            json.put("userIds", userIds);


            String url = checkLoggedIn("chatgroups/deleteUsers", callback);
            // groupId and userIds are passed as format arguments as well; String.format ignores
            // arguments that the URL has no placeholders for.
            request.execute(String.format(url, groupId, userIds), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Uploads a local image as the user's avatar through a multipart form post with no loading
     * indicator.
     */
    public void uploadAvatar(String imagePath, HttpRequest.HttpCallback<String> callback) {
        try {
            Log.e("uploadAvatat", "avatarPath==" + imagePath);
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setTag("uploadAvatat");
            request.setCancelTag("uploadAvatat");
            // The default Content-Type header is dropped so that the multipart RequestParams can
            // define its own body type, and an enctype header is added.
            request.removeHeader("Content-Type");
            request.addHeader("enctype", "multipart/form-data");
            request.setShowLoading(false);

            User current = UserRepository.getInstance(context).getCurrentUser();

            request.setCallback(callback);

            File imgFile = new File(imagePath);
            RequestParams params = new RequestParams();
            // The File is attached under the form field "file"; its existence is not checked here.
            params.put("file", imgFile);

            String url = checkLoggedIn("%s/images/avatar", callback);

            // Formatting with an empty string removes a surviving %s, so "%s/images/avatar"
            // becomes "/images/avatar".
            request.execute(String.format(url, ""), params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }



    /**
     * Invites a person by nickname and phone, sent under username and mobile.
     */
    public void inviteMember(String nickname, String phone, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            json.put("username", nickname);
            json.put("mobile", phone);

            request.setCallback(callback);

            String url = checkLoggedIn("%s/users", callback);

            // The fixed prefix is joined with the formatted path; if checkLoggedIn keeps the %s,
            // the result is "invitation/organisations//users", with the empty string filling the
            // placeholder.
            request.execute("invitation/organisations/" + String.format(url, ""), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts the new password with the mobile to the update-password URL; no login check is applied
     * here.
     */
    public void resetPassword(String phone, String password, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            JSONObject json = new JSONObject();
            json.put("password", password);
            json.put("mobile", phone);

            request.execute(String.format(CommonConstants.RegisterUrls.updatePasswordUrl), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates or updates a work report. The fields go into a Report, which is wrapped in a
     * WorkReport together with the etag lists of the attached files for both sections.
     */
    public void createWorkReport(Integer workId, int type, int status, long startDate, long endDate, String todaySummary, String nextPlan, final String todayFiles, final String nextFiles, int executorId, String ccs, List<OSSFiles> todayEtags, List<OSSFiles> nextEtags, HttpCallback<WorkReport> callback) {
        try {
            User user = UserRepository.getInstance(context).getCurrentUser();
            int userId = user.getId();


            HttpRequest<WorkReport> request = new HttpRequest<>(context);
            request.setCallback(callback);
            Report report = new Report();
            report.setType(type);
            report.setStatus(status);
            report.setStartDate(startDate);
            report.setEndDate(endDate);
            report.setTodaySummary(todaySummary);
            report.setNextPlan(nextPlan);
            report.setUserId(userId);
            report.setRecientId(executorId);
            report.setCopyTo(ccs);
            report.setTodayFiles(todayFiles);
            report.setNextFiles(nextFiles);

            // The WorkReport wrapper is what the server receives, so the etag lists travel beside
            // the report rather than inside it.
            WorkReport workReport = new WorkReport();
            workReport.setReport(report);
            workReport.setNextEtags(nextEtags);
            workReport.setTodayEtags(todayEtags);
            // A null workId means a new report, which is handed to send as an object. Any other
            // value means an update of that id.
            if (workId == null) {
                //创建
                request.send(checkLoggedIn("workreports/createWorkreport", callback), workReport, WorkReport.class);
            } else {
                //更新
                JSONObject json = new JSONObject();
                Gson gson = new Gson();
                // For updates, Gson turns the wrapper into JSON, which is nested as {"workId": id,
                // "reportData": {...}}.
                JSONObject reportJson = new JSONObject(gson.toJson(workReport));

                json.put("workId", workId);
                json.put("reportData", reportJson);

                request.execute(String.format(checkLoggedIn("workreports/updateWorkreport", callback)), request.toEntity(json.toString()), WorkReport.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Lists work reports page by page without a loading indicator; type, status, page and pageSize
     * are always sent.
     */
    public void getWorkReports(int page, int pageSize, int caller, int workType, int type, int status, HttpCallback<List<WorkReport>> callback) {
        try {
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            HttpRequest<List<WorkReport>> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setContext(context);
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("status", status);
            json.put("page", page);
            json.put("pageSize", pageSize);
            // -1 means "no filter" for caller and workType: the fUserId and wType keys are only
            // added for other values, e.g. caller 12 adds "fUserId": 12.
            if (caller != -1) {

                json.put("fUserId", caller);
            }
            if (workType != -1) {

                json.put("wType", workType);
            }

            request.setCallback(callback);

            request.execute(String.format(checkLoggedIn("users/workreports", callback)), request.toEntity(json.toString()), new TypeToken<List<WorkReport>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes one report by posting {"workId": id}.
     */
    public void deleteWorkReport(int workId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();

            json.put("workId", workId);

            request.execute(String.format(checkLoggedIn("workreports/deleteWorkreport", callback)), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Fetches an upload token as a plain string; uploadFile relies on it.
     */
    public void getFileToken(HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            RequestParams params = new RequestParams();
            // send is given an empty RequestParams; the %s in the path, if still present, is
            // filled with an empty string.
            request.send(String.format(checkLoggedIn("%s/files/token", callback), ""), params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Uploads a file in two steps: the token from getFileToken is handed to uploadFileToQiniu with
     * a 10 MB limit. A failed token request is forwarded to the caller and no upload is tried.
     */
    public void uploadFile(final String path, final HttpRequest.HttpCallback<PostFile> callback) {
        HttpRequest.HttpCallback<String> fileUrlCallback = new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String url) {
                handleToken(url);
            }

            private void handleToken(String token) {
                uploadFileToQiniu(token, path, 10, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        };

        getFileToken(fileUrlCallback);
    }

    /**
     * Uploads one local file to Qiniu after four checks: non-empty path, existing file, size
     * within maxSize megabytes, and a positive size with a dot somewhere in the path. Each
     * rejection shows a toast (except an empty or missing path, which still toasts) and reports
     * onFailure(500).
     */
    public void uploadFileToQiniu(String token, final String path, int maxSize, final HttpRequest.HttpCallback<PostFile> callback) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(context, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }
            final long size = file.length();
            // The limit is maxSize × 1024 × 1024 bytes, e.g. 10 gives 10,485,760. The product is
            // int arithmetic, so it is exact only for maxSize below 2048.
            if (size > maxSize * 1024 * 1024) {
                Toast.makeText(context, String.format(context.getResources()
                        .getString(R.string.toast_file_max_size), maxSize + ""), Toast.LENGTH_SHORT).show();

                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }

            final String fileName = file.getName();
            // The dot is searched in the whole path, not only the file name, so
            // "/data/v1.2/README" passes while "/data/README" is rejected. An empty file is
            // rejected even with an extension.
            int index = path.lastIndexOf(".");
            if (size <= 0 || index < 0) {
                Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }

            UploadManager uploadManager = new UploadManager();

            String key = null;
            if (index >= 0) {
                key = path.substring(index);
            }
            // The hash is computed before the upload and later returned as the PostFile URL.
            final String hash = AppHelpers.FileHashes.hashFile(file);

            // The file name is used as the object key on the server side, and the completion
            // handler runs once the SDK finishes.
            uploadManager.put(file, fileName, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // Success needs a non-null ResponseInfo reporting isOK. The PostFile
                            // then carries the file name, the precomputed hash as its URL and the
                            // byte length measured before upload.
                            if (info != null && info.isOK()) {
                                if (callback != null) {
                                    PostFile postFile = new PostFile();
                                    postFile.setFileName(fileName);
                                    postFile.setUrl(hash);
                                    postFile.setLength(size);

                                    callback.onSuccess(postFile);
                                }

                            } else {
                                Toast.makeText(context, R.string.toast_upload_failure, Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Marks or fetches a report as read by posting {"workId": id}; the answer is parsed into
     * WorkReport.
     */
    public void readWorkReport(int workId, HttpCallback<WorkReport> callback) {
        try {
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            HttpRequest<WorkReport> request = new HttpRequest<>(context);
            request.setCallback(callback);

            JSONObject json = new JSONObject();

            json.put("workId", workId);

            request.execute(String.format(checkLoggedIn("/workreports/readWorkreports", callback)), request.toEntity(json.toString()), WorkReport.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates a new schedule by delegating with a null id and shouldNotify false.
     */
    public void createSchedule(String title, long startTime, long endTime, CommonConstants.AllDayFlag allDay, CommonConstants.RepeatFlag repeat, CommonConstants.RepeatUnit repeatUnit, String interval, CommonConstants.EndRule endRule, String endAt, String location, String notes, String files, CommonConstants.VisibilityScope publicOn, String notifyContacts, String notifyFriends, int minute, CommonConstants.RemindInterval beforeTime, String restUsers, String etag, HttpCallback<Schedule> httpCallback) {
        createScheduleInternal(null, title, startTime, endTime, allDay, repeat, repeatUnit, interval, endRule, endAt, location, notes, files, publicOn, notifyContacts, notifyFriends, minute, beforeTime, restUsers, false, etag, httpCallback);
    }

    /**
     * Updates an existing schedule from a full Schedule object. On success the reminder manager is
     * restarted before the caller is told, so local alarms follow the server copy.
     */
    public void updateSchedule(ScheduleDetailActivity.ScheduleUpdateScope scope, long uniqueId, Schedule schedule, final HttpCallback<Schedule> callback) {
        try {
            HttpRequest<Schedule> request = new HttpRequest<>(context);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            // A clone is edited so that the caller's object is left alone: the local _id and the
            // scheduleUsers list are cleared and the current user is set as owner.
            Schedule temp = schedule.clone();
            temp.set_id(null);
            temp.setScheduleUsers(null);
            temp.setUserId(userId);

            request.setCallback(new HttpCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule schedule) {
                    handleSchedule(schedule);
                }

                private void handleSchedule(Schedule schedule) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(schedule);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });
            // The server id is read from the clone, which still carries it after _id was cleared.
            int scheduleId = temp.getId();

            JSONObject json = new JSONObject();
            Gson gson = new Gson();
            JSONObject scheduleJson = new JSONObject(gson.toJson(temp));


            json.put("schedule", scheduleJson);
            json.put("scheduleId", scheduleId);
            json.put("theSameTime", uniqueId);
            // ScheduleUpdateScope.Currtent changes only this occurrence; any other scope goes to
            // the endpoint that also changes later occurrences. theSameTime tells the server which
            // occurrence is meant.
            if (scope == ScheduleDetailActivity.ScheduleUpdateScope.Currtent) {
                //仅当前
                request.execute(String.format(checkLoggedIn("schedules/updateCurrentSchedule", callback)), request.toEntity(json.toString()), Schedule.class);
            } else {
                //当前和之后
                request.execute(String.format(checkLoggedIn("schedules/updateCurrentAndAfterSchedule", callback)), request.toEntity(json.toString()), Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Builds a Schedule from loose fields and, for a null id, posts it to
     * schedules/createSchedule. Enum arguments are stored by their numeric codes, so a null enum
     * throws and ends in onFailure(500).
     */
    public void createScheduleInternal(Integer id, String title, long startTime, long endTime, CommonConstants.AllDayFlag allDay, CommonConstants.RepeatFlag repeat, CommonConstants.RepeatUnit repeatUnit, String interval, CommonConstants.EndRule endRule, String endAt, String location, String notes, String files, CommonConstants.VisibilityScope publicOn, String notifyContacts, String notifyFriends, int minute, CommonConstants.RemindInterval beforeTime, String restUsers, boolean shouldNotify, String etag, final HttpCallback<Schedule> callback) {
        try {
            HttpRequest<Schedule> request = new HttpRequest<>(context);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            //创建日程
            Schedule schedule = new Schedule();

            schedule.set_id(null);
            schedule.setName(title);
            schedule.setUserId(userId);

            schedule.setStartDate(startTime);
            schedule.setEndDate(endTime);
            // The all-day, repeat, repeat-unit, end-rule, visibility and reminder enums are all
            // stored through getCode.
            schedule.setAllDay(allDay.getCode());

            schedule.setRepeat(repeat.getCode());
            schedule.setRepeatType(repeatUnit.getCode());
            schedule.setRepeatValue(interval);
            schedule.setEndType(endRule.getCode());
            schedule.setEndValue(String.valueOf(endAt));

            schedule.setAddress(location);
            schedule.setContent(notes);
            schedule.setFiles(files);
            schedule.setOpen(publicOn.getCode());

            schedule.setOutsides(notifyContacts);//已选外部联系人
            schedule.setJoinUsers(notifyFriends);//内部联系人

            schedule.setRepeatHz(minute);
            schedule.setWarn(beforeTime.getCode());

            schedule.setSeeUsers(restUsers);

            schedule.setEtag(etag);
            // After the server confirms, reminders are restarted so that a new schedule gets its
            // alarm, then the server's copy is passed on.
            request.setCallback(new HttpCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule schedule) {
                    handleSchedule(schedule);
                }

                private void handleSchedule(Schedule serverSchedule) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(serverSchedule);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            // send receives the Schedule object itself rather than a prebuilt entity.
            if (id == null) {
                //创建
                request.send(checkLoggedIn("schedules/createSchedule", callback), schedule, Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Updates a schedule from loose fields, building the same Schedule as createScheduleInternal,
     * and then chooses the scope endpoint as updateSchedule does.
     */
    public void updateScheduleWithFields(ScheduleDetailActivity.ScheduleUpdateScope scope, long uniqueId, Integer id, String title, long startTime, long endTime, CommonConstants.AllDayFlag allDay, CommonConstants.RepeatFlag repeat, CommonConstants.RepeatUnit repeatUnit, String interval, CommonConstants.EndRule endRule, String endAt, String location, String notes, String files, CommonConstants.VisibilityScope publicOn, String notifyContacts, String notifyFriends, int minute, CommonConstants.RemindInterval beforeTime, String restUsers, boolean shouldNotify, String etag, final HttpCallback<Schedule> callback) {
        try {
            HttpRequest<Schedule> request = new HttpRequest<>(context);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();


            Schedule schedule = new Schedule();

            schedule.set_id(null);
            schedule.setName(title);
            schedule.setUserId(userId);

            schedule.setStartDate(startTime);
            schedule.setEndDate(endTime);
            schedule.setAllDay(allDay.getCode());

            schedule.setRepeat(repeat.getCode());
            schedule.setRepeatType(repeatUnit.getCode());
            schedule.setRepeatValue(interval);
            schedule.setEndType(endRule.getCode());
            schedule.setEndValue(String.valueOf(endAt));

            schedule.setAddress(location);
            schedule.setContent(notes);
            schedule.setFiles(files);
            schedule.setOpen(publicOn.getCode());

            schedule.setOutsides(notifyContacts);//已选外部联系人
            schedule.setJoinUsers(notifyFriends);//内部联系人

            schedule.setRepeatHz(minute);
            schedule.setWarn(beforeTime.getCode());

            schedule.setSeeUsers(restUsers);

            schedule.setEtag(etag);
            request.setCallback(new HttpCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule schedule) {
                    handleSchedule(schedule);
                }

                private void handleSchedule(Schedule serverSchedule) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(serverSchedule);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            // The schedule is serialized by JsonUtils, and the shouldNotify flag is added inside
            // it under the key reSure before nesting.
            JSONObject obj = new JSONObject(JsonUtils.toJson(schedule));
            obj.put("reSure", shouldNotify);

            JSONObject json = new JSONObject();
            json.put("schedule", obj);
            json.put("scheduleId", id);
            json.put("theSameTime", uniqueId);
            // Currtent updates only the occurrence at uniqueId; any other scope also updates later
            // ones.
            if (scope == ScheduleDetailActivity.ScheduleUpdateScope.Currtent) {
                //仅当前
                request.execute(String.format(checkLoggedIn("schedules/updateCurrentSchedule", callback)), request.toEntity(json.toString()), Schedule.class);
            } else {
                //当前和之后
                request.execute(String.format(checkLoggedIn("schedules/updateCurrentAndAfterSchedule", callback)), request.toEntity(json.toString()), Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Loads one month of schedules without a loading indicator and stores them in
     * CommonConstants.ScheduleCache.schedulesByDate under the month key.
     */
    public void getMonthSchedules(final String month, final HttpCallback<List<MySchedule>> callback) {
        try {
            HttpRequest<List<MySchedule>> request = new HttpRequest<>(context);
            request.setTag("getSchedules");
            request.setCancelTag("getSchedules");
            request.setShowLoading(false);
            request.setCallback(new HttpCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(List<MySchedule> schedules) {
                    handleMonthSchedules(schedules);
                }

                // The per-day lists go into a map keyed by getDay, so a day listed twice keeps
                // only the later list. Reminders are restarted first.
                private void handleMonthSchedules(List<MySchedule> result) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    Map<String, List<Schedule>> dayMonthSchedule = new HashMap<>();
                    for (MySchedule s : result) {
                        //当月每日的日程表
                        List<Schedule> sl = s.getScheduleList();
                        //每日的日程Map
                        dayMonthSchedule.put(s.getDay(), sl);
                    }
                    // The month's map is replaced as a whole, so days missing from the new
                    // response disappear from the cache.
                    CommonConstants.ScheduleCache.schedulesByDate.put(month, dayMonthSchedule);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    // Only status 1004 removes the cached month; other failures leave the previous
                    // cache entry in place.
                    if (statusCode == 1004) {
                        CommonConstants.ScheduleCache.schedulesByDate.remove(month);
                    }

                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            JSONObject json = new JSONObject();
            json.put("date", month);

            request.execute("/users/listMonthSchedulesNew", request.toEntity(json.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Collects the schedules that need reminders for a month and saves them in the reminder
     * manager.
     */
    public void getRemindSchedules(final String month, final HttpCallback<List<Schedule>> callback) {
        try {
            HttpRequest<List<MySchedule>> request = new HttpRequest<>(context);
            request.setTag("getNotifySchedules");
            request.setCancelTag("getNotifySchedules");
            request.setShowLoading(false);
            request.setCallback(new HttpCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(final List<MySchedule> schedules) {
                    // Processing is moved to a new thread, so the caller's onSuccess, and
                    // onFailure too, runs off the thread that delivered the response. A caller
                    // that touches views must post back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleRemindSchedules(schedules);
                        }
                    }).start();
                }

                // Days with a null or empty list are skipped and the rest are flattened in order,
                // e.g. [day1:{a,b}, day2:{}, day3:{c}] gives [a, b, c].
                private void handleRemindSchedules(List<MySchedule> result) {
                    List<Schedule> newResult = new ArrayList<>();
                    for (MySchedule s : result) {
                        //当月每日的日程表
                        List<Schedule> sl = s.getScheduleList();
                        if (sl == null || sl.size() == 0) {
                            continue;
                        }
                        newResult.addAll(sl);

                    }
                    // The flattened list is saved before the callback, so the manager is up to
                    // date when the caller continues.
                    ScheduleReminderManager.getInstance(context).saveSchedules(newResult);
                    if (callback != null) {
                        callback.onSuccess(newResult);
                    }

                }

                @Override
                public void onFailure(final int statusCode, final String errorMessage) {
                    // Failures are also delivered from a new thread, so callers see the same
                    // threading on both paths.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(statusCode, errorMessage);
                            }
                        }
                    }).start();
                }
            });

            JSONObject json = new JSONObject();
            json.put("date", month);

            request.execute("users/listMonthSchedulesRemind", request.toEntity(json.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Pages through schedules waiting for confirmation. The status filter is fixed at 0, and
     * reminders are restarted when a page arrives.
     */
    public void getUnconfirmedSchedules(boolean showDialog, int page, int pageSize, final HttpCallback<List<Schedule>> callback) {
        try {
            HttpRequest<List<Schedule>> request = new HttpRequest<>(context);
            request.setShowLoading(showDialog);
            request.setTag("getNoSchedules");
            request.setCancelTag("getNoSchedules");

            request.setCallback(new HttpCallback<List<Schedule>>() {
                @Override
                public void onSuccess(List<Schedule> schedules) {
                    handleSchedules(schedules);
                }

                private void handleSchedules(List<Schedule> result) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("pageSize", pageSize);
            // Status is always 0 here; callers choose only the page and the page size.
            json.put("status", 0);
            String url = checkLoggedIn("users/listUnconfirmedSchedule", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), new TypeToken<List<Schedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Lists the schedules that clash with scheduleId and restarts reminders on arrival.
     */
    public void getConflictSchedules(boolean showDialog, int page, int pageSize, int scheduleId, final HttpCallback<List<Schedule>> callback) {
        try {
            HttpRequest<List<Schedule>> request = new HttpRequest<>(context);
            request.setShowLoading(showDialog);
            request.setTag("getConflictSchedules");
            request.setCancelTag("getConflictSchedules");

            request.setCallback(new HttpCallback<List<Schedule>>() {
                @Override
                public void onSuccess(List<Schedule> schedules) {
                    handleSchedules(schedules);
                }

                private void handleSchedules(List<Schedule> result) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            JSONObject json = new JSONObject();

            json.put("scheduleId", scheduleId);

            String url = checkLoggedIn("schedules/conflictSchedules", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), new TypeToken<List<Schedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * @param status     状态
     * @param scheduleId 日程id
     */
    public void confirmSchedule(CommonConstants.ScheduleConflictStatus status, int scheduleId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            JSONObject json = new JSONObject();
            // The conflict status enum is sent by its code under confirm.
            json.put("confirm", status.getCode());
            json.put("scheduleId", scheduleId);

            request.setCallback(callback);
            String url = checkLoggedIn("users/confirmedSchedule", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Leaves a schedule. Currtent leaves only the occurrence at time; any other scope also leaves
     * later ones. Reminders restart on success.
     */
    public void quitSchedule(ScheduleDetailActivity.ScheduleUpdateScope scope, long time, int scheduleId, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(new HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleQuit(response);
                }

                private void handleQuit(String response) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });

            JSONObject json = new JSONObject();
            json.put("theSameTime", time);
            json.put("scheduleId", scheduleId);

            if (scope == ScheduleDetailActivity.ScheduleUpdateScope.Currtent) {
                //仅当前
                String url = checkLoggedIn("users/quitCurrentSchedule", callback);

                request.execute(String.format(url), request.toEntity(json.toString()), String.class);
            } else {
                //当前和之后
                String url = checkLoggedIn("users/quitCurrentAndAfterSchedule", callback);

                request.execute(String.format(url), request.toEntity(json.toString()), String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one occurrence by schedule id and theSameTime without a loading indicator; reminders
     * restart before the caller gets the Schedule.
     */
    public void getSchedule(int id, long theSameTime, HttpCallback<Schedule> callback) {
        try {
            HttpRequest<Schedule> request = new HttpRequest<>(context);

            request.setCallback(new HttpCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule serverSchedule) {
                    handleSchedule(serverSchedule);
                }

                private void handleSchedule(Schedule serverSchedule) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    if (callback != null) {
                        callback.onSuccess(serverSchedule);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });
            request.setShowLoading(false);

            JSONObject json = new JSONObject();
            json.put("scheduleId", id);
            json.put("theSameTime", theSameTime);

            request.execute("schedules/querySchedules", request.toEntity(json.toString()), Schedule.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads a month of schedules for several other users at once and caches them in
     * ScheduleCache.pendingSchedules under the month key.
     */
    public void getUsersSchedules(String[] users, final String month, HttpCallback<List<MySchedule>> callback) {
        try {
            StringBuffer userIds = new StringBuffer();
            if (users != null) {
                // Each key is resolved through UserRepository.getUser to a server id, and the ids
                // are comma-joined, e.g. keys for users 4 and 9 give "4,9". An unknown key makes
                // getUser's result null, and getId then throws, ending in onFailure(500).
                for (int i = 0; i < users.length; i++) {
                    if (i != 0) {
                        userIds.append(",");
                    }
                    String oldId = users[i];
                    User user = UserRepository.getInstance(context).getUser(oldId);
                    userIds.append(user.getId());
                }
            }
            // This request passes 3,600,000 (60 * 60 * 1000) as a second constructor argument,
            // unlike the other requests in the class.
            HttpRequest<List<MySchedule>> request = new HttpRequest<List<MySchedule>>(context, 60 * 60 * 1000);
            request.setShowLoading(false);
            HttpCallback<List<MySchedule>> listHttpCallback = new HttpCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(List<MySchedule> schedules) {
                    handleUsersSchedules(schedules);
                }

                private void handleUsersSchedules(List<MySchedule> result) {
                    ScheduleReminderManager.getInstance(context).startReminder(true);
                    Map<String, List<Schedule>> dayMonthSchedule = new HashMap<>();
                    for (MySchedule s : result) {
                        //当月每日的日程表
                        List<Schedule> sl = s.getScheduleList();
                        //每日的日程Map
                        dayMonthSchedule.put(s.getDay(), sl);
                    }
                    // The day map replaces the month's earlier entry as a whole.
                    CommonConstants.ScheduleCache.pendingSchedules.put(month, dayMonthSchedule);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    // Any failure removes the cached month, unlike getMonthSchedules, which
                    // removes only on 1004.
                    CommonConstants.ScheduleCache.pendingSchedules.remove(month);
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            };
            request.setTag("getUsersSchedules");
            request.setCancelTag("getUsersSchedules");


            request.setCallback(listHttpCallback);

            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            JSONObject json = new JSONObject();
            json.put("userIds", userIds);
            json.put("date", month);

            request.execute(String.format(checkLoggedIn("users/listUsersSchedules", callback)), request.toEntity(json.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Saves which users may see the current user's schedules. Local keys are mapped to server ids
     * and sent as a JSON array under users.
     */
    public void createSeeUsers(String[] userKeys, HttpCallback<List<SeeUser>> callback) {
        try {
            HttpRequest<List<SeeUser>> request = new HttpRequest<>(context);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            JSONArray jsons = new JSONArray();

            if (userKeys != null) {
                // Each key is looked up in the repository; an unknown key throws on getId and the
                // whole call ends in onFailure(500).
                for (String user : userKeys) {
                    User currentUser = UserRepository.getInstance(context).getUser(user);

                    jsons.put(currentUser.getId());
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("users", (Object) jsons);

            request.setCallback(callback);

            String url = checkLoggedIn("%s/userseeusers/createSeeUsres", callback);

            request.execute(String.format(url, ""), request.toEntity(jsonObject.toString()), new TypeToken<List<SeeUser>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Reads back the see-users list with an empty RequestParams and no loading indicator.
     */
    public void querySeeUsers(HttpCallback<List<SeeUser>> callback) {
        try {
            HttpRequest<List<SeeUser>> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            // The id is not used, but the call still throws when the repository has no current
            // user, which the catch reports as onFailure(500).
            UserRepository.getInstance(context).getCurrentUser().getId();
            request.setCallback(callback);

            String url = checkLoggedIn("%s/userseeusers/querySeeUsres", callback);

            //将请求发起
            request.execute(String.format(url, ""), new RequestParams(), new TypeToken<List<SeeUser>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Leaves the organisation with an empty JSON body and no loading indicator.
     */
    public void quitOrganisation(HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(false);
            UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject json = new JSONObject();

            String url = checkLoggedIn("users/quitOrganisation", callback);

            //将请求发起
            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends whether others may invite the current user, with true mapped to 1 and false to 0.
     */
    public void setUserInvitation(boolean allow, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);

            UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject json = new JSONObject();
            json.put("allow", allow ? 1 : 0);

            String url = checkLoggedIn("users/setUserInvit", callback);

            //将请求发起
            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Queries the current user's invitation setting. The wrapping callback can turn a failure into
     * success.
     */
    public void queryUserInvitation(boolean toast, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            final User currentUser = UserRepository.getInstance(context).getCurrentUser();
            request.setCallback(new HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleInvitation(response);
                }

                private void handleInvitation(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        // For a user whose type is not 0, with toast false, a failure is reported
                        // as onSuccess(""), so the caller sees an empty result instead of an
                        // error. Type 0 or toast true keeps the real failure.
                        if (currentUser.getType() != 0 && !toast) {
                            callback.onSuccess("");
                        } else {
                            callback.onFailure(statusCode, errorMessage);
                        }
                    }
                }
            });
            String url = checkLoggedIn("users/queryUserInvit", callback);

            //将请求发起
            request.execute(String.format(url), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }
   
    /**
     * Updates a web login session identified by token to the given status.
     */
    public void updateWebLoginStatus(String token, int status, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);


            JSONObject json = new JSONObject();
            json.put("webToken", token);
            json.put("status", status);
            String url = checkLoggedIn("users/%s/web/token", callback);
            // If checkLoggedIn keeps the placeholder, the empty string leaves "users//web/token".
            request.execute(String.format(url, ""), request.toEntity(json.toString()), String.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Cancels a QR-code login with an empty RequestParams.
     */
    public void cancelQRLogin(HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("users/cancelQRLogin", callback);

            request.execute(String.format(url), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Renames the organisation by posting {"name": orgName}.
     */
    public void updateOrganisation(String orgName, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject json = new JSONObject();
            json.put("name", orgName);

            String url = checkLoggedIn("users/updateOrg", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Fetches the users listed by users/delusers. The wrapper just forwards, so the list reaches
     * the caller as parsed.
     */
    public void deleteUsers(final HttpCallback<List<User>> callback) {
        HttpRequest<List<User>> request = new HttpRequest<>(context);
        request.setShowLoading(false);

        HttpRequest.HttpCallback<List<User>> listener = new HttpRequest.HttpCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> response) {
                handleUsers(response);
            }

            private void handleUsers(List<User> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        };
        request.setCallback(listener);
        UserRepository.getInstance(context).getCurrentUser().getId();
        // This method has no try block, so an exception here reaches the caller instead of the
        // callback.
        request.execute(String.format(checkLoggedIn("users/delusers", callback)), new RequestParams(), new TypeToken<List<User>>() {
        }.getType());
    }
    /**
     * Searches work items by key and returns one Work result without a loading indicator.
     */
    public void searchWork(final String key, final HttpCallback<Work> callback) {
        try {
            // An empty or null key fails at once with code 1004 and sends nothing. With a null
            // callback the NullPointerException is caught and nothing is reported.
            if (TextUtils.isEmpty(key)) {
                callback.onFailure(1004, ErrorCodes.ErrorMessages.getMessage(1004));
                return;
            }
            HttpRequest<Work> request = new HttpRequest<>(context);
            request.setContext(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("key", key);
            String url = checkLoggedIn("users/search", callback);
            request.execute(String.format(url), request.toEntity(json.toString()), Work.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads further search results by page. serType goes under the key sertype, and the same
     * empty-key rule as searchWork applies.
     */
    public void searchMoreWork(int page, int pageSize, int serType, String key, final HttpCallback<Work> callback) {
        try {
            if (TextUtils.isEmpty(key)) {
                callback.onFailure(1004, ErrorCodes.ErrorMessages.getMessage(1004));
                return;
            }
            HttpRequest<Work> request = new HttpRequest<>(context);
            request.setContext(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            JSONObject postData = new JSONObject();
            postData.put("page", page);
            postData.put("pageSize", pageSize);
            postData.put("sertype", serType);

            postData.put("key", key);
            HttpEntity entity = request.toEntity(postData.toString());
            String url = checkLoggedIn("users/serchmore", callback);
            request.execute(url, entity, Work.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Logs out the web session with an empty RequestParams; the answer arrives as a raw string.
     */
    public void webLogout(HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);

            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("users/webLogout", callback);

            RequestParams params = new RequestParams();
            request.execute(String.format(url), params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 公告列表
     */
    public void getNoticeList(HttpRequest.HttpCallback<List<SystemNotice>> callback, int page, int pageSize) {
        // Pages through announcements without a loading indicator; no login check is applied to
        // this path.
        try {
            HttpRequest<List<SystemNotice>> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(false);

            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("pageSize", pageSize);

            request.execute("/users/notices/noticeList", request.toEntity(json.toString()), new TypeToken<List<SystemNotice>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 公告详情
     */
    public void getNotice(int noticeId, HttpCallback<SystemNotice> callback) {
        // Loads one announcement by id and parses it into SystemNotice.
        try {
            HttpRequest<SystemNotice> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(false);

            JSONObject json = new JSONObject();
            json.put("noticeId", noticeId);

            request.execute("/users/notices/queryNoticeById", request.toEntity(json.toString()), SystemNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 关于系统里面可见公告的人列表查询
     */
    public void getNoticeUsers(int noticeId, HttpCallback<List<NoticeUser>> httpCallback) {
        // Lists who can see an announcement, as NoticeUser entries.
        try {
            HttpRequest<List<NoticeUser>> request = new HttpRequest<>(context);
            request.setCallback(httpCallback);

            JSONObject json = new JSONObject();
            json.put("noticeId", noticeId);

            request.execute("/users/notices/noticeUserlist", request.toEntity(json.toString()), new TypeToken<List<NoticeUser>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback != null) {
                httpCallback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //更新个人信息
    public void updateUserInfo(String nickname, String username, String email, String mobile, final HttpCallback<String> callback) {
        // Posts all four profile fields together, so a null or stale argument is sent as it is.
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("nickname", nickname);
            json.put("email", email);
            json.put("mobile", mobile);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("users/updateUserInfo", callback);
            request.execute(String.format(url), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //个人信息保密
    public void updateProtectOn(boolean isSecurity, final HttpCallback<String> callback) {
        // Switches profile privacy, with true sent as protectOn 1 and false as 0.
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject json = new JSONObject();
            json.put("protectOn", isSecurity ? 1 : 0);
            String url = checkLoggedIn("%1$s/users/updateProtectOn", callback);
            // The indexed placeholder %1$s is filled with an empty string, so
            // "%1$s/users/updateProtectOn" becomes "/users/updateProtectOn".
            request.execute(String.format(url, ""), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //获取设备列表
    public void getDevices(final HttpCallback<List<Device>> callback) {
        // Lists the user's registered devices, parsed as List<Device>.
        try {
            HttpRequest<List<Device>> request = new HttpRequest<>(context);
            request.setCallback(callback);

            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            String url = checkLoggedIn("%1$s/device/list", callback);

            request.execute(String.format(url, ""), new RequestParams(), new TypeToken<List<Device>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //添加设备
    public void saveDevice(Device device, HttpCallback<String> callback) {
        // Registers a device by handing the Device object to send.
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            String url = checkLoggedIn("%1$s/device/save", callback);
            request.send(String.format(url, ""), device, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //修改设备名
    public void updateDeviceTitle(String deviceId,String newName, final HttpCallback<String> callback) {
        // Renames a device: its id and the new name are sent as id and deviceTitle.
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();

            JSONObject json = new JSONObject();
            json.put("id", deviceId);
            json.put("deviceTitle", newName);

            String url = checkLoggedIn("%1$s/device/updateTitleName", callback);

            request.execute(String.format(url, ""), request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }




    /**
     * Fetches pinned messages with an empty RequestParams and no loading indicator.
     */
    public void getTopMessages(final HttpCallback<List<WorkMessage>> callback) {
        try {
            HttpRequest<List<WorkMessage>> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            String url = checkLoggedIn("%1$s/messages/top", callback);
            request.execute(String.format(url, ""), new RequestParams(), new TypeToken<List<WorkMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Pages through work messages of one type.
     */
    public void getWorkMessages(int type, int page, int pageSize, final HttpCallback<List<WorkMessage>> callback) {
        try {
            HttpRequest<List<WorkMessage>> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            JSONObject postData = new JSONObject();
            postData.put("type", type);
            postData.put("page", page);
            postData.put("pageSize", pageSize);

            String url = checkLoggedIn("%1$s/messages/workMessagesList", callback);
            request.execute(String.format(url, ""), request.toEntity(postData.toString()), new TypeToken<List<WorkMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes one message by posting its id under msgId.
     */
    public void deleteMessage(String msgId, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            int userId = UserRepository.getInstance(context).getCurrentUser().getId();
            JSONObject postData = new JSONObject();
            postData.put("msgId", msgId);
            String url = checkLoggedIn("%1$s/messages/deleteMsg", callback);
            request.execute(String.format(url, ""), request.toEntity(postData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Tells the server to log out this device's push registration and clears the logged-in flag.
     */
    public void logout() {
        HttpRequest<String> request = new HttpRequest<String>(context);
        // The push id sent is whatever getPushDeviceId returns. Any exception is swallowed, and this
        // method takes no callback, so the logout result is never reported.
        try {
            // The flag is cleared before anything can throw, so the app counts as logged out even
            // if the request is never sent.
            DaltazaApplication.getInstance().setLoggedIn(false);
            String deviceToken = DaltazaApplication.getInstance().getPushDeviceId();
            Log.e("logout", "deviceToken=" + deviceToken);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushId", deviceToken);
            request.setShowLoading(false);

            request.execute("token/outLogin", request.toEntity(jsonObject.toString()), String.class);

        } catch (Exception e) {
        }
    }


    /**
     * Sends feedback with email and mobile over the secure setting, like login.
     */
    public void submitFeedback(String email, String feedback, String mobile, final HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject object = new JSONObject();
            object.put("email", email);
            object.put("feedback", feedback);
            object.put("mobile", mobile);
            request.setSecure(true);
            request.execute(checkLoggedIn("feedbacks/saveFeedback", callback), request.toEntity(object.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Fetches the system message list with an empty JSON body.
     */
    public void getSystemMessages(final HttpCallback<List<FkbSysMessage>> callback) {
        try {
            HttpRequest<List<FkbSysMessage>> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            request.execute("/push/msglist", request.toEntity(new JSONObject().toString()), new TypeToken<List<FkbSysMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates a work chat group with no selected time (0) and no explicit members.
     */
    public void createWorkChatGroup(GroupRequestType.Schedule2 workType, Object workId, final HttpCallback<Group> callback) {
        createOrUpdateWorkChatGroup(workType, workId, 0L, null, callback);
    }

    /**
     * Creates the chat group tied to a work item, or updates it, depending on the server. Members
     * are sent only when userIds is non-null.
     */
    public void createOrUpdateWorkChatGroup(GroupRequestType.Schedule2 workType, Object workId, long selectedTime, List<Integer> userIds, HttpCallback<Group> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setShowLoading(true);
            request.setCallback(new HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleGroup(response);
                }

                // As in createChatGroup, the raw "object" field is kept next to the parsed Group.
                private void handleGroup(String result) {
                    String objectJson = null;
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("object")) {
                            objectJson = obj.getString("object");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Group group = JsonUtils.fromJson(result, Group.class);
                    group.setObjectJson(objectJson);

                    // The group is registered in the application's group map under its easemob id
                    // before the caller is told.
                    Map<String, Group> groups = DaltazaApplication.getInstance().getGroupMap();
                    if (groups == null) {
                        groups = new HashMap<>();
                    }
                    groups.put(group.getEasemobId(), group);

                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            });
            JSONObject postData = new JSONObject();
            // workId is added as whatever Object the caller passes, and the work type is sent by
            // its code.
            postData.put("workId", workId);
            postData.put("selectedTime", selectedTime);
            //待办类型
            postData.put("workType", workType.getCode());
            if (userIds != null) {
                postData.put("userIds", new JSONArray(JsonUtils.toJson(userIds)));
            }
            String url = checkLoggedIn("chatgroups/createOrUpdate/Workchatgroup", callback);
            request.execute(url, request.toEntity(postData.toString()), String.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Reloads the travel standards, copies them onto the current user and then hands the list to
     * the caller.
     */
    public void refreshTravelStandard(final HttpCallback<List<Standard>> callback) {
        HttpRequest<List<Standard>> request = new HttpRequest<>(context);
        final HttpRequest.HttpCallback<List<Standard>> listener = new HttpRequest.HttpCallback<List<Standard>>() {
            @Override
            public void onSuccess(List<Standard> response) {
                handleStandards(response);
            }

            // The four user fields are reset to 0 first, so a type missing from the response ends
            // up at 0. Type 1 fills the travel fields and type 2 the flight fields; other types
            // are ignored, and a later entry of the same type wins. Example: [{type 2, discount
            // 0.8, seat 1}] gives flight 0.8/1 and travel 0.0/0.
            protected void handleStandards(List<Standard> result) {
                User current = DaltazaApplication.getInstance().getCurrentUser();
                if (result != null && current != null) {
                    current.setFlightDiscount(0.0);
                    current.setFlightSeatLevel(0);
                    current.setTravelDiscount(0.0);
                    current.setTravelSeatLevel(0);
                    for (Standard standard : result) {
                        if (standard.getType() == 1) {
                            current.setTravelDiscount(standard.getDiscount());
                            current.setTravelSeatLevel(standard.getSeatLevel());
                        } else if (standard.getType() == 2) {
                            current.setFlightDiscount(standard.getDiscount());
                            current.setFlightSeatLevel(standard.getSeatLevel());
                        }
                    }
                }
                // The caller is told even when the result or the current user is null, in which
                // case the user is left unchanged.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Failures are only logged once CommonConstants.debugLogging is set. The callback
                // is told either way.
                if (CommonConstants.debugLogging) {
                    Log.d("getStandard===", "error===*******" + errorMessage);
                }
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        };
        request.setShowLoading(false);
        request.setCallback(listener);
        request.execute("travelstandard/queryStandard", new RequestParams(), new TypeToken<List<Standard>>() {
        }.getType());
    }

    /**
     * Applies the same travel standards to the current user as refreshTravelStandard, without a
     * caller callback; failures are only logged when debugLogging is on.
     */
    public void loadTravelStandard() {
        HttpRequest<List<Standard>> request = new HttpRequest<>(context);
        final HttpRequest.HttpCallback<List<Standard>> listener = new HttpRequest.HttpCallback<List<Standard>>() {
            @Override
            public void onSuccess(List<Standard> response) {
                handleStandards(response);
            }

            protected void handleStandards(List<Standard> result) {
                User current = DaltazaApplication.getInstance().getCurrentUser();
                if (result != null && current != null) {
                    current.setFlightDiscount(0.0);
                    current.setFlightSeatLevel(0);
                    current.setTravelDiscount(0.0);
                    current.setTravelSeatLevel(0);
                    for (Standard standard : result) {
                        if (standard.getType() == 1) {
                            current.setTravelDiscount(standard.getDiscount());
                            current.setTravelSeatLevel(standard.getSeatLevel());
                        } else if (standard.getType() == 2) {
                            current.setFlightDiscount(standard.getDiscount());
                            current.setFlightSeatLevel(standard.getSeatLevel());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (CommonConstants.debugLogging) {
                    Log.d("getStandard===", "error===*******" + errorMessage);
                }
            }
        };
        request.setShowLoading(false);
        request.setCallback(listener);
        request.execute("travelstandard/queryStandard", new RequestParams(), new TypeToken<List<Standard>>() {
        }.getType());
    }

    /**
     * Looks up the organisation behind an invitation path before joining; no login check is
     * applied.
     */
    public void getOrganisationByInvitation(String invitePath, final HttpCallback<Organisation> callback) {
        try {
            HttpRequest<Organisation> request = new HttpRequest<Organisation>(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("invitationPath", invitePath);

            request.execute("registers/getOrganisation", request.toEntity(json.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Fetches a URL's content in one blocking call through UrlFetcher and reports the result
     * before this method returns.
     */
    public void fetchUrlContent(String urlString, HttpCallback<String> callback) {
        try {
            // Spaces are encoded by hand, e.g. "a b.png" becomes "a%20b.png"; no other characters
            // are changed.
            urlString = urlString.replaceAll(" ", "%20");
            // The shared instance's context is used rather than a parameter.
            String result = UrlFetcher.fetch(instance.context, urlString);
            if (callback != null) {
                // An empty or null body counts as failure and is reported as onFailure(500).
                if (!TextUtils.isEmpty(result)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts the caller's invoice JSON string as the body without parsing it. A failure here is
     * reported without printing the exception.
     */
    public void addInvoice(String invoice, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            String url = "/invoice/addInvoice";
            request.execute(url, request.toEntity(invoice), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 发票列表
     *
     * @param allInvoiceType 申请状态
     * @param page           当前页
     * @param pageSize       每页多少条记录
     */
    public void getInvoiceList(int allInvoiceType, int page, int pageSize, HttpCallback<InvoiceResult> callback) {
        // Lists invoices with the source filter set to -1.
        getInvoicesByStatus(allInvoiceType, page, pageSize, -1, callback);
    }

    /**
     * The status argument is sent under sourceType, and allInvoiceType under applyStatus.
     */
    public void getInvoicesByStatus(int allInvoiceType, int page, int pageSize, int status, final HttpCallback<InvoiceResult> callback) {
        try {
            HttpRequest<InvoiceResult> request = new HttpRequest<>(context);
            request.setCallback(callback);
            request.setShowLoading(false);

            JSONObject json = new JSONObject();
            json.put("applyStatus", allInvoiceType);
            json.put("page", page);
            json.put("pageSize", pageSize);
            json.put("sourceType", status);
            String url = checkLoggedIn("/invoice/invoiceList", callback);

            request.execute(String.format(url), request.toEntity(json.toString()), new TypeToken<InvoiceResult>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one invoice by id and parses it into InvoiceMsg through a TypeToken.
     */
    public void getInvoiceDetail(int id, HttpCallback<InvoiceMsg> callback) {
        try {
            HttpRequest<InvoiceMsg> request = new HttpRequest<>(context);
            request.setCallback(callback);

            JSONObject json = new JSONObject();
            json.put("invoiceId", id);
            String url = checkLoggedIn("/invoice/queryInvoiceDetaiByid", callback);
            request.execute(String.format(url), request.toEntity(json.toString()), new TypeToken<InvoiceMsg>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes an invoice by posting {"invoiceId": id}.
     */
    public void deleteInvoice(int id, HttpRequest.HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            String url = String.format(checkLoggedIn("/invoice/deleteInvoiceById", callback));

            JSONObject json = new JSONObject();
            json.put("invoiceId", id);

            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * 获取我的银行卡列表
     *
     * @param callback
     */
    public void getBankCards(HttpCallback<List<BankCardInfo>> callback) {
        // Lists the user's bank cards with an empty RequestParams, parsed as List<BankCardInfo>.
        try {
            HttpRequest<List<BankCardInfo>> request = new HttpRequest<>(context);
            request.setCallback(callback);
            String url = checkLoggedIn("/userBank/findUserBanks", callback);

            RequestParams params = new RequestParams();
            request.execute(url, params, new TypeToken<List<BankCardInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 获取默认的银行卡
     *
     */
    public void loadDefaultBankCard() {
        try {
            // The stored card is cleared before the request, so between this call and the answer
            // the application holds no default card, and a failed request leaves it null.
            DaltazaApplication.getInstance().setBankCard(null);
            HttpRequest<BankCardInfo> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            EmptyResponseCallback<BankCardInfo> callback = new EmptyResponseCallback<BankCardInfo>() {
                @Override
                public void onSuccess(BankCardInfo response) {
                    handleBankCard(response);
                }

                // super.onSuccess calls EmptyResponseCallback's own handling first; only then is
                // the card stored in the application.
                private void handleBankCard(BankCardInfo result) {
                    super.onSuccess(result);
                    DaltazaApplication.getInstance().setBankCard(result);
                }
            };

            request.setCallback(callback);
            String url = "/userBank/findUserBankDft";

            RequestParams params = new RequestParams();
            request.execute(url, params, BankCardInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the caller's card JSON string to add a bank card.
     */
    public void addBankCard(String json, HttpCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            String url = "/userBank/addUserBank";
            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes a bank card by posting {"id": id}.
     */
    public void deleteBankCard(int id, HttpCallback<String> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            String url = "/userBank/deleteUserBank";
            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The callback receives the server result, and an exception is reported as onFailure(500, ...).
     */
    public void setDefaultBankCard(int id, HttpCallback<String> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // ifDefaultAccountNo is fixed at 1, so this call can only set a card as default, not
            // clear it.
            json.put("ifDefaultAccountNo", 1);
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setShowLoading(false);
            request.setCallback(callback);
            String url = "/userBank/updateUserBankDefault";
            request.execute(url, request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Uploads an in-memory byte array. A policy is requested from /oss/policy first and then
     * handed to uploadToOss with a null path, so the bytes are used.
     */
    public void uploadBytes(final byte[] bytes, final String fileName, final String format, final HttpCallback<PostFile> callback) {
        try {
            User currentUser = DaltazaApplication.getInstance().getCurrentUser();

            HttpRequest<FilePolicy> request = new HttpRequest(context);
            JSONObject json = new JSONObject();

            json.put("userId", currentUser.getId());

            json.put("orgId", currentUser.getOrgId());

            json.put("bizCode", format);
            // The declared size is the array length, and format is sent as the business code.
            json.put("size", bytes.length);


            json.put("fileName", fileName);


            HttpCallback<FilePolicy> httpCallback = new HttpCallback<FilePolicy>() {
                @Override
                public void onSuccess(FilePolicy response) {
                    handlePolicy(response);
                }

                // The received policy goes straight to uploadToOss; the caller's callback is
                // carried along to receive the final result.
                private void handlePolicy(FilePolicy policy) {
                    String policyString = policy.getPolicy();
                    Log.e("arg0:", "policy=" + policyString);
                    uploadToOss(policy, null, bytes, callback);
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                }
            };
            request.setCallback(httpCallback);
            request.execute("/oss/policy", request.toEntity(json.toString()), FilePolicy.class);
        } catch (Exception e) {
            // Here an exception is only printed, and the callback receives nothing.
            e.printStackTrace();
        }
    }

    /**
     * 上传资源到oss
     *
     * @param path     文件地址
     * @param maxSize  大小限制(MB)
     * @param bizCode  业务编码
     * @param callback
     */
    public void uploadFileToOss(final String path, int maxSize, final String bizCode, final HttpCallback<PostFile> callback) {
        // Applies the same path checks as uploadFileToQiniu, but an empty or missing path fails
        // without a toast.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        } else {
            File file = new File(path);
            if (!file.exists()) {
                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }
            final long size = file.length();
            // maxSize is in megabytes and multiplied in int arithmetic, e.g. 5 gives 5,242,880
            // bytes.
            if (size > maxSize * 1024 * 1024) {
                Toast.makeText(context, String.format(context.getResources()
                        .getString(R.string.toast_file_max_size), maxSize + ""), Toast.LENGTH_SHORT).show();

                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }

            final String fileName = file.getName();
            int index = path.lastIndexOf(".");
            if (size <= 0 || index < 0) {
                Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
                return;
            }
            try {
                User currentUser = DaltazaApplication.getInstance().getCurrentUser();

                HttpRequest<FilePolicy> request = new HttpRequest(context);
                JSONObject json = new JSONObject();

                json.put("userId", currentUser.getId());

                json.put("orgId", currentUser.getOrgId());

                json.put("bizCode", bizCode);
                // The policy request declares the file's current length, which the server can
                // compare against what arrives.
                json.put("size", file.length());


                json.put("fileName", fileName);


                HttpCallback<FilePolicy> httpCallback = new HttpCallback<FilePolicy>() {
                    @Override
                    public void onSuccess(FilePolicy response) {
                        handlePolicy(response);
                    }

                    // The path is passed to uploadToOss, so the file on disk is uploaded rather
                    // than a byte array.
                    private void handlePolicy(FilePolicy policy) {
                        uploadToOss(policy, path, null, callback);
                        String policyString = policy.getPolicy();
                        Log.e("arg0:", "policy=" + policyString);

                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailure(statusCode, errorMessage);
                        }
                    }
                };
                request.setCallback(httpCallback);
                request.execute("/oss/policy", request.toEntity(json.toString()), FilePolicy.class);
            } catch (Exception e) {
                // An exception while building the policy request is only printed; the callback is
                // not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts one object into OSS using the server-issued policy for bucket, key, endpoint, signing
     * keys and callback settings. path takes precedence over bytes whenever it is non-empty.
     */
    private void uploadToOss(FilePolicy policy, String path, byte[] bytes, final HttpCallback<PostFile> callback) {
        String endPoint = "https://" + policy.getEndpoint();
        Log.e("endPoint:", "endPoint=" + endPoint);
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are 120,000, written as 1_20_000; up to five concurrent requests and two
        // retries are allowed.
        conf.setConnectionTimeout(1_20_000); // 连接超时
        conf.setSocketTimeout(1_20_000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // The custom signer signs each request's content locally with the policy's key id and
        // secret through OSSUtils.sign, so no separate credential fetch is needed.
        OSS oss = new OSSClient(context, endPoint, new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                String accessKeySecret = policy.getAccessKeySecret();
                return OSSUtils.sign(policy.getAccessKeyId(), accessKeySecret, content);
            }
        });
        PutObjectRequest putObjectRequest = null;
        // A non-empty path uploads that file; otherwise the bytes array is uploaded, so one of the
        // two must be provided.
        if (!TextUtils.isEmpty(path)) {
            putObjectRequest = new PutObjectRequest(policy.getBucket(), policy.getKey(), path);
        } else {
            putObjectRequest = new PutObjectRequest(policy.getBucket(), policy.getKey(), bytes);
        }
        // Content type comes from the policy.
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(policy.getContentType());

        // The object ACL and the server callback from the policy are attached as user metadata.
        metadata.addUserMetadata("x-oss-object-acl", policy.getObjectAcl());
        metadata.addUserMetadata("x-oss-callback", policy.getCallBack());
        putObjectRequest.setMetadata(metadata);
        //oss 上传进度
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handleProgress(request, currentSize, totalSize);
            }

            private void handleProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The upload runs asynchronously in the SDK, and the completion callback decides what the
        // caller is told.
        oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            private void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("PutObject", "UploadSuccess");
                Log.e("ETag", result.getETag());
                Log.e("RequestId", result.getRequestId());

                String serverCallbackReturnBodyJson = result.getServerCallbackReturnBody();
                Log.e("serverCallback==", "" + serverCallbackReturnBodyJson);
                // The stored language setting (0 when unset) is applied again through NetworkUtils
                // before the result is handled.
                int languageType = PreferenceUtil.getInstance(context).getInt("language_type", 0);
                Log.e("languageType==", "languageType==" + languageType);
                NetworkUtils.applyLanguage(context, languageType);
                // Only a callback body with statusCode 200 reaches callback.onSuccess. Its "data"
                // field is parsed into the PostFile. An empty body or any other status is
                // reported through onFailure.
                if (!TextUtils.isEmpty(serverCallbackReturnBodyJson)) {
                    int statusCode = JsonUtils.getInt(serverCallbackReturnBodyJson, "statusCode");

                    String data = JsonUtils.getString(serverCallbackReturnBodyJson, "data");

                    if (statusCode == 200) {
                        if (callback != null) {

                            PostFile file = JsonUtils.fromJson(data, PostFile.class);
                            callback.onSuccess(file);
                        }
                    } else if (callback != null) {
                        callback.onFailure(statusCode, JsonUtils.getString(serverCallbackReturnBodyJson, "msg"));
                    }

                } else if (callback != null) {
                    callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            private void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    // A client-side failure is reported as code 5404 with the file-not-found text.
                    Log.e("clientExcepion==", clientExcepion.getMessage());
                    if (callback != null) {
                        callback.onFailure(5404, context.getString(R.string.File_does_not_exist));
                    }

                }
                // Each non-null exception produces its own onFailure call, so when the SDK
                // supplies both, the caller is told twice.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    if (callback != null) {

                        callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
                    }

                }
            }
        });
    }

    //更新头像信息
    public void updateAvatarEtag(String token, final HttpCallback<String> callback) {
        // Records an uploaded avatar by its etag, which is sent both in the query string and in
        // the JSON body.
        try {
            JSONObject postData = new JSONObject();
            postData.put("etag", token);
            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            String url = checkLoggedIn("/images/avatar?etag=%s", callback);
            // The token fills the %s, e.g. "e1" gives "/images/avatar?etag=e1"; a null token
            // becomes the text "null".
            request.execute(String.format(url, token), request.toEntity(postData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    //检查新版本
    public void checkAppVersion(final HttpCallback<VersionMsg> callback) {
        // Asks for the latest app version with an empty JSON body and no loading indicator; the
        // answer is parsed into VersionMsg.
        try {
            JSONObject json = new JSONObject();

            HttpRequest<VersionMsg> request = new HttpRequest<VersionMsg>(context);
            request.setCallback(callback);
            request.setShowLoading(false);
            request.execute("/appversion/check", request.toEntity(json.toString()), VersionMsg.class);

        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * 校验密码
     *
     * @param mobile
     * @param password
     * @param callback http请求回调对象
     */
    public void checkPassword(String mobile, String password, HttpCallback<String> callback) {
        // Posts mobile and password to password/checkPassword; the server's raw answer is returned
        // unchanged.
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("password", password);

            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            request.execute("password/checkPassword", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 发送重置密码验证码
     *
     * @param mobile
     * @param callback http请求回调对象
     */
    public void sendResetCode(String mobile, HttpCallback<String> callback) {
        // Posts the mobile to password/sendResetCode to start a reset.
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);

            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            request.execute("password/sendResetCode", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 获取重置密码签名
     *
     * @param mobile
     * @param callback http请求回调对象
     */
    public void getResetSignature(String mobile, String code, HttpCallback<String> callback) {
        // Posts the mobile and the received code to password/getSignature; the returned string is
        // passed back unparsed.
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("code", code);

            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            request.execute("password/getSignature", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 校验验证码
     *
     * @param phone
     * @param callback http请求回调对象
     */
    public void checkSentCode(String phone, String code, HttpCallback<String> callback) {
        // Posts the mobile and code to password/checkSentCode to verify the sent code.
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone);
            json.put("code", code);

            HttpRequest<String> request = new HttpRequest<>(context);
            request.setCallback(callback);

            request.execute("password/checkSentCode", request.toEntity(json.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads the warning messages with an empty JSON body and no loading indicator.
     */
    public void getWarnMessages(HttpCallback<List<RealMessage>> callback) {
        try {
            JSONObject json = new JSONObject();

            HttpRequest<List<RealMessage>> request = new HttpRequest<List<RealMessage>>(context);
            request.setCallback(callback);
            request.setShowLoading(false);
            request.execute("/messages/queryWorkMessage", request.toEntity(json.toString()), new TypeToken<List<RealMessage>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Clears the warning messages with an empty JSON body.
     */
    public void clearWarnMessages(HttpCallback<String> callback) {
        try {
            JSONObject json = new JSONObject();

            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.execute("/messages/clearWarnMessage", request.toEntity(json.toString()), String.class);

        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Deletes one message by its uuid.
     */
    public void deleteMessageByUuid(String uuid,HttpCallback<String> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("uuid",uuid);
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.execute("/messages/delete-message", request.toEntity(json.toString()), String.class);

        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Reloads the logged-in user from /users/getUsers and refreshes the same application state
     * that login sets.
     */
    public void refreshUserInfo(HttpCallback<User> callback) {
        HttpRequest<User> request = new HttpRequest<>(context);
        HttpCallback<User> httpCallback = new HttpCallback<User>() {
            @Override
            public void onSuccess(User user) {
                handleUser(user);
            }

            private void handleUser(User result) {
                //资源树
                DaltazaApplication.getInstance().setLoadingFlags(result.getResourceMap());
                //角色
                DaltazaApplication.getInstance().setSystemRoles(result.getUserRole());
                //环信账号
                String username = result.getEasemobId();

                // The resource map, roles, current user, token and chat username are all replaced
                // before the caller is told, so callers see the new state at once.
                DaltazaApplication.getInstance().setCurrentUser(result);

                DaltazaApplication.getInstance().setToken(result.getToken());
                DaltazaApplication.getInstance().setUsername(username);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        };
        request.setCallback(httpCallback);

        try {
            JSONObject json = new JSONObject();

            request.execute("/users/getUsers", request.toEntity(json.toString()), User.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.ErrorMessages.getMessage(500));
            }
        }
    }
}
