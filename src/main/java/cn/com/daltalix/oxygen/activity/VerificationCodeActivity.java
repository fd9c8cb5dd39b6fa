/*
 * Asks the data service to send a verification code for the address in the "email" extra, then
 * checks the code the user types. Outcomes come back as Result events told apart by method name. A
 * successful auth opens ResetPassActivity_ with the same email and closes this screen.
 */
package cn.com.daltalix.oxygen.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;

public class VerificationCodeActivity
    extends TopBaseActivity {

    DataSerVice dataService;
    EditText codeInput;
    TextView sendButton;
    /**
     * Stays null until setupView reads the intent extra.
     */
    private String email = null;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    void requestCode() {
        dataService.getSmsCode(email);
    }

    @Override
    public boolean isInputMethodEnabled() {
        return true;
    }

    /**
     * A code is requested as soon as the screen is set up, without any tap.
     */
    void setupView() {
        showBackButton();
        setRightText(R.string.verify_code);
        email = getIntent().getStringExtra("email");
        requestCode();
    }

    /**
     * Input that is empty after trimming, such as three spaces, shows a toast and sends nothing.
     */
    void onConfirmClick() {
        String codeString = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(codeString)) {
            MyApplication_.getInstance().showToast(R.string.verify_enter);
        } else {
            verifyCode();
        }
    }

    void verifyCode() {
        dataService.verifySmsCode(email, codeInput.getText().toString().trim());
    }

    /**
     * msg 0 counts as failure and msg 1 as success. A failed get request shows no message; a
     * successful get only shows the sent toast.
     */
    @Override
    public void handleResult(Result event) {
        if (event.msg == 0) {
            if (event.method.equals("jumper.helper.sms.auth")) {
                MyApplication_.getInstance().showToast(R.string.validate_fail);
            }
        }
        if (event.msg == 1) {
            if (event.method.equals("jumper.helper.sms.auth")) {
                MyApplication_.getInstance().showToast(R.string.validate_success);
                ResetPassActivity_.IntentBuilder_ builder = ResetPassActivity_.intentBuilder(this);
                // get() gives the builder's Intent, so the email extra is added before the screen
                // starts.
                builder.get().putExtra("email", getIntent().getStringExtra("email"));
                finish();
                builder.start();
            } else if (event.method.equals("jumper.helper.sms.get")) {
                MyApplication_.getInstance().showToast(R.string.ver_send);
            }
        }
    }
}
