package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.widget.ImageView;

/**
 * Display style of picture thumbnails.
 */
public class ImageUtils2 {

    /**
     * Fills the (square) view with the picture, cropping what overflows.
     */
    public static void applyImageStyle(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
