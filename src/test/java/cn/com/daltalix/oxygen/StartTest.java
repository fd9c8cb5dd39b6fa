/*
 * Drives the launcher screen through TestSupport and checks where its splash sends the user. A
 * first launch with no stored flags opens a paged guide, which closes after three leftward swipes
 * and starts the register screen. Later launches read the isOpen, isRegister and isLogin
 * preferences and start the register, login or main screen.
 */
package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.daltalix.oxygen.activity.FirstActivity_;
import cn.com.daltalix.oxygen.activity.LoginActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.RegisterActivity_;
import cn.com.daltalix.oxygen.activity.SwitchActivity;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

/** Issue 3: the launcher's splash routes by the stored flags; the first-run guide leads on to registering. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call launches a fresh splash and reports the class that splash started, so the result
     * depends on whatever flags were stored before the call.
     */
    private String routedTo() {
        Activity first = TestSupport.launch();
        assertTrue(first instanceof FirstActivity_);
        assertTrue(first.isFinishing());
        return shadowOf(first).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunGuidePagesBySwipeThenOpensRegister() {
        Activity guide = TestSupport.next(TestSupport.launch());
        assertTrue(guide instanceof SwitchActivity);
        View pages = guide.findViewById(2131231108);
        // Each swipe drags from 90% to 10% of the view's width, so the finger moves right to left.
        // The guide has to stay open through the first two swipes and finish only on the third.
        for (int page = 0; page < 3; page++) {
            assertTrue("closed early, at page " + page, !guide.isFinishing());
            TestSupport.swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f);
        }
        assertTrue(guide.isFinishing());
        Activity register = TestSupport.next(guide);
        assertTrue(register instanceof RegisterActivity_);
        // The next launch skips the guide.
        assertEquals(RegisterActivity_.class.getName(), routedTo());
    }

    @Test
    public void splashRoutesByStoredFlags() {
        // The flags add up within the test: isOpen alone gives register, adding isRegister gives
        // login, and adding isLogin gives main.
        PreferenceUtils.putBoolean(app, "isOpen", true);
        assertEquals(RegisterActivity_.class.getName(), routedTo());
        PreferenceUtils.putBoolean(app, "isRegister", true);
        assertEquals(LoginActivity_.class.getName(), routedTo());
        PreferenceUtils.putBoolean(app, "isLogin", true);
        assertEquals(MainActivity_.class.getName(), routedTo());
    }
}
