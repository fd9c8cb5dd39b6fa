/*
 * Binds saved measurement records to rows and routes two kinds of taps. A tap on a row opens the
 * chart screen through onItemClick. A tap on the state label goes to the Callback with the
 * record's state and position. getView registers the adapter as the list's item-click listener on
 * every bind, and onItemClick puts the record on the application object before starting the chart
 * activity. setCallback must be called before any state label can be tapped.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.ChartActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.Recorders;

/**
 * Rows of the locally saved records: time, averages and upload state (0 not uploaded,
 * 2 uploading, 1 uploaded). Tapping a row opens its charts; tapping the state goes to the
 * callback.
 */
public class RecordListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private List<Recorders> records;
    /**
     * Receives state-label taps; it is set only through setCallback.
     */
    private Callback callback;

    public RecordListAdapter(Context context, List<Recorders> records) {
        this.context = context;
        this.records = records;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field below is set on each bind to clear the previous
        // record's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_record, parent, false);
        }
        // Rows stay unclickable so that the list still sees the swipe; it reports the row taps.
        if (parent instanceof AdapterView) {
            ((AdapterView<?>) parent).setOnItemClickListener(this);
        }
        // Final because the state-label listener captures it.
        final Recorders record = records.get(position);
        // "0.#" keeps at most one decimal and drops a trailing zero: 97.0 shows as "97" and 97.46
        // as "97.5".
        DecimalFormat format = new DecimalFormat("0.#");
        ((TextView) convertView.findViewById(R.id.view_record_time)).setText(record.addTime);
        ((TextView) convertView.findViewById(R.id.view_record_values)).setText(context.getString(
                R.string.view_record_values, format.format(record.average_oxy),
                format.format(record.average_bmp), format.format(record.average_pi)));
        TextView stateView = (TextView) convertView.findViewById(R.id.view_record_state);
        // State 1 is uploaded and 2 is uploading; any other value, 0 included, shows as not
        // uploaded.
        if (record.state == 1) {
            stateView.setText(R.string.view_state_uploaded);
            stateView.setBackgroundResource(R.drawable.view_state_uploaded);
        } else if (record.state == 2) {
            stateView.setText(R.string.view_state_uploading);
            stateView.setBackgroundResource(R.drawable.view_state_uploading);
        } else {
            stateView.setText(R.string.view_state_not_uploaded);
            stateView.setBackgroundResource(R.drawable.view_state_not_uploaded);
        }
        // The listener is replaced on each bind, so a recycled row reports its current record. It
        // passes the state as it was when the row was bound.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemAction(record.state, position);
            }
        });
        return convertView;
    }

    /**
     * Opens the charts of the tapped record in local mode, for its member and time.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds while every item the list reports comes from this adapter's records.
        Recorders record = (Recorders) parent.getItemAtPosition(position);
        // The record goes to the chart screen through the application object; the intent carries
        // only the member name and time.
        MyApplication_.getInstance().setDeviceId("local");
        MyApplication_.getInstance().setRecorder(record);
        context.startActivity(new Intent(context, ChartActivity_.class)
                .putExtra("f_name", record.family_name)
                .putExtra("f_time", record.addTime));
    }

    public interface Callback {
        /**
         * state is the upload state shown on the tapped row and position is the row's index in the
         * list.
         */
        void onItemAction(int state, int position);
    }
}
