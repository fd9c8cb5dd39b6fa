/*
 * Checks the email and password, then sends them to the data service. A successful reply logs the
 * user in on the application and replaces this screen with the main screen. Toolbar setup adds a
 * title action that swaps to the registration screen. View clicks either submit the form or open
 * the forgot-password screen.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;

import java.util.ArrayList;

public class LoginActivity
  extends TopBaseActivity {
  EditText emailInput;
  EditText passwordInput;
  DataSerVice dataService;
  
  private void submitLogin()
  {
    // The checks run in order: empty email, empty password, then email format, each failure
    // showing its own toast. Only the last check sends the trimmed values on.
    if (TextUtils.isEmpty(this.emailInput.getText().toString()))
    {
      MyApplication_.getInstance().showToast(2131624246);
    }
    else if (TextUtils.isEmpty(this.passwordInput.getText().toString()))
    {
      MyApplication_.getInstance().showToast(2131624248);
    }
    else if (CommonUtils.isEmail(this.emailInput.getText().toString().trim()))
    {
      this.dataService.login(this.emailInput.getText().toString().trim(), this.passwordInput.getText().toString().trim(), 0, null);
    }
    else
    {
      MyApplication_.getInstance().showToast(2131624247);
    }
  }
  
  @Override
  public boolean isEventBusEnabled()
  {
    return true;
  }
  
  @Override
  public boolean isInputMethodEnabled()
  {
    return true;
  }
  
  @Override
  public void handleResult(Result paramResult)
  {
    // Any reply with msg equal to 1 counts as success, whatever its method. The first data element
    // is cast to UserInfo and handed to the application's login.
    if (paramResult.msg == 1)
    {
      UserInfo localUserInfo = (UserInfo)paramResult.data.get(0);
      ArrayList<Familyinfo> localArrayList = localUserInfo.usermember;
      MyApplication_.getInstance().login(localUserInfo);
      startActivity(new Intent(this, MainActivity_.class));
      // Calling finish after startActivity removes login from the back stack, so pressing back on
      // the main screen does not return here.
      finish();
    }
  }
  
  void setupViews()
  {
    showBackButton();
    setRightText(2131624106);
    setTitleClickable(2131624166, new RegisterClickListener());
  }
  
  void onViewClick(View paramView)
  {
    // The ids match the login button and the forgot link that LoginActivity_ wires to this method.
    switch (paramView.getId())
    {
      case 2131230955: 
        submitLogin();
        break;
      case 2131230908: 
        Intent localIntent = new Intent(this, ForgotPassActivity_.class);
        startActivity(localIntent);
    }
    // The transition is applied after each click, even when validation fails and no screen opens.
    overridePendingTransition(2130772000, 2130772001);
  }
  
  class RegisterClickListener
    implements View.OnClickListener
  {
    RegisterClickListener() {}
    
    @Override
    public void onClick(View paramView)
    {
      LoginActivity.this.startActivity(new Intent(LoginActivity.this, RegisterActivity_.class));
      // The registration screen replaces this one rather than stacking on top of it.
      LoginActivity.this.finish();
    }
  }
}
