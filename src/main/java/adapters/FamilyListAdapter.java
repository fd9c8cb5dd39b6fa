/*
 * Shows the family members as a plain list of names, one row per entry, in list order.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.entity.Familyinfo;

/**
 * Rows of the family members to pick one for editing: the name.
 */
public class FamilyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read directly from the caller's list; nothing is copied.
     */
    private List<Familyinfo> members;

    public FamilyListAdapter(Context context, List<Familyinfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when members are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is given; the name is rewritten on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_family_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.view_family_list_name)).setText(members.get(position).name);
        return convertView;
    }
}
