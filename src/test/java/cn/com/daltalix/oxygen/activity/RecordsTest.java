/*
 * Exercises the records screen's local tab: records are stored through the ORMLite DAO with their
 * sample JSON files, then the tab is opened from the main screen and driven by swipes and the
 * upload button. Each test checks both the shown rows (time plus state label) and the database's
 * state column, where 0 shows as not uploaded and 1 as uploaded. setUp resets and takes the shared
 * OpenHelperManager helper, and tearDown releases it. The upload tests vary the conditions: logged
 * out, refused by the server, server stopped, an unreachable port, and an executor that finishes
 * the upload before the click returns.
 */
package cn.com.daltalix.oxygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.util.FileUtils;
import cn.com.daltalix.oxygen.util.JumperApi;

/** Issue 7: the records screen's local tab, from the main screen: the list, swipe delete, upload. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private UserInfo user;
    private int member;
    /**
     * DAO for the records table, taken from the helper obtained in setUp and used both to seed
     * records and to check their state afterwards.
     */
    private Dao<Recorders, Integer> dao;
    private RecodeActivity recode;

    @Before
    public void setUp() throws Exception {
        OpenHelperManager.setHelper(null);   // screens of earlier tests keep theirs open
        server = TestSupport.startServer();
        user = TestSupport.signedIn("records@example.com");
        member = user.usermember.get(0).mid;
        // The helper taken here is released once in tearDown, keeping getHelper and releaseHelper
        // paired for each test.
        dao = OpenHelperManager.getHelper(app, DBHelper.class).getDao(Recorders.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
        server.stop();
    }

    /** A record and its two sample files, stored as the main screen's saveRecord stores them. */
    private void saved(int familyId, String time, int state, String oxygenSamples) throws Exception {
        // Sample files go under the external files dir in oxy/json and bmp/json, named by the time
        // with every non-digit removed, so a time of the form "yyyy-MM-dd HH:mm:ss" gives a
        // 14-digit file name.
        String dir = app.getExternalFilesDir(null) + "/jumper/";
        String oxyPath = dir + "oxy/json/" + time.replaceAll("\\D", "") + ".json";
        String bmpPath = dir + "bmp/json/" + time.replaceAll("\\D", "") + ".json";
        FileUtils.writeFile(oxyPath, oxygenSamples);
        FileUtils.writeFile(bmpPath, "[70,72,71]");
        // The record holds the family id, a fixed name, the time, fixed averages, the state and
        // both file paths.
        dao.create(new Recorders(familyId, "records", time, 96, 71, 2.5, state, oxyPath, bmpPath));
    }

    /** The main screen's records entry, then its local tab; returns that tab's list. */
    private ListView openLocal() {
        Activity main = TestSupport.next(TestSupport.launch());
        main.findViewById(2131231021).performClick();
        recode = TestSupport.next(main);
        // The local tab is read as the default tab, without clicking its radio button, unlike the
        // cloud tab.
        Activity local = TestSupport.tab(recode, "tab0");
        return local.findViewById(R.id.history_list);
    }

    /**
     * Each row becomes its time text, a space and its state text; a stateId of 0 leaves the state
     * out but keeps the trailing space, which the cloud assertions expect.
     */
    private static List<String> rows(ListView list, int timeId, int stateId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a time view are skipped, so only record rows are counted.
            if (row.findViewById(timeId) != null) {
                rows.add(((TextView) row.findViewById(timeId)).getText() + " "
                        + (stateId == 0 ? "" : ((TextView) row.findViewById(stateId)).getText()));
            }
        }
        return rows;
    }

    private List<String> rows(ListView list) {
        return rows(list, R.id.view_record_time, R.id.view_record_state);
    }

    private String uploaded() {
        return app.getString(R.string.view_state_uploaded);
    }

    private String notUploaded() {
        return app.getString(R.string.view_state_not_uploaded);
    }

    /** Whether a dialog of the list's screen shows (the main screen, still listening, keeps its own). */
    private static boolean dialogShowing(ListView list) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity that opened it, so comparing its base context
            // with the list's activity tells this screen's dialogs apart from the main screen's.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == list.getContext()) {
                return true;
            }
        }
        return false;
    }

    private int state(String time) throws Exception {
        // Looks the record up by its addTime column; get(0) throws when no record has that time.
        return dao.queryForEq("addTime", time).get(0).state;
    }

    @Test
    public void localListShowsTheMembersRecordsNewestFirstAndASwipeDeletes() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "[96,97]");
        saved(member, "2024-03-02 09:00:00", 1, "[96,97]");
        // Belongs to a different family id, so it must be left out of this member's list.
        saved(member + 100, "2024-03-03 09:00:00", 0, "[96,97]");   // another member's
        saved(member, "2024-03-04 09:00:00", 0, "[96,97]");
        ListView list = openLocal();
        // Newest first, with the state-1 record shown as uploaded and the others as not uploaded.
        assertEquals(Arrays.asList("2024-03-04 09:00:00 " + notUploaded(), "2024-03-02 09:00:00 " + uploaded(),
                "2024-03-01 09:00:00 " + notUploaded()), rows(list));

        // The second row is the uploaded record; its child 1 is the delete menu laid out to the
        // right of the row.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        View menu = row.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A leftward swipe from x 250, 22 px per move over ten moves, ends at 250 - 220 = 30.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - 22 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 30, y, 0));
        TestSupport.idle();
        // The menu's left edge moving inside the list's width means the swipe revealed it.
        assertTrue("the delete button shows", menu.getLeft() < list.getWidth());

        ((ViewGroup) menu).getChildAt(0).performClick();
        TestSupport.waitUntil("the row to go", () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("2024-03-04 09:00:00 " + notUploaded(), "2024-03-01 09:00:00 " + notUploaded()), rows(list));
        // Only the swiped record leaves the database; three of the four remain, counting the other
        // member's.
        assertTrue(dao.queryForEq("addTime", "2024-03-02 09:00:00").isEmpty());
        assertEquals(3, dao.countOf());
    }

    @Test
    public void uploadSendsTheRecordsNotYetUploadedOrOpensLoginWhenLoggedOut() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "[96,97]");
        saved(member, "2024-03-02 09:00:00", 0, "[95,97]");
        saved(member, "2024-03-03 09:00:00", 1, "[96,97]");   // already uploaded, listed first
        ListView list = openLocal();
        // The list's context is the local tab's activity, which is where the login screen is
        // started from.
        Activity local = (Activity) list.getContext();
        View upload = recode.findViewById(2131231035);

        // While logged out, tapping upload must start LoginActivity_ instead of uploading.
        MyApplication_.getInstance().logout();
        upload.performClick();
        assertEquals(LoginActivity_.class, TestSupport.classOf(shadowOf(local).getNextStartedActivity()));
        // Logging back in with the same user lets the next tap upload.
        MyApplication_.getInstance().login(user);

        upload.performClick();
        // All three rows must read uploaded and the progress dialog must be gone before the
        // database is checked.
        TestSupport.waitUntil("the uploads and the dialog closed", () -> rows(list).equals(Arrays.asList("2024-03-03 09:00:00 " + uploaded(),
                "2024-03-02 09:00:00 " + uploaded(), "2024-03-01 09:00:00 " + uploaded())) && !dialogShowing(list));
        assertEquals(1, state("2024-03-01 09:00:00"));
        assertEquals(1, state("2024-03-02 09:00:00"));

        // The cloud tab lists what reached the server: the two sent, not the one marked before.
        recode.findViewById(R.id.rb_tab1).performClick();
        // The cloud tab is opened only after the uploads finished, so its first load sees them.
        Activity clouds = TestSupport.tab(recode, "tab1");
        ListView cloud = ((PullToRefreshListView) clouds.findViewById(R.id.c_house)).getRefreshableView();
        TestSupport.waitUntil("the cloud list", () -> rows(cloud, R.id.view_cloud_time, 0).size() == 2);
        // Only the two records actually sent reach the server, newest first; the one marked
        // uploaded earlier was never sent.
        assertEquals(Arrays.asList("2024-03-02 09:00:00 ", "2024-03-01 09:00:00 "), rows(cloud, R.id.view_cloud_time, 0));
    }

    @Test
    public void aRefusedOrFailedUploadLeavesTheRecordNotUploadedAndClosesTheDialog() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "not samples");   // the server refuses it: a reply without data
        ListView list = openLocal();
        View upload = recode.findViewById(2131231035);
        List<String> notSent = Arrays.asList("2024-03-01 09:00:00 " + notUploaded());

        upload.performClick();
        // Any toast counts as the refusal; the row must stay not uploaded and the dialog closed.
        TestSupport.waitUntil("the refusal", () -> TestSupport.lastToast() != null && rows(list).equals(notSent)
                && !dialogShowing(list));
        assertEquals(0, state("2024-03-01 09:00:00"));

        server.stop();   // no connection
        upload.performClick();
        String failed = app.getString(2131624110);
        // With the server stopped the failure toast with that string id must show, the row stay
        // not uploaded and the dialog close.
        TestSupport.waitUntil("the failure", () -> failed.equals(TestSupport.lastToast()) && rows(list).equals(notSent)
                && !dialogShowing(list));
        assertEquals(0, state("2024-03-01 09:00:00"));
    }

    @Test
    public void anUploadTriedAgainAfterAFailureClosesTheDialogOnceSent() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "[96,97]");
        ListView list = openLocal();
        View upload = recode.findViewById(2131231035);
        // Binding port 0 takes a free loopback port; closing it leaves a port with no listener, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();   // no network at first
        // JumperApi reads its base URL from this system property, so the next upload aims at the
        // closed port.
        System.setProperty(JumperApi.API_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/fomobile/api/handler.do?");
        upload.performClick();
        String failed = app.getString(2131624110);
        TestSupport.waitUntil("the failure", () -> failed.equals(TestSupport.lastToast()) && !dialogShowing(list));

        // Restores the live server's URL; the retry must then succeed and still close the dialog.
        System.setProperty(JumperApi.API_URL_PROPERTY, server.apiUrl());
        upload.performClick();
        TestSupport.waitUntil("the upload and the dialog closed", () -> rows(list).equals(
                Arrays.asList("2024-03-01 09:00:00 " + uploaded())) && !dialogShowing(list));
        assertEquals(1, state("2024-03-01 09:00:00"));
    }

    @Test
    public void anUploadThatEndsBeforeTheDialogOpensStillClosesIt() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "[96,97]");
        ListView list = openLocal();
        // The upload thread runs to its end while the tap is still being handled, as on a fast network.
        BackgroundExecutor.setExecutor(task -> {
            // The executor starts each task on its own thread and joins it, so the upload finishes
            // before performClick returns, before the dialog would otherwise open.
            Thread upload = new Thread(task);
            upload.start();
            try {
                upload.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            recode.findViewById(2131231035).performClick();
        } finally {
            // Restored in finally so later tests get the default executor even if the click
            // throws.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // Even though the upload ended first, the dialog must not stay open.
        TestSupport.waitUntil("the upload and the dialog closed", () -> rows(list).equals(
                Arrays.asList("2024-03-01 09:00:00 " + uploaded())) && !dialogShowing(list));
    }

    @Test
    public void aSwipeBelowTheRowsAfterATapOnARowOpensNoRow() throws Exception {
        saved(member, "2024-03-01 09:00:00", 0, "[96,97]");
        ListView list = openLocal();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        View menu = row.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // below lies one row height past the only row's bottom, a point in the list's empty area.
        float y = row.getTop() + row.getHeight() / 2f, below = row.getBottom() + row.getHeight();
        // Guards the premise: without room below the row, the swipe would land on the row itself.
        assertTrue("the list has room below its row", below < list.getHeight());
        // A quick tap on the row (down and up 50 ms apart) comes first.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, y, 0));
        // Then the same leftward swipe as in the delete test, but across the empty area below the
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_DOWN, 250, below, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 + i * 10, MotionEvent.ACTION_MOVE, 250 - 22 * i, below, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, 30, below, 0));
        TestSupport.idle();
        // The menu's left edge staying at or past the list's width means no row was opened.
        assertTrue("no delete button shows", menu.getLeft() >= list.getWidth());
    }
}
