/*
 * Saves seven local records for a signed-in account with two members, then taps rows of the local
 * list and reads the day, month, year and custom chart tabs. Five records belong to the first
 * member and sit on the month and day edges of a 29-day February; the other two belong to the
 * second member and fall inside that month. Each assertion shows which bucket a record falls in
 * and which record of a bucket is plotted, and that the second member's records never appear.
 */
package cn.com.daltalix.oxygen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.child.CustomActivity_;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.UserInfo;

/**
 * Issue 8: how the local chart tabs bucket the records of the tapped record's member (by name):
 * one point per day or month, the bucket's last record, zeros where there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartAggregationTest {

    private BackendServer server;
    private ListView list;

    @Before
    public void records() throws Exception {
        // Drops the helper left over from other tests so that the saves below use this test's
        // database.
        OpenHelperManager.setHelper(null);
        server = TestSupport.startServer();
        UserInfo user = TestSupport.signedIn("ann@example.com", "Bob");
        Familyinfo ann = user.usermember.get(0), bob = user.usermember.get(1);
        ChartsTest.saveRecord(ann, "2024-01-31 23:59:59", List.of(90), List.of(100));
        ChartsTest.saveRecord(ann, "2024-02-01 00:00:00", List.of(91), List.of(61));
        ChartsTest.saveRecord(ann, "2024-02-29 08:00:00", List.of(92), List.of(62));
        ChartsTest.saveRecord(ann, "2024-02-29 20:00:00", List.of(93), List.of(63));
        ChartsTest.saveRecord(ann, "2024-03-01 00:00:00", List.of(94), List.of(64));
        ChartsTest.saveRecord(bob, "2024-02-10 12:00:00", List.of(95), List.of(65));
        ChartsTest.saveRecord(bob, "2024-02-29 21:00:00", List.of(96), List.of(66));
        RecodeActivity_ records = Robolectric.buildActivity(RecodeActivity_.class).setup().get();
        // Keeps the local tab's list, because each tap in open starts the chart screen from that
        // tab's activity.
        list = TestSupport.<Activity>tab(records, "tab0").findViewById(R.id.history_list);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps one of Ann's rows (newest first: Mar 1, Feb 29 20:00, Feb 29 08:00, Feb 1, Jan 31). */
    private ChartActivity_ open(int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        return TestSupport.next((Activity) list.getContext());
    }

    private static double[] values(XYSeries series) {
        double[] y = new double[series.getItemCount()];
        for (int i = 0; i < y.length; i++) {
            y[i] = series.getY(i);
        }
        return y;
    }

    @Test
    public void dayMonthAndYearKeepToTheMemberAndTakeEachBucketsLastRecord() {
        // Row 1 is the first member's evening record on the 29th. The second member's later record
        // that day must not add a third series to the day chart.
        ChartActivity_ charts = open(1);
        assertEquals(2, ChartsTest.chart(TestSupport.tab(charts, "day"), ChartsTest.PULSE).getSeriesCount());
        double[] month = new double[29];   // February 2024 has 29 days
        // Day 1 shows 61, from the record at midnight. Day 29 shows 63, because the evening record
        // wins over the morning 62 and the second member's 66 is ignored. Every other day is 0.
        month[0] = 61;
        month[28] = 63;
        XYSeries days = ChartsTest.series(TestSupport.tab(charts, "month"), ChartsTest.PULSE, 29);
        assertArrayEquals(month, values(days), 0);
        // Points are whole days apart: point 28 lies 28 × 86 400 000 ms after point 0.
        assertEquals(days.getX(0) + 28 * ChartsTest.DAY, days.getX(28), 0);
        Activity year = TestSupport.tab(charts, "year");
        // The record one second before midnight stays in January (100). February keeps its last
        // record (63), March has 64, and the other months are 0.
        assertArrayEquals(new double[] { 100, 63, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                values(ChartsTest.series(year, ChartsTest.PULSE, 12)), 0);
        assertEquals(93, ChartsTest.series(year, ChartsTest.OXYGEN, 12).getY(1), 0);
    }

    @Test
    public void customRangeIncludesBothEndDaysAndANewRangeReplacesTheLast() {
        Intent intent = shadowOf(shadowOf(open(0).getTabHost()).getSpecByTag("custom")).getContentAsIntent();
        ActivityController<CustomActivity_> custom = Robolectric.buildActivity(CustomActivity_.class, intent).setup();
        // From the last day of January to the first of March inclusive is 1 + 29 + 1 = 31 days.
        // Index 1 is therefore February's first day, and index 29 is its last.
        ChartsTest.range(custom.get(), new int[] { 2024, 1, 31 }, new int[] { 2024, 3, 1 });
        XYSeries days = ChartsTest.series(custom.get(), ChartsTest.PULSE, 31);
        assertEquals(100, days.getY(0), 0);
        assertEquals(61, days.getY(1), 0);
        assertEquals(63, days.getY(29), 0);
        assertEquals(64, days.getY(30), 0);
        // The tab shown again asks again; one day is no range.
        custom.pause().resume();
        // With the same day as start and end, confirming leaves the dialog open for another date.
        Dialog again = ChartsTest.range(custom.get(), new int[] { 2024, 2, 29 }, new int[] { 2024, 2, 29 });
        assertTrue(again.isShowing());
        // Moving the start one day earlier makes a two-day range. The series is rebuilt with two
        // points, with the empty first day at 0, and does not keep the earlier 31.
        ChartsTest.pick(again, 2131231101, 2024, 2, 28);
        again.findViewById(R.id.chart_confirm).performClick();
        XYSeries two = ChartsTest.series(custom.get(), ChartsTest.PULSE, 2);
        assertEquals(0, two.getY(0), 0);
        assertEquals(63, two.getY(1), 0);
        assertFalse(again.isShowing());
    }
}
