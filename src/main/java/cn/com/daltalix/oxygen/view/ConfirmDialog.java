/*
 * A yes/no dialog whose two button clicks both go to one listener, which tells them apart by view
 * id.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.daltalix.oxygen.R;

/**
 * Yes/no question. Both buttons go to the listener; "no" also closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private OnConfirmClickListener listener;

    public ConfirmDialog(Context context, OnConfirmClickListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_confirm);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.view_confirm_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only "no" dismisses here, and it does so before the listener runs. "yes" leaves the
        // dialog open for the listener to close.
        if (v.getId() == R.id.view_confirm_no) {
            dismiss();
        }
        listener.onClick(v);
    }

    public interface OnConfirmClickListener {
        void onClick(View v);
    }
}
