package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An uploaded file (the "data" of the upload callback). Two files with the same url are the same
 * file.
 */
@DatabaseTable(tableName = "post_file")
public class PostFile implements Serializable {
    @DatabaseField
    private String url;
    @DatabaseField
    private String etag;
    @DatabaseField
    private String fileName;
    // bytes
    @DatabaseField
    private long length;
    // the local file, shown until the url loads
    @DatabaseField
    private String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PostFile && url != null && url.equals(((PostFile) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
