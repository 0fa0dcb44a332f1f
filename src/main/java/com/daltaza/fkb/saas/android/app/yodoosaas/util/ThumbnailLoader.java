package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads square video thumbnails into image views off the UI thread, through {@link ImageCache}.
 * Work can be paused (e.g. while a grid flings) and stopped when the screen goes away.
 */
public class ThumbnailLoader {

    private final Resources resources;
    private final Object pauseLock = new Object();
    private int imageSize;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;

    public ThumbnailLoader(Context context, int imageSize) {
        this.resources = context.getResources();
        this.imageSize = imageSize;
    }

    /** Side length, in pixels, of the thumbnails made from now on. */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /** Picture shown while a thumbnail loads. */
    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Uses the shared cache. It lives as long as the process, so it outlives configuration
     * changes without a retained fragment.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        imageCache = ImageCache.getInstance(params);
    }

    /**
     * Shows the thumbnail of the video at path: from the cache at once, or after decoding it.
     */
    public void loadImage(String path, ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = imageCache == null ? null : imageCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingBitmap != null) {
            imageView.setImageBitmap(loadingBitmap);
        }
        new LoadTask(path, imageView, imageSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While set, waiting and new loads finish without decoding or showing anything. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** Stops the loads still pending. */
    public void close() {
        setExitTasksEarly(true);
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final WeakReference<ImageView> viewRef;
        private final int size;

        LoadTask(String path, ImageView imageView, int size) {
            this.path = path;
            this.viewRef = new WeakReference<>(imageView);
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (exitTasksEarly || viewRef.get() == null) {
                return null;
            }
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                return null;
            }
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            if (imageCache != null) {
                imageCache.put(path, thumbnail);
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = viewRef.get();
            // A recycled view that now shows another video keeps its own picture.
            if (bitmap != null && !exitTasksEarly && imageView != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
