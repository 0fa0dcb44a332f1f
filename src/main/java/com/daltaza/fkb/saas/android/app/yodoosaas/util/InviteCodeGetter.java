/*
 * Requests invitation codes from DaltazaApi and, when auto-refresh is on, counts down their
 * lifetime and asks again when it ends. Text codes return through this object's own HttpCallback
 * methods to a CodeCallback. QR codes return through qrCallback to an InviteListener, which also
 * gets a tick every second. Both flows share autoRefresh, expireMillis and one timer, and
 * whichever flow started the timer, its finish makes a new QR request with id 0 for the last
 * stored listener. Each request overwrites the stored callback or listener, so only the latest
 * caller is told.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QRCodeMsg;

public class InviteCodeGetter implements HttpRequest.HttpCallback {

    private Context context;
    private CodeCallback callback;
    private InviteListener listener;
    private boolean autoRefresh;
    /**
     * 86,400,000 ms is 24 hours, used until a QR response gives its own lifetime.
     */
    private long expireMillis = 86400000L;
    private CountDownTimer timer;

    public InviteCodeGetter(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object data) {
        // Raw callback: data must be a String or the cast throws ClassCastException.
        notifyCode((String) data);
    }

    public interface CodeCallback {
        void onCode(String code);

        void onError(int errorCode);
    }

    public void notifyCode(String code) {
        if (autoRefresh) {
            // An existing timer is restarted, and a CountDownTimer keeps the duration it was built
            // with, so it does not pick up a later change to expireMillis.
            if (timer == null) {
                timer = createTimer();
            }
            timer.cancel();
            timer.start();
        }
        if (callback != null) {
            callback.onCode(code);
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    public void fetchCode2(CodeCallback callback) {
        fetchCodeWith(0, true, callback);
    }

    public void fetchCodeWith(int type, boolean autoRefresh, CodeCallback callback) {
        this.callback = callback;
        this.autoRefresh = autoRefresh;
        DaltazaApi.getInstance(context).getInvitation(type, this);
    }

    //获取二维码邀请码
    HttpRequest.HttpCallback<QRCodeMsg> qrCallback = new HttpRequest.HttpCallback<QRCodeMsg>() {
        @Override
        public void onSuccess(QRCodeMsg data) {
            handleQrCode(data);
        }

        public void handleQrCode(QRCodeMsg msg) {
            if (msg != null) {
                // Applies to every timer created after this, and CountDownTimer reads it as
                // milliseconds.
                InviteCodeGetter.this.expireMillis = msg.getFailureTime();
            }
            if (autoRefresh) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Rebuilt rather than restarted so that the new expireMillis takes effect.
                timer = createTimer();
                timer.cancel();
                timer.start();
            }
            if (listener != null) {
                listener.onQrCode(msg);
            }
        }

        @Override
        public void onFailure(int errorCode, String message) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    };

    public interface InviteListener {
        void onTick(long millis);
        void onQrCode(QRCodeMsg qrCodeMsg);
        void onError(int errorCode);
    }

    //fetch qr code
    public void fetchQrCode(int companyId, InviteListener listener) {
        requestQrCode(0, companyId, false, listener);
    }

    public void startRefreshing(int userId, InviteListener listener) {
        requestQrCode(0, userId, true, listener);
    }

    public void requestQrCode(int type, int id, boolean autoRefresh,
                              InviteListener listener) {
        this.listener = listener;
        this.autoRefresh = autoRefresh;
        DaltazaApi.getInstance(context).getInvitationQRCode(type, id, qrCallback);
    }

    /**
     * The timer is stopped but kept, so a later notifyCode with auto-refresh restarts the same
     * instance.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private CountDownTimer createTimer() {
        // Also stores the new timer in the field, so callers holding the return value and the
        // field share one instance.
        timer = new CountDownTimer(expireMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Requests with autoRefresh true, so the fetch and countdown repeat until
                // cancelTimer stops the current timer.
                startRefreshing(0, listener);
            }
        };
        return timer;
    }
}
