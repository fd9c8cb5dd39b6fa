/*
 * Holds the ordered menu entries for one swiped row and the Context used to build their views.
 * SwipeMenuLayout reads both when it creates the row's buttons.
 */
package cn.com.daltalix.oxygen.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private Context context;
    private List items;

    public SwipeMenu(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public Context getContext() {
        return context;
    }

    public List getMenuItems() {
        return items;
    }
}
