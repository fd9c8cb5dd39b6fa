/*
 * Plots a month of daily average pulse and oxygen values as two time charts placed in two
 * containers. setupCharts picks the source. When the device source is "cloud", it draws empty
 * placeholder charts and asks dataService for the month's records; MonthResponseListener stores
 * the reply and calls setupRecordCharts to redraw. Otherwise, loadLocalAverages runs one local
 * query per day and setupLocalCharts draws the results directly. Both paths first call
 * readDateFromIntent, which parses the date fields from an intent extra and sets both titles. The
 * views, dataService and recorderDao are assigned by MonthActivity_ before setupCharts runs.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import event.DismissDialogEvent;
import event.ToastEvent;

import com.android.volley.Response;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.LocalAvg;
import cn.com.daltalix.oxygen.entity.MonthRecorde;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.ChartUtils;
import cn.com.daltalix.oxygen.util.CommonUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MonthActivity extends Activity {
    /**
     * Chart hosts: each redraw adds its chart view to these containers, and the record and local
     * paths remove the old views first.
     */
    RelativeLayout pulseContainer;
    RelativeLayout oxygenContainer;
    TextView titleView;
    TextView subtitleView;
    TextView leftLabel;
    TextView rightLabel;

    /**
     * Parsed by readDateFromIntent. month keeps the 1-based number from the string, and year is
     * the full four-digit value.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    Calendar calendar;

    /**
     * Date strings whose first ten characters follow the yyyy-MM-dd layout. Entry i is the label
     * for value i in whichever values list was built alongside it.
     */
    private ArrayList dateLabels;

    List pointList = new ArrayList();

    private int[] seriesColors;
    private PointStyle[] pointStyles;

    private String chartTitle = "";

    /**
     * setupEmptyCharts adds one empty series to this dataset; the record and local paths build
     * fresh datasets through ChartUtils.createDataset.
     */
    private XYMultipleSeriesDataset pulseDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer pulseRenderer = new XYMultipleSeriesRenderer();

    private XYMultipleSeriesDataset oxygenDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer oxygenRenderer = new XYMultipleSeriesRenderer();

    private GraphicalView pulseChart;
    private GraphicalView oxygenChart;

    /**
     * Raw list of MonthRecorde taken from a successful server reply. It is only read by
     * setupRecordCharts.
     */
    ArrayList monthRecords;

    /**
     * loadLocalAverages appends to this list without clearing it, one entry per day in order from
     * day 1.
     */
    List<LocalAvg> dailyAverages = new ArrayList<LocalAvg>();
    Dao recorderDao;
    /**
     * Holds only the most recent day's query result inside loadLocalAverages.
     */
    List dayRecords;

    DataSerVice dataService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LangSwitcher.applyLocale. The getString calls in this
        // activity resolve their resources against the context that call returns.
        super.attachBaseContext(LangSwitcher.applyLocale(newBase));
    }

    // Shows empty charts, then requests the month's records
    private void setupEmptyCharts() {
        // Only reached on the cloud path, so the date comes from the "add_time" extra. The titles
        // are set before any chart is drawn.
        readDateFromIntent();


        int[] colors = {Color.parseColor("#43bfb9")};
        PointStyle[] styles = new PointStyle[1];
        styles[0] = PointStyle.POINT;

        pulseRenderer = ChartUtils.createMultiSeriesRenderer(
                colors,
                styles,
                20,
                200,
                10,
                0,0,0,0,0,
                Color.parseColor("#43bfb9"),
                this);
        // An empty series lets the placeholder chart render before any data arrives.
        pulseDataset.addSeries(new TimeSeries(""));

        // Asks the renderer for no automatic X-axis labels on the placeholder chart.
        pulseRenderer.setXLabels(0);
        pulseChart = ChartFactory.getTimeChartView(getApplicationContext(),
                pulseDataset,
                pulseRenderer,
                "HH:mm:ss");

        // No removeAllViews here. setupRecordCharts clears this container later, which drops the
        // placeholder.
        this.pulseContainer.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        oxygenRenderer = ChartUtils.createMultiSeriesRenderer(
                new int[]{Color.parseColor("#43bfb9")},
                new PointStyle[]{PointStyle.POINT},
                80,
                100,
                5,
                0,0,0,0,0,
                Color.parseColor("#43bfb9"),
                this);
        // The oxygen placeholder mirrors the pulse one and differs only in the range arguments
        // given to ChartUtils (80, 100, 5 rather than 20, 200, 10).
        oxygenDataset.addSeries(new TimeSeries(""));
        oxygenRenderer.setXLabels(0);
        oxygenChart = ChartFactory.getTimeChartView(getApplicationContext(),
                oxygenDataset,
                oxygenRenderer,
                "HH:mm:ss");

        this.oxygenContainer.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sent only after both placeholders are in place, so a reply always finds a chart to
        // replace.
        requestMonthData();
    }

    private void setupLocalCharts() {
        // calendar is set to the current moment. The charts below take their reference date from
        // year, month and day instead.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        dateLabels = new ArrayList();
        // Only reached when the source is not "cloud", so the date comes from the "f_time" extra.
        // This call sits outside the try block, so a malformed date is not caught here.
        readDateFromIntent();
        // Needs the year and month that readDateFromIntent has just set.
        loadLocalAverages();

        try {
            List<Double> pulseValues = new ArrayList();

            seriesColors = new int[pointList.size()];

            pointStyles = new PointStyle[pointList.size()];

            List pulseDates = new ArrayList();
            for (LocalAvg item :
                    dailyAverages) {
                dateLabels.add(item.addtime);
                pulseValues.add(Double.valueOf(item.average_bmp));
            }

            // dateLabels and pulseValues are filled in the same loop, so index i pairs a day with its
            // value. In each label, characters 0-3 are the year, 5-6 the month and 8-9 the day.
            // Date counts years from 1900 and months from 0, hence the two subtractions.
            for (int i = 0; i < pulseValues.size(); i++) {
                String date = (String)dateLabels.get(i);
                Date pointDate = new Date(Integer.parseInt(date.substring(0, 4)) - 1900,
                        Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10)));

                pulseDates.add(pointDate);
            }

            // The ten-day renderer receives year - 1900 to match Date's year counting, plus the
            // parsed month and day, and labels the x axis as "MM-dd". Pulse is drawn in red.
            pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(this.chartTitle, pulseDates, pulseValues),
                    ChartUtils.createTenDayRenderer(
                            -10,
                            200,
                            20,
                            year - 1900,
                            month,
                            day,
                            Color.parseColor("#ff6666"),
                            this),
                    "MM-dd");

            // Clearing the container first keeps exactly one pulse chart in it after a redraw.
            this.pulseContainer.removeAllViews();
            this.pulseContainer.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            List oxygenValues = new ArrayList();
            for (LocalAvg item :
                    dailyAverages) {
                oxygenValues.add(Double.valueOf(item.average_oxygen));
            }

            List oxygenDates = new ArrayList();
            // Reuses dateLabels from the pulse pass. oxygenValues has one entry per dailyAverages item, so
            // the indexes line up.
            for (int i = 0; i < oxygenValues.size(); i++) {
                String date = (String)dateLabels.get(i);
                Date pointDate = new Date(Integer.parseInt(date.substring(0, 4)) - 1900,
                        Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10)));

                oxygenDates.add(pointDate);
            }

            // Same build as the pulse chart, but with the 100 and 10 range arguments and the teal
            // color.
            oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(this.chartTitle, oxygenDates, oxygenValues),
                    ChartUtils.createTenDayRenderer(
                            -10,
                            100,
                            10,
                            year - 1900,
                            month,
                            day,
                            Color.parseColor("#43bfb9"),
                            this),
                    "MM-dd");
            this.oxygenContainer.removeAllViews();
            this.oxygenContainer.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception ex){
            // Any failure inside the try block, such as a label shorter than ten characters or
            // non-numeric date parts, is printed. The charts then stay as they were before the
            // call.
            ex.printStackTrace();
        }
    }

    /**
     * Redraws both charts from monthRecords, using each record's add_time as its x position. It
     * runs only after MonthResponseListener has stored a successful reply.
     */
    void setupRecordCharts() {
        try {
            List<Double> pulseValues = new ArrayList();
            this.dateLabels = new ArrayList();
            // If monthRecords is null, size() throws here and the catch at the end swallows it, so
            // neither chart changes.
            if (this.monthRecords.size() > 0) {
                for (MonthRecorde record : (ArrayList<MonthRecorde>) this.monthRecords) {
                    pulseValues.add(Double.valueOf(record.average_day_pulse));
                    // Values and labels are added in the same iteration, so the pairing by index
                    // holds for the oxygen pass too.
                    this.dateLabels.add(record.add_time);
                }
            }
            List pulseDates = new ArrayList();
            for (int i = 0; i < pulseValues.size(); i++) {
                String date = (String)this.dateLabels.get(i);
                Date pointDate = new Date(Integer.parseInt(date.substring(0, 4)) - 1900,
                        Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10)));

                pulseDates.add(pointDate);
            }

            this.pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(this.chartTitle, pulseDates, pulseValues),
                    ChartUtils.createTenDayRenderer(
                            -10,
                            200,
                            20,
                            this.year - 1900,
                            this.month,
                            this.day,
                            Color.parseColor("#ff6666"),
                            this),
                    "MM-dd");

            this.pulseContainer.removeAllViews();
            this.pulseContainer.addView(this.pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The oxygen pass reads the same records in the same order, so dateLabels.get(i) is
            // still the date for oxygen value i.
            List oxygenValues = new ArrayList();
            if (this.monthRecords.size() > 0) {
                for (MonthRecorde record : (ArrayList<MonthRecorde>) this.monthRecords) {
                    oxygenValues.add(Double.valueOf(record.average_day_oxygen));
                }
            }
            List oxygenDates = new ArrayList();
            for (int i = 0; i < oxygenValues.size(); i++) {
                String date = (String)this.dateLabels.get(i);
                Date pointDate = new Date(Integer.parseInt(date.substring(0, 4)) - 1900,
                        Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10)));

                oxygenDates.add(pointDate);
            }

            this.oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(this.chartTitle, oxygenDates, oxygenValues),
                    ChartUtils.createTenDayRenderer(
                            -10,
                            100,
                            10,
                            this.year - 1900,
                            this.month,
                            this.day,
                            Color.parseColor("#43bfb9"),
                            this),
                    "MM-dd");
            this.oxygenContainer.removeAllViews();
            this.oxygenContainer.addView(this.oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    void setupCharts() {
        // The source must equal "cloud" exactly. Any other value takes the local path.
        if(MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
            setupEmptyCharts();
        }
        else {
            setupLocalCharts();
        }
    }

    void requestMonthData() {
        // Sends the "member_id" extra and the first seven characters of "add_time", which are the
        // year-month prefix. An "add_time" shorter than seven characters throws here.
        this.dataService.getMonthRecord(getIntent().getStringExtra("member_id"),
                getIntent().getStringExtra("add_time").substring(0,7),
                new MonthResponseListener());
    }

    // One average per day of the month, zero for days without records
    void loadLocalAverages() {
        try {
            // The month key is built the same way as the per-day LIKE patterns below, so the day
            // count matches the month being queried.
            int count = CommonUtils.getDaysInMonth(year+"-"+CommonUtils.padTwoDigits(month));
            for (int i = 1; i <= count; i++) {
                // One query per day, so a 31-day month runs 31 queries. It matches records whose
                // addTime contains year-MM-dd and whose family_name equals the "f_name" extra.
                dayRecords = recorderDao.queryBuilder().where().like("addTime", "%" + year + "-" + CommonUtils.padTwoDigits(month) + "-" + CommonUtils.padTwoDigits(i) + "%").and().eq("family_name", getIntent().getStringExtra("f_name")).query();

                LocalAvg model = new LocalAvg();
                if (dayRecords.size() == 0) {
                    // Days without records still get a label and zero values, so the chart keeps
                    // one point for every day of the month.
                    model.setAddtime(year+"-"+CommonUtils.padTwoDigits(month)+"-"+CommonUtils.padTwoDigits(i));
                    model.setAverage_bmp(0.0);
                    model.setAverage_oxygen(0.0);
                } else {
                    for (Recorders recorder :
                            (List<Recorders>) dayRecords) {
                        // Each matching record overwrites the model, so when a day has several
                        // records, the last one returned supplies the values. The first ten
                        // characters of addTime give the yyyy-MM-dd label.
                        model.setAddtime(recorder.addTime.substring(0, 10));
                        model.setAverage_bmp(recorder.average_bmp);
                        model.setAverage_oxygen(recorder.average_oxy);
                    }
                }

                dailyAverages.add(model);
            }
        } catch (SQLException ex) {
            // A failed query ends the loop. The days already added stay in dailyAverages, and the
            // chart shows only those.
            Log.d("Casey", "获取本地数据失败", ex);
        }
    }

    void readDateFromIntent() {
        String date;
        // The extra read must match the path setupCharts takes: "add_time" for cloud and "f_time"
        // otherwise.
        if(MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
            date = getIntent().getStringExtra("add_time");
        } else {
            date = getIntent().getStringExtra("f_time");
        }

        // The parse expects the layout yyyy-MM-dd HH:mm:ss. A shorter string throws
        // StringIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
        // neither is caught in this method.
        this.year = Integer.parseInt(date.substring(0, 4));
        this.month = Integer.parseInt(date.substring(5, 7));
        this.day = Integer.parseInt(date.substring(8, 10));
        this.hour = Integer.parseInt(date.substring(11, 13));
        this.minute = Integer.parseInt(date.substring(14, 16));
        // Seconds are parsed from position 17 to the end, so any trailing text after the seconds
        // makes parseInt throw.
        this.second = Integer.parseInt(date.substring(17));

        // The month is written without padding, so month 3 shows as "-3". Both title views receive
        // the same text.
        this.titleView.setText(getString(2131624034) + ": " + this.year + "-" + this.month);
        this.subtitleView.setText(getString(2131624034) + ": " + this.year + "-" + this.month);
    }

    /**
     * Handles the reply to requestMonthData. The branches are checked in order and the first match
     * wins; a reply that matches none of them does nothing.
     */
    class MonthResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            if (CommonUtils.isResultNull(result)) {
                // A null result shows a fixed string resource as a toast through the application
                // event bus.
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
            } else if (result.msg == 1) {
                monthRecords = (ArrayList)result.data;
                setupRecordCharts();
            } else if (CommonUtils.isDataNull(result)) {
                // Shows the server's own msgbox text as the toast.
                MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
            } else if (CommonUtils.isDataEmpty(result)) {
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());

            }
        }
    }
}
