/*
 * Shows a year of pulse and blood-oxygen readings as two time charts, one point per month placed
 * on the first day of that month. loadCharts picks the source from the application's device
 * source. For "cloud" it draws two empty charts, then requestCloudData asks the data service for
 * the year, and ResultListener hands the returned list to setupMonthCharts, which replaces both
 * charts. Any other source goes to setupLocalCharts, which reads twelve monthly entries from the
 * local Recorders table and draws them at once. parseDateFromIntent runs first on both paths,
 * because it fills year, which the local query and the chart renderers read, and it also sets both
 * titles.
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

/**
 * The view, dataService and recorderDao fields are never assigned in this class, so they must be
 * filled before loadCharts runs; the chart methods use them without null checks.
 */
public class YearActivity extends Activity {

    RelativeLayout pulseChartLayout;
    RelativeLayout oxygenChartLayout;

    TextView pulseTitleView;
    TextView oxygenTitleView;

    /**
     * Filled by parseDateFromIntent from the date extra. year goes into the local query and the
     * titles, and year, month and day all go to createYearRenderer.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    TextView pulseHintView;
    TextView oxygenHintView;

    /**
     * Used as the series title of every dataset built here, and it stays empty.
     */
    private String chartTitle = "";

    List dataList = new ArrayList();

    private GraphicalView pulseChart;
    private XYMultipleSeriesDataset pulseDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer pulseRenderer = new XYMultipleSeriesRenderer();

    private GraphicalView oxygenChart;
    private XYMultipleSeriesDataset oxygenDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer oxygenRenderer = new XYMultipleSeriesRenderer();

    DataSerVice dataService;

    Calendar c;

    /**
     * Holds the date strings for the value list being built. Each chart pass replaces it before
     * filling it, so index j always matches the j-th value.
     */
    private ArrayList<String> timeList;

    /**
     * Filled by loadLocalRecords with one LocalAvg per month, January first, and never cleared in
     * this class.
     */
    List localAverages = new ArrayList();
    List records;
    Dao recorderDao;
    /**
     * Set by ResultListener from the server result just before setupMonthCharts reads it.
     */
    ArrayList monthRecords;

    private int[] colors;

    private PointStyle[] styles;

    /**
     * Only the exact string "cloud" takes the cloud path; every other value draws from local
     * records.
     */
    void loadCharts() {
        if (MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
            setupCloudCharts();
        } else {
            setupLocalCharts();
        }
    }

    /**
     * Draws placeholder charts first. Each dataset gets one empty TimeSeries, so the views show
     * only axes until the cloud response arrives and setupMonthCharts swaps them out. The request
     * is sent last, once both views are in the layouts.
     */
    private void setupCloudCharts() {
        parseDateFromIntent();
        int[] lineColors = new int[]{Color.parseColor("#43bfb9")};
        PointStyle[] pointStyles = new PointStyle[]{PointStyle.POINT};

        pulseRenderer = ChartUtils.createMultiSeriesRenderer(
                lineColors, pointStyles,
                20, 200, 10, 0, 0, 0, 0, 0,
                Color.parseColor("#43bfb9"), this);
        TimeSeries bmpSeries = new TimeSeries("");
        pulseDataset.addSeries(bmpSeries);
        // 0 turns off achartengine's automatic x-axis labels for this renderer.
        pulseRenderer.setXLabels(0);
        pulseChart = ChartFactory.getTimeChartView(getApplicationContext(), pulseDataset, pulseRenderer, "HH:mm:ss");
        pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        oxygenRenderer = ChartUtils.createMultiSeriesRenderer(
                new int[]{Color.parseColor("#43bfb9")}, new PointStyle[]{PointStyle.POINT},
                80, 100, 5, 0, 0, 0, 0, 0,
                Color.parseColor("#43bfb9"), this);
        TimeSeries oxySeries = new TimeSeries("");
        oxygenDataset.addSeries(oxySeries);
        oxygenRenderer.setXLabels(0);
        oxygenChart = ChartFactory.getTimeChartView(getApplicationContext(), oxygenDataset, oxygenRenderer, "HH:mm:ss");
        oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        requestCloudData();
    }

    /**
     * parseDateFromIntent has to come before loadLocalRecords because the query pattern is built
     * from year. Each chart is fully built before it replaces what its layout held.
     */
    private void setupLocalCharts() {
        c = Calendar.getInstance();
        c.setTime(new Date());

        timeList = new ArrayList();

        parseDateFromIntent();
        loadLocalRecords();
        try {
            colors = new int[dataList.size()];
            styles = new PointStyle[dataList.size()];
            List<Double> bmpData = new ArrayList();
            // Zero-filled months are kept, so a month with no records is still plotted, at 0.
            for (LocalAvg avg : (List<LocalAvg>) localAverages) {
                timeList.add(avg.addtime);
                bmpData.add(avg.average_bmp);
            }
            // Each addtime starts "yyyy-MM". For "2023-05", y is 123 and m is 4, because Date
            // counts years from 1900 and months from 0. A shorter string throws, the catch below swallows it, and the
            // chart is left undrawn.
            List<Date> dateList = new ArrayList<Date>();
            for (int j = 0; j < bmpData.size(); j++) {
                String str = timeList.get(j);
                int y = Integer.parseInt(str.substring(0, 4)) - 1900;
                int m = Integer.parseInt(str.substring(5, 7)) - 1;
                dateList.add(new Date(y, m, 1));
            }
            // The pulse chart uses the red line colour and the oxygen chart the teal one. The date
            // format for the x-axis labels is read from a string resource.
            pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(chartTitle, dateList, bmpData),
                    ChartUtils.createYearRenderer(-10, 200, 20, year, month, day, Color.parseColor("#ff6666"), this),
                    getString(2131624253));
            // Clearing the layout first stops repeated calls from stacking chart views.
            pulseChartLayout.removeAllViews();
            pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            List oxyData = new ArrayList();
            // Rebuilt so its indexes line up with oxyData instead of carrying over from the pulse
            // pass.
            timeList = new ArrayList();
            for (LocalAvg avg : (List<LocalAvg>) localAverages) {
                oxyData.add(avg.average_oxygen);
                timeList.add(avg.addtime);
            }
            List<Date> oxyDateList = new ArrayList<Date>();
            for (int j = 0; j < oxyData.size(); j++) {
                String str = timeList.get(j);
                System.out.println(timeList.get(j));
                int y = Integer.parseInt(str.substring(0, 4)) - 1900;
                int m = Integer.parseInt(str.substring(5, 7)) - 1;
                oxyDateList.add(new Date(y, m, 1));
            }
            oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(chartTitle, oxyDateList, oxyData),
                    ChartUtils.createYearRenderer(-10, 100, 10, year, month, day, Color.parseColor("#43bfb9"), this),
                    getString(2131624253));
            oxygenChartLayout.removeAllViews();
            oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LangSwitcher.applyLocale before the superclass attaches
        // it, so resource lookups in this activity use the returned context.
        super.attachBaseContext(LangSwitcher.applyLocale(base));
    }

    /**
     * Sends the member id and the year, which is the first four characters of add_time ("2023"
     * from "2023-05-14 08:30:00"). The reply goes to a new ResultListener. A missing add_time
     * extra throws NullPointerException here.
     */
    void requestCloudData() {
        dataService.getMonthRecordDetail(getIntent().getStringExtra("member_id"), getIntent().getStringExtra("add_time").substring(0, 4), new ResultListener());
    }

    // One entry per month of the year: zeros when the month has no records, otherwise the values of its last record.
    void loadLocalRecords() {
        try {
            for (int i = 1; i <= 12; i++) {
                // For year 2023 and i = 5, the LIKE pattern is "%2023-" plus padTwoDigits(5) plus
                // "%". It is matched anywhere in addTime, among rows whose family_name equals the
                // f_name extra.
                records = recorderDao.queryBuilder().where().eq("family_name", getIntent().getStringExtra("f_name")).and()
                        .like("addTime", "%" + year + "-" + CommonUtils.padTwoDigits(i) + "%").query();
                LocalAvg avg = new LocalAvg();
                if (records.size() == 0) {
                    avg.setAddtime(year + "-" + CommonUtils.padTwoDigits(i));
                    avg.setAverage_bmp(0);
                    avg.setAverage_oxygen(0);
                } else {
                    for (Recorders r : (List<Recorders>) records) {
                        // substring(0, 7) keeps "yyyy-MM", for example "2023-05" from "2023-05-14
                        // 08:30:00", which is the same form as the zero-filled entries.
                        avg.setAddtime(r.addTime.substring(0, 7));
                        avg.setAverage_bmp(r.average_bmp);
                        avg.setAverage_oxygen(r.average_oxy);
                    }
                }
                localAverages.add(avg);
            }
        } catch (SQLException e) {
            Log.d("Marlow", "获取本地数据失败", e);
        }
    }

    /**
     * Rebuilds both charts from monthRecords, one point per record, dated the first of its
     * add_time month, using the daily pulse and oxygen averages. Any failure is printed and leaves
     * the charts not yet swapped in place; this includes a null monthRecords or an add_time
     * shorter than seven characters.
     */
    void setupMonthCharts() {
        try {

            List bmpData = new ArrayList();
            timeList = new ArrayList();
            for (MonthRecorde data : (ArrayList<MonthRecorde>) monthRecords) {
                bmpData.add(data.average_day_pulse);
                timeList.add(data.add_time);
            }
            List<Date> dateList = new ArrayList<Date>();
            for (int j = 0; j < bmpData.size(); j++) {
                String str = timeList.get(j);
                int y = Integer.parseInt(str.substring(0, 4)) - 1900;
                int m = Integer.parseInt(str.substring(5, 7)) - 1;
                dateList.add(new Date(y, m, 1));
            }
            pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(chartTitle, dateList, bmpData),
                    ChartUtils.createYearRenderer(-10, 200, 20, year, month, day, Color.parseColor("#ff6666"), this),
                    getString(2131624253));
            pulseChartLayout.removeAllViews();
            pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            List oxyData = new ArrayList();
            timeList = new ArrayList();
            for (MonthRecorde data : (ArrayList<MonthRecorde>) monthRecords) {
                oxyData.add(data.average_day_oxygen);
                timeList.add(data.add_time);
            }
            List<Date> oxyDateList = new ArrayList<Date>();
            for (int j = 0; j < oxyData.size(); j++) {
                String str = timeList.get(j);
                int y = Integer.parseInt(str.substring(0, 4)) - 1900;
                int m = Integer.parseInt(str.substring(5, 7)) - 1;
                oxyDateList.add(new Date(y, m, 1));
            }
            oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createDataset(chartTitle, oxyDateList, oxyData),
                    ChartUtils.createYearRenderer(-10, 100, 10, year, month, day, Color.parseColor("#43bfb9"), this),
                    getString(2131624253));
            oxygenChartLayout.removeAllViews();
            oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // The time extra is laid out as "yyyy-MM-dd HH:mm:ss".
    void parseDateFromIntent() {
        String str;
        // The extra is chosen by the same device-source test as loadCharts.
        if (MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
            str = getIntent().getStringExtra("add_time");
        } else {
            str = getIntent().getStringExtra("f_time");
        }
        // A missing extra, or one shorter than 18 characters, throws here. second takes everything from
        // index 17 to the end.
        year = Integer.parseInt(str.substring(0, 4));
        // month and day stay 1-based here, unlike the 0-based month given to Date elsewhere.
        // "2023-05-14 08:30:00" gives month 5, day 14, hour 8, minute 30 and second 0.
        month = Integer.parseInt(str.substring(5, 7));
        day = Integer.parseInt(str.substring(8, 10));
        hour = Integer.parseInt(str.substring(11, 13));
        minute = Integer.parseInt(str.substring(14, 16));
        second = Integer.parseInt(str.substring(17));
        // Both titles show the same resource label followed by the year, for example the label
        // plus ": 2023".
        pulseTitleView.setText(getString(2131624034) + ": " + year);
        oxygenTitleView.setText(getString(2131624034) + ": " + year);
    }

    /**
     * The checks run in order, and the first match wins. A result that isResultNull accepts shows
     * a fixed toast, and msg 1 stores the data and redraws. After that, isDataNull toasts the
     * server's msgbox text and isDataEmpty posts only DismissDialogEvent. Any other result does
     * nothing.
     */
    class ResultListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            if (CommonUtils.isResultNull(result))
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
            else if (result.msg == 1) {
                // Stored unchecked; setupMonthCharts casts its elements to MonthRecorde.
                monthRecords = result.data;
                setupMonthCharts();
            } else if (CommonUtils.isDataNull(result))
                MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
            else if (CommonUtils.isDataEmpty(result))
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
        }
    }

}
