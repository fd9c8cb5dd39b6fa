package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.daltalix.oxygen.R;

/**
 * Bluetooth-off dialog: its button (tv_open_bt_settings) goes to the listener, which opens the
 * system Bluetooth settings.
 */
public class BluetoothOffDialog extends Dialog {

    private View.OnClickListener listener;

    public BluetoothOffDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_bluetooth_off);
        findViewById(R.id.tv_open_bt_settings).setOnClickListener(listener);
    }
}
