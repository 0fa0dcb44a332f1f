/*
 * Keeps the chat SDK's notification and account settings. Boolean switches are read lazily from
 * PrefsHelper and cached in switchStates, and the disabled-group list is read from EasemobUserDao
 * and cached in listStates. Setters write through to storage first and then update the cache, so
 * later reads skip storage. The username and password go to the default SharedPreferences instead,
 * and the extra options and loaded flags pass straight to PrefsHelper with no caching. logout
 * clears both caches and the DAO so values are read fresh afterwards, and keeps the last username
 * in PrefsHelper.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.model;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.app.yodoosaas.db.EasemobUserDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信SDK Model类，用于存储SDK设置字段.
 */
public class DefaultHXSDKModel extends HxSdkModel {

    /**
     * Keys for the in-memory caches only; they are not the storage keys.
     */
    enum PreferenceKey {
        VibrateAndPlayToneOn,
        VibrateOn,
        PlayToneOn,
        SpakerOn,
        DisabledGroups,
        DisabledIds,
        ShowMsgDetail,
        SendNotify,
    }

    /**
     * Created on first use by the disabled-group methods and dropped on logout.
     */
    EasemobUserDao userDao = null;
    protected Context context = null;
    /**
     * A missing key means the value has not been read yet; a present key holds the last value read
     * or written. Neither map is synchronized.
     */
    protected Map<PreferenceKey, Boolean> switchStates = new HashMap<PreferenceKey, Boolean>();
    protected Map<PreferenceKey, List<?>> listStates = new HashMap<PreferenceKey, List<?>>();

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
        // Almost every method calls PrefsHelper.getInstance, so it must be initialised here before
        // any of them runs.
        PrefsHelper.init(context);
    }

    @Override
    public void setSendNotify(boolean isOpen) {
        PrefsHelper.getInstance().setSendNotify(isOpen);
        switchStates.put(PreferenceKey.SendNotify, isOpen);
    }

    @Override
    public boolean isSendNotify() {
        // This pattern is shared by the is* getters: a null entry triggers one read from
        // PrefsHelper, and the result is cached.
        Boolean isSend = switchStates.get(PreferenceKey.SendNotify);
        if (isSend == null) {
            isSend = PrefsHelper.getInstance().isSendNotify();
            switchStates.put(PreferenceKey.SendNotify, isSend);
        }
        return isSend;
    }

    @Override
    public void setShowMsgDetail(boolean isOpen) {
        PrefsHelper.getInstance().setShowMsgDetail(isOpen);
        switchStates.put(PreferenceKey.ShowMsgDetail, isOpen);
    }

    @Override
    public boolean isShowMsgDetail() {
        Boolean isShowDetail = switchStates.get(PreferenceKey.ShowMsgDetail);
        if (isShowDetail == null) {
            isShowDetail = PrefsHelper.getInstance().isShowMsgDetail();
            switchStates.put(PreferenceKey.ShowMsgDetail, isShowDetail);
        }
        return isShowDetail;
    }

    @Override
    public boolean isVibrateAndPlayToneOn() {
        Boolean vibrateAndPlayTone = switchStates
                .get(PreferenceKey.VibrateAndPlayToneOn);
        if (vibrateAndPlayTone == null) {
            // Derived once from the two parts and cached. After that it changes only through
            // setVibrateAndPlayToneOn or the cache clear in logout, while isPlayToneAndVibrateOn
            // recomputes it on every call. Example: tone on and vibrate off gives false.
            vibrateAndPlayTone = isPlayToneOn() && isVibrateOn();
            switchStates.put(PreferenceKey.VibrateAndPlayToneOn,
                    vibrateAndPlayTone);
        }
        return vibrateAndPlayTone;
    }

    public void setPlayToneOn(boolean isOpen) {
        PrefsHelper.getInstance().setPlayToneOn(isOpen);
        switchStates.put(PreferenceKey.PlayToneOn, isOpen);

    }

    @Override
    public boolean isPlayToneOn() {
        Boolean isOn = switchStates.get(PreferenceKey.PlayToneOn);
        if (isOn == null) {
            isOn = PrefsHelper.getInstance().isPlayToneOn();
            switchStates.put(PreferenceKey.PlayToneOn, isOn);
        }
        return isOn;
    }

    public void setVibrateOn(boolean isOpen) {
        PrefsHelper.getInstance().setVibrateOn(isOpen);
        switchStates.put(PreferenceKey.VibrateOn, isOpen);
    }

    @Override
    public boolean isVibrateOn() {
        Boolean isOn = switchStates.get(PreferenceKey.VibrateOn);
        if (isOn == null) {
            isOn = PrefsHelper.getInstance().isVibrateOn();
            switchStates.put(PreferenceKey.VibrateOn, isOn);
        }
        return isOn;
    }

    @Override
    public void setVibrateAndPlayToneOn(boolean isOpen) {
        // Writes both parts through their own setters so that their cache entries and storage
        // match the combined value.
        setPlayToneOn(isOpen);
        setVibrateOn(isOpen);
        switchStates.put(PreferenceKey.VibrateAndPlayToneOn, isOpen);
    }

    @Override
    public boolean isPlayToneAndVibrateOn() {
        return isPlayToneOn() && isVibrateOn();
    }

    @Override
    public boolean isSpeakerOn() {
        // There is no setter here, so after the first read this value stays as cached until
        // logout.
        Boolean isOn = switchStates.get(PreferenceKey.SpakerOn);
        if (isOn == null) {
            isOn = PrefsHelper.getInstance().isSpeakerOn();
            switchStates.put(PreferenceKey.SpakerOn, isOn);
        }
        return isOn;
    }

    @Override
    public boolean saveUsername(String username) {
        // commit writes synchronously and returns whether it succeeded, and that result is passed
        // back to the caller.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("username", username).commit();
    }

    @Override
    public String getUsername() {
        // Returns null when no username has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "username", null);
    }

    @Override
    public boolean savePassword(String password) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pwd", password).commit();
    }

    public void setDisabledGroups(List<String> groups) {
        if (userDao == null) {
            userDao = new EasemobUserDao(context);
        }
        userDao.setDisabledGroups(groups);
        listStates.put(PreferenceKey.DisabledGroups, groups);
    }

    public List<String> getDisabledGroups() {
        // Unchecked cast; the entry is only ever put from a List<String> in this class.
        List<String> disabledGroups = (List<String>) listStates.get(PreferenceKey.DisabledGroups);
        // The DAO is created even when the list is already cached.
        if (userDao == null) {
            userDao = new EasemobUserDao(context);
        }
        if (disabledGroups == null) {
            disabledGroups = userDao.getDisabledGroups();
            listStates.put(PreferenceKey.DisabledGroups, disabledGroups);
        }
        return disabledGroups;
    }

    @Override
    public void setExtraOptionOne(boolean enabled) {
        // Not cached; each call goes straight to PrefsHelper, as do the other extra-option and
        // loaded-flag methods.
        PrefsHelper.getInstance().setExtraOptionOne(enabled);
    }

    @Override
    public boolean isExtraOptionOne() {
        return PrefsHelper.getInstance().isExtraOptionOne();
    }

    public void setExtraOptionTwo(boolean enabled) {
        PrefsHelper.getInstance().setExtraOptionTwo(enabled);
    }

    public boolean isExtraOptionTwo() {
        return PrefsHelper.getInstance().isExtraOptionTwo();
    }

    @Override
    public void setExtraOptionThree(boolean enabled) {
        PrefsHelper.getInstance().setExtraOptionThree(enabled);
    }

    @Override
    public boolean isExtraOptionThree() {
        return PrefsHelper.getInstance().isExtraOptionThree();
    }

    public void setFriendsLoaded(boolean enabled) {
        PrefsHelper.getInstance().setFriendsLoaded(enabled);
    }

    public boolean isFriendsLoaded() {
        return PrefsHelper.getInstance().isFriendsLoaded();
    }

    public void setGroupsLoaded(boolean enabled) {
        PrefsHelper.getInstance().setGroupsLoaded(enabled);
    }

    public boolean isGroupsLoaded() {
        return PrefsHelper.getInstance().isGroupsLoaded();
    }

    @Override
    public void setExtraOptionSix(boolean enabled) {
        PrefsHelper.getInstance().setExtraOptionSix(enabled);
    }

    @Override
    public boolean isExtraOptionSix() {
        return PrefsHelper.getInstance().isExtraOptionSix();
    }

    @Override
    public void logout() {
        // Clearing the caches makes every getter re-read storage on the next call.
        switchStates.clear();
        listStates.clear();
        userDao = null;
        // Read from the default SharedPreferences, which logout does not clear, so the name stored
        // by saveUsername is still available here.
        String username = getUsername();
        // 这里保存上次登录的用户名
        if (!TextUtils.isEmpty(username)) {
            PrefsHelper.setUsername(context, username);
        }
    }

}
