package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

/**
 * Local camera of a video call: previews the front camera (the first camera when there is no
 * front one) on the local surface and, once the call has started, hands each preview frame to
 * the chat SDK to send.
 */
public class VideoViewHelper implements Camera.PreviewCallback {

    private final EMVideoCallHelper callHelper;
    private final SurfaceHolder localHolder;
    private Camera camera;
    private boolean started;
    private int frameWidth;
    private int frameHeight;

    public VideoViewHelper(EMVideoCallHelper callHelper, SurfaceHolder localHolder) {
        this.callHelper = callHelper;
        this.localHolder = localHolder;
    }

    public boolean isStarted() {
        return started;
    }

    /** Frames are sent only while started, i.e. once the call is placed or answered. */
    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Opens the camera if needed and (re)starts its preview on the local surface. A camera that
     * cannot be opened leaves the call without local video.
     */
    public void updateLocalPreview() {
        try {
            if (camera == null) {
                camera = Camera.open(frontCameraId());
            }
            camera.stopPreview();
            camera.setPreviewDisplay(localHolder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (started) {
            callHelper.processPreviewData(data, frameWidth, frameHeight);
        }
    }

    /** Stops the preview and frees the camera. */
    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
