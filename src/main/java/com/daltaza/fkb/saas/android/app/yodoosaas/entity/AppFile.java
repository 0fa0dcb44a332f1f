package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An attachment of a notice.
 */
public class AppFile implements Serializable {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }
}
