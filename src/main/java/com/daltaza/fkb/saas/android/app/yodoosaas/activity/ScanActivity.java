/*
 * Decodes QR codes from two sources into one decoder. While the surface exists, the camera
 * delivers preview frames to onPreviewFrame. The album button brings back a picture URI to
 * onActivityResult. Each path builds a LuminanceSource and calls decode, which uses a single
 * MultiFormatReader limited by the hints from initData. The finished flag makes the first success
 * final: it releases the camera, returns the text, and any later frame is ignored.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera's preview frames, or from a picture picked from the gallery.
 * The decoded text goes back to the caller as extra "result" (request 31).
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int PICK_IMAGE = 1;

    @FieldIndex(index = R.id.sv_preview)
    private SurfaceView preview;

    private Camera camera;
    /**
     * Set by the first successful decode; after that, decode returns true without decoding.
     */
    private boolean finished;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_scan);
        setBackText(R.string.back);
        getRightButton().setText(R.string.btn_album);
        getRightButton().setVisibility(View.VISIBLE);
        // Hints limit decoding to QR codes, read text as UTF-8 and ask for a more thorough, slower
        // search.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // The camera opens only once surfaceCreated reports the surface.
        preview.getHolder().addCallback(this);
    }

    /** Picks a picture that holds a QR code. */
    @Override
    public void onRightBtnClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            if (!decodeImage(data.getData())) {
                showToast(R.string.toast_no_qrcode);
            }
        }
    }

    /** Decodes the QR code in a picture; false if it holds none. */
    public boolean decodeImage(Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture size, without loading pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Doubles the sample size until the larger side fits the larger screen side. A 4000-pixel
        // side on a 1920-pixel screen gives 1, 2 and then 4 (4000/2 = 2000 > 1920, 4000/4 = 1000).
        // A size of zero or less leaves the sample size at 1.
        int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // A fresh stream is opened because the first pass consumed the previous one.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Copies the ARGB pixels and recycles the bitmap, since only the array is needed to
        // decode.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /** Decodes a camera preview frame (NV21: its first width*height bytes are the luminance). */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // The whole frame is the crop area, not mirrored.
        return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    private boolean decode(LuminanceSource source) {
        // Frames can still arrive after a success until the camera is released; this makes them
        // no-ops.
        if (finished) {
            return true;
        }
        try {
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            finished = true;
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
            return true;
        } catch (ReaderException e) {
            return false;
        } finally {
            // The reader is reset after every attempt, successful or not, before the next frame
            // reuses it.
            reader.reset();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size is read from the camera's current preview size on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotation affects only the on-screen preview; the frame bytes passed to the decoder
            // stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // On any failure, a partly opened camera is released and a toast is shown; picking
            // from the album still works.
            releaseCamera();
            showToast(R.string.toast_camera_unavailable);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPause() {
        // Released on pause; the camera opens again only when surfaceCreated fires again.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared first, so no frame reaches decode while the preview
            // stops and the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
