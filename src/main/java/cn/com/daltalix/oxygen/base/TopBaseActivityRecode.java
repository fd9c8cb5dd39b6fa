/*
 * Works like TopBaseActivity but is built on TabActivity, so it has no event bus, loading dialog
 * or status bar tint handling. onCreate installs activity_topbar_base and looks up the container,
 * the back button and the text views. setContentView then adds each layout or view into the
 * container at MATCH_PARENT size, so it must run after super.onCreate.
 */
package cn.com.daltalix.oxygen.base;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;

public abstract class TopBaseActivityRecode extends TabActivity {
    FrameLayout contentContainer;
    ImageButton backButton;
    TextView titleView,rightTextView;

    @Override
    public void setContentView(int layoutResId) {
        LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View childView = layoutInflater.inflate(layoutResId, contentContainer, false);
        contentContainer.addView(childView, parms);
    }

    @Override
    public void setContentView(View view) {
        LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentContainer.addView(view, parms);
    }

    private void initViews() {
        contentContainer = (FrameLayout) findViewById(R.id.activity_topbase_container);
        backButton = (ImageButton) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        rightTextView = (TextView) findViewById(R.id.activity_topbar_text_right);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LangSwitcher.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent setContentView directly, because the override here would need a
        // container that does not exist yet.
        super.setContentView(R.layout.activity_topbar_base);
        initViews();
    }
}
