/*
 * Shows a loading dialog with the same layout as LoadingDialog but its own theme. Its message is
 * fixed to the local_data_loading string and is set when the dialog is created.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;

public class LocalLoadingDialog extends Dialog {
    private TextView messageText;
    Context context;

    public LocalLoadingDialog(Context context) {
        this(context, R.style.dialog_loding_color_local);
        // The chained constructor has already stored this same context, so this assignment repeats
        // it.
        this.context = context;
    }

    public LocalLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.loading_message);
        // The message is written in onCreate, so it appears without any setter call, and this
        // class offers no way to change it.
        messageText.setText(context.getString(R.string.local_data_loading));
    }

}
