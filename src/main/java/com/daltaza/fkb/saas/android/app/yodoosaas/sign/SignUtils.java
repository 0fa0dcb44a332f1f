/*
 * Static helpers for an attendance sign-in feature. They convert weekday selections between 1–7
 * numbers and localized labels, and they build and compare date-time strings for work-time
 * windows. They also draw a rotated name stamp and a watermark bar onto bitmaps, request a single
 * AMap location fix, and read GPS and network state. The class keeps no per-call state; the two
 * public weekday lists serve only as reference sets for formatWeekDays. Most time helpers start
 * from getDayOffsetDateTime, which turns an "HH:mm" time into a full "yyyy-MM-dd HH:mm:00" string
 * for yesterday, today or tomorrow, and the range checks parse such strings back into Dates.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignCheckUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 签到工具类。
 */
@SuppressLint("SimpleDateFormat")
public class SignUtils  {

    /** 一周工作日。*/
    public static ArrayList<Integer> WORK_DAYS = new ArrayList<Integer>() {
        // ArrayList is Serializable, so this anonymous subclass, filled by its instance
        // initializer, declares its own version id.
        private static final long serialVersionUID = 1L;
        {
            // 1为星期一，2为星期二，3为星期三，4为星期四，5为星期五，6为星期六，7为星期日
            add(1);add(2);add(3);add(4);add(5);
        }
    };

    /** 一周所有天。*/
    public static ArrayList<Integer> ALL_DAYS = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            // 1为星期一，2为星期二，3为星期三，4为星期四，5为星期五，6为星期六，7为星期日
            add(1);add(2);add(3);add(4);add(5);add(6);add(7);
        }
    };

    /**
	 * 显示时星期拼接。
     * @param context
     * @param week 星期
     * @return 星期字符串
     */
    public static String formatWeekDays(Context context, List<Integer> week) {
        StringBuilder sb = new StringBuilder();
        // A null or empty selection yields the "please choose" prompt instead of an empty string.
        if(week==null || week.size()==0) {
            return context.getString(R.string.hint_please_choose);
        }
		// ArrayList.equals compares element by element in order, so only exactly [1,2,3,4,5,6,7]
		// or [1,2,3,4,5] gets the combined label; [5,4,3,2,1] falls through to the per-day labels.
		if(week.equals(ALL_DAYS)) {
			return context.getString(R.string.sign_lable_everydays);
		}
		if(week.equals(WORK_DAYS)) {
			return context.getString(R.string.sign_lable_week_one2_five);
		}
		// Numbers outside 1–7 leave dStr null, and StringBuilder.append(null) writes the text
		// "null" for that entry.
		for(Integer d:week) {
            String dStr = null;
            switch (d) {
                case 1:
                    dStr = context.getString(R.string.sign_lable_Monday);
                    break;
                case 2:
                    dStr = context.getString(R.string.sign_lable_Tuesday);
                    break;
                case 3:
                    dStr = context.getString(R.string.sign_lable_Wednesday);
                    break;
                case 4:
                    dStr = context.getString(R.string.sign_lable_Thursday);
                    break;
                case 5:
                    dStr = context.getString(R.string.sign_lable_Friday);
                    break;
                case 6:
                    dStr = context.getString(R.string.sign_lable_Saturday);
                    break;
                case 7:
                    dStr = context.getString(R.string.sign_lable_Sunday);
                    break;
                default:
                    break;
            }
			sb.append(dStr);
			sb.append(",");
		}
		// Cuts the trailing comma added after the last day; for [1,3] the builder holds "Mon,Wed,"
		// and the result is "Mon,Wed" (with the localized labels).
		String dd = sb.toString().substring(0, sb.toString().lastIndexOf(","));
		sb.setLength(0);
        return dd;
    }

    /**
     * 显示时星期拼接转int。
     * @param context
     * @param week 星期
     * @return List<Integer>
     */
    public static List<Integer> toWeekNumbers(Context context, String week) {
        // Returns null for empty input, and also, further down, as soon as any token is not a
        // known weekday label.
        if(TextUtils.isEmpty(week)) {
            return null;
        }
        String[] ws = week.split(",");
        List<Integer> wii = new ArrayList<>();

		// The whole string is first checked against the combined labels, which map straight to
		// fixed lists; the comma split is only used for a per-day list, where order and duplicates
		// from the input are kept.
		if(context.getString(R.string.sign_lable_week_one_two_five).equals(week)
				|| context.getString(R.string.sign_lable_week_one2_five).equals(week)) {
			wii.add(1);wii.add(2);wii.add(3);wii.add(4);wii.add(5);return wii;
		} else if(context.getString(R.string.sign_lable_week_one2_seven).equals(week) 
				|| context.getString(R.string.sign_lable_everydays).equals(week)) {
			wii.add(1);wii.add(2);wii.add(3);wii.add(4);wii.add(5);wii.add(6);wii.add(7);return wii;
		} else {
			for (int i=0; i<ws.length; i++) {
				if(context.getString(R.string.sign_lable_Monday).equals(ws[i])) {
					wii.add(1);
				} else if(context.getString(R.string.sign_lable_Tuesday).equals(ws[i])) {
					wii.add(2);
				} else if(context.getString(R.string.sign_lable_Wednesday).equals(ws[i])) {
					wii.add(3);
				} else if(context.getString(R.string.sign_lable_Thursday).equals(ws[i])) {
					wii.add(4);
				} else if(context.getString(R.string.sign_lable_Friday).equals(ws[i])) {
					wii.add(5);
				} else if(context.getString(R.string.sign_lable_Saturday).equals(ws[i])) {
					wii.add(6);
				} else if(context.getString(R.string.sign_lable_Sunday).equals(ws[i])) {
					wii.add(7);
				} else {
					return null;
				}
			}
		}
        return wii;
    }

    /**
     * 判断GPS是否打开。
     */
    public static boolean isGpsEnabled(Context context) {
        // Reports the GPS provider only; network-based location being on does not make this return
        // true.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isEnabled) {
            return true;
        }
        return false;
    }

    /**
     * 验证http图片。
     */
    public static String validHttpUrl(String url) {
        // Expects a non-null url; any string starting with "http" is returned as is, which
        // includes "https" addresses, and everything else becomes "".
        if(!"".equals(url) && url.startsWith("http")){
            return url;
        }
        return "";
    }

    /**
     * <p>创建印章图片。</p>
     * @param name 用户名
     * @param ctx 上下文
     */
    public static Bitmap createStampBitmap(Context ctx, String name) {
        String text = name;
        // The stamp image is chosen by language, English or default drawable, before the name is
        // drawn onto it.
        Bitmap src = BitmapFactory.decodeResource(ctx.getResources(),
                NetworkUtils.isEnglish(ctx)?R.drawable.sign_stamp_en:R.drawable.sign_stamp);
        int w = src.getWidth();     
        int h = src.getHeight();
        // getConfig can return null for some decoded bitmaps; copy needs a real config, so
        // ARGB_8888 is used then.
        Bitmap.Config bitmapConfig = src.getConfig();  
        if(bitmapConfig == null) {
         bitmapConfig = Bitmap.Config.ARGB_8888;  
        }
        // 由于是在一张图像上作画，所以必须copy，变成一张可作画的图像
        Bitmap comp_bitmap_text = src.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(comp_bitmap_text);
        Paint p = new Paint(); 
        p.setTextSize(spToPx(ctx,15));
        p.setColor(Color.parseColor("#ff0000"));
        p.setAlpha(200);
        p.setAntiAlias(true);
        // Centres the name horizontally and puts its baseline at four fifths of the height using
        // integer math; with w=300, a text width of 100 and h=200, startX is 100 and the baseline
        // is at y=160.
        float width = p.measureText(text); 
        float startX = (w - width)/2;
        canvas.drawText(text, startX, h*4/5, p);
        
        // The target has the same size as the stamp, so the corners that the -30 degree turn
        // around the centre pushes outside the bounds are clipped.
        Bitmap rotateAnSignStamp = Bitmap.createBitmap(comp_bitmap_text.getWidth(),
                comp_bitmap_text.getHeight(), comp_bitmap_text.getConfig());
        
        //创建画布
        Canvas canvasSignStamp = new Canvas(rotateAnSignStamp);
        Matrix matrixAnSignStamp = new Matrix();
        //设置旋转的角度
        matrixAnSignStamp.setRotate(-30, rotateAnSignStamp.getWidth()/2, rotateAnSignStamp.getHeight()/2); 
        //旋转画布
        canvasSignStamp.drawBitmap(comp_bitmap_text, matrixAnSignStamp, p); 
        
        return rotateAnSignStamp;
    }

    /**
     * <p>请求位置。</p>
     * @param context 上下文
     * @param listener 位置监听器
     */
    public static void requestLocation(Context context, AMapLocationListener listener){
        //初始化client
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        // The caller's listener is captured so the wrapper below can forward to it.
        final AMapLocationListener callback = listener;

        //设置定位回调监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Forwards the first fix, then in finally stops and destroys the client, so each
                // call uses its client for one result and releases it even if the callback throws.
                try {
                    callback.onLocationChanged(location);
                } finally {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            }
        });

        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 获取一次定位结果。如果设置为true，则自动结束定位，不会持续定位。
        option.setNeedAddress(true);
        // Single-shot mode matches the wrapper above, which tears the client down after the first
        // callback.
        option.setOnceLocation(true);
        // 设置是否开启wifi扫描。如果设置为false时同时会停止主动刷新WiFi，将不能获得周边WiFi信息。
        option.setWifiActiveScan(true);
        // 设置是否允许模拟定位。
        option.setMockEnable(false);
        // 设置定位间隔，单位是毫秒。
        option.setInterval(2000);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(option);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 生成唯一Id。
     */
    public static String generateUniqueId() {
        // A single "S" prints milliseconds unpadded, and the random suffix 0–9999 is unpadded too,
        // so the length varies; at 5 ms with random 42 the tail is "542".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", Locale.getDefault());
        String uid = simpleDateFormat.format(new Date());
        Random random = new Random();
        uid += random.nextInt(10000);
        return uid;
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int spToPx(Context ctx, float spValue) {
        // scaledDensity includes the user's font scale, and +0.5 rounds to nearest for positive
        // values; 15 sp at 2.75 gives 41.25+0.5 = 41.75, truncated to 41.
        final float fontScale = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 判断手机是否有网络。
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so false is returned without checking
        // availability.
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 压缩图片。
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static Bitmap decodeSampledBitmap(String path) {
        // The first decode, with inJustDecodeBounds set, fills only outWidth and outHeight without
        // pixel memory; the second decode uses the computed sample size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory, and has no
        // alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        int width = opts.outWidth;
        int height = opts.outHeight;
        final int Max_W = 640;
        final int Max_H = 1136;
        int sampleSize = 1;
        // Landscape images are bounded by width 640 and portrait or square ones by height 1136,
        // with the ratio truncated; for 4000x3000 it is 4000/640 = 6.25 → 6, and BitmapFactory
        // rounds the sample down to a power of two, 4, giving 1000x750.
        if (width > height) {
            if (width > Max_W) {
                sampleSize = (int) (opts.outWidth / (float) Max_W);
            }
        } else {
            if (height > Max_H) {
                sampleSize = (int) (opts.outHeight / (float) Max_H);
            }
        }
        // Keeps the sample size at least 1, since a non-positive value asks for no subsampling.
        opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 本方法用将dip或dp值转换为px值，保证尺寸大小不变。
     * @param ctx
     * @param dipValue
     * @return int
     */
    public static int dpToPx(Context ctx, float dipValue) {
        // Rounds to nearest by adding 0.5 before truncating; 25 dp at density 2.0 gives 50.5 → 50
        // px.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);// scale为DisplayMetrics类中属性density
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变。
     * @param context
     * @param dipValue
     * @return int
     */
    public static int dipToPx(Context context, float dipValue) {
        // Uses the same formula as dpToPx, so both give identical results for the same input.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);// scale为DisplayMetrics类中属性density
    }

    /**
     * 获得当前时间。
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentTimeHourMinute() {
        // Uses 24-hour time in the default time zone, e.g. "07:05" or "19:30".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * 获取当前日期。
     */
    public static String getTodayWithWeekday(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        String today = formatter.format(curDate);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so array_week_value needs seven
        // entries starting with Sunday; a Wednesday gives 4 and index 3.
        int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
        String weekDay = context.getResources().getStringArray(R.array.array_week_value)[nowDay-1];
        return weekDay+" "+today;
    }

    /**
     * 保存位图。
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String outPath) throws FileNotFoundException{
        // A null bitmap or an empty path returns silently; a missing directory surfaces as
        // FileNotFoundException from the stream constructor, while flush or close errors are only
        // printed.
        if(bitmap==null || "".equals(outPath)) return;
        File file = new File(outPath);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes as PNG, where the quality value has no effect because the format is lossless, then
     * recycles the bitmap, so callers must not use it after this call.
     */
    public static byte[] bitmapToPngBytes(Bitmap b) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, byteOut);
        b.recycle();
        byte[] contentByteArray = byteOut.toByteArray();
        try {
            byteOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentByteArray;
    }

    /**
     * 比较日期。<br>
     *     是否在今天之前，是就返回True
     */
    public static boolean isDateBeforeToday(String expiredDate) {
        // The parsed value is midnight of the given date compared with the current instant, so
        // today's own date already counts as before today and returns true.
        Date normalDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date expiredDateDate = null;
        try {
             expiredDateDate = formatter.parse(expiredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return expiredDateDate.before(normalDate);
    }

    /**
     * 画水印。
     */
    public static Bitmap drawWatermarkBar(Context context, Bitmap src, String name, String depart, String location, String uid) {
        int h = src.getHeight();
        int w = src.getWidth();
        // Draws on a mutable ARGB_8888 copy, so the source bitmap stays unchanged.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint pb = new Paint(); // 画笔
        Paint pf = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
        pb.setColor(Color.parseColor("#000000"));
        pb.setAlpha(50);
        pf.setColor(Color.parseColor("#ffffff"));
        // h/11/3 is integer division before becoming float; with h=1100 it is 100/3 = 33, and the
        // text size is 33*0.75 = 24.75.
        float size = h/11/3;
        pf.setTextSize(size*0.75f);//11栏分3份
        float paddingLeft = SignUtils.dpToPx(context, 25);
          // 得到paint的FontMetrics
        Paint.FontMetrics metrics = pf.getFontMetrics();
          // 得到FontMetrics所返回的某种属性的建议值
        float textHeight = metrics.bottom - metrics.top;
        float heightPadding = SignUtils.dpToPx(context,7);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());
        String time = simpleTimeFormat.format(new Date());
        // Darkens the bottom two elevenths with black at alpha 50; for h=1100 the strip runs from
        // y=900 to 1100.
        canvas.drawRect(0,h/11*9,w,h,pb);
        // Three text rows follow, name with department, time with location, then uid, each a
        // further textHeight plus 7 dp down; the second item in a row starts two paddings after
        // the width of the first.
        canvas.drawText(name,paddingLeft,h/11*9+textHeight+heightPadding,pf);
        canvas.drawText(depart,paddingLeft*2+pf.measureText(name),h/11*9+textHeight+heightPadding,pf);
        canvas.drawText(time,paddingLeft,h/11*9+2*textHeight+2*heightPadding,pf);
        canvas.drawText(location,paddingLeft*2+pf.measureText(time),h/11*9+2*textHeight+2*heightPadding,pf);
        canvas.drawText(uid,paddingLeft,h/11*9+3*textHeight+3*heightPadding,pf);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;  
    }
    
    /**
     * 含有子View就显示横线
     */
    public static void showIfHasChildren(LinearLayout addUsers, View addUserLines, Context context) {
        // Only switches the line to visible; nothing here hides it again when the layout has no
        // children.
        if(addUsers.getChildCount()>0) {
            addUserLines.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>拼接签到时间段。<p/>
     * @param userTime
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String buildSignTimeRange(WorkLocationAndTime userTime) {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        String current = simpleTimeFormat.format(Calendar.getInstance().getTime());
        StringBuffer bufferStart = new StringBuffer();
        StringBuffer bufferEnd = new StringBuffer();
        // Both strings are anchored on today's date; the start keeps a trailing comma because it
        // becomes the left half of the "start,end" result.
        bufferStart.append(current);bufferStart.append(" ");bufferStart.append(userTime.getGotoWork());bufferStart.append(",");
        bufferEnd.append(current);bufferEnd.append(" ");bufferEnd.append(userTime.getAfterWork());
        // DateFormat.parse(String) may stop before the end of the text, so the trailing comma does
        // not stop the start string from parsing.
        int timeCompare = compareDateTime(bufferStart.toString(), bufferEnd.toString());
        // For "09:00" and "18:00" the start is earlier and the result is "<today> 09:00,<today>
        // 18:00".
        if(timeCompare==-1){
            try {
                bufferStart.append(bufferEnd.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(timeCompare==1) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(bufferEnd.toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE,1);
                bufferStart.append(formatter.format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bufferStart.toString();
    }

    /**
     * 比较时间大小。
     * 如果t1<t2返回-1;如果t1==t2返回0;如果t1>t2返回1
     * @param tt1
     * @param tt2
     */
    public static int compareDateTime(String tt1, String tt2) {
        // Parse failures also return 0, so a bad string cannot be told apart from two equal times.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date t1 , t2;
        try {
            t1 = simpleTimeFormat.parse(tt1);
            t2 = simpleTimeFormat.parse(tt2);
            if(t1.getTime()>t2.getTime()) {
                return 1;
            } else if(t1.getTime()<t2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 比较两个时间（HH:mm）。
     * 如果t1小于t2返回true;如果t1大于t2返回false;如果t1==t2返回true
     * @param tt1
     * @param tt2
     */
    public static Boolean isTimeNotAfter(String tt1, String tt2) {
        // Both values parse onto the same base day, so only time of day is compared; equal times
        // and parse failures both give true.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date t1 = simpleTimeFormat.parse(tt1);
            Date t2 = simpleTimeFormat.parse(tt2);
            if(t1.getTime()>t2.getTime()) {
                return false;
            } else if(t1.getTime()<t2.getTime()) {
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * 星期向后一天的变换。<br>
     * @param rs
     */
    public static String shiftWeekdaysToNext(Context ctx, String rs) {
        // Appends the next day's "_" resource string for each recognised token while keeping the
        // original entries, with Sunday wrapping to Monday; isTodayInWeekSet splits the result on
        // commas again.
        String[] ws = rs.split(",");
        for (int i=0;i<ws.length;i++) {
            if(ctx.getString(R.string.sign_lable_Monday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Tuesday_);
            } else if(ctx.getString(R.string.sign_lable_Tuesday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Wednesday_);
            } else if(ctx.getString(R.string.sign_lable_Wednesday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Thursday_);
            } else if(ctx.getString(R.string.sign_lable_Thursday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Friday_);
            } else if(ctx.getString(R.string.sign_lable_Friday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Saturday_);
            } else if(ctx.getString(R.string.sign_lable_Saturday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Sunday_);
            } else if(ctx.getString(R.string.sign_lable_Sunday).equals(ws[i])) {
                rs += ctx.getString(R.string.sign_lable_Monday_);
            }
        }
        return rs;
    }

    /**
     * 判断今天是否在签到日期表内。<br>
     */
    public static Boolean isTodayInWeekSet(Context ctx, String rs, Boolean sameDay) {
        String todayWeek = null;
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday-first numbering onto the label resources, with 1 for Sunday and 2
        // for Monday.
        switch (nowDay) {
            case 1:
                todayWeek = ctx.getString(R.string.sign_lable_Sunday);
                break;
            case 2:
                todayWeek = ctx.getString(R.string.sign_lable_Monday);
                break;
            case 3:
                todayWeek = ctx.getString(R.string.sign_lable_Tuesday);
                break;
            case 4:
                todayWeek = ctx.getString(R.string.sign_lable_Wednesday);
                break;
            case 5:
                todayWeek = ctx.getString(R.string.sign_lable_Thursday);
                break;
            case 6:
                todayWeek = ctx.getString(R.string.sign_lable_Friday);
                break;
            case 7:
                todayWeek = ctx.getString(R.string.sign_lable_Saturday);
                break;
        }
        if(todayWeek==null) return false;
        // Unless sameDay is true, the set is widened with the day after each listed day, so
        // today also matches when yesterday was listed.
        if(!sameDay) {
            rs = shiftWeekdaysToNext(ctx, rs);
        }
        // Tokens must equal today's label exactly; nothing is trimmed, so a token with a leading
        // space does not match.
        String[] ws = rs.split(",");
        for (int i=0;i<ws.length;i++) {
            if(todayWeek.equals(ws[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前时间是否在时间范围之内。<br>
     * @param startTime
     * @param endTime
     */
    public static boolean isNowInTimeRange(String startTime, String endTime) {
        // Hours and minutes are cut from fixed offsets 11–13 and 14–16, so both arguments must be
        // in "yyyy-MM-dd HH:mm…" form; their dates are ignored.
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int nowHour = Integer.parseInt(nowTime.substring(11, 13));
        int nowMins = Integer.parseInt(nowTime.substring(14, 16));
        int startHour = Integer.parseInt(startTime.substring(11, 13));
        int startMins = Integer.parseInt(startTime.substring(14, 16));
        int endHour = Integer.parseInt(endTime.substring(11, 13));
        int endMins = Integer.parseInt(endTime.substring(14, 16));

        // An end hour below the start hour marks an overnight range, so 24 is added to the end,
        // and to now when now is before the start; for 22:00–06:00 at 02:30, now becomes 26 and
        // the end 30, which lies inside.
        if (endHour < startHour) {
            if (nowHour < startHour) {
                nowHour += 24;
            }
            endHour += 24;
        }

        if (nowHour < startHour || nowHour > endHour) {
            return false;
        }
        // A strictly inner hour matches whatever its minutes; the checks below cover the start and
        // end hours, where minutes decide.
        if (nowHour > startHour && nowHour < endHour) {
            return true;
        }
        if (nowHour == startHour && nowMins >= startMins && (nowHour < endHour || nowMins <= endMins)) {
            return true;
        }
        if (nowHour >= startHour && nowHour == endHour && nowMins <= endMins) {
            return true;
        }
        if (nowHour >= startHour && nowHour == endHour && nowMins == endMins) {
            return true;
        }
        return false;
    }

    /**
     * 含时日期加上指定小时。<br>
     * @param dtime "07:10"
     * @param hours 小时
     * @param sameDay 是否是当天
     */
    public static String addHoursToDateTime(String dtime, float hours, boolean sameDay) {
        SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginTime = null;
        try {
            // sameDay false anchors the time on tomorrow instead of today before shifting.
            beginTime = dateformat1.parse(getDayOffsetDateTime(dtime,sameDay?0:1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginTime);
        // Hours become whole minutes by truncation; 1.5 gives 90, so "07:10" becomes "<day>
        // 08:40:00", while 0.33 gives 19.8 → 19.
        calendar.add(Calendar.MINUTE, (int) (hours*60));//把时间往后推移指定小时数.整数往后推,负数往前移动
        return dateformat1.format(calendar.getTime());
    }

    /**
     * 获取含时间和偏移天数。
     * @param dtime 时间 "16:10"
     * @param offset 天偏移值 0:今天，1:明天，-1:昨天
     * @return "yyyy-MM-dd HH:mm:00"
     */
    public static String getDayOffsetDateTime(String dtime, int offset) {
        SimpleDateFormat dateformat0=new SimpleDateFormat("yyyy-MM-dd");
        String curDate=dateformat0.format(new Date());
        Date curBeginTime = null;
        try {
            // Re-parsing the formatted date gives today's midnight as a Date for the calendar
            // arithmetic below.
            curBeginTime = dateformat0.parse(curDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Offsets other than -1, 0 and 1 keep today's date, because fDate starts as curDate.
        String fDate = curDate;
        if(offset==-1) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(curBeginTime);
            calendar1.add(Calendar.DAY_OF_MONTH, -1);//把日期往前移动一天
            fDate = dateformat0.format(calendar1.getTime());
        } else if(offset==0) {
            fDate = curDate;
        } else if(offset==1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curBeginTime);
            calendar.add(Calendar.DAY_OF_MONTH, 1);//把日期往后增加一天.整数往后推,负数往前移动
            fDate = dateformat0.format(calendar.getTime());
        }
        // The ":00" suffix turns "HH:mm" into "HH:mm:ss"; an input that already has seconds ends
        // up with an extra trailing ":00".
        return fDate + " " + dtime + ":00";
    }

    /**
     * 含时日期减去指定小时。<br>
     * @param dtime "07:10" or "20:10"
     * @param hours 小时
     */
    public static String subtractHoursFromDateTime(String dtime, float hours) {
        SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginTime = null;
        try {
            // Always anchored on today; subtracting can cross midnight, so "07:10" minus 8 hours
            // gives yesterday's date with "23:10:00".
            beginTime = dateformat1.parse(getDayOffsetDateTime(dtime,0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginTime);
        calendar.add(Calendar.MINUTE, -(int) (hours*60));//把时间往前移动指定小时数
        return dateformat1.format(calendar.getTime());
    }

    /**
     * 判断2点距离远近。
     * @param userPostion 用户定位
     * @param locationCoord 规定定位
     * @param distance 多少米区间
     * @return boolean true为在范围内；false在范围外或定位为空
     */
    public static boolean isWithinDistance(LatLng userPostion, LatLng locationCoord, Float distance) {
        if(userPostion!=null && locationCoord!=null) {
            // AMapUtils.calculateLineDistance gives the straight-line distance in metres; a
            // distance exactly equal to the limit still counts as inside.
            float exp = AMapUtils.calculateLineDistance(userPostion,locationCoord);
            if(exp > distance){ //一定范围外
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 返回Xxx等多少人字符串。
     * @param users 用户列表
     * @return String
     */
    public static String buildUserNames(List<SignCheckUser> users, Context context) {
        StringBuffer buffer = new StringBuffer();
        int currentUserId = UserRepository.getInstance(context).getCurrentUser().getId();
        if(users!=null) {
            //不显示自己参与记录
            for(int i=users.size()-1;i>=0;i--){
                if(users.get(i).getId()==currentUserId){
                    users.remove(i);
                }
            }
            int alls= users.size();
            // At most three names are shown, with commas after the first min(2, alls-1) of them,
            // so the last shown name never has a trailing comma.
            int showLimit = alls-1>2? 2: alls-1;
            for (int i=0; i<alls; i++) {
                SignCheckUser user = users.get(i);
                // A fourth entry ends the loop: text longer than 10 characters is cut to 7 plus
                // "...", then the "etc N people" suffix with the full count is added; for A, B, C,
                // D the result is "A,B,C" followed by that suffix with 4.
                if(i>2) {
                    if(buffer.length()>10) {
                        buffer.setLength(7);
                        buffer.append("...");
                    }
                    buffer.append(context.getString(R.string.lable_etc_) + alls + context.getString(R.string.lable_person));
                    break;
                }
                buffer.append(user.getNickname());
                if(i<showLimit) {
                    buffer.append(",");
                }
            }
        }
    	return buffer.toString();
    }

    /**
     * 判断两个时间之间的间隔是否在指定小时之内。<br>
     * @param dtime1 "07:10"
     * @param dtime2 "07:10"
     * @param hour 小时
     */
    public static boolean isWithinHours(String dtime1, String dtime2, int hour) {
        String firstTime,lastTime;
        // If the first time is not after the second, both are placed on today; otherwise the
        // second moves to tomorrow, giving an overnight gap.
        if(isTimeNotAfter(dtime1, dtime2)){ //日期未过
            firstTime = getDayOffsetDateTime(dtime1, 0);
            lastTime = getDayOffsetDateTime(dtime2, 0);
        } else { //日期已过
            firstTime = getDayOffsetDateTime(dtime1, 0);
            lastTime = getDayOffsetDateTime(dtime2, 1);
        }

        long days = 0,hours = 0,minutes = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = null;
        Date date = null;
        try {
            now = format.parse(firstTime);
            date = format.parse(lastTime);
            // Takes the absolute difference and splits it into days, hours and minutes; "22:00" to
            // "06:30" is 8 hours 30 minutes.
            long l = now.getTime() - date.getTime();
            if(now.getTime() < date.getTime()) {
                l = date.getTime() - now.getTime();
            }
            days = l / (24 * 60 * 60 * 1000);
            hours = (l / (60 * 60 * 1000) - days * 24);
            minutes = ((l / (60 * 1000)) - days * 24 * 60 - hours * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Exactly hour hours counts only with zero minutes; with hour 8, "22:00"–"06:00" is true
        // and "22:00"–"06:30" is false.
        return hours<hour||(hours==hour&&minutes==0);
    }

    /**
     * 判断时间是否在天开始之前。<br/>
     * @param dateTime "yyyy-MM-dd HH:mm:ss"
     * @return boolean
     */
    public static boolean isBeforeDayStart(String dateTime) {
        Date now = null;
        Date today = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            now = format.parse(dateTime);
            // The extra ":00" appended to "00:00:01" is trailing text that parse ignores, so the
            // bound is today 00:00:01.
            today = format.parse(SignUtils.getDayOffsetDateTime("00:00:01", 0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return now.before(today);
    }

    /**
     * 判断时间是否在天结束之后。<br/>
     * @param dateTime "yyyy-MM-dd HH:mm:ss"
     * @return boolean
     */
    public static boolean isAfterDayEnd(String dateTime) {
        Date now = null;
        Date today = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            now = format.parse(dateTime);
            // As above, the bound parses as today 23:59:59, and only later times return true.
            today = format.parse(SignUtils.getDayOffsetDateTime("23:59:59", 0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return now.after(today);
    }

    /**
     * 比较日期。<br>
     *     是否在今天之后，是就返回True
     */
    public static boolean isDateAfterToday(String expiredDate) {
        // Midnight of the given date is compared with now, so today's date returns false and
        // tomorrow's returns true.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date normalDate = new Date();
        Date expiredDateDate = null;
        try {
            expiredDateDate = formatter.parse(expiredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return expiredDateDate.after(normalDate);
    }
    
    /**
     * 转换标签数字。
     */
    public static String convertWeekLabel(Context context, String week) {
    	// Maps the two alternate spellings onto the display labels used by formatWeekDays; any
    	// other value, including null, is returned unchanged.
    	if(context.getString(R.string.sign_lable_week_one_two_five).equals(week)) {
    		week = context.getString(R.string.sign_lable_week_one2_five);
    	} else if(context.getString(R.string.sign_lable_week_one2_seven).equals(week)) {
    		week = context.getString(R.string.sign_lable_everydays);
    	}
        return week;
    }

    /**
     * 排除当前用户。
     * @param toAddUserIdList
     * @param ctx 上下文
     * @return 用户Id数组
     */
    public static String[] excludeCurrentUser(String[] toAddUserIdList, Context ctx) {
        UserRepository userRepository = UserRepository.getInstance(ctx);
        User currentUser = userRepository.getCurrentUser();
        // The result keeps the input length; kept ids are packed from the front by k, and the
        // slots left at the end stay null.
        String[] usersExceptCurrent = new String[toAddUserIdList.length];
        int k = 0;
        for (int i=0; i<toAddUserIdList.length; i++) {
            String id = toAddUserIdList[i];
            // The match uses User.equals against the stored current user, not a comparison of id
            // strings.
            if(!userRepository.getUser(id).equals(currentUser)) {
                usersExceptCurrent[k++] = id;
            }
        }
        return usersExceptCurrent;
    }

    /**
     * 是否在某个时间段内。
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    public static boolean isNowBetween(String startDate, String endDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date nowTime = new Date();
            Date startTime = dateFormat.parse(startDate);
            Date endTime = dateFormat.parse(endDate);

            // Both bounds are exclusive and precise to the minute, so 09:00:00.000 exactly is
            // outside a 09:00–18:00 range; parse failures return false.
            if (nowTime.getTime() > startTime.getTime()
                    && nowTime.getTime() < endTime.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
