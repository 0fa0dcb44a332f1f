/*
 * Supplies images for Html text in a TextView without blocking. Each request returns an empty
 * placeholder at once and starts a background task. The task loads the bitmap with Picasso and
 * sizes it to fit the text width. Back on the main thread, the task makes the image the
 * placeholder's delegate and resets the view's text, so it is laid out and drawn again with the
 * new bounds. A failed load leaves the placeholder drawing nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.web;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;

/**
 * HTML图片加载组件
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private BaseActivity activity;
    private TextView textView;

    public HtmlImageGetter(BaseActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The placeholder is returned before its image exists; the task fills it in later.
        DelegatingDrawable image = new DelegatingDrawable();
        new ImageLoadTask(image).execute(source);
        return image;
    }

    public class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
        private DelegatingDrawable placeholder;

        public ImageLoadTask(DelegatingDrawable placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * Runs off the main thread; only the first URL given is used.
         */
        @Override
        protected Drawable doInBackground(String... params) {
            return loadDrawable(params);

        }

        /**
         * Runs on the main thread, so the view may be touched here.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            applyDrawable(result);
        }

        protected void applyDrawable(Drawable image) {
            // A failed load keeps the empty placeholder.
            if (null == image) {
                return;
            }
            // Bounds are computed again here, on the main thread, for both the image and the
            // placeholder.
            Rect bounds = computeBounds(image);
            image.setBounds(bounds);
            placeholder.setBounds(bounds);
            placeholder.delegate = image;
            // Setting the same text again makes the TextView lay out its spans anew and draw the
            // loaded image.
            textView.setText(textView.getText());
        }

        protected Drawable loadDrawable(String... params) {
            try {
                return fetchDrawable(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public Drawable fetchDrawable(String path) {
            Bitmap bitmap = null;
            try {
                // Picasso's get() loads synchronously, which is why this runs inside the
                // background task; any failure returns null.
                bitmap = Picasso.with(activity).load(path).get();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            Rect bounds = computeBounds(drawable);
            drawable.setBounds(bounds);
            placeholder.setBounds(bounds);
            return drawable;
        }

        private Rect computeBounds(Drawable image) {
            Rect bounds = new Rect();
            int leftPadding = textView.getPaddingLeft();
            int rightPadding = textView.getPaddingRight();
            // Before the view is measured this is zero or less, and then images keep their own
            // size.
            int maxWidth = textView.getWidth() - leftPadding - rightPadding;
            int originWidth = image.getIntrinsicWidth();
            int originHeight = image.getIntrinsicHeight();
            // Wider images shrink to the text width, when one is available, and keep their aspect
            // ratio, using integer math. For example, a 1000x500 image with 600 available becomes
            // 600x300. Narrower images keep their own size.
            if (maxWidth > 0 && originWidth > maxWidth) {
                int maxHeight = maxWidth * originHeight / originWidth;
                bounds.right = maxWidth;
                bounds.bottom = maxHeight;
            } else {
                bounds.right = originWidth;
                bounds.bottom = originHeight;
            }
            return bounds;
        }
    }
}
