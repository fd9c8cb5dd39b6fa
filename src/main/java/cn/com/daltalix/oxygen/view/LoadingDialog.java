/*
 * Shows a loading dialog whose message callers set through setMessage; the one-argument
 * constructor applies a fixed theme.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;

public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        this(context, R.style.dialog_loding_color);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every call goes through create(). Dialog.create runs onCreate only on the first creation, so
     * the text view is looked up once and later calls just set the text.
     */
    public void setMessage(String message) {
        // The text view is found in onCreate; before the first show, create() runs it now.
        create();
        messageText.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Looked up after setContentView; setMessage relies on this assignment.
        messageText = (TextView) findViewById(R.id.loading_message);
    }

}
