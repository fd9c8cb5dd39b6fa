/*
 * Checks that each row of the language picker, opened from the main screen's drawer, stores its
 * language code, closes, and restarts the main screen in that language. The loop reuses the screen
 * restarted by one row as the starting point for the next, so rows are tried in order, each from a
 * screen already showing the previous row's language. Expected titles come from a context carrying
 * the row's locale, so they follow the app's own translations.
 */
package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher_;
import cn.com.daltalix.oxygen.util.LanguageUtils;

/** Issue 5 job 7: each language row stores its language and restarts the main screen in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a context whose configuration holds only the given locale, so getString returns that
     * locale's resource and falls back to the default resources where it has none.
     */
    private String inLanguage(Locale locale, int string) {
        Configuration config = new Configuration();
        config.setLocale(locale);
        Context translated = app.createConfigurationContext(config);
        return translated.getString(string);
    }

    @Test
    public void eachRowRestartsTheAppInItsLanguage() {
        Monitor.freshProcess();
        Monitor.loggedIn();
        Activity main = Monitor.mainScreen().get();
        // The row ids, stored codes and locales are parallel arrays, so index i of each belongs to
        // the same row. For example, index 1 expects code "en" and English titles.
        int[] rows = {2131231109, 2131231110, 2131231111, 2131231112};
        String[] codes = {"cn", "en", "es", "jp"};
        Locale[] locales = {Locale.CHINESE, Locale.ENGLISH, new Locale("es"), Locale.JAPANESE};
        for (int i = 0; i < rows.length; i++) {
            // Opens the drawer with the left button; drawer item 3 is the language row, which
            // starts the picker.
            main.findViewById(2131230944).performClick();
            shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(3);
            Activity switcher = TestSupport.next(main);
            assertTrue(switcher instanceof LangSwitcher_);
            switcher.findViewById(rows[i]).performClick();
            TestSupport.idle();
            assertEquals(codes[i], LanguageUtils.getLanguage());
            assertTrue(switcher.isFinishing());
            // The restart intent is read from the application's record of started activities; the
            // new-task flag it must carry is asserted below.
            Intent restart = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity_.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Robolectric does not launch the intent by itself, so the test builds the new main
            // screen from it to see it laid out in the stored language.
            Activity restarted = Robolectric.buildActivity(MainActivity_.class, restart).setup().get();
            assertTrue("the old main screen closes", main.isFinishing());
            // From here on, main is the restarted screen, so the next pass opens the drawer on it.
            main = restarted;
            assertEquals(inLanguage(locales[i], R.string.main_title), Monitor.text(main, R.id.TITLE_TEXT));
            assertEquals(inLanguage(locales[i], R.string.drawer_title), Monitor.text(main, R.id.DrawerTitleText));
            // Opens the help screen, whose top-bar title must also follow the chosen language.
            main.findViewById(2131230914).performClick();
            Activity help = TestSupport.next(main);
            assertEquals(inLanguage(locales[i], R.string.title_help), Monitor.text(help, R.id.activity_topbar_text_right));
        }
    }
}
