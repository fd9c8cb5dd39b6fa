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
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;

/**
 * Rows of the uploaded (cloud) records: time and averages, and a "PDF" action that asks the
 * listener for the record's report by record id. Tapping a row opens its charts.
 */
public class RequestHandler extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private List<CloudRecorderInfo> records;
    private TokenListener tokenListener;

    public RequestHandler(Context context, List<CloudRecorderInfo> records) {
        this.context = context;
        this.records = records;
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Appends a page to the list given to the constructor, which the caller keeps reading.
     */
    public void addData(List<CloudRecorderInfo> data) {
        records.addAll(data);
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_cloud_record, parent, false);
        }
        // Rows stay unclickable so that the list still sees long presses; it reports the row taps.
        if (parent instanceof AdapterView) {
            ((AdapterView<?>) parent).setOnItemClickListener(this);
        }
        final CloudRecorderInfo record = records.get(position);
        DecimalFormat format = new DecimalFormat("0.#");
        ((TextView) convertView.findViewById(R.id.view_cloud_time)).setText(record.add_time);
        ((TextView) convertView.findViewById(R.id.view_cloud_values)).setText(context.getString(
                R.string.view_record_values, format.format(record.average_oxygen),
                format.format(record.average_pluse_rate), format.format(record.average_pi)));
        convertView.findViewById(R.id.view_cloud_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenListener.onPdfRequested(String.valueOf(record.id));
            }
        });
        return convertView;
    }

    /**
     * Opens the charts of the tapped record in cloud mode, for its member and time.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof CloudRecorderInfo)) {
            return;
        }
        CloudRecorderInfo record = (CloudRecorderInfo) item;
        MyApplication_.getInstance().setDeviceId("cloud");
        MyApplication_.getInstance().setCloudRecorderInfo(record);
        context.startActivity(new Intent(context, ChartActivity_.class)
                .putExtra("member_id", String.valueOf(record.member_id))
                .putExtra("add_time", record.add_time));
    }

    public interface TokenListener {
        void onPdfRequested(String id);
    }
}
