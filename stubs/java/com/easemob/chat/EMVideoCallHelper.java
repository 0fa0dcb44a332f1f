// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMVideoCallHelper. No video flows
// here: it keeps the surface for the peer's picture and its size.
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {
    private static final EMVideoCallHelper INSTANCE = new EMVideoCallHelper();

    private SurfaceView surfaceView;
    private int width;
    private int height;
    private int format;
    private byte[] previewFrame;

    public static EMVideoCallHelper getInstance() {
        return INSTANCE;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void onWindowResize(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /** A local camera frame (NV21) to send; the stand-in keeps the latest one. */
    public void processPreviewData(byte[] data, int width, int height) {
        this.previewFrame = data;
    }
}
