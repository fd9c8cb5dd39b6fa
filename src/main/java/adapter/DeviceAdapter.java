/*
 * Turns a list of Bluetooth devices into list rows, one per entry in list order. Each row shows
 * the device's reported name, or a fixed "unknown device" string when it has none, and its
 * hardware address.
 */
package adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.daltalix.oxygen.R;

/**
 * Rows of the scanned oximeters: name and address, in the order of the list.
 */
public class DeviceAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller's later changes show after the adapter is told
     * the data changed.
     */
    private List<BluetoothDevice> devices;
    private Context context;

    public DeviceAdapter(List<BluetoothDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }

    /**
     * The suppression covers getName, a Bluetooth call the platform guards with a runtime
     * permission.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated against the parent but not
        // attached, so the parent's layout params apply.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        // getName can be null before the device reports a name; TextUtils.isEmpty treats null and
        // "" alike and falls back to the unknown-device string.
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.view_device_name))
                .setText(TextUtils.isEmpty(name) ? context.getString(R.string.view_unknown_device) : name);
        ((TextView) convertView.findViewById(R.id.view_device_address)).setText(device.getAddress());
        return convertView;
    }
}
