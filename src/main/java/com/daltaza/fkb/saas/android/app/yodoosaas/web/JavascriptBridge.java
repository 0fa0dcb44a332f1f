/*
 * Exposes httpBridge to page scripts and forwards each call, with its source and index, to the
 * registered listener; calls made before any listener is set are dropped.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.web;

import android.webkit.JavascriptInterface;

/**
 * 功能和JS相关的桥类
 */
public class JavascriptBridge {
    BridgeListener listener;

    /**
     * 供JS调用，转交给监听者
     */
    @JavascriptInterface
    public void httpBridge(String src, int index) {
        if (null != listener) {
            listener.onBridgeCall(src, index);
        }
    }

    public void setListener(BridgeListener listener) {
        this.listener = listener;
    }

    /**
     * 接收浏览器消息
     */
    public interface BridgeListener {
        void onBridgeCall(String src, int index);
    }
}
