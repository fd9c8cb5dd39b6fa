/*
 * Binds the drawer's entries to rows, one per list item, setting each row's icon from a resource
 * id and its label from the entry's name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.entity.DrawerLayoutInfo;

/**
 * Rows of the main screen's drawer: the entry's icon and label.
 */
public class DrawerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is used directly, so entries added to it later appear after the data is
     * marked changed.
     */
    private List<DrawerLayoutInfo> items;

    public DrawerAdapter(Context context, List<DrawerLayoutInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only when no recycled row is offered is a new one inflated; every bind then overwrites
        // both the icon and the label.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_drawer, parent, false);
        }
        DrawerLayoutInfo info = items.get(position);
        ((ImageView) convertView.findViewById(R.id.view_drawer_icon)).setImageResource(info.icon);
        ((TextView) convertView.findViewById(R.id.view_drawer_label)).setText(info.name);
        return convertView;
    }
}
