/*
 * Shows one day of pulse and blood-oxygen readings as two time charts, one per layout. The
 * application's device source picks the path. For "cloud", the day's record list is requested from
 * the data service and each record's pulse and oxygen files are downloaded or reused from disk,
 * and the charts are redrawn from cloudRecords. Otherwise the local database is searched for
 * records matching the intent's family name and date, and their files are read into
 * matchedRecords. Each file holds a JSON integer list, drawn one point per second from the
 * record's start time. parseStartTime fills the year-to-second fields and title views that every
 * drawing step reads.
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
import event.NetworkErrorEvent;
import event.TimeoutEvent;
import event.ToastEvent;

import com.google.gson.Gson;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.ChartUtils;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.FileUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.io.File;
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

public class DayActivity extends Activity {
    private GraphicalView pulseChart;
    private GraphicalView oxygenChart;
    private String chartTitle = "";
    /**
     * Scratch holder for the most recently parsed JSON list; each loop overwrites it before
     * copying the reference into its own list.
     */
    private ArrayList currentValues;
    /**
     * Start-time strings, index-aligned with the value lists built in the same method, so entry i
     * gives the first timestamp of series i.
     */
    private ArrayList addTimes;
    /**
     * Filled by parseStartTime from the intent's start time; the renderers receive year - 1900 and
     * month - 1, in the same Date-style form used for the sample times.
     */
    int day;
    int month;
    int year;
    int hour;
    int minute;
    int second;
    /**
     * Local records that passed the name and date filter in loadLocalRecords, newest id first.
     */
    List matchedRecords = new ArrayList();
    private XYMultipleSeriesDataset pulseDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer pulseRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset oxygenDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer oxygenRenderer = new XYMultipleSeriesRenderer();
    RelativeLayout pulseChartLayout;
    RelativeLayout oxygenChartLayout;
    TextView pulseTitleView;
    TextView oxygenTitleView;
    TextView pulseHintView;
    TextView oxygenHintView;
    Calendar calendar;
    DataSerVice dataService;
    List queriedRecords;
    /**
     * Record list from the last successful cloud response, assigned in ResultListener before any
     * file is fetched.
     */
    List cloudRecords;
    Dao recorderDao;
    /**
     * Both arrays are sized to the record count, one slot per series, and are passed to the
     * renderer without being filled in.
     */
    private int[] seriesColors;
    private PointStyle[] pointStyles;

    /**
     * Cloud-mode setup: adds an empty single-series chart to each layout so the screen has a chart
     * before data arrives, then resets the start time and starts the request. showCloudCharts
     * later removes these views and adds full charts.
     */
    private void initCharts() {
        pulseRenderer = ChartUtils.createMultiSeriesRenderer(new int[] { Color.parseColor("#43bfb9") }, new PointStyle[] { PointStyle.POINT }, 20, 200, 10, 0, 0, 0, 0, 0, Color.parseColor("#43bfb9"), this);
        TimeSeries pulseSeries = new TimeSeries("");
        pulseDataset.addSeries(pulseSeries);
        // Zero X labels on this placeholder chart.
        this.pulseRenderer.setXLabels(0);
        pulseChart = ChartFactory.getTimeChartView(getApplicationContext(), pulseDataset, pulseRenderer, "HH:mm:ss");
        // The chart fills its layout in both directions.
        pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        oxygenRenderer = ChartUtils.createMultiSeriesRenderer(new int[] { Color.parseColor("#43bfb9") }, new PointStyle[] { PointStyle.POINT }, 80, 100, 5, 0, 0, 0, 0, 0, Color.parseColor("#43bfb9"), this);
        TimeSeries oxygenSeries = new TimeSeries("");
        oxygenDataset.addSeries(oxygenSeries);
        oxygenRenderer.setXLabels(0);
        oxygenChart = ChartFactory.getTimeChartView(getApplicationContext(), oxygenDataset, oxygenRenderer, "HH:mm:ss");
        oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Resets the calendar and addTimes, and parseStartTime must run before the request so the
        // date fields and titles exist when showCloudCharts builds renderers.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        addTimes = new ArrayList();
        parseStartTime();
        requestCloudRecords();
    }

    /**
     * Local-mode drawing. It loads the matching records, reads each record's pulse file, builds
     * one second-spaced timestamp array per record, draws the pulse chart, then repeats for the
     * oxygen files. Each chart replaces whatever its layout held before.
     */
    private void showLocalCharts() {
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        addTimes = new ArrayList();
        parseStartTime();
        // Appends to matchedRecords; the arrays below take their size from the result.
        loadLocalRecords();

        try {
            seriesColors = new int[matchedRecords.size()];
            pointStyles = new PointStyle[matchedRecords.size()];
            List localValuesLists = new ArrayList();
            if (matchedRecords.size() > 0) {
                // Series order follows matchedRecords, and addTimes gets the same record's start
                // time in step, keeping index i paired across both lists.
                for (Recorders record : (List<Recorders>) matchedRecords) {
                    String serialized = FileUtils.readFile(record.bmpFilePath);
                    Gson parser = new Gson();
                    currentValues = (ArrayList) parser.fromJson(serialized, new TypeToken<ArrayList<Integer>>() {}
                            .getType());
                    addTimes.add(record.addTime);
                    localValuesLists.add(currentValues);
                }
            }

            // one sample per second, counted from the record's start time
            List localTimeLists = new ArrayList();
            for (int i = 0; i < localValuesLists.size(); i++) {
                Date[] dates = new Date[((ArrayList) localValuesLists.get(i)).size()];
                String addTime = (String) addTimes.get(i);
                for (int j = 0; j < ((ArrayList) localValuesLists.get(i)).size(); j++) {
                    // addTime is read at fixed offsets: year 0-4, month 5-7, day 8-10, hour 11-13,
                    // minute 14-16, seconds from 17 to the end. Date counts years from 1900 and
                    // months from 0. Seconds past 59 roll over into later minutes, e.g. start
                    // second 58 with j = 3 gives 61, one second into the next minute.
                    dates[j] = new Date(
                            Integer.parseInt(addTime.substring(0, 4)) - 1900,
                            Integer.parseInt(addTime.substring(5, 7)) - 1,
                            Integer.parseInt(addTime.substring(8, 10)),
                            Integer.parseInt(addTime.substring(11, 13)),
                            Integer.parseInt(addTime.substring(14, 16)),
                            Integer.parseInt(addTime.substring(17)) + j);
                }
                localTimeLists.add(dates);
            }

            // The renderer takes the start date and time from parseStartTime, not from each
            // record, while each series uses its own record's start time.
            pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createTimeSeriesDataset(chartTitle, localTimeLists,
                            localValuesLists),
                    ChartUtils.createMultiSeriesRenderer(seriesColors, pointStyles, 20, 200, 10,
                            year - 1900, month - 1, day, hour, minute, Color.parseColor("#ff6666"), this),
                    "HH:mm:ss");
            // Clears the previous chart view so only the new one stays in the layout.
            pulseChartLayout.removeAllViews();
            pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            List localOxygenSeries = new ArrayList();
            if (matchedRecords.size() > 0) {
                for (Recorders record : (List<Recorders>) matchedRecords) {
                    String serialized = FileUtils.readFile(record.oxyFilePath);
                    Gson parser = new Gson();
                    currentValues = (ArrayList) parser.fromJson(serialized, new TypeToken<ArrayList<Integer>>() {}
                            .getType());
                    localOxygenSeries.add(currentValues);
                }
            }

            List localOxygenTimeLists = new ArrayList();
            // Timestamps are sized from the pulse list of the same record, so oxygen series i gets
            // as many times as pulse series i has values.
            for (int i = 0; i < localValuesLists.size(); i++) {
                String addTime = (String) addTimes.get(i);
                Date[] dates = new Date[((ArrayList) localValuesLists.get(i)).size()];
                for (int j = 0; j < ((ArrayList) localValuesLists.get(i)).size(); j++) {
                    dates[j] = new Date(
                            Integer.parseInt(addTime.substring(0, 4)) - 1900,
                            Integer.parseInt(addTime.substring(5, 7)) - 1,
                            Integer.parseInt(addTime.substring(8, 10)),
                            Integer.parseInt(addTime.substring(11, 13)),
                            Integer.parseInt(addTime.substring(14, 16)),
                            Integer.parseInt(addTime.substring(17)) + j);
                }
                localOxygenTimeLists.add(dates);
            }

            oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createTimeSeriesDataset(chartTitle, localOxygenTimeLists,
                            localOxygenSeries),
                    ChartUtils.createMultiSeriesRenderer(seriesColors, pointStyles, 80, 100, 5, year - 1900,
                            month - 1, day, hour, minute, Color.parseColor("#43bfb9"), this),
                    "HH:mm:ss");
            oxygenChartLayout.removeAllViews();
            oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context in the saved language's locale before the activity loads any
        // resources.
        super.attachBaseContext(LangSwitcher.applyLocale(context));
    }

    /**
     * Entry point after the views are bound: "cloud" takes the request-and-download path, any
     * other source takes the local database path.
     */
    void refreshCharts() {
        if (MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
            initCharts();
        } else {
            showLocalCharts();
        }
    }

    /**
     * Same steps as showLocalCharts, but file paths come from the PreferenceUtils keys
     * "<add_time>.bmp" (pulse) and "<add_time>.oxy" (oxygen). ResultListener calls it once per
     * record, and each call redraws all of cloudRecords.
     */
    void showCloudCharts() {
        try {
            // Rebuilt on every call so its indices line up with the current cloudRecords; each
            // call redraws every record, not just the newest one.
            addTimes = new ArrayList();
            seriesColors = new int[cloudRecords.size()];
            pointStyles = new PointStyle[cloudRecords.size()];
            List cloudValuesLists = new ArrayList();
            if (cloudRecords.size() > 0) {
                for (CloudRecorderInfo record : (List<CloudRecorderInfo>) cloudRecords) {
                    // The path comes from the preference stored under the record's add_time plus
                    // ".bmp". That key is written either in ResultListener (file already on disk)
                    // or in cacheCloudRecord (after download).
                    String serialized = FileUtils.readFile(
                            PreferenceUtils.getString(getApplicationContext(), record.add_time + ".bmp"));
                    Gson parser = new Gson();
                    currentValues = (ArrayList) parser.fromJson(serialized, new TypeToken<ArrayList<Integer>>() {}
                            .getType());
                    addTimes.add(record.add_time);
                    cloudValuesLists.add(currentValues);
                }
            }

            List cloudTimeLists = new ArrayList();
            for (int i = 0; i < cloudValuesLists.size(); i++) {
                Date[] dates = new Date[((ArrayList) cloudValuesLists.get(i)).size()];
                String addTime = (String) addTimes.get(i);
                for (int j = 0; j < ((ArrayList) cloudValuesLists.get(i)).size(); j++) {
                    dates[j] = new Date(
                            Integer.parseInt(addTime.substring(0, 4)) - 1900,
                            Integer.parseInt(addTime.substring(5, 7)) - 1,
                            Integer.parseInt(addTime.substring(8, 10)),
                            Integer.parseInt(addTime.substring(11, 13)),
                            Integer.parseInt(addTime.substring(14, 16)),
                            Integer.parseInt(addTime.substring(17)) + j);
                }
                cloudTimeLists.add(dates);
            }

            // Pulse and oxygen charts use the same renderer range values here as in local mode, so
            // both modes look alike.
            pulseChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createTimeSeriesDataset(chartTitle, cloudTimeLists,
                            cloudValuesLists),
                    ChartUtils.createMultiSeriesRenderer(seriesColors, pointStyles, 20, 200, 10, year - 1900,
                            month - 1, day, hour, minute, Color.parseColor("#ff6666"), this),
                    "HH:mm:ss");
            pulseChartLayout.removeAllViews();
            pulseChartLayout.addView(pulseChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            List cloudOxygenLists = new ArrayList();
            if (cloudRecords.size() > 0) {
                for (CloudRecorderInfo record : (List<CloudRecorderInfo>) cloudRecords) {
                    String serialized = FileUtils.readFile(
                            PreferenceUtils.getString(getApplicationContext(), record.add_time + ".oxy"));
                    Gson parser = new Gson();
                    currentValues = (ArrayList) parser.fromJson(serialized, new TypeToken<ArrayList<Integer>>() {}
                            .getType());
                    cloudOxygenLists.add(currentValues);
                }
            }

            List cloudOxygenTimeLists = new ArrayList();
            // As in local mode, oxygen timestamp counts follow the pulse list lengths.
            for (int i = 0; i < cloudValuesLists.size(); i++) {
                String addTime = (String) addTimes.get(i);
                Date[] dates = new Date[((ArrayList) cloudValuesLists.get(i)).size()];
                for (int j = 0; j < ((ArrayList) cloudValuesLists.get(i)).size(); j++) {
                    dates[j] = new Date(
                            Integer.parseInt(addTime.substring(0, 4)) - 1900,
                            Integer.parseInt(addTime.substring(5, 7)) - 1,
                            Integer.parseInt(addTime.substring(8, 10)),
                            Integer.parseInt(addTime.substring(11, 13)),
                            Integer.parseInt(addTime.substring(14, 16)),
                            Integer.parseInt(addTime.substring(17)) + j);
                }
                cloudOxygenTimeLists.add(dates);
            }

            oxygenChart = ChartFactory.getTimeChartView(this,
                    ChartUtils.createTimeSeriesDataset(chartTitle, cloudOxygenTimeLists,
                            cloudOxygenLists),
                    ChartUtils.createMultiSeriesRenderer(seriesColors, pointStyles, 80, 100, 5, year - 1900,
                            month - 1, day, hour, minute, Color.parseColor("#43bfb9"), this),
                    "HH:mm:ss");
            oxygenChartLayout.removeAllViews();
            oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads both files for one record through FileUtils.cacheImage, stores the returned paths
     * under the keys showCloudCharts reads (pulse under ".bmp", oxygen under ".oxy"), then
     * redraws. The keys must match those in showCloudCharts and ResultListener, or the file read
     * there has no path.
     */
    void cacheCloudRecord(String oxygenFileName, String oxygenFileUrl, String addTime,
            String pulseFileName, String pulseFileUrl) {
        String oxygenPath = FileUtils.cacheImage(getApplicationContext(), oxygenFileName, oxygenFileUrl);
        String pulsePath = FileUtils.cacheImage(getApplicationContext(), pulseFileName, pulseFileUrl);
        PreferenceUtils.putString(getApplicationContext(), addTime + ".bmp", pulsePath);
        PreferenceUtils.putString(getApplicationContext(), addTime + ".oxy", oxygenPath);
        showCloudCharts();
    }

    /**
     * Sends the intent's member_id and the first ten characters of add_time, the year-month-day
     * part under the offsets parseStartTime uses. The answer goes to ResultListener; failures go
     * to ErrorListener.
     */
    void requestCloudRecords() {
        dataService.getCloudRecorderInfo(
                getIntent().getStringExtra("member_id"),
                getIntent().getStringExtra("add_time").substring(0, 10),
                new ResultListener(), new ErrorListener());
    }

    /**
     * True only when the file exists and is non-empty, so a zero-length leftover counts as missing
     * and is downloaded again.
     */
    boolean isFileCached(String fileName) {
        File cachedFile = new File(FileUtils.getNetFile(fileName));
        return cachedFile.exists() && cachedFile.length() > 0L;
    }

    /**
     * Reads every record, highest id first, and keeps those whose family_name equals the intent's
     * "f_name" and whose CommonUtils.getDateOnly value equals that of "f_time". On an SQLException
     * it only logs, leaving matchedRecords unchanged.
     */
    void loadLocalRecords() {
        try {
            queriedRecords = recorderDao.queryBuilder().orderBy("id", false).query();
            for (Recorders rec : (List<Recorders>) queriedRecords) {
                if (rec.family_name.equals(getIntent().getStringExtra("f_name"))) {
                    if (CommonUtils.getDateOnly(rec.addTime).equals(
                            CommonUtils.getDateOnly(getIntent().getStringExtra("f_time")))) {
                        matchedRecords.add(rec);
                    }
                }
            }
        } catch (SQLException e) {
            Log.d("Robin", "获取本地数据失败", e);
        }
    }

    /**
     * Picks toast text for a failed request. For 401, 404 and 422 it uses the error's own message,
     * and for any other status it uses "Server downtime", so 500 gives "Server downtime". With no
     * network response it uses "error".
     */
    public String describeError(VolleyError error) {
        if (error.networkResponse != null) {
            switch (error.networkResponse.statusCode) {
            case 401:
            case 404:
            case 422:
                return error.getMessage();
            }
            return "Server downtime";
        }
        return "error";
    }

    /**
     * Cloud mode reads the intent's "add_time", other modes "f_time", using the same fixed offsets
     * as the sample times. Month and day are shown without leading zeros: "03" parses to 3, so the
     * title shows 3.
     */
    void parseStartTime() {
        String startTime = MyApplication_.getInstance().getDeviceSource().equals("cloud")
                ? getIntent().getStringExtra("add_time")
                : getIntent().getStringExtra("f_time");
        year = Integer.parseInt(startTime.substring(0, 4));
        month = Integer.parseInt(startTime.substring(5, 7));
        day = Integer.parseInt(startTime.substring(8, 10));
        hour = Integer.parseInt(startTime.substring(11, 13));
        minute = Integer.parseInt(startTime.substring(14, 16));
        second = Integer.parseInt(startTime.substring(17));
        pulseTitleView.setText(getString(2131624034) + ": " + year + "-" + month + "-" + day);
        oxygenTitleView.setText(getString(2131624034) + ": " + year + "-" + month + "-" + day);
    }

    /**
     * Groups Volley's connectivity failures so ErrorListener can post one event for both.
     */
    public boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Groups server-side and authentication failures, whose text comes from describeError.
     */
    public boolean isServerError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the record-list reply. msg 1 means data is present: each record's two file names are
     * taken from the part of the URL after its last "/", and the record is drawn either from disk
     * or after a download.
     */
    class ResultListener implements Response.Listener {
        ResultListener() {
        }

        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            // A missing result gets the generic failure toast.
            if (CommonUtils.isResultNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
            } else if (result.msg == 1) {
                cloudRecords = result.data;
                for (CloudRecorderInfo record : (List<CloudRecorderInfo>) cloudRecords) {
                    String oxygenFile = record.oxygen_files;
                    String oxygenName = oxygenFile.substring(oxygenFile.lastIndexOf("/") + 1);

                    Log.e("TAG=======", record.oxygen_files);
                    Log.e("TAG=======", oxygenName);

                    String pluseRateFile = record.pluse_rate_files;
                    String pulseName = pluseRateFile.substring(pluseRateFile.lastIndexOf("/") + 1);

                    // reuse the files when both are on disk, otherwise download the missing ones first
                    if (isFileCached(oxygenName) && isFileCached(pulseName)) {
                        PreferenceUtils.putString(getApplicationContext(),
                                record.add_time + ".bmp", FileUtils.getNetFile(pulseName));
                        PreferenceUtils.putString(getApplicationContext(),
                                record.add_time + ".oxy", FileUtils.getNetFile(oxygenName));
                        // Called once per cached record, so n records lead to up to n full
                        // redraws, each drawing all of cloudRecords.
                        showCloudCharts();
                    } else {
                        // Downloads the files and redraws once they are stored.
                        cacheCloudRecord(oxygenName, record.oxygen_files, record.add_time,
                                pulseName, record.pluse_rate_files);
                    }
                }
            } else if (CommonUtils.isDataNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
            } else if (CommonUtils.isDataEmpty(result)) {
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
            }
        }
    }

    /**
     * Turns a Volley failure into one event-bus post. TimeoutError is checked first, so it always
     * produces TimeoutEvent; parse failures are also logged with their cause.
     */
    public class ErrorListener implements Response.ErrorListener {
        public ErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                MyApplication_.getInstance().eventBus.post(new TimeoutEvent());
            } else if (isServerError(error)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(describeError(error)));
            } else if (isNetworkError(error)) {
                MyApplication_.getInstance().eventBus.post(new NetworkErrorEvent());
            } else if (error instanceof ParseError) {
                Log.e("Robin", "解析报错", error.getCause());
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624126)));
            } else {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
            }
        }
    }
}
