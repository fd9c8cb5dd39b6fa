/*
 * Screen for entering a new password. onSubmit checks the input and calls requestReset with the
 * email taken from the launching intent's "email" extra. handleResult reacts only to a successful
 * "jumper.user.password.reset" response: it shows a toast, opens the login screen and closes this
 * one.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;

public class ResetPassActivity extends TopBaseActivity {
	
	EditText newPasswordInput;
	
	DataSerVice dataService;
	
	@Override
	public boolean isEventBusEnabled() {
		return true;
	}
	
	@Override
	public boolean isInputMethodEnabled() {
		return true;
	}
	
	@Override
	public void handleResult(Result result) {
		// Any other result, including a failed reset, is ignored here.
		if (result.msg == 1
				&& result.method.equals("jumper.user.password.reset")) {
			MyApplication_.getInstance().showToast(2131624077);
			LoginActivity_.intentBuilder(this).start();
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent for this running instance closes it instead of showing the form again.
		super.onNewIntent(intent);
		finish();
	}
	
	void initView() {
		showBackButton();
		setRightText(2131624076);
	}
	
	void requestReset(String email, String password) {
		dataService.resetPassword(email, password);
	}

	void onSubmit() {
		// Input made only of spaces, e.g. "   ", counts as empty and shows the toast. Otherwise
		// the untrimmed text is sent.
		if (TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
			MyApplication_.getInstance().showToast(2131624195);
		} else {
			requestReset(getIntent().getStringExtra("email"), newPasswordInput.getText().toString());
		}
	}
	
}
