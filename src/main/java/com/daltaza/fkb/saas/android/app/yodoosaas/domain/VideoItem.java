package com.daltaza.fkb.saas.android.app.yodoosaas.domain;

/**
 * A video of the device's media store.
 */
public class VideoItem {
    public int id;
    public String title;
    public String path;
    // milliseconds
    public int duration;
    // bytes
    public int size;
}
