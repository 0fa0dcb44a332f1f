// Stand-in for TouchGallery's pager adapter of image paths (ru.truba.touchgallery), in the customised
// form this app calls; no registry serves it. One page per image path: a TouchImageView that the
// app's ImageLoadTask fills from a file, or Universal-Image-Loader from an http(s) URL (of "url,name"
// the part before the comma). setOnImageClickListener sets what a tap on an image calls.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.daltaza.fkb.saas.android.app.yodoosaas.d.ImageLoadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class FilePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> paths;
    private View.OnClickListener listener;

    public FilePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        TouchImageView image = new TouchImageView(context);
        ProgressBar progress = new ProgressBar(context);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        String path = paths.get(position);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            progress.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(path.split(",")[0], image);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            new ImageLoadTask(context, path, image, progress, metrics.widthPixels, metrics.heightPixels).execute();
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
