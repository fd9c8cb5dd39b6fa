/*
 * Tints the status bar with the statebar_color resource and the navigation bar black in onCreate,
 * using SystemBarTintManager.
 */
package cn.com.daltalix.oxygen.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import cn.com.daltalix.oxygen.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class TransparentStateBarActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// In ActivityBase subclasses, this getResources call goes through ActivityBase's override.
		tintManager.setTintColor(getResources().getColor(R.color.statebar_color));
		tintManager.setNavigationBarTintColor(Color.BLACK);
	}
}
