// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (no registry serves ShareSDK, and its
// share services can't be had). The setters keep the share's parameters. show() returns at once;
// later, on the main thread, the customize callback sees the chosen platform, then the listener
// hears exactly once: onError (nothing can be shared here), or onCancel when no platform was set
// (there is no platform picker).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Platform target = platform == null ? null : new Platform(platform);
                if (target != null && customizeCallback != null) {
                    customizeCallback.onShare(target, new Platform.ShareParams());
                }
                if (callback == null) {
                    return;
                }
                if (target == null) {
                    callback.onCancel(null, ACTION_SHARE);
                } else {
                    callback.onError(target, ACTION_SHARE, new IllegalStateException("ShareSDK is not part of this build: nothing was shared"));
                }
            }
        });
    }
}
