/*
 * Drives the records screen's cloud tab end to end under Robolectric, against a backend started
 * fresh for each test. Each test uploads records through the app's FileUploader, opens the tab
 * from the launched main screen, then sends simulated drags and long presses and reads the row
 * times back from the list's visible children. openClouds sets clouds, pull and list, and the
 * helpers read those fields, so openClouds must run before rows, pullBy, row or deleteByLongPress.
 * The tab's replies are awaited with TestSupport.waitUntil polling rather than asserted at once.
 */
package cn.com.daltalix.oxygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.ActionDialog;
import cn.com.daltalix.oxygen.util.FileUploader;
import cn.com.daltalix.oxygen.util.FileUtils;
import cn.com.daltalix.oxygen.util.JumperApi;

/** Issue 7: the records screen's cloud tab, from the main screen: pages, delete, the PDF report. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordsTest {

    /**
     * Application context, used for the cache directory that holds upload files and for looking up
     * expected toast strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The mid of the signed-in user's first member; every upload is filed under it.
     */
    private int member;
    private Activity clouds;
    private PullToRefreshListView pull;
    private ListView list;
    /**
     * Server ids of the uploads in upload order, so index 0 is day 1 and ids.get(1) is day 2.
     */
    private final List<Integer> ids = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        member = TestSupport.signedIn("clouds@example.com").usermember.get(0).mid;
    }

    @After
    public void tearDown() {
        // Runs after every test so each test's backend starts empty.
        server.stop();
    }

    /** Uploads records of 1 to n February through the app's uploader, as the local tab's upload does. */
    private void uploaded(int n) throws Exception {
        // Days run from 1 to n inclusive, so uploaded(6) makes six records with day 1 the oldest.
        for (int day = 1; day <= n; day++) {
            // The day number goes into both file names, so each upload sends its own pair of
            // sample files.
            File oxygen = new File(app.getCacheDir(), "oxy" + day + ".json");
            File pulse = new File(app.getCacheDir(), "pr" + day + ".json");
            FileUtils.writeFile(oxygen.getPath(), "[95,96,97]");
            FileUtils.writeFile(pulse.getPath(), "[70,72]");
            // The member id goes to the request as a string, with fixed name and averages for
            // every record; only the timestamp differs between uploads.
            Result reply = FileUploader.upload(oxygen, pulse, JumperApi.uploadHeartRate(String.valueOf(member), "demo",
                    time(day), 96, 71, 2.5), null, progress -> { });
            // The record id is read from the first map in the reply's data, cast through Number so
            // whatever numeric type the parser produced converts with intValue.
            ids.add(((Number) ((Map<?, ?>) reply.data.get(0)).get("id")).intValue());
        }
    }

    private static String time(int day) {
        // %02d pads the day to two digits, so day 4 becomes "04" in the fixed timestamp pattern,
        // matching the text the tab shows.
        return String.format("2024-02-%02d 08:00:00", day);
    }

    /**
     * Keeps the days in the order given; the tests pass them newest first, the order the tab lists
     * them in.
     */
    private static List<String> times(int... days) {
        List<String> times = new ArrayList<>();
        for (int day : days) {
            times.add(time(day));
        }
        return times;
    }

    /** The main screen's records entry, then its cloud tab. */
    private void openClouds() {
        Activity main = TestSupport.next(TestSupport.launch());
        main.findViewById(2131231021).performClick();
        // The records screen hosts the tabs; its cloud radio button is clicked before the "tab1"
        // activity is fetched.
        RecodeActivity recode = TestSupport.next(main);
        recode.findViewById(R.id.rb_tab1).performClick();
        clouds = TestSupport.tab(recode, "tab1");
        // The pull-to-refresh wrapper takes the drags, while its inner ListView holds the rows the
        // helpers read.
        pull = clouds.findViewById(R.id.c_house);
        list = pull.getRefreshableView();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, and children without a time view are skipped, so the
        // result holds only visible record rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.view_cloud_time);
            if (time != null) {
                rows.add(time.getText().toString());
            }
        }
        return rows;
    }

    /** Waits for the rows, then lets the pull spinner close as the user would. */
    private void waitForRows(List<String> expected) {
        // equals on the lists means both the count and the order of rows must match exactly.
        TestSupport.waitUntil("rows " + expected, () -> rows().equals(expected));
        // Advancing the main looper a second runs its pending timed callbacks, so the next gesture
        // starts from a settled list.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A finger drag down (positive) or up (negative) across the list. */
    private void pullBy(float fraction) {
        // All events share down time t, and each move is stamped 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // A downward drag starts at 10% of the height and an upward one at 90%, so travel stays
        // inside the view: 0.1 + 0.8 ends at 0.9, and 0.9 - 0.8 ends at 0.1.
        float from = pull.getHeight() * (fraction > 0 ? 0.1f : 0.9f);
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves of a tenth of the distance each give the library a gradual drag rather than a
        // single jump.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + pull.getHeight() * fraction * i / 10, 0));
        }
        // The finger lifts at the drag's end point, 110 ms after the down.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, from + pull.getHeight() * fraction, 0));
        TestSupport.idle();
    }

    private View row(String time) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.view_cloud_time);
            if (text != null && text.getText().toString().equals(time)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no visible row shows that time.
        throw new AssertionError("no row " + time);
    }

    /** Holds a finger on the row past the long-press time, then taps delete in the dialog that opens. */
    private Dialog deleteByLongPress(String time) {
        View row = row(time);
        long t = SystemClock.uptimeMillis();
        // getTop is relative to the list, so y is the row's vertical centre in the list's own
        // coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        // Advancing the looper a second while the finger is down lets the long-press timeout pass
        // before the up event at t + 1000 ends the gesture.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, y, 0));
        // The latest dialog must be the showing ActionDialog, or the long press did not reach the
        // row.
        Dialog actions = ShadowDialog.getLatestDialog();
        assertTrue(actions instanceof ActionDialog && actions.isShowing());
        actions.findViewById(R.id.action_delete).performClick();
        // The dialog is returned so the caller can later check that it closed.
        return actions;
    }

    @Test
    public void cloudListPagesByPullingAndALongPressDeletesOnTheServer() throws Exception {
        // Six uploads against a first page of five rows: day 1 only appears after an upward pull
        // loads the next page.
        uploaded(6);
        openClouds();
        waitForRows(times(6, 5, 4, 3, 2));
        pullBy(-0.8f);
        waitForRows(times(6, 5, 4, 3, 2, 1));

        // Only day 4's row should go; the wait for the success toast comes before the check that
        // the other rows keep their order.
        Dialog actions = deleteByLongPress(time(4));
        String deleted = app.getString(R.string.success_delete);
        TestSupport.waitUntil("the delete", () -> deleted.equals(TestSupport.lastToast()));
        assertEquals(times(6, 5, 3, 2, 1), rows());

        // Scrolling to the top lets the downward drag reach the list's refresh at its start.
        list.setSelection(0);
        pullBy(0.8f);
        // Page one is reloaded from the server and now holds the five remaining records, so day 4
        // staying absent shows the delete happened on the server.
        waitForRows(times(6, 5, 3, 2, 1));
        assertFalse(actions.isShowing());
    }

    @Test
    public void pagingToastsNoRecordsOrNoMoreAndAPullDownStartsAgainAtPageOne() throws Exception {
        // With nothing uploaded, the first load ends in the toast with that string id, which is
        // awaited as the latest toast.
        openClouds();
        String none = app.getString(2131624043);
        TestSupport.waitUntil("no records", () -> none.equals(TestSupport.lastToast()));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // Records uploaded after the tab opened are listed only once a downward pull reloads it.
        uploaded(6);
        pullBy(0.8f);
        waitForRows(times(6, 5, 4, 3, 2));
        pullBy(-0.8f);
        waitForRows(times(6, 5, 4, 3, 2, 1));
        // A third upward pull has no further page: it toasts no_records_hint and leaves the six
        // rows unchanged.
        pullBy(-0.8f);
        String noMore = app.getString(R.string.no_records_hint);
        TestSupport.waitUntil("no more", () -> noMore.equals(TestSupport.lastToast()));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(times(6, 5, 4, 3, 2, 1), rows());

        list.setSelection(0);
        // A downward pull after reaching the end starts again at page one, so day 1 drops back out
        // of the list.
        pullBy(0.8f);
        waitForRows(times(6, 5, 4, 3, 2));
    }

    @Test
    public void aRowsPdfLabelOpensTheRecordsReportInTheViewer() throws Exception {
        // Two records, listed with day 2 first.
        uploaded(2);
        openClouds();
        waitForRows(times(2, 1));
        row(time(2)).findViewById(R.id.view_cloud_pdf).performClick();   // record 2 of member 1
        // The viewer is started asynchronously, so the test polls until the shadow records a
        // started activity.
        TestSupport.waitUntil("the report", () -> shadowOf(clouds).peekNextStartedActivity() != null);
        Activity viewer = TestSupport.next(clouds);
        assertTrue(viewer instanceof FetalPDFActivity);
        // Collects the text of every TextView in the viewer's window.
        String text = texts(viewer.getWindow().getDecorView());
        // The report must show "1 / 2" and the pressed row's time but not the other record's, so
        // it is the report of the row that was clicked; the gathered text is the failure message.
        assertTrue(text, text.contains("1 / 2") && text.contains(time(2)) && !text.contains(time(1)));
    }

    @Test
    public void aRefusedDeleteKeepsTheRowAndALongPressStillPicksThePressedRecord() throws Exception {
        // Three records, so ids.get(1) is day 2's server id.
        uploaded(3);
        openClouds();
        waitForRows(times(3, 2, 1));
        // Another phone deletes 2 February first, so the server refuses this phone's delete.
        AtomicBoolean gone = new AtomicBoolean();
        // The service deletes day 2 directly; the callback only flags that the reply came, and no
        // second callback is given.
        AppDataService.getInstance(app).deleteCloudRecorder(ids.get(1), reply -> gone.set(true), null);
        TestSupport.waitUntil("the other delete", gone::get);
        // The long-press delete of day 2 now gets the failed_delete toast, and the list must keep
        // all three rows.
        deleteByLongPress(time(2));
        String failed = app.getString(R.string.failed_delete);
        TestSupport.waitUntil("the refusal", () -> failed.equals(TestSupport.lastToast()));
        assertEquals(times(3, 2, 1), rows());

        // Day 1's row is pressed after the refusal; only day 1 must go, showing the press picks
        // the row under the finger rather than the last one deleted.
        deleteByLongPress(time(1));
        String deleted = app.getString(R.string.success_delete);
        TestSupport.waitUntil("the delete", () -> deleted.equals(TestSupport.lastToast()));
        assertEquals(times(3, 2), rows());
    }

    private static String texts(View view) {
        // A TextView returns its text and a newline; a ViewGroup concatenates its children's
        // results in order; any other view yields an empty string, because the loop tests
        // instanceof before each child.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
