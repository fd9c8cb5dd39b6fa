/*
 * Checks the email typed on the forgot-password screen and, when it is valid, passes it on to the
 * verification-code screen.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;

public class ForgotPassActivity
  extends TopBaseActivity {
  EditText emailInput;
  TextView submitView;
  DataSerVice dataService;
  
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
  public void handleResult(Result paramResult) {}
  
  void initToolbar()
  {
    showBackButton();
    setRightText(2131624078);
  }
  
  void submit()
  {
    // The checks run in order: empty input shows one toast, a non-email address shows another, and
    // only a valid address moves on. Here the raw text is used without trimming.
    if (TextUtils.isEmpty(this.emailInput.getText().toString()))
    {
      MyApplication_.getInstance().showToast(2131624246);
    }
    else if (CommonUtils.isEmail(this.emailInput.getText().toString()))
    {
      finish();
      // The address travels under the "email" extra with request code 8, and this screen has
      // already called finish.
      startActivityForResult(new Intent(this, VerificationCodeActivity_.class).putExtra("email", this.emailInput.getText().toString()), 8);
    }
    else
    {
      MyApplication_.getInstance().showToast(2131624247);
    }
  }
}
