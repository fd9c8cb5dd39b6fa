/*
 * Hosts four chart tabs (day, month, year, custom) in a TabHost, each backed by its own activity,
 * and slides an indicator under a radio-group tab bar. onCreate sets the layout, sets up the back
 * button and adds the tabs. The extras each tab gets depend on whether the application's device
 * source is "cloud". Checking a radio button switches the tab by tag and animates the indicator
 * from the old tab's offset to the new one. titleView and backButton have to be bound by the time
 * onCreate uses them; the subclass's view callback does that during setContentView.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.daltalix.oxygen.activity.child.CustomActivity_;
import cn.com.daltalix.oxygen.activity.child.DayActivity_;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.activity.child.MonthActivity_;
import cn.com.daltalix.oxygen.activity.child.YearActivity_;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.util.CommonUtils;

public class ChartActivity extends TabActivity {

	TabHost tabHost = null;


	TextView titleView;
	ImageButton backButton;
	RadioGroup tabGroup;
	ImageView indicator;

	private int tabWidth = 0;
	private int currentIndex = 0;



    /**
     * The display width is split evenly across the radio group's children, and the indicator is
     * narrower by the child count in pixels plus 15 dp. Example: a 1080 px display with 4 children
     * gives tabWidth 270 and an indicator of 266 px minus dpToPx(15).
     */
    private void initIndicator() {
		indicator = findViewById(2131230852);
		tabWidth = getWindowManager().getDefaultDisplay().getWidth() / this.tabGroup.getChildCount();
		ViewGroup.LayoutParams lp = indicator.getLayoutParams();
		lp.width = tabWidth-this.tabGroup.getChildCount()- CommonUtils.dpToPx(this.getApplicationContext(),15f);
		indicator.setLayoutParams(lp);
	}


	/**
	 * Wraps the base context with LangSwitcher's locale before any resources are loaded.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LangSwitcher.applyLocale(newBase));
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131427360);

		// titleView and backButton are already set here only because setContentView just fired the
		// subclass's view callback.
		titleView.setText(2131624153);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(2131165288);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChartActivity.this.finish();
				ChartActivity.this.overridePendingTransition(
						2130772002,
						2130772003
				);
			}
		});



		tabHost = this.getTabHost();
		TabHost.TabSpec spec;
		Intent intent;




		// equals is called on the value from getDeviceSource, so that value must not be null.
		if(MyApplication_.getInstance().getDeviceSource().equals("cloud")) {

			// Each tab intent copies extras from this activity's own intent, and getStringExtra
			// passes a missing extra on as null.
			intent = new Intent().setClass(ChartActivity.this, DayActivity_.class).putExtra("member_id", getIntent().getStringExtra("member_id")).putExtra("add_time", getIntent().getStringExtra("add_time"));
			spec = tabHost.newTabSpec("day").setIndicator("day").setContent(intent);

			tabHost.addTab(spec);

			intent = new Intent().setClass(ChartActivity.this, MonthActivity_.class).putExtra("member_id", getIntent().getStringExtra("member_id")).putExtra("add_time", getIntent().getStringExtra("add_time"));
			spec = tabHost.newTabSpec("month").setIndicator("month").setContent(intent);

			tabHost.addTab(spec);

			intent = new Intent().setClass(ChartActivity.this, YearActivity_.class).putExtra("member_id", getIntent().getStringExtra("member_id")).putExtra("add_time", getIntent().getStringExtra("add_time"));

			spec = tabHost.newTabSpec("year").setIndicator("year").setContent(intent);

			tabHost.addTab(spec);

			intent = new Intent().setClass(this, CustomActivity_.class).putExtra("member_id", getIntent().getStringExtra("member_id")).putExtra("add_time", getIntent().getStringExtra("add_time"));

			spec = tabHost.newTabSpec("custom").setIndicator("custom").setContent(intent);

			tabHost.addTab(spec);
		}else{

			intent = new Intent().setClass(ChartActivity.this, DayActivity_.class).putExtra("f_name", getIntent().getStringExtra("f_name")).putExtra("f_time", getIntent().getStringExtra("f_time"));
            spec = tabHost.newTabSpec("day").setIndicator("day").setContent(intent);

			tabHost.addTab(spec);

			intent = new Intent().setClass(ChartActivity.this, MonthActivity_.class).putExtra("f_name", getIntent().getStringExtra("f_name")).putExtra("f_time", getIntent().getStringExtra("f_time"));
			spec = tabHost.newTabSpec("month").setIndicator("month").setContent(intent);

			tabHost.addTab(spec);

			intent = new Intent().setClass(ChartActivity.this, YearActivity_.class).putExtra("f_name", getIntent().getStringExtra("f_name")).putExtra("f_time", getIntent().getStringExtra("f_time"));

			spec = tabHost.newTabSpec("year").setIndicator("year").setContent(intent);

			tabHost.addTab(spec);

			// Unlike the other three tabs in this branch, the custom tab gets f_name only and no
			// f_time.
			intent = new Intent().setClass(this, CustomActivity_.class).putExtra("f_name", getIntent().getStringExtra("f_name"));

			spec = tabHost.newTabSpec("custom").setIndicator("custom").setContent(intent);

			tabHost.addTab(spec);
		}

		// The listener reads tabWidth and indicator, which initIndicator sets just below;
		// initIndicator itself needs tabGroup to be found first.
		tabGroup = findViewById(2131231115);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index=0;
				// Each button maps to a tag and a position: day 0, month 1, year 2, custom 3. An
				// unknown id leaves index at 0 without switching the tab.
				switch (checkedId) {
					case R.id.custom:
						tabHost.setCurrentTabByTag("custom");
						index = 3;
						break;
					case 2131230858:
						tabHost.setCurrentTabByTag("day");
						index = 0;
						break;
					case 2131230966:
						tabHost.setCurrentTabByTag("month");
						index = 1;
						break;
					case 2131231201:
						tabHost.setCurrentTabByTag("year");
						index = 2;
						break;
					default:
						break;
				}
				// The X offset runs from the old tab to the new one: with tabWidth 270, going from
				// month (1) to custom (3) moves from 270 to 810. The animation is built before
				// currentIndex changes, so it starts from the old tab.
				Animation animation = new TranslateAnimation(currentIndex* tabWidth, tabWidth*index, 0, 0);
				currentIndex = index;//更新当前页
				animation.setFillAfter(true);// 动画终止时停留在最后一帧
				animation.setDuration(300);// 动画持续时间
				indicator.startAnimation(animation);
			}
		});
		initIndicator();
	}
}
