/*
 * Shows the logged-in user's invite code and a QR code for the invitation link, and lets the user
 * share the link or save the QR image. InviteCodeGetter drives the screen: it is started in
 * initData and by replace, and it calls back into onQrCode with a new code and link, into onTick
 * with the time left, and into onError. onQrCode stores the code and link, clears captchaShown and
 * encodes the QR code on a worker thread. The next pre-draw pass of the captcha row then lays out
 * one cell per character. The worker thread and onDestroy share logoBitmap under the activity's
 * lock.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QRCodeMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.InviteCodeGetter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.QrCodeEncoder;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ShareHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SharePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * {@code FaceToFaceActivity} class is a UI class for matters related to Face to face about Face invite when the user is logged.
 *
 * @classname FaceToFaceActivity
 */

public class FaceToFaceActivity extends BaseActivity implements ViewTreeObserver.OnPreDrawListener,
        InviteCodeGetter.InviteListener, SharePopup.SharePopupListener {

    /**
     * Source of invite codes and countdown ticks; created in initView and given this activity as
     * its listener, and its timer is cancelled in onDestroy.
     */
    private InviteCodeGetter codeGetter;

    @FieldIndex(index = R.id.ll_captcha)
    private LinearLayout captchaLayout;

    @FieldIndex(index = R.id.lay_face_to_face_all)
    private LinearLayout faceToFaceLayout;

    @FieldIndex(index = R.id.iv_qrcode)
    private ImageView qrCodeImage;

    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;

    @FieldIndex(index = R.id.tv_face_to_face_code)
    private TextView codeText;

    @FieldIndex(index = R.id.btn_replace)
    private Button replaceButton;

    @FieldIndex(index = R.id.tv_face_to_face_btnnoto)
    private TextView bottomNoteText;
    @FieldIndex(index = R.id.tv_face_to_face_topnote)
    private TextView topNoteText;
    /**
     * Set once the current invite code has been laid out in captchaLayout, and cleared by onQrCode
     * so the next pre-draw pass rebuilds the row for the new code.
     */
    private boolean captchaShown;

    /**
     * Latest invite code from onQrCode; onPreDraw waits until it is non-empty before filling the
     * captcha row.
     */
    private String inviteCode;
    private SharePopup sharePopup;
    /**
     * Stays null unless both the organisation name and the nickname are non-empty, so every share
     * channel can receive a null title.
     */
    private String shareTitle = null;
    private String shareUrl = null;
    private ImageButton shareButton;
    /**
     * Logo drawn into the QR code; it is recycled in onDestroy under the same lock the encoder
     * thread holds, so encoding never runs on a recycled bitmap.
     */
    private Bitmap logoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        codeGetter = new InviteCodeGetter(this);

        //设置title右图标（分享按钮）
        shareButton = getRightImageButton();
        shareButton.setVisibility(View.VISIBLE);
        // The title bar's right button is reused as the share button and opens the share popup in
        // initListener.
        Drawable drawable = getResources().getDrawable(R.drawable.msg_share);
        shareButton.setImageDrawable(drawable);

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_logo);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.face_to_face_qrcode_title));
        setLeftButtonText(R.string.back);
        User user = DaltazaApplication.getInstance().getCurrentUser();
        String orgName = user.getOrgName();
        String usrName = user.getNickname();
        if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(usrName)) {
            shareTitle = getString(R.string.share_qrcode_title, usrName, orgName);
        }

        // Colours red the two characters that start at the first occurrence of the sub_out_start
        // string in the top hint, unless highlighting is turned off.
        if (!NetworkUtils.isHighlightDisabled(this)) {
            //设置提示文字的
            String tophint = getString(R.string.lable_face_to_face_tophint);
            int start = tophint.indexOf(getString(R.string.sub_out_start));
            SpannableStringBuilder hintStyle = new SpannableStringBuilder(tophint);
            hintStyle.setSpan(new ForegroundColorSpan(Color.RED), start, start + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            topNoteText.setText(hintStyle);
        }
        int type = user.getType();
        // User type 0 hides the replace button and the bottom note, and any other type shows both.
        replaceButton.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        bottomNoteText.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        // Starts with argument 0, while replace passes 1 to request a new code.
        codeGetter.startRefreshing(0, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Attached to the captcha row because its measured width, known only after layout, is
        // needed to size the character cells.
        captchaLayout.getViewTreeObserver().addOnPreDrawListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click, and this activity receives the chosen
                // channel through onShareChannel.
                sharePopup = new SharePopup(FaceToFaceActivity.this);
                sharePopup.setSharePopupListener(FaceToFaceActivity.this);
                sharePopup.showAtLocation(faceToFaceLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //实现长按二维码时提示保存到本地的对话框实现
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaceToFaceActivity.this);
                String[] friendType = new String[]{getResources().getString(R.string.save_picture_tonative)};
                builder.setItems(friendType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //调用图片保存的方法
                        Bitmap bm = qrCodeImage.getDrawingCache();
                        if (bm != null) {
                            // Files are named "fkb" plus the ten-digit timestamp from
                            // getTimeStamp, saved as PNG.
                            saveBitmap(bm, "fkb"+ getTimeStamp());
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onPreDraw() {
        // The row is built at most once per invite code, and only once a non-empty code has
        // arrived, which also keeps fillCaptcha from dividing by a zero length.
        if (!captchaShown) {
            if(!TextUtils.isEmpty(inviteCode)){
                captchaShown = true;
                fillCaptcha(captchaLayout, inviteCode);
            }
        }
        // While this is false the view tree observer cancels the current draw pass, so the screen
        // is not drawn until the code is in place.
        return captchaShown;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Milliseconds are truncated to whole seconds, e.g. 3,725,999 ms becomes 3725 s.
        showCountdown(millisUntilFinished / 1000);
    }

    @Override
    public void onQrCode(QRCodeMsg qrCodeBean) {
        // Clearing the flag makes the next pre-draw pass rebuild the captcha row for the new code.
        captchaShown = false;
        inviteCode = qrCodeBean.getInvitationcode();
        shareUrl = qrCodeBean.getInvitationPath();


        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // Holds the activity's lock across the recycled check and the encoding, so
                // onDestroy cannot recycle the logo while createQrCode is using it.
                synchronized (FaceToFaceActivity.this) {
                    if (logoBitmap.isRecycled()) {
                        return;
                    }
                    bitmap = QrCodeEncoder.createQrCode(shareUrl,logoBitmap);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is updated back on the UI thread; enabling the drawing cache
                        // here is what lets the long-press save get a bitmap.
                        qrCodeImage.setImageBitmap(bitmap);
                        qrCodeImage.setDrawingCacheEnabled(true);
                    }
                });
            }
        }).start();
    }

    public void replace(View view) {
        // Requests a fresh invite code with argument 1; the new code arrives through onQrCode.
        codeGetter.startRefreshing(1, this);
    }

    @Override
    public void onError(int errorType) {
        // Error type 1029 closes the screen; all other error types are ignored here.
        if (errorType == 1029) {
            finish();

        }
    }

    /**
     * 显示验证码
     *
     * @param layout
     * @param captcha
     */
    private void fillCaptcha(LinearLayout layout, String captcha) {
        // Width left for cells is the measured width minus the row's padding and its own margins,
        // e.g. 600 - 20 - 20 - 10 - 10 = 540, so a six-character code gives 90 px.
        codeText.setText(getString(R.string.lable_face_to_face_code,captcha));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        int layoutWidth = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight()
                - linearParams.leftMargin - linearParams.rightMargin;
        // Cells from a previous code are removed before the new characters are added.
        layout.removeAllViews();
        int len = captcha.length();
        int width = layoutWidth / len;
        for (int i = 0; i < len; i++) {
            char c = captcha.charAt(i);
            TextView text = (TextView) View.inflate(context, R.layout.item_captcha, null);
            text.setText(String.valueOf(c));
            // Zero width with weight 1 gives each cell an equal share of the row, and the computed
            // share is used as the height so the cells come out roughly square.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, width, 1);
            layout.addView(text, params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further onTick calls once the screen is gone.
        codeGetter.cancelTimer();
        synchronized (this) {
            logoBitmap.recycle();
        }
    }

    @Override
    public void onShareChannel(int type) {
        // Type 1 is WeChat friends, 2 QQ, 3 WeChat Moments, 4 Sina Weibo, 5 a text message and 6 a
        // plain link; any other value does nothing.
        switch (type) {
            case 1:// to wechat friend
                ShareHelper.shareToPlatform(this, shareTitle, shareUrl, getString(R.string.share_image_url), Wechat.NAME);
                break;
            case 3:// to wechat circle
                ShareHelper.shareToPlatform(this, shareTitle, shareUrl, getString(R.string.share_image_url), WechatMoments.NAME);
                break;
            case 4:// to sina
                // Sina and QQ are checked for installation first; if missing, a toast is shown and
                // nothing is shared.
                if (!NetworkUtils.isSinaInstalled(this)) {
                    showToast(R.string.toast_sina_uninstall);
                    return;
                }
                // Sina uses its own image URL resource; the other platform shares use
                // share_image_url.
                ShareHelper.shareToPlatform(this, shareTitle, shareUrl, getString(R.string.share_sina_image_url), SinaWeibo.NAME);
                break;
            case 2:// to qq
                if (!NetworkUtils.isQQInstalled(this)) {
                    showToast(R.string.toast_qq_uninstall);
                    return;
                }
                ShareHelper.shareToPlatform(this, shareTitle, shareUrl, getString(R.string.share_image_url), QQ.NAME);
                break;
            case 5:// to message
                ShareHelper.shareText(this, shareTitle, null, shareUrl);
                break;
            case 6:
                ShareHelper.shareLink(this, shareUrl);
                break;
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showCountdown(long second) {
        int s = (int) second;
        // Hours and remaining minutes only, e.g. 3725 s gives 1 hour and 2 minutes; the leftover 5
        // seconds are not shown.
        int hour = s / 3600;
        int min = s % 3600 / 60;
        String content = getString(R.string.lable_face_to_face_captcha,String.valueOf(hour),String.valueOf(min));
        if (!NetworkUtils.isHighlightDisabled(this)) {
            //设置提示文字的
            int start = content.indexOf(getString(R.string.sub_index_start));
            int end = content.indexOf(getString(R.string.sub_index_end));
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // The red span starts two characters after the first occurrence of sub_index_start and
            // ends where sub_index_end begins.
            style.setSpan(new ForegroundColorSpan(Color.RED), start + 2, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            promptText.setText(style);
        }else{
            promptText.setText(content);
        }
    }

    private void saveBitmap(Bitmap b, String IMGNAME) {
        ByteArrayOutputStream baos;
        byte[] bytes = null;
        // Images go into a "picture" folder at the root of external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture";
        File dirFile = new File(path);
        // mkdir is attempted whenever the path is not a plain file; if the folder already exists,
        // the call simply returns false.
        if (!dirFile.isFile()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(dirFile, IMGNAME + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            // The media scanner broadcast makes the new image visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(myCaptureFile);
            intent.setData(uri);
            sendBroadcast(intent);
            showToast(R.string.toast_file_download_success, path);
        } catch (FileNotFoundException e) {
            // Write failures are only printed; no toast is shown, and the stream is still closed
            // in finally.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 得到系统时间戳
     */
    public String getTimeStamp() {
        // Uses month, day, hour, minute and second with no year, giving ten digits; a new
        // formatter is built on each call.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        return format.format(date);
    }

}
