/*
 * A one-button message dialog. The caller sets the text through getMessageView after the dialog is
 * shown, and the confirm click goes to the listener.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;

/**
 * Message with one confirm button, which goes to the listener. The message view exists once the
 * dialog has been shown.
 */
public class ConfirmDialog2 extends Dialog {

    private ConfirmListener listener;
    /**
     * Null until onCreate runs, which happens when the dialog is first created or shown.
     */
    private TextView messageView;

    public ConfirmDialog2(Context context, ConfirmListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_confirm2);
        messageView = (TextView) findViewById(R.id.view_confirm2_message);
        // The button does not dismiss the dialog; closing it is left to the listener.
        findViewById(R.id.view_confirm2_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Returns null if called before the dialog has been shown.
     */
    public TextView getMessageView() {
        return messageView;
    }

    public interface ConfirmListener {
        void onClick(View v);
    }
}
