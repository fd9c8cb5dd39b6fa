/*
 * Wraps any ListAdapter so that each row it supplies sits inside a SwipeLayout beside a strip of
 * swipe menu buttons. Every data query is passed straight to the wrapped adapter. Only getView
 * differs: it builds the row shell and its SwipeMenu once for each new view, and it rebinds
 * content into recycled shells. Subclasses fill each menu in createMenu and receive button clicks
 * through onItemClick.
 */
package cn.com.daltalix.oxygen.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import swipe.SwipeLayout;

public abstract class SwipeMenuAdapter implements WrapperListAdapter,
        SwipeMenuLayout.OnItemClickListener {

    private ListAdapter adapter;
    private Context mContext;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.adapter = adapter;
        mContext = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeLayout layout = null;
        // Only a fresh row calls createMenu. Recycled rows keep the menu built when they were
        // first made, so the menu cannot differ by position.
        if (convertView == null) {
            View contentView = adapter.getView(position, convertView, parent);
            SwipeMenu menu = new SwipeMenu(mContext);
            createMenu(menu);
            // The parent is cast to SwipeMenuListView, so this adapter works only when set on that
            // list. The interpolators are read here, so later changes to them reach only newly
            // created rows.
            SwipeMenuListView menuListView = ((SwipeMenuListView) parent);
            SwipeMenuLayout menuLayout = new SwipeMenuLayout(menu, menuListView);
            menuLayout.setOnItemClickListener(this);
            layout = new SwipeLayout(contentView, menuLayout,
                    menuListView.getCloseInterpolator(),
                    menuListView.getOpenInterpolator());
            layout.setPosition(position);
        } else {
            // convertView must be a SwipeLayout that this method returned earlier.
            layout = (SwipeLayout) convertView;
            layout.reset();
            layout.setPosition(position);
            // The return value is ignored, so the wrapped adapter must bind its data into the
            // content view it is handed rather than return a different view.
            adapter.getView(position, layout.getContentView(), parent);
        }
        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * Called once for each newly created row, with an empty menu to be filled with SwipeMenuItems.
     */
    public abstract void createMenu(SwipeMenu menu);
}
