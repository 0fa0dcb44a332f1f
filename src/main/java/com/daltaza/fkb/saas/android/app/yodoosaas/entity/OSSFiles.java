package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * The etag of an uploaded file.
 */
public class OSSFiles {
    private String etag;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
