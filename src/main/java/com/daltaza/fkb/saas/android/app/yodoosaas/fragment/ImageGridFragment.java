/*
 * Lets the user pick a local video and returns its file path and duration to the host activity as
 * the result. In onCreate, before any view exists, it fills videoList from the MediaStore external
 * video table, sorted by display name. The grid shows those videos behind one extra first cell
 * that selects nothing. Thumbnails load asynchronously through a ThumbnailLoader with a memory
 * cache. The cell height is fixed only after the first layout that gives the grid a width. A tap
 * on a video, or a result under request code 100 carrying a content uri, sets RESULT_OK with
 * "path" and "dur" extras and finishes the activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.easemob.util.TextFormater;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.VideoItem;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ThumbnailLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频页
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private VideoAdapter adapter;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Thumbnail size and spacing are read from dimension resources and together decide how many
     * columns fit the grid width.
     */
    private int thumbnailSize;
    private int thumbnailSpacing;
    /**
     * Shared with the adapter, which shifts every position by one because grid position 0 is the
     * extra first cell.
     */
    List<VideoItem> videoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailSize = getResources()
                .getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);
        videoList = new ArrayList<VideoItem>();
        // Runs before the adapter is built, so the first getCount already sees the full list.
        loadVideos();
        adapter = new VideoAdapter(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();

        // Gives the loader's memory cache a quarter, in the cache's own percent setting.
        cacheParams.setMemCacheSizePercent(0.25f);

        thumbnailLoader = new ThumbnailLoader(getActivity(), thumbnailSize);
        thumbnailLoader.setLoadingImage(R.drawable.empty_photo);
        thumbnailLoader.addImageCache(getActivity().getSupportFragmentManager(),
                cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater
                .inflate(R.layout.fragment_image_grid, container, false);
        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(ImageGridFragment.this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading pauses during a fling only on platforms older than Honeycomb; any other
                // scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!NetworkUtils.hasHoneycomb())
                        thumbnailLoader.setPauseWork(true);
                } else {
                    thumbnailLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Columns equal how many thumbnail-plus-spacing widths fit the grid.
                        // Example: a width of 1080 with size 200 and spacing 10 gives 1080 / 210 =
                        // 5 columns and a cell of 1080 / 5 - 10 = 206, which becomes the item
                        // height.
                        final int numColumns = (int) Math.floor(mGridView.getWidth()
                                / (thumbnailSize + thumbnailSpacing));
                        // Before the grid has a width the column count is 0, so the listener stays
                        // registered until a later layout gives a real width.
                        if (numColumns > 0) {
                            final int columnWidth = (mGridView.getWidth() / numColumns)
                                    - thumbnailSpacing;
                            adapter.setItemHeight(columnWidth);
                            if (NetworkUtils.hasJellyBean()) {
                                // Removed after the first successful measure so the height is not
                                // recomputed on every layout pass.
                                mGridView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                mGridView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the loader run tasks again after resuming, and the refresh makes visible cells
        // request their thumbnails again.
        thumbnailLoader.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is closed and then its cache is cleared when the fragment is destroyed.
        thumbnailLoader.close();
        thumbnailLoader.clearCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Pausing the loader stops thumbnail work while the activity is about to finish.
        thumbnailLoader.setPauseWork(true);
        // the first cell is the camera entry and selects nothing
        if (position != 0) {
            VideoItem video = videoList.get(position - 1);
            // A video larger than 10485760 bytes is refused with a toast and the picker stays
            // open.
            if (video.size > 10485760) {
                String st5 = getResources().getString(
                        R.string.temporary_does_not);
                Toast.makeText(getActivity(), st5, Toast.LENGTH_SHORT).show();
                return;
            }
            // The extras go onto the activity's own intent, which is then returned as the
            // RESULT_OK data.
            Intent intent = getActivity().getIntent()
                    .putExtra("path", video.path).putExtra("dur", video.duration);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private class VideoAdapter extends BaseAdapter {

        private final Context context;
        private RelativeLayout.LayoutParams layoutParams;
        /**
         * Starts at 0 so the first setItemHeight with a real width always applies.
         */
        private int itemHeight = 0;

        public VideoAdapter(Context context) {
            this.context = context;
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // One more than the video count, for the extra first cell.
            return videoList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0)
                return null;
            else
                return videoList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_choose_griditem, parent, false);
                holder.thumbnail = (RecyclingImageView) view
                        .findViewById(R.id.imageView);
                holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
                holder.durationText = (TextView) view
                        .findViewById(R.id.chatting_length_iv);
                holder.sizeText = (TextView) view.findViewById(R.id.chatting_size_iv);

                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setLayoutParams(layoutParams);
                view.setTag(holder);
            } else {
                // A recycled cell reuses its holder, so the four child views are looked up only
                // once per inflated cell.
                holder = (ViewHolder) view.getTag();
            }

            // Check the height matches our calculated column width
            if (holder.thumbnail.getLayoutParams().height != itemHeight) {
                holder.thumbnail.setLayoutParams(layoutParams);
            }

            String st9 = getResources().getString(R.string.Video_footage);
            // The first cell shows only the camera icon and a label, with no duration or size.
            if (position == 0) {
                holder.videoIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                holder.sizeText.setText(st9);
                holder.thumbnail.setImageResource(R.drawable.actionbar_camera_icon);
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
                VideoItem item = videoList.get(position - 1);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateUtils.toTime(item.duration));
                holder.sizeText.setText(TextFormater.getDataSize(item.size));
                // The placeholder is set first so a recycled cell does not show the previous
                // video's frame while the new thumbnail loads.
                holder.thumbnail.setImageResource(R.drawable.empty_photo);
                thumbnailLoader.loadImage(item.path, holder.thumbnail);
            }

            return view;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the
         * height can be set to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // Returning early on an unchanged height avoids rebuilding params and redrawing the
            // whole grid on every layout.
            if (height == itemHeight) {
                return;
            }
            itemHeight = height;
            // A new params object with the new height makes getView re-apply it to every cell, and
            // the loader is told the new size so decoded thumbnails match it.
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
            thumbnailLoader.setImageSize(height);
            notifyDataSetChanged();
        }

        class ViewHolder {
            RecyclingImageView thumbnail;
            TextView durationText;
            TextView sizeText;
            ImageView videoIcon;
        }
    }

    private void loadVideos() {
        // Sorting uses the display-name column, which the image and video tables share.
        final String orderBy = MediaStore.Images.Media.DISPLAY_NAME;
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                orderBy);

        // With no cursor or no rows the list stays empty and the grid shows only the first cell.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // The byte size is capped at Integer.MAX_VALUE before the cast so a very large
                // file does not wrap to a negative int; 3000000000 bytes, for example, is stored
                // as 2147483647.
                int size = (int) Math.min(cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)), Integer.MAX_VALUE);
                VideoItem item = new VideoItem();
                item.id = id;
                item.title = title;
                item.path = path;
                item.duration = duration;
                item.size = size;
                videoList.add(item);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A result under request code 100 carries a content uri; its file path and duration
            // are looked up and returned the same way a grid tap returns them.
            if (requestCode == 100) {
                Uri uri = data.getParcelableExtra("uri");
                String[] mediaColumns = {MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION};
                Cursor cursor = getActivity().getContentResolver().query(uri,
                        mediaColumns, null, null, null);
                String path = null;
                int duration = 0;
                // If the uri matches no row, a null path and a duration of 0 are still returned as
                // RESULT_OK.
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    EMLog.d("ImageGridFragment", "duration:" + duration);
                }
                if (cursor != null) {
                    cursor.close();
                }
                getActivity().setResult(
                        Activity.RESULT_OK,
                        getActivity().getIntent().putExtra("path", path)
                                .putExtra("dur", duration));
                getActivity().finish();

            }
        }
    }

}
