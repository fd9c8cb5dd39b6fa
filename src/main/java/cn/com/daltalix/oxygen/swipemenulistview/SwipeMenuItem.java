/*
 * Describes one swipe menu button: its width, background, optional icon and optional title with a
 * text size and color. SwipeMenuLayout turns these into views.
 */
package cn.com.daltalix.oxygen.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Context context;
    private Drawable icon;
    private Drawable background;
    private String title;
    private int titleSize;
    private int textColor;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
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

    public int getTextColor() {
        return textColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Loads the drawable by id from the item's Context resources. An unknown id makes the
     * resources lookup throw.
     */
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    /**
     * Used in pixels as the button's layout width. If it is left at 0, the button gets no width.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
