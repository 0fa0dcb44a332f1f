/*
 * Builds map markers and swipeable detail cards for a list of sign records, doing the per-record
 * work on a background thread and handing each finished piece to a Handler. addMarkers turns each
 * record into a marker, then centres the camera on the first record and reports the full marker
 * list. loadItemViews inflates one card per record, queues avatar and photo loads, and finally
 * hands back the card list. The Handler, switched on msg.arg1, is the only place where markers are
 * added, images are loaded and listeners are called. The static context set by the constructor
 * must exist before createTimeMarkerBitmap runs.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignPictureActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ViewPageActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.MarkersListener;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.ViewListCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MapViewUtil {

	private ViewPageActivity activity;

	private ViewListCallback viewsReady;

	private MarkersListener markersLoaded;

	private UserMySignData firstSign;

	/**
	 * Static, so all instances share it and each construction replaces it; createTimeMarkerBitmap
	 * reads resources through it.
	 */
	private static Context context;

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private AMap aMap;

	private ArrayList<View> itemViews;

	/**
	 * Replaced on each addMarkers call and filled only by the Handler, so it is complete when the
	 * code 1 message hands it to the listener.
	 */
	private List<MarkerOptions> markerOptions;
	
	/**
	 * Every marker position is included, across all addMarkers calls, since this builder is never
	 * replaced.
	 */
	private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	/**
	 * Created with the Looper of the thread that constructs this object, so every case below runs
	 * on that thread. Messages sent from one worker arrive in send order, which is why the
	 * completion codes 1 and 3 are handled after all the items sent before them.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			// Code 0: keep and show one marker that was built off-thread.
			case 0:
				MarkerOptions options = (MarkerOptions) msg.obj;
				markerOptions.add(options);
				aMap.addMarker(options);
				break;
			// Code 1: sent once, after all markers; it centres the camera on the first record at
			// zoom level 17.
			case 1:
				if (firstSign != null) {
					LatLng latlng = new LatLng(Double.parseDouble(firstSign.getLatitude()), 
							Double.parseDouble(firstSign.getLongitude()));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
				}
				if (markersLoaded != null) {
					markersLoaded.onMarkersLoaded(markerOptions);
				}
				
				break;
			// Code 2: start loading an image for an ImageLoadRequest.
			case 2:
				ImageLoadRequest item = (ImageLoadRequest) msg.obj;
				displayImage2(item.getImageView(), activity, item.getUrl(), item.getOptions());
				break;
			case 3:
				// The identity check drops a list from an earlier loadItemViews call that finished
				// after a newer call had replaced itemViews.
				if (viewsReady != null && msg.obj == itemViews) {
					viewsReady.onViewsChanged(itemViews);
				}
				break;
			}
			return false;
		}
	});

	public MapViewUtil(Context ctx) {
		context = ctx;
	}
	
	public void setMarkersLoadedListener(MarkersListener listener) {
		markersLoaded = listener;
	}
	
	public void setViewsReadyListener(ViewListCallback listener) {
		viewsReady = listener;
	}

	/**
	 * Each record becomes one marker message, in list order, followed by one completion message.
	 * Only the first record uses getMarkerIconRes, gets its time drawn on the icon and gets
	 * z-index 999, which puts it above the rest; later records use getSignInIconRes at z-index 0.
	 * With an empty list only the completion message is sent, and firstSign keeps any earlier
	 * value.
	 */
	public void addMarkers(final List<UserMySignData> signDataList, AMap aMap) {
		this.markerOptions = new ArrayList<MarkerOptions>();
		this.aMap = aMap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < signDataList.size(); i++) {
					Message msg = handler.obtainMessage();
					int iconResId = 0;
					int zIndex = 0;
					if(i == 0){
						firstSign = signDataList.get(i);
						iconResId = getMarkerIconRes(firstSign.getType(), firstSign.getState());
						zIndex = 999;
					}
					else{
						iconResId = getSignInIconRes(signDataList.get(i).getType(), signDataList.get(i).getState());
					}
					
					msg.obj = createMarkerOptions(signDataList.get(i), i, zIndex, iconResId);
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}
				Message msg = handler.obtainMessage(); 
				msg.arg1 = 1; 
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * State 0 returns abnormal_hit_card whatever the type. Otherwise type 2 gives outer_diligent,
	 * SIGN_IN or SIGN_OUT give hit_card, and any other type falls back to abnormal_hit_card. For
	 * example, type 2 with state 1 gives outer_diligent, but type 2 with state 0 gives
	 * abnormal_hit_card.
	 */
	public static int getMarkerIconRes(int type, int state) {
		int iconResId = R.drawable.abnormal_hit_card;
		if(state == 0){
			return iconResId;
		}
		if(type == 2){
			iconResId = R.drawable.outer_diligent;
		}
		else if(type == SignConstants.SIGN_IN || type == SignConstants.SIGN_OUT){
			iconResId = R.drawable.hit_card;
		}
		return iconResId;
	}
	
	/**
	 * Type 2 is checked before state. For SIGN_IN and SIGN_OUT, state 0 picks the normal icon and
	 * any other state the abnormal one, so SIGN_OUT with state 3 gives abnormal_sign_out. An
	 * unknown type keeps abnormal_sign_in.
	 */
	public static int getSignInIconRes(int type, int state) {
		int iconResId = R.drawable.abnormal_sign_in;
		if(type == 2){
			iconResId = R.drawable.outer_diligent_sign_in;
		}
		else if(state == 0 && type == SignConstants.SIGN_IN){
			iconResId = R.drawable.normal_sign_in;
		}
		else if(state != 0 && type == SignConstants.SIGN_IN){
			// an abnormal sign-in keeps the default icon
		}
		else if(state == 0 && type == SignConstants.SIGN_OUT){
			iconResId = R.drawable.normal_sign_out;
		}
		else if(state != 0 && type == SignConstants.SIGN_OUT){
			iconResId = R.drawable.abnormal_sign_out;
		}
		return iconResId;
	}

	/**
	 * Coordinates arrive as strings, and Double.parseDouble throws on a null or non-numeric value.
	 * This runs on the addMarkers worker, so such a throw ends its loop before the completion
	 * message is sent.
	 */
	public MarkerOptions createMarkerOptions(UserMySignData data, int i, int zIndex, int iconResId) {

		String time = data.getTime();
		LatLng latLng = new LatLng(Double.parseDouble(data.getLatitude()),
				Double.parseDouble(data.getLongitude()));
		// Joins index, type, time and state with commas; for example, index 3, type 2, time 18:05
		// and state 1 give "3,2,18:05,1".
		String title = i + "," + data.getType() + "," + time + "," + data.getState();
		
		// The icon is anchored at its centre over the position, and the snippet carries the
		// record's uid as text.
		MarkerOptions options = new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(latLng)
				.draggable(true)
				.period(50)
				.zIndex(zIndex)
				.snippet(String.valueOf(data.getUid())).title(title);
		if (i == 0) {
			options.icon(BitmapDescriptorFactory.fromBitmap(createTimeMarkerBitmap(iconResId, time)));
		} else {
			options.icon(BitmapDescriptorFactory.fromResource(iconResId));
		}
		boundsBuilder.include(latLng);
		return options;

	}

	/**
	 * Decodes the icon, scales it to 38 by 56 dp and draws the time in black 11 dp text, 5 dp from
	 * the left with its baseline 23 dp down. On a density-2 screen that makes a 76 by 112 px
	 * bitmap with the text at (10, 46) px.
	 */
	public static Bitmap createTimeMarkerBitmap(int iconResId, String time) {
		System.out.println("-->>>||"+iconResId);
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		Bitmap d = BitmapFactory.decodeResource(res, iconResId);
		d = scaleBitmap(d, 38 * density, 56 * density);
		Bitmap.Config bConfig = d.getConfig();
		// getConfig returns null for formats without a public config, so RGB_565 is used in that
		// case.
		if (bConfig == null) {
			bConfig = Bitmap.Config.RGB_565;
		}
		// Bitmaps from decodeResource and createBitmap are immutable, and Canvas needs a mutable
		// one, so a mutable copy is drawn on.
		Bitmap bitmap = d.copy(bConfig, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize((int) (11.0f * density));
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect bounds = new Rect();
		paint.getTextBounds(time, 0, time.length(), bounds);
		canvas.drawText(time, 5 * density, 23 * density, paint);
		return bitmap;
	}

	/**
	 * Returns src untouched when it is null or either target is zero. Otherwise each axis is
	 * scaled on its own, so the aspect ratio is not kept. A 100 by 150 source asked for 76 by 112
	 * gets factors 0.76 and about 0.747, with filtering on.
	 */
	public static Bitmap scaleBitmap(Bitmap src, double newWidth,
			double newHeight) {

		if (newWidth == 0 || newHeight == 0 || src == null) {
			return src;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) (newWidth / width);
		float scaleHeight = (float) (newHeight / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}

	/**
	 * Only this method body is locked; the worker it starts runs unlocked, so two quick calls can
	 * build lists at the same time, and only the newer list reaches the listener (see code 3).
	 * Cards are inflated and filled on the worker, image loads go to the Handler as code 2
	 * messages, and a final code 3 message carries the finished list.
	 */
	public synchronized void loadItemViews(final List<UserMySignData> signDataList,
			final ViewPageActivity activity,final CustomViewPager viewPager, final int height, final String meUrl) {
		this.activity = activity;
		final ArrayList<View> views = new ArrayList<View>();
		this.itemViews = views;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local shadows the static context field; the application context is used for
				// inflating and for starting the picture screen.
				final Context context = activity.getApplicationContext();
				DisplayImageOptions option1 = activity.createImageOptions(0, R.drawable.shape_work_avatar);
				DisplayImageOptions option2 = activity.createImageOptions(100, R.drawable.shape_work_avatar);
				// Every photo thumbnail is a 60 dp square with a 10 dp right margin.
				int imageWidth = SignUtils.dipToPx(context, 60);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
				params.setMargins(0, 0, SignUtils.dipToPx(context, 10), 0);
				for (int i = 0; i < signDataList.size(); i++) {

					final UserMySignData data = signDataList.get(i);
					View view = View.inflate(context,
							R.layout.item_mysign_map, null);
					// A failure while filling one card is printed and the card is still added,
					// possibly only partly filled.
					try {
						TextView name = (TextView) view
								.findViewById(R.id.signins_map_name);
						TextView time = (TextView) view
								.findViewById(R.id.signins_map_time);
						TextView type = (TextView) view
								.findViewById(R.id.signins_map_type);
						TextView repair = (TextView) view
								.findViewById(R.id.signins_map_repair);
						TextView address = (TextView) view
								.findViewById(R.id.signins_map_address);
						TextView remark = (TextView) view
								.findViewById(R.id.signins_map_remark);
						LinearLayout packup = (LinearLayout) view
								.findViewById(R.id.signins_map_packup);
						LinearLayout imgContainer = (LinearLayout) view
								.findViewById(R.id.signins_map_imgs);
						ImageView headImg = (ImageView) view
								.findViewById(R.id.headImg);
						ImageView carLocation = (ImageView) view
								.findViewById(R.id.sign_car_location);
		                final ImageView mapIcon = (ImageView) view.findViewById(R.id.map_icon);
						switch (data.getState()) {
						case 0:
							carLocation
									.setImageResource(R.drawable.sign_abnormal);
							break;
						default:
							carLocation.setImageResource(R.drawable.sign_normal);
							break;
						}
						// When neither leave-early nor late applies, the repair label is hidden
						// and the type label is pinned to the parent's right edge with its margins
						// cleared.
						if (data.getSignAbnormalState() == SignConstants.LEAVE_EARLY) {
							repair.setText(R.string.leave_early);
							repair.setVisibility(View.VISIBLE);
						} else if (data.getSignAbnormalState() == SignConstants.LATE) {
							repair.setText(R.string.be_late);
							repair.setVisibility(View.VISIBLE);
						} else {
							repair.setVisibility(View.GONE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) type.getLayoutParams();
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							lp.setMargins(0, 0, 0, 0);
							type.setLayoutParams(lp);
						}
						
						
						Message msg = handler.obtainMessage();
						ImageLoadRequest request = new ImageLoadRequest();
						request.setImageView(headImg);
						request.setOptions(option2);
						msg.arg1 = 2;
						// A non-null meUrl replaces every record's avatar with that one address.
						if (meUrl == null) {
							request.setUrl(signDataList.get(i).getAvatar());
						} else {
							request.setUrl(meUrl);
						}
						msg.obj = request;
						handler.sendMessage(msg);
						
						
						List<QiNiuImg> picList = data.getPicList();
						if (picList != null) {
							for (final QiNiuImg img : picList) {
								Message msg2 = handler.obtainMessage();
								// Each photo's ImageView is added to the card right away, while
								// its image is loaded later through code 2 on the Handler's
								// thread.
								ImageView imgView = new ImageView(context);
								imgView.setLayoutParams(params);
								imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageLoadRequest request2 = new ImageLoadRequest();
								request2.setImageView(imgView);
								request2.setUrl(img.getUrl());
								request2.setOptions(option1);
								msg2.arg1 = 2;
								msg2.obj = request2;
								handler.sendMessage(msg2);
								imgView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												SignPictureActivity.class);
										// This flag is required because the activity is started
										// from the application context rather than from an
										// activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("img", img.getUrl());
										context.startActivity(intent);
									}
								});
								imgContainer.addView(imgView);
							}
						}
						packup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewGroup.LayoutParams params;
								// Toggles the pager. If it scrolls now, it takes wrap-content
								// height, stops scrolling and drops its page listener. Otherwise
								// it scrolls again at a quarter of the given height (1920 gives
								// 480), with the activity as listener. The map icon shows packup
								// or unfold to match.
								if (viewPager.isScanScroll()) {
									params = viewPager.getLayoutParams();
									params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									viewPager.setScanScroll(false);
									viewPager.setOnPageChangeListener(null);
									mapIcon.setBackgroundDrawable(activity.getResources()
											.getDrawable(R.drawable.packup));
								} else {
									viewPager.setScanScroll(true);
									params = viewPager.getLayoutParams();
									params.height = height / 4;
									viewPager.setOnPageChangeListener(activity);
									mapIcon.setBackgroundDrawable(activity.getResources()
											.getDrawable(R.drawable.unfold));
								}
								viewPager.setLayoutParams(params);
							}
						});
						name.setText(data.getUserName());
						time.setText(data.getTime());
						if (data.getType() == SignConstants.SIGN_IN) {
							type.setText(R.string.clock_in);
							type.setBackgroundResource(R.drawable.shape_item_sign_card);
						} else if (data.getType() == 2) {
							type.setText(R.string.out_side);
							type.setBackgroundResource(R.drawable.shape_item_sign_outside);
						} else if (data.getType() == SignConstants.SIGN_OUT){
							type.setText(R.string.sign_out);
							type.setBackgroundResource(R.drawable.shape_item_sign_card);
						}
						// A null or empty remark shows the no-remark string instead.
						if (data.getRemark() != null && !("").equals(data.getRemark())) {
							remark.setText(data.getRemark());
						} else {
							remark.setText(R.string.sign_toast_no_remark);
						}
						address.setText(data.getAddress());

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The tag holds the same uid that the matching marker's snippet holds as text.
					view.setTag(signDataList.get(i).getUid());
					views.add(view);
				}
				// Sent after every image message for this list, so the Handler handles all of them
				// before it hands the list to the listener.
				Message msg = handler.obtainMessage();
				msg.obj = views;
		        msg.arg1 = 3; 
		        handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Carries the target view, address and display options from the worker to the code 2 case of
	 * the Handler.
	 */
	public class ImageLoadRequest {
		private ImageView imageView;
		private DisplayImageOptions options;
		private String url;

		public DisplayImageOptions getOptions() {
			return options;
		}

		public void setOptions(DisplayImageOptions options) {
			this.options = options;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

	}
	
	/**
	 * Clears the view's background, then hands the load to the shared ImageLoader, which fills the
	 * view asynchronously.
	 */
	private void displayImage2(ImageView iv, final BaseActivity activity,
			String url, DisplayImageOptions options) {
		iv.setBackgroundColor(Color.TRANSPARENT);
		ImageLoader.getInstance().displayImage(url, iv, options);
	}
}
