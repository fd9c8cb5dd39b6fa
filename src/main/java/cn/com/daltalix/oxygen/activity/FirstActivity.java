/*
 * Chooses the first screen from stored preference flags. onCreate caches the isRegister flag.
 * route, reached through start, then opens the main, login or register screen when isOpen is set,
 * or SwitchActivity otherwise, and finishes this activity.
 */
package cn.com.daltalix.oxygen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

@TargetApi(19)
public class FirstActivity extends Activity {


DataSerVice dataService;


boolean registered;



@Override
protected void attachBaseContext(Context newBase) {
	super.attachBaseContext(LangSwitcher.applyLocale(newBase));
}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here. route uses this cached value rather than reading the preference again.
		registered = PreferenceUtils.getBoolean(this, "isRegister");
}


	void start() {
	route();
}

/**
 * isLogin is checked first and leads to MainActivity_. Without it, the cached registered flag
 * picks login or register. Both branches end in finish, so this activity does not stay on the back
 * stack.
 */
void route()
{
	if (PreferenceUtils.getBoolean(this, "isOpen")) {



		Intent intent;
		if (PreferenceUtils.getBoolean(this.getApplicationContext(), "isLogin")) {
			intent = new Intent(this, MainActivity_.class);
		} else if (registered) {

			intent = new Intent(this, LoginActivity_.class);
		} else {
			intent = new Intent(this, RegisterActivity_.class);
		}
		this.startActivity(intent);
		this.finish();
	} else {
        	Intent intent = new Intent(this, SwitchActivity.class);
        	this.startActivity(intent);

    }
	this.finish();
}

}
