// Stand-in for the Easemob chat SDK 2.x interface com.easemob.EMCallBack (no registry serves the SDK).
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
