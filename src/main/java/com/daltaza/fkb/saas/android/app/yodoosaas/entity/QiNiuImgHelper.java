package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An uploaded sign-in picture: its url and etag, and the local file it was uploaded from.
 */
public class QiNiuImgHelper extends QiNiuImg {
    private String path;

    public QiNiuImgHelper(String url) {
        setUrl(url);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
