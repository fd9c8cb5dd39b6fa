/*
 * Report screen that disables the event-bus and input-method options and ignores every Result;
 * setupPage shows the back button and sets the right title text.
 */
package cn.com.daltalix.oxygen.activity;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;

/**
 * 报告
 */
public class ReportActivity extends TopBaseActivity {
    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return false;
    }

    @Override
    public void handleResult(Result res) {

    }

    void setupPage(){
        showBackButton();
        setRightText(2131624153);
    }
}
