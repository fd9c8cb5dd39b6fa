/*
 * Screen that shows only a back button and a logout label in its header; it uses neither the event
 * bus nor the input method handling, and it ignores results.
 */
package cn.com.daltalix.oxygen.activity;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;

public class UserInfoGotoActivity
    extends TopBaseActivity {

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return false;
    }

    void setupView() {
        showBackButton();
        setRightText(R.string.logout);
    }

    @Override
    public void handleResult(Result result) {
    }

}
