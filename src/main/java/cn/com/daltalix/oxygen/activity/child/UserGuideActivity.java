package cn.com.daltalix.oxygen.activity.child;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;

/**
 * User guide. The page itself is the layout UserGuideActivity_ sets.
 */
public class UserGuideActivity extends TopBaseActivity {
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

    /**
     * Shows the back button and the screen's name as the right-hand text.
     */
    void initViews() {
        showBackButton();
        setRightText(2131624240);
    }
}
