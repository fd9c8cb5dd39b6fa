/*
 * Activity base that puts a shared top bar layout around each screen's own content. onCreate
 * installs activity_topbar_base through the parent setContentView and then looks up the container,
 * the buttons and the title views. The overridden setContentView methods add the screen's layout
 * into that container rather than replacing the window content. Because of this, subclasses must
 * call setContentView only after super.onCreate, since the container is null until initViews runs.
 * When the base context is attached, it is passed through LangSwitcher.applyLocale.
 */
package cn.com.daltalix.oxygen.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;

@SuppressLint("Registered") public abstract class TopBaseActivity extends ActivityBase {
	FrameLayout contentContainer;
	ImageButton backButton, rightButton;
	TextView titleView, rightTextView;

	@Override
	public void setContentView(int layoutResId) {
		LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflating against the container without attaching lets the layout's parameters resolve,
		// but addView then replaces them with MATCH_PARENT in both directions.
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
		rightButton = (ImageButton) findViewById(R.id.activity_topbar_right_button);
		titleView = (TextView) findViewById(R.id.title);
		rightTextView = (TextView) findViewById(R.id.activity_topbar_text_right);
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LangSwitcher.applyLocale(base));
    }

	public void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.back_button);
		// Finishes the activity and applies the slide-down animations; overridePendingTransition
		// has to follow finish to affect this exit.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.activity_down_out, R.anim.activity_down_in);
			}
		});
	}

	public void setBackButton(int imageId, View.OnClickListener listener) {
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(imageId);
		backButton.setOnClickListener(listener);
	}

	public void setRightText(int id) {
		rightTextView.setText(getString(id));
	}

	public void setRightText(String text) {
		rightTextView.setText(text);
	}

	public void setTitleText(int titleResId) {
		titleView.setVisibility(View.VISIBLE);
		// Each call sets this fixed title colour, which overrides any colour from the layout;
		// setTitleClickable does not set a colour.
		titleView.setTextColor(Color.parseColor("#3cb1ab"));
		titleView.setText(getString(titleResId));
	}

	public void setTitleText(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setTextColor(Color.parseColor("#3cb1ab"));
		titleView.setText(title);
	}

	public void setTitleClickable(int titleResId, View.OnClickListener listener) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getString(titleResId));
        titleView.setOnClickListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_topbar_base);
		initViews();
	}
}
