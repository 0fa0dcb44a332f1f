/*
 * Decodes an image file off the main thread, scaled to fit within maxWidth by maxHeight, and shows
 * it in a TouchImageView. onPreExecute sets which of the progress bar and the image is visible,
 * and doInBackground decodes through decodeImage. onPostExecute hands the bitmap to showResult,
 * which caches it in ImageCache under its path or substitutes a placeholder drawable. decodeImage
 * and showResult are protected, so a subclass can change decoding or display.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageCache;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Description: app内异步图片加载
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>{
    private Context context;
    private TouchImageView imageView;
    private String imagePath;
    private ProgressBar progressBar;
    private int maxWidth;
    private int maxHeight;

    public ImageLoadTask(Context context, String imagePath, TouchImageView imageView, ProgressBar progressBar, int maxWidth, int maxHeight) {
        this.context = context;
        this.imagePath = imagePath;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A non-zero rotation read from the file shows the spinner and hides the view until
        // decoding ends; an unrotated image keeps the view visible.
        if (ImageUtils.readPictureDegree(imagePath) != 0) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return decodeImage(params);
    }

    protected Bitmap decodeImage(Void... params) {
        return ImageUtils.decodeScaleImage(imagePath, maxWidth, maxHeight);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showResult(result);
    }

    protected void showResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // Only a real decode result is cached; the placeholder is decoded fresh each time and
        // never stored under the path.
        if (bitmap != null) {
            ImageCache.getInstance().put(imagePath, bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signin_local_gallry);
        }
        imageView.setImageBitmap(bitmap);
    }
}
