/*
 * Signs in a one-member account, saves three local records with their sample files, and opens each
 * chart tab from the local list or, after an upload, from the cloud list. Records A and B share a
 * day, and C falls fifteen days later in the same month. Both sources are checked against the same
 * layout, but they differ in one way: local charts plot a bucket's last record, while cloud charts
 * plot the mean of its records. saveRecord, chart, series, pick and range are reused by
 * ChartAggregationTest.
 */
package cn.com.daltalix.oxygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.util.FileUtils;

/**
 * Issue 8: the trend charts, opened by tapping a row of the local or the cloud record list (the two
 * tabs of the record screen). Three records: A and B on 2024-03-05, C on 2024-03-20.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * These are the ids of the two chart holders; chart() reads the first child of each holder as
     * a GraphicalView.
     */
    static final int PULSE = 2131230811, OXYGEN = 2131230979;
    /**
     * One day in milliseconds, used to check the spacing between points of the month and custom
     * charts.
     */
    static final long DAY = 86400000L;
    /** List rows, newest first. */
    static final int C = 0, B = 1, A = 2;

    private BackendServer server;
    private Familyinfo member;
    private RecodeActivity_ records;
    private ActivityController<RecodeLocalityActivity_> localList;
    private Activity local;

    @Before
    public void signInAndRecord() throws Exception {
        // Screens of earlier tests still hold the database helper of their own (deleted) data dir.
        OpenHelperManager.setHelper(null);
        server = TestSupport.startServer();
        member = TestSupport.signedIn("ann@example.com").usermember.get(0);
        saveRecord(member, "2024-03-05 10:20:30", List.of(97, 98, 96), List.of(70, 72, 75));
        saveRecord(member, "2024-03-05 14:00:00", List.of(95, 94), List.of(80, 81));
        saveRecord(member, "2024-03-20 09:00:00", List.of(99, 99), List.of(60, 62));
        records = Robolectric.buildActivity(RecodeActivity_.class).setup().get();
        Intent intent = shadowOf(shadowOf(records.getTabHost()).getSpecByTag("tab0")).getContentAsIntent();
        localList = Robolectric.buildActivity(RecodeLocalityActivity_.class, intent).setup();
        local = localList.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves a record as MainActivity.saveRecord does: two JSON files and a Recorders row. */
    public static Recorders saveRecord(Familyinfo who, String time, List<Integer> oxygen, List<Integer> pulse) throws Exception {
        // Files go under the app's external files dir, in jumper/oxy/json and jumper/bmp/json.
        // Each is named by the member id followed by every digit of the time, so two records of
        // one member need different times.
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + File.separator + "jumper" + File.separator;
        String name = who.mid + time.replaceAll("\\D", "") + ".json";
        String oxyPath = dir + "oxy" + File.separator + "json" + File.separator + name;
        String bmpPath = dir + "bmp" + File.separator + "json" + File.separator + name;
        FileUtils.writeFile(oxyPath, new Gson().toJson(oxygen));
        FileUtils.writeFile(bmpPath, new Gson().toJson(pulse));
        // The record stores the integer means of its samples; for example, A's pulse 70, 72 and 75
        // sums to 217 and is stored as 72.
        Recorders record = new Recorders(who.mid, who.name, time, mean(oxygen), mean(pulse), 1.5, 0, oxyPath, bmpPath);
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(Recorders.class).create(record);
        // Each getHelper is paired with a releaseHelper, so seeding leaves no extra open reference
        // behind.
        OpenHelperManager.releaseHelper();
        return record;
    }

    static Dao<Recorders, Integer> dao() throws Exception {
        Dao<Recorders, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(Recorders.class);
        OpenHelperManager.releaseHelper();   // the screens keep it open
        return dao;
    }

    private static int mean(List<Integer> values) {
        int sum = 0;
        for (int v : values) {
            sum += v;
        }
        // Integer division truncates (217 / 3 = 72), and an empty list would throw
        // ArithmeticException.
        return sum / values.size();
    }

    /** Taps a row of the local list and opens the charts it starts. */
    private ChartActivity_ openLocal(int row) {
        ListView list = local.findViewById(R.id.history_list);
        list.performItemClick(list.getChildAt(row), row, row);
        return TestSupport.next(local);
    }

    private ChartActivity_ open(boolean cloud, int row) throws Exception {
        return cloud ? openCloud(row) : openLocal(row);
    }

    /** Uploads the local records with the record screen's upload action, then taps a row of the cloud list. */
    private ChartActivity_ openCloud(int row) throws Exception {
        // Every openCloud call taps upload again, so rows saved since the last call get uploaded
        // as well.
        records.findViewById(2131231035).performClick();
        long count = dao().countOf();
        // The upload counts as done once the number of state-1 rows equals the total row count
        // taken before the wait.
        TestSupport.waitUntil("the upload", () -> {
            try {
                return dao().queryBuilder().where().eq("state", 1).countOf() == count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Activity cloud = TestSupport.tab(records, "tab1");
        ListView list = ((PullToRefreshListView) cloud.findViewById(R.id.c_house)).getRefreshableView();
        // The cloud list is ready when it shows two rows beyond the uploaded records. The pull
        // header takes position 0, which is why the tapped position is row + 1.
        TestSupport.waitUntil("the cloud list", () -> list.getCount() == count + 2);
        int position = row + 1;   // after the pull header
        list.performItemClick(list.getChildAt(position), position, position);
        return TestSupport.next(cloud);
    }

    static XYMultipleSeriesDataset chart(Activity screen, int layout) {
        ViewGroup holder = screen.findViewById(layout);
        return ((GraphicalView) holder.getChildAt(0)).getChart().getDataset();
    }

    /** Waits until the chart's first series has this many points (cloud data arrives later). */
    static XYSeries series(Activity screen, int layout, int points) {
        // waitUntil idles the main looper between checks, which lets the chart updates queued from
        // other threads land.
        TestSupport.waitUntil("the chart", () -> chart(screen, layout).getSeriesAt(0).getItemCount() == points);
        return chart(screen, layout).getSeriesAt(0);
    }

    @Test
    public void dayPlotsEachRecordOfTheDayOnePointPerSecond() throws Exception {
        // The same assertions run first on the local source and then on the cloud one. Only the
        // order of the two series differs between them.
        for (boolean cloud : new boolean[] { false, true }) {
            Activity day = TestSupport.tab(open(cloud, A), "day");
            TestSupport.waitUntil("both records", () -> chart(day, PULSE).getSeriesCount() == 2
                    && chart(day, OXYGEN).getSeriesCount() == 2);
            // The day label ends with the record's day, written without zero padding.
            assertTrue(((TextView) day.findViewById(2131230799)).getText().toString().endsWith(" 2024-3-5"));
            // A (3 samples) and B (2 samples), 3 h 39 min 30 s apart (local lists B first, cloud A); C is another day.
            int a = chart(day, PULSE).getSeriesAt(0).getItemCount() == 3 ? 0 : 1;
            XYSeries pulseA = chart(day, PULSE).getSeriesAt(a), pulseB = chart(day, PULSE).getSeriesAt(1 - a);
            XYSeries oxygenA = chart(day, OXYGEN).getSeriesAt(a);
            assertEquals(2, pulseB.getItemCount());
            assertEquals(13170000, pulseB.getX(0) - pulseA.getX(0), 0);
            assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 20, 30).getTimeInMillis(), pulseA.getX(0), 0);
            assertEquals(3, pulseA.getItemCount());
            assertEquals(3, oxygenA.getItemCount());
            XYMultipleSeriesRenderer axis = ((GraphicalView) ((ViewGroup) day.findViewById(PULSE)).getChildAt(0)).getChart().getRenderer();
            // A's first point lies 30 000 ms after the axis minimum, which is its 30 seconds past
            // the whole minute.
            assertTrue("the axis starts at the tapped record's minute",
                    axis.getXAxisMin() + 30000 == pulseA.getX(0) && pulseA.getX(0) < axis.getXAxisMax());
            // Samples are one second apart from the record's time, and pulse and oxygen share x
            // values. The y values are the raw samples, not the stored means.
            for (int i = 0; i < 3; i++) {
                assertEquals(pulseA.getX(0) + 1000 * i, pulseA.getX(i), 0);
                assertEquals(pulseA.getX(i), oxygenA.getX(i), 0);
                assertEquals(List.of(70, 72, 75).get(i), pulseA.getY(i), 0);
                assertEquals(List.of(97, 98, 96).get(i), oxygenA.getY(i), 0);
            }
        }
    }

    @Test
    public void cloudDayWithSomeFilesCachedKeepsEachRecordAtItsTime() throws Exception {
        // This first cloud day view makes the app download A's and B's sample files; the second
        // view relies on that cache.
        Activity first = TestSupport.tab(openCloud(A), "day");
        TestSupport.waitUntil("A and B downloaded", () -> chart(first, PULSE).getSeriesCount() == 2);
        // D is a fourth record on A's day, saved after the upload, so only the next openCloud
        // uploads it.
        saveRecord(member, "2024-03-05 18:00:00", List.of(93, 93, 93, 93), List.of(66, 66, 66, 66));
        localList.pause().resume();
        // A and B come from net/ and are drawn while D's files are still on their way.
        ChartActivity_ charts = openCloud(1);
        List<Runnable> background = Collections.synchronizedList(new ArrayList<>());
        // From here on, background tasks are held in the list instead of run, so the test decides
        // when each one runs and can count them.
        BackgroundExecutor.setExecutor(background::add);
        Activity day;
        try {
            day = TestSupport.tab(charts, "day");
            // Runs the first held task by hand. Anything it starts is held in the list too, and
            // exactly one task must follow, for D.
            background.remove(0).run();   // the day list request
            TestSupport.waitUntil("D's download", () -> !background.isEmpty());
            TestSupport.idle();
            assertEquals("only D is fetched", 1, background.size());
        } finally {
            // The default executor is restored in finally so that a failed assertion cannot leave
            // later tests with the holding executor.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // The held tasks go to the real executor so that D's files arrive and the third series
        // appears.
        background.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        TestSupport.waitUntil("A, B and D", () -> chart(day, PULSE).getSeriesCount() == 3);
        // D at 18:00:00, 7 h 39 min 30 s after A.
        XYMultipleSeriesDataset pulse = chart(day, PULSE);
        assertEquals(4, pulse.getSeriesAt(2).getItemCount());
        // Series 2 holds D's four samples. Its offset from series 0 matches the clock times even
        // though its files arrived last.
        assertEquals(27570000, pulse.getSeriesAt(2).getX(0) - pulse.getSeriesAt(0).getX(0), 0);
    }

    @Test
    public void cloudDayFetchesARecordsFileThatIsNotOnDisk() throws Exception {
        Activity first = TestSupport.tab(openCloud(A), "day");
        TestSupport.waitUntil("A and B downloaded", () -> chart(first, PULSE).getSeriesCount() == 2);
        // The pulse files go, the oxygen files stay.
        for (File file : new File(FileUtils.getNetFile("")).listFiles((dir, name) -> name.startsWith("pr_"))) {
            assertTrue(file.delete());
        }
        Activity day = TestSupport.tab(openCloud(A), "day");
        TestSupport.waitUntil("both records again", () -> chart(day, PULSE).getSeriesCount() == 2);
        XYMultipleSeriesDataset pulse = chart(day, PULSE);
        // Both records are drawn again with all 5 pulse samples (A's 3 plus B's 2), so the pulse
        // files were fetched even though the oxygen files were already on disk.
        assertEquals(5, pulse.getSeriesAt(0).getItemCount() + pulse.getSeriesAt(1).getItemCount());
    }

    @Test
    public void monthHasOneAveragePerDay() throws Exception {
        // Local: the day's last record (B); cloud: the mean of the day's records (A and B).
        double[][] expected = { { 80, 94 }, { 76, 95.5 } };
        for (int k = 0; k < 2; k++) {
            Activity month = TestSupport.tab(open(k == 1, A), "month");
            XYSeries pulse = series(month, PULSE, 31), oxygen = series(month, OXYGEN, 31);
            // Point i is day i + 1 of the month. Index 4 is the 5th (A and B), index 19 is the
            // 20th (C's 61), and days with no record, such as the 6th and the 31st, are 0.
            assertEquals(pulse.getX(0) + 4 * DAY, pulse.getX(4), 0);
            assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis(), pulse.getX(0), 0);
            GraphicalView view = (GraphicalView) ((ViewGroup) month.findViewById(PULSE)).getChildAt(0);
            assertEquals("the axis starts at the tapped record's day", pulse.getX(4), view.getChart().getRenderer().getXAxisMin(), 0);
            assertEquals(expected[k][0], pulse.getY(4), 0);
            assertEquals(expected[k][1], oxygen.getY(4), 0);
            assertEquals(61, pulse.getY(19), 0);
            assertEquals(0, pulse.getY(5), 0);
            assertEquals(0, oxygen.getY(30), 0);
        }
    }

    @Test
    public void yearHasOneAveragePerMonth() throws Exception {
        // March: local takes the month's last record (C); cloud the mean of A, B and C.
        double[][] expected = { { 61, 99 }, { 71, 96.7 } };
        for (int k = 0; k < 2; k++) {
            Activity year = TestSupport.tab(open(k == 1, C), "year");
            XYSeries pulse = series(year, PULSE, 12), oxygen = series(year, OXYGEN, 12);
            // Index i is month i + 1, so March is index 2 and the empty February at index 1 is 0.
            assertEquals(expected[k][0], pulse.getY(2), 0);
            assertEquals(expected[k][1], oxygen.getY(2), 0);
            assertEquals(0, pulse.getY(1), 0);
            assertTrue(pulse.getX(1) < pulse.getX(2) && pulse.getX(2) < pulse.getX(3));
            assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis(), pulse.getX(2), 0);
            GraphicalView view = (GraphicalView) ((ViewGroup) year.findViewById(PULSE)).getChildAt(0);
            assertEquals("the axis starts at the record's month", pulse.getX(2), view.getChart().getRenderer().getXAxisMin(), 0);
        }
    }

    /** Sets one of the dialog's dates through the date picker its tap opens. */
    static void pick(Dialog dialog, int view, int year, int month, int day) {
        dialog.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The tap opens a DatePickerDialog, which becomes the latest dialog. Its months are
        // zero-based, hence month - 1.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The range dialog that a custom tab shows when it resumes; confirms the given range. */
    static Dialog range(Activity custom, int[] start, int[] end) {
        // Takes whichever dialog was shown last, so this has to run right after the custom tab
        // opened or resumed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, 2131231101, start[0], start[1], start[2]);
        pick(dialog, 2131230890, end[0], end[1], end[2]);
        dialog.findViewById(R.id.chart_confirm).performClick();
        TestSupport.idle();
        return dialog;
    }

    @Test
    public void customRangeHasOneAveragePerDay() throws Exception {
        double[][] expected = { { 80, 94 }, { 76, 95.5 } };
        for (int k = 0; k < 2; k++) {
            Activity custom = TestSupport.tab(open(k == 1, A), "custom");
            // A start after its end shows a toast with the app's error string and keeps the dialog
            // open so the dates can be corrected.
            Dialog dialog = range(custom, new int[] { 2024, 3, 6 }, new int[] { 2024, 3, 4 });
            assertEquals(custom.getString(2131624052), TestSupport.lastToast());
            assertTrue("a backwards range keeps the dialog open", dialog.isShowing());
            pick(dialog, 2131231101, 2024, 3, 4);
            pick(dialog, 2131230890, 2024, 3, 6);
            dialog.findViewById(R.id.chart_confirm).performClick();
            assertFalse(dialog.isShowing());
            // A range from the 4th to the 6th gives three points one day apart. The empty 4th and
            // 6th are 0, and the 5th matches the month test's values.
            XYSeries pulse = series(custom, PULSE, 3), oxygen = series(custom, OXYGEN, 3);
            assertEquals(pulse.getX(0) + DAY, pulse.getX(1), 0);
            assertEquals(0, pulse.getY(0), 0);
            assertEquals(expected[k][0], pulse.getY(1), 0);
            assertEquals(expected[k][1], oxygen.getY(1), 0);
            assertEquals(0, oxygen.getY(2), 0);
        }
    }

    /** Where the tab indicator's slide puts it at this time of the animation. */
    private static float slid(Animation slide, long time) {
        Transformation at = new Transformation();
        // getTransformation fills the matrix for the given time, and the horizontal offset sits in
        // the MTRANS_X slot of its 3×3 values.
        slide.getTransformation(time, at);
        float[] m = new float[9];
        at.getMatrix().getValues(m);
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void radioButtonsSwitchTabsAndSlideTheIndicatorAndBackCloses() throws Exception {
        ChartActivity_ charts = openLocal(A);
        int tabWidth = charts.getWindowManager().getDefaultDisplay().getWidth() / 4;
        int[] radios = { 2131231201, R.id.custom, 2131230966, 2131230858 };
        String[] tags = { "year", "custom", "month", "day" };
        // The tab slots are day 0, month 1, year 2 and custom 3. slots[i] is where the i-th slide
        // starts and slots[i + 1] is where it ends, so each slide starts where the last one ended;
        // for example, the year tap slides from 0 to 2 tab widths.
        int[] slots = { 0, 2, 3, 1, 0 };
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) charts.findViewById(radios[i])).performClick();
            assertEquals(tags[i], charts.getTabHost().getCurrentTabTag());
            Animation slide = charts.findViewById(2131230852).getAnimation();
            // An animation has to be initialized and given a start time before it can be sampled.
            // With a start of 0, time 0 and the duration mark its two ends.
            slide.initialize(10, 10, 100, 100);
            slide.setStartTime(0);
            assertEquals(tabWidth * slots[i], slid(slide, 0), 0.5);
            assertEquals(tabWidth * slots[i + 1], slid(slide, slide.getDuration()), 0.5);
        }
        charts.findViewById(2131230944).performClick();
        assertTrue(charts.isFinishing());
    }

    @Test
    public void customRangeOverAClockChangeHasEveryDay() throws Exception {
        // The default zone is JVM-wide and later tests build calendars in it, so it is saved here
        // and restored in finally.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Madrid"));   // 2024-03-31 has 23 hours
        try {
            Activity custom = TestSupport.tab(openLocal(A), "custom");
            range(custom, new int[] { 2024, 3, 30 }, new int[] { 2024, 4, 1 });
            XYSeries pulse = series(custom, PULSE, 3);
            // Three days are plotted, and the last point must be exactly local midnight of April
            // (month 3, zero-based). Stepping a fixed 86 400 000 ms from the first point would
            // land an hour late after the 23-hour day.
            assertEquals(new GregorianCalendar(2024, 3, 1).getTimeInMillis(), pulse.getX(2), 0);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
