/*
 * Hosts a two-tab history screen: a TabActivity whose TabHost holds RecodeLocalityActivity_ and
 * RecodeCloudsActivity_, switched by a RadioGroup with a sliding indicator image. onCreate sets
 * the layout, configures the header views, adds both tabs, then sizes the indicator. The header
 * action button posts "upload" on the application event bus and is visible only while the first
 * tab is selected.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.util.CommonUtils;

/**
 * titleView, backButton and actionView are never assigned in this class. RecodeActivity_ sets
 * them in onViewChanged(...), and onCreate dereferences them right after setContentView.
 */
public class RecodeActivity extends TabActivity {


    ImageButton backButton;

    TextView titleView;

    TextView actionView;

    RadioGroup tabGroup;

    ImageView tabIndicator;

    TabHost tabHost = null;

    /**
     * Index of the tab the indicator currently sits on, 0 or 1; it is the start point of the next
     * slide.
     */
    private int selectedTab = 0;
    /**
     * Pixel width of one tab slot, set by setupTabIndicator and zero before that.
     */
    private int tabWidth = 0;

    /**
     * Splits the display width evenly among tabGroup's children. With a width of 1080 and two
     * radio buttons, tabWidth is 540, and the indicator becomes 540 minus 2 minus 80 dp in pixels
     * wide. tabGroup must be assigned and have at least one child, or the division throws.
     */
    private void setupTabIndicator() {
        tabIndicator = findViewById(R.id.iv_recent_indicator);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int itemWidth = tabGroup.getChildCount();
        tabWidth = width / itemWidth;

        ViewGroup.LayoutParams lp = tabIndicator.getLayoutParams();
        lp.width = tabWidth - tabGroup.getChildCount() - CommonUtils.dpToPx(getApplicationContext(), 80);
        tabIndicator.setLayoutParams(lp);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LangSwitcher.applyLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recode);
        titleView.setText(R.string.title_activity_recode);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(2131165288);
        backButton.setOnClickListener(v -> onBackClicked(v));
        actionView.setVisibility(View.VISIBLE);
        actionView.setBackgroundResource(2131165448);
        actionView.setOnClickListener(v -> onUploadClicked(v));
        tabHost = this.getTabHost();
        Intent intent = new Intent().setClass(this, RecodeLocalityActivity_.class);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab0").setIndicator("tab0").setContent(intent);
        tabHost.addTab(spec);
        Intent intent1 = new Intent().setClass(this, RecodeCloudsActivity_.class);
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1").setIndicator("tab1").setContent(intent1);
        tabHost.addTab(spec1);
        // tabGroup must be found before setupTabIndicator runs, because that method reads its
        // child count.
        tabGroup = findViewById(R.id.rg_record_tabs);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChanged(group, checkedId));
        setupTabIndicator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
    }

    private void onBackClicked(View v) {
        this.finish();
        this.overridePendingTransition(R.anim.activity_zero, R.anim.slide_out_left);
    }

    /**
     * Static since it uses no activity state.
     */
    private static void onUploadClicked(View v) {
        MyApplication_.getInstance().eventBus.post("upload");
    }

    private void onTabChanged(RadioGroup group, int checkedId) {
        Animation animation = null;
        int n = 0;
        switch (checkedId) {
            case R.id.rb_tab0:
                tabHost.setCurrentTabByTag("tab0");
                // The upload action is offered only on the first tab.
                actionView.setVisibility(View.VISIBLE);
                n = 0;
                break;
            case R.id.rb_tab1:
                tabHost.setCurrentTabByTag("tab1");
                actionView.setVisibility(View.GONE);
                n = 1;
                break;
            default:
                break;
        }
        // Slides from the old slot to the new one: going from tab 0 to tab 1 with a tabWidth of
        // 540 moves x from 0 to 540. An unknown id leaves n at 0, so the indicator returns to the
        // first slot. setFillAfter keeps the indicator at the end position.
        animation = new TranslateAnimation(tabWidth * selectedTab, tabWidth * n, 0, 0);
        selectedTab = n;
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
    }
}
