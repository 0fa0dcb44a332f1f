/*
 * Defines the settings contract for the chat SDK: abstract getters and setters for notification,
 * sound, vibration and speaker switches, credential storage and logout. It also provides extra
 * options that do nothing by default. Subclasses such as DefaultHXSDKModel supply the storage. A
 * subclass that overrides only an option's setter leaves its getter reporting false.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.model;

public abstract class HxSdkModel {

    public abstract void setSendNotify(boolean isOpen);

    public abstract boolean isSendNotify();

    public abstract void setShowMsgDetail(boolean isOpen);

    public abstract boolean isShowMsgDetail();

    /**
     * 保存当前登录用户名
     *
     * @param username
     */
    public abstract boolean saveUsername(String username);

    /**
     * 获取当前登陆用户名
     */
    public abstract String getUsername();

    /**
     * 保存密码
     *
     * @param password
     */
    public abstract boolean savePassword(String password);

    /**
     * Combined switch; an implementation may cache it separately from the two individual switches
     * below.
     */
    public abstract boolean isVibrateAndPlayToneOn();

    public abstract boolean isPlayToneOn();

    public abstract boolean isVibrateOn();

    public abstract void setVibrateAndPlayToneOn(boolean isOpen);

    public abstract boolean isPlayToneAndVibrateOn();

    public abstract boolean isSpeakerOn();

    /**
     * 设置扩展开关方式一
     *
     * @param enabled
     */
    public void setExtraOptionOne(boolean enabled) {
    }

    /**
     * 获取扩展开关方式一
     */
    public boolean isExtraOptionOne() {
        // Default for subclasses that don't override it: the option always reads as off, whatever
        // was set.
        return false;
    }

    /**
     * 设置扩展开关方式三
     *
     * @param enabled
     */
    public void setExtraOptionThree(boolean enabled) {
    }

    public boolean isExtraOptionThree() {
        return false;
    }

    /**
     * 设置扩展开关方式六
     *
     * @param enabled
     */
    public void setExtraOptionSix(boolean enabled) {
    }

    public boolean isExtraOptionSix() {
        return false;
    }

    /**
     * 退出登录
     */
    public abstract void logout();
}
