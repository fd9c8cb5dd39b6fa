/*
 * Guide pager whose pages are the children of a SwitchLayout, with the layout chosen from the
 * device language. When the user moves to a page index past the last child, it opens the register
 * screen and closes itself.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.view.OnViewChangeListener;
import cn.com.daltalix.oxygen.view.SwitchLayout;

import java.util.Locale;

public class SwitchActivity extends Activity {

	SwitchLayout switchLayout;
	int childCount;
	int currentPage;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with LangSwitcher.applyLocale before anything else, so this
		// activity's resources come from the returned context.
		super.attachBaseContext(LangSwitcher.applyLocale(newBase));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// The default locale's language code picks one of three layouts: "zh", "ja", or a shared
		// layout for every other language.
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("zh")) {
			
			setContentView(2131427442);
			
		} else if (lang.equals("ja")) {
			
			setContentView(2131427444);
			
		} else {
			
			setContentView(2131427443);
			
		}
		

		setupSwitchLayout();
	}

	private void setupSwitchLayout() {
		switchLayout = findViewById(2131231108);
		childCount = switchLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
		}

		// Only this line sets currentPage; the listener reads it but never updates it.
		currentPage = 0;
		switchLayout.setOnViewChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements OnViewChangeListener {

		// Opens registering and closes the guide once the user swipes past the last page
		@Override
		public void onViewChanged(int whichScreen) {
			// Example with 3 children: indexes 0 to 2 do nothing, and an index of 3 or more
			// leaves. Since currentPage stays 0, that check only excludes index 0.
			if (whichScreen >= 0 && currentPage != whichScreen
					&& whichScreen > childCount - 1) {
				System.out.println("finish activity");
				startActivity(new Intent(SwitchActivity.this, RegisterActivity_.class));
				finish();
			}

		}
	}

}
