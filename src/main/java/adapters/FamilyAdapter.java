/*
 * Shows the family members as rows of names and puts a check mark on at most one row, the one at
 * selectedIndex. Calling setSelectedIndex moves the mark and refreshes the visible rows.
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
 * Rows of the account's family members: the name, and a check mark on the selected one.
 */
public class FamilyAdapter extends BaseAdapter {

    private Context context;
    private List<Familyinfo> families;
    /**
     * -1 means nothing is marked; any index outside 0 to count-1 marks no row either.
     */
    private int selectedIndex = -1;

    public FamilyAdapter(Context context, List<Familyinfo> families) {
        this.context = context;
        this.families = families;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Needed so the rows already on screen redraw: the old row loses the mark and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int position) {
        return families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_family, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.view_family_name)).setText(families.get(position).name);
        // The visibility is set on every bind because recycled rows would otherwise keep an old
        // mark. INVISIBLE rather than GONE keeps the mark's space, so names line up whether marked
        // or not.
        convertView.findViewById(R.id.view_family_mark)
                .setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
