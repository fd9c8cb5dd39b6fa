// Stand-in for the zxing scanner module's CaptureActivity (com.zxing.activity.CaptureActivity): there is
// no camera here, so the code the camera would read is typed into a field, and the button returns it as
// the "result" extra with RESULT_OK, as the scanner does. Views built in code. Not the library.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(code);
        root.addView(done);
        setContentView(root);
    }
}
