/*
 * Drives the main screen's drawer and the help screen, checking which screen each row or button
 * starts. It also checks that the user guide opens from both and closes with its back button, and
 * that the update check either offers a newer version and opens its download address or reports
 * the latest version. Each test builds a fresh, logged-in main screen. Started screens are popped
 * one at a time from the starting activity's shadow, so each click's intent is read before the
 * next click. The update tests run against a backend server started per test and stopped in a
 * finally block, so a failed assertion still stops it.
 */
package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.HelpActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.activity.OxygenSettingActivity_;
import cn.com.daltalix.oxygen.activity.RecodeActivity_;
import cn.com.daltalix.oxygen.activity.UserInfoActivity_;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher_;
import cn.com.daltalix.oxygen.activity.child.UserGuideActivity_;
import cn.com.daltalix.oxygen.entity.DrawerLayoutInfo;
import cn.com.daltalix.oxygen.view.ConfirmDialog2;

/** Issue 5 jobs 6 and 8 and issue 4 job 6: the main screen's drawer, help rows, user guide and update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Id of the main screen's left button, which openDrawer clicks to start the drawer's slide.
     */
    private static final int LEFT_BUTTON = 2131230944;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the app's statics and logs in before the launch, in that order, so the launcher lands
     * on the main screen, as Monitor.mainScreen asserts.
     */
    private Activity mainScreen() {
        Monitor.freshProcess();
        Monitor.loggedIn();
        return Monitor.mainScreen().get();
    }

    /** The left button opens the drawer; its slide runs as the screen draws its frames. */
    private static ListView openDrawer(Activity main) {
        main.findViewById(LEFT_BUTTON).performClick();
        View screen = main.getWindow().getDecorView();
        // The drawer's slide only advances as frames are drawn, so the decor view is drawn into an
        // off-screen bitmap of its own size after each clock step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 16 ms move the clock 640 ms; the assertion after the loop checks that the
        // drawer ended open at its start edge.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));
        return main.findViewById(R.id.left_drawer);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the following
     * start, not the same one.
     */
    private static String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text. contentEquals
     * compares against the CharSequence, so styled text matches too. For a leaf that doesn't
     * match, the loop condition fails at once and false is returned.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerAndHelpRowsOpenWhatTheyName() {
        Activity main = mainScreen();
        ListView drawer = openDrawer(main);
        // Expected labels in row order; the count check rules out extra rows before each row's
        // name is compared by position.
        int[] labels = {R.string.title_records, R.string.drawer_alarm_settings, R.string.drawer_user_guide,
                R.string.drawer_language, R.string.label_version};
        assertEquals(labels.length, drawer.getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(app.getString(labels[i]), ((DrawerLayoutInfo) drawer.getItemAtPosition(i)).name);
        }
        shadowOf(drawer).performItemClick(0);
        assertEquals(RecodeActivity_.class.getName(), opened(main));
        shadowOf(drawer).performItemClick(1);
        // The alarm-settings row starts its screen for a result with request code 0, so it sits in
        // the for-result queue, not the plain one.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OxygenSettingActivity_.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(0, settings.requestCode);
        shadowOf(drawer).performItemClick(2);
        assertEquals(UserGuideActivity_.class.getName(), opened(main));
        shadowOf(drawer).performItemClick(3);
        assertEquals(LangSwitcher_.class.getName(), opened(main));
        // Besides the drawer, the avatar opens the user info screen and the home tab opens the
        // records screen.
        main.findViewById(R.id.avatarView).performClick();
        assertEquals(UserInfoActivity_.class.getName(), opened(main));
        main.findViewById(R.id.homeTabPanel).performClick();
        assertEquals(RecodeActivity_.class.getName(), opened(main));

        // homeFab2 opens the help screen, whose version row reads the version label, " V", then
        // the app's version name.
        main.findViewById(R.id.homeFab2).performClick();
        Activity help = TestSupport.next(main);
        assertTrue(help instanceof HelpActivity_);
        assertEquals(app.getString(R.string.label_version) + " V" + MyApplication_.getInstance().getVersionName(),
                Monitor.text(help, R.id.tv_version));
        help.findViewById(R.id.rl_user_info).performClick();
        assertEquals(UserInfoActivity_.class.getName(), opened(help));
        help.findViewById(R.id.rl_user_guide).performClick();
        assertEquals(UserGuideActivity_.class.getName(), opened(help));
        help.findViewById(R.id.rl_language).performClick();
        assertEquals(LangSwitcher_.class.getName(), opened(help));
        // Opening the language picker from help also finishes the help screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void userGuideOpensFromDrawerAndHelpAndGoesBack() {
        Activity main = mainScreen();
        // Drawer row 2 is the user guide.
        shadowOf(openDrawer(main)).performItemClick(2);
        Activity guide = TestSupport.next(main);
        assertEquals(app.getString(R.string.drawer_user_guide), Monitor.text(guide, R.id.activity_topbar_text_right));
        // The first guide page's text must appear somewhere in the guide's view tree.
        assertTrue(shows(guide.getWindow().getDecorView(), app.getString(R.string.guide_page_1)));
        guide.findViewById(R.id.back_button).performClick();
        assertTrue(guide.isFinishing());

        // The same guide is reached a second way, through the help screen's guide row.
        main.findViewById(R.id.homeFab2).performClick();
        Activity help = TestSupport.next(main);
        help.findViewById(R.id.rl_user_guide).performClick();
        guide = TestSupport.next(help);
        assertTrue(guide instanceof UserGuideActivity_);
        guide.findViewById(R.id.back_button).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersionElseSaysLatest() {
        BackendServer server = TestSupport.startServer();
        try {
            int installed = MyApplication_.getInstance().getVersionCode();
            server.setVersion(installed + 1, "Faster sync", "example.org/oxygen.apk");
            Activity main = mainScreen();
            shadowOf(openDrawer(main)).performItemClick(4);
            // The server's reply arrives asynchronously, so the test polls for the confirm dialog
            // instead of idling once.
            TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
            Dialog update = ShadowDialog.getLatestDialog();
            // The expected message is the new-version text, a newline, then the server's release
            // notes.
            assertEquals(app.getString(R.string.dialog_new_version) + "\nFaster sync",
                    ((ConfirmDialog2) update).getMessageView().getText().toString());
            update.findViewById(R.id.view_confirm2_ok).performClick();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://example.org/oxygen.apk", browser.getDataString());
            // Confirming opens the address in a view intent and dismisses the dialog.
            assertFalse(update.isShowing());

            // With the same version as installed, help's check only toasts the latest-version
            // text; that is polled because the toast follows the reply.
            server.setVersion(installed, "", "");
            main.findViewById(R.id.homeFab2).performClick();
            Activity help = TestSupport.next(main);
            help.findViewById(R.id.rl_check_update).performClick();
            TestSupport.waitUntil("the reply", () -> app.getString(R.string.toast_latest_version).equals(TestSupport.lastToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void helpsUpdateCheckOpensASecureDownloadAddressAsGiven() {
        BackendServer server = TestSupport.startServer();
        try {
            // This address already has the https scheme, and it is expected to be opened
            // unchanged.
            server.setVersion(MyApplication_.getInstance().getVersionCode() + 1, "", "https://example.org/oxygen.apk");
            Activity main = mainScreen();
            main.findViewById(R.id.homeFab2).performClick();
            Activity help = TestSupport.next(main);
            help.findViewById(R.id.rl_check_update).performClick();
            // The latest dialog may not be help's, so this picks the confirm dialog whose wrapped
            // base context is the help screen itself.
            java.util.function.Predicate<Dialog> helps = d -> d instanceof ConfirmDialog2
                    && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == help;
            TestSupport.waitUntil("Help's update dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(helps));
            ShadowDialog.getShownDialogs().stream().filter(helps).findFirst().get().findViewById(R.id.view_confirm2_ok).performClick();
            // The view intent is started from the help screen, so it is read from help's shadow.
            assertEquals("https://example.org/oxygen.apk", shadowOf(help).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}
