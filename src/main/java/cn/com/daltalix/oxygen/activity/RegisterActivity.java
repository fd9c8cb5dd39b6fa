/*
 * Registration screen that checks the email, the password and the agreement box, and then asks the
 * data service to register the account. handleResult acts only on a Result whose msg is 1: it
 * records that registration happened, logs in the returned user and opens AddUserInfoActivity_.
 * The title action opens LoginActivity_.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

public class RegisterActivity extends TopBaseActivity {

    TextView registerButton;

    EditText  accountInput;

    EditText passwordInput;

    CheckBox agreeCheckBox;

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
    public void handleResult(Result res) {
        // Any other msg value is ignored, and the first data entry is taken as the new UserInfo.
        if (res.msg == 1) {
            PreferenceUtils.putBoolean(RegisterActivity.this,"isRegister",true);
            // 自动登陆
            UserInfo userInfo = (UserInfo) res.data.get(0);
            MyApplication_.getInstance().login(userInfo);
            MyApplication_.getInstance().showToast(2131624165);
            startActivity(new Intent(RegisterActivity.this, AddUserInfoActivity_.class));
        }
    }

    /**
     * Registers the activity with the application, sets the "isOpen" flag and the title-bar texts,
     * and makes the title lead to login.
     */
    void setupRegisterPage() {
        MyApplication_.getInstance().addActivity(this);
        PreferenceUtils.putBoolean(RegisterActivity.this,"isOpen",true);
        setRightText(2131624166);
        setTitleClickable(2131624164,new LoginClickListener());
    }

    void onRegisterClick() {
        submitRegister();
    }

    void openPrivacyPolicy() {
        WebViewActivity_.intentBuilder(this).url("http://oximeter.example/privacy.html").start();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty account,
     * account not an email, empty password, trimmed password length outside 6 to 12, agreement
     * unchecked. Emptiness is tested before trimming, so a password of three spaces passes that
     * check and then fails the length check with length 0. "abcdef" passes with length 6.
     */
    private void submitRegister() {

        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            MyApplication_.getInstance().showToast(2131624246);
            return;
        }
            else if(!CommonUtils.isEmail(accountInput.getText().toString().trim())){
            MyApplication_.getInstance().showToast(2131624247);
            return;
        }
        else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            MyApplication_.getInstance().showToast(2131624248);
            return;
        }
        else if(passwordInput.getText().toString().trim().length()<6||passwordInput.getText().toString().trim().length()>12){
            MyApplication_.getInstance().showToast(2131624161);
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            MyApplication_.getInstance().showToast(2131624163);
            return;
        }

        // Both values are sent trimmed, matching the checks above.
        dataService.registerUser(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(),null);
    }
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(RegisterActivity.this, LoginActivity_.class));
        }
    }
}
