/*
 * Builds a horizontal strip of clickable buttons from a SwipeMenu and reports which one was
 * tapped. Each item becomes a vertical, centered LinearLayout whose view id is the item's index in
 * the menu, holding an icon above a title when those are set. Clicks reach the listener only while
 * the owning SwipeLayout, supplied through setLayout, is open.
 */
package cn.com.daltalix.oxygen.swipemenulistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import swipe.SwipeLayout;

public class SwipeMenuLayout extends LinearLayout implements View.OnClickListener {
    private int position;
    private OnItemClickListener onItemClickListener;
    private SwipeMenuListView listView;
    private SwipeMenu menu;
    private SwipeLayout swipeLayout;

    public SwipeMenuLayout(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        List items = menu.getMenuItems();
        // Ids run 0, 1, 2 in list order, so the index in onItemClick matches the item's place in
        // getMenuItems. For example, the third item reports 2.
        int id = 0;
        for (Iterator itr = items.iterator(); itr.hasNext(); ) {
            SwipeMenuItem item = (SwipeMenuItem) itr.next();
            addItem(item, id++);
        }
    }

    private void addItem(SwipeMenuItem item, int id) {
        // The width comes from the item in pixels, and the height fills the row.
        LayoutParams params = new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundDrawable(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);

        // The icon is added before the title, so when both are set the icon sits above the text.
        if (item.getIcon() != null) {
            parent.addView(createIcon(item));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitle(item));
        }

    }

    private ImageView createIcon(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    private TextView createTitle(SwipeMenuItem item) {
        TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(item.getTitleSize());
        tv.setTextColor(item.getTextColor());
        return tv;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // setLayout must have been called before any click arrives. Taps on a menu that is not
        // open are dropped.
        if (onItemClickListener != null && swipeLayout.isOpen()) {
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public void setLayout(SwipeLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The value set here is returned by getPosition and handed to the list's menu listener as the
     * row position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public static interface OnItemClickListener {
        void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int index);
    }
}
