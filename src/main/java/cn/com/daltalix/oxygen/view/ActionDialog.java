/*
 * A dialog with share and delete buttons; both clicks are forwarded unchanged to the listener.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.daltalix.oxygen.R;

/**
 * Long-press menu of a cloud record: share or delete. The listener gets the clicked button.
 */
public class ActionDialog extends Dialog implements View.OnClickListener {

    private ActionClickListener listener;

    public ActionDialog(Context context, ActionClickListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_action);
        // The dialog does not close itself on either button. The listener tells the buttons apart
        // by view id and decides whether to dismiss.
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.action_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    public interface ActionClickListener {
        void onClick(View v);
    }
}
