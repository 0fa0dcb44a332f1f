/*
 * Holds the look and size of one swipe-menu button. The setters only store values, which
 * SwipeMenuListView's rows read back through the getters when they build the button. The context
 * is kept only to turn resource ids into a drawable or a string.
 */
package com.daltaza.fkb.saas.android.app.base.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a {@link SwipeMenu}.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private String title;
    private int titleColor;
    /**
     * The default 0 leaves the button's text at the TextView's own size, since the list applies
     * only sizes above 0.
     */
    private int titleSize;
    /**
     * Width in pixels. The sum over a menu's items is how far a row can be swiped, so an item left
     * at 0 takes no space and cannot be tapped.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** A resource id of 0 or less means no icon. */
    public void setIcon(int resId) {
        icon = resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    public void setTitle(int resId) {
        // The string is resolved now, with the context given at construction.
        setTitle(context.getString(resId));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** Size in sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getWidth() {
        return width;
    }
}
