package swipe;

import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenu;

/**
 * Fills the swipe menu of each new row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
